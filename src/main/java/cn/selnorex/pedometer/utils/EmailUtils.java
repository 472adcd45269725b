/*
 * Holds public, non-final strings for mail text and the support address; any code can reassign
 * them at runtime.
 */
package cn.selnorex.pedometer.utils;

public class EmailUtils
{
    /*
        CustomerTag：包含在邮件的正文
        CustomerMail：客服反馈邮箱地址
        CustomerForgetPassWord：获取密码的敬称
    */
    public static String CustomerTag = "ExampleBrand";
    public static String CustomerMail = "service@support.example";
    public static String CustomerForgetPassWord = "Aviator";
}
