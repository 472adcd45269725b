/*
 * Holds two byte buffers shared process-wide through static fields.
 */
package cn.selnorex.pedometer.entity;

public class MsgInfoMation {


    public static byte[] informationBytes,phoneBytes;//、短/彩信内容、，电话名称、缩写号码
}
