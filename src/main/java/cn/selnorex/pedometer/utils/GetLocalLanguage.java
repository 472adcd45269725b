/*
 * Maps the device's current UI language to the codes other parts of the app use: a one-byte code
 * from language and a lowercase English name from getLanguage. Both compare only the two-letter
 * language code, so region and script are ignored and zh_TW maps the same way as zh_CN. The two
 * tables differ, so one locale can be known to one method and fall to the default in the other.
 */
package cn.selnorex.pedometer.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.Locale;

public class GetLocalLanguage {

    /**
     * Unmatched languages, ko among them, return 0, the same code as English, so callers cannot
     * tell them apart.
     */
    public static byte language(Context context){
        byte lauguage = 0;
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = configuration.locale;
        // getLanguage returns the lowercase language code, such as en or zh, and the matches below
        // are exact.
        String country = locale.getLanguage();
        Log.e("","current--------language:"+country);
        assert country != null;
        if(country.equals("en"))        //英文
        {
            lauguage = 0x00;
        }else if(country.equals("zh"))    //中文
        {
            lauguage = 0x01;
        }else if(country.equals("ru"))  //俄文
            lauguage = 0x02;
        else if(country.equals("pt"))   //葡萄牙语
            lauguage = 0x03;


        else if(country.equals("nl"))   //荷兰语
            lauguage = 0x04;
        else if(country.equals("it"))   //意大利语
            lauguage = 0x05;
        else if(country.equals("fr"))   //法语
            lauguage = 0x06;
        else if(country.equals("es"))   //西班牙语
            lauguage = 0x07;
        else if(country.equals("de"))   //德语
            lauguage = 0x08;
        else if(country.equals("pl"))   //波兰语
            lauguage = 0x09;
        else if(country.equals("ja"))   //日语
            lauguage = 0x0A;

        else if(country.equals("th"))       //泰文
            lauguage = 0x0B;
        else if(country.equals("tr"))       //土耳其语
            lauguage = 0x0C;
        else if(country.equals("ro"))       //罗马尼亚语
            lauguage = 0x0D;

        return lauguage;

    }

    /**
     * Covers en, zh, it, fr, es, de, ja and ko. Anything else, including ru or pt, which language
     * does map, returns english.
     */
    @NonNull
    public static String getLanguage(Context context) {
        String language = "english";
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = configuration.locale;
        String country = locale.getLanguage();
        Log.e("","current--------language:"+country);
        assert country != null;
        if(country.equals("en"))        //英文
            language = "english";
        else if(country.equals("zh"))    //中文
            language = "chinese";
        else if(country.equals("it")  )      //意大利语
            language = "italian" ;
        else if(country.equals("fr"))           //法语
            language = "french" ;
        else if(country.equals("es"))           //西班牙语
            language = "spanish" ;
        else if(country.equals("de")       )    //德语
            language = "german" ;
        else if(country.equals("ja"))           //日语
            language = "japanese";
        else if(country.equals("ko"))           //韩语
            language = "korean" ;
        return language;
    }

}
