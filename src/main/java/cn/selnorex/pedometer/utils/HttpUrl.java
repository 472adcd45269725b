package cn.selnorex.pedometer.utils;

//-----------------------------------------------------------------------
//          Static Variable Data
//-----------------------------------------------------------------------
public class HttpUrl
{
	// APKUPDATAURL
	public static String APKUPDATAURL = "http://ledong.example/common/api/check_version?deviceName=portronicsL28TAPK&version=0.1";

}
