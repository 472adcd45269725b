/*
 * Checks a server for a newer build and downloads it, reporting each outcome to the caller's
 * Handler as a message code rather than through return values. isHasNewVersion fetches the cloud
 * version and download URL and stores them in the static fields. downloadSoftVersion later reads
 * those same fields, so it must run after a successful check, or it fetches from an empty or stale
 * URL. The check runs on the calling thread, while the download starts its own thread and returns
 * at once.
 */
package cn.selnorex.pedometer.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.selnorex.pedometer.application.GlobalApp;
import cn.selnorex.pedometer.service.HttpResDataService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

//-----------------------------------------------------------------------
//          This class define the job related to Manage UpGrade
//-----------------------------------------------------------------------
public class CheckSoftVersion
{
    public static final String TAG = "CheckSoftVersion";    //调试TAG
    /**
     * Shared between the two methods: written when isHasNewVersion parses the reply and read by
     * downloadSoftVersion. A failed parse leaves both at their earlier values, which are empty at
     * first.
     */
    private static String upFileURL = "";                   //要下载的新版本的软件的URL
    private static String cloudVersoin = "";                  //服务器上的版本号

    /**
     * Message what codes posted to the handler; the handler tells outcomes apart only by these
     * values, so they must stay distinct from each other and from any other codes it handles.
     */
    public static final int HAS_NEW_VERSION = 200200200;
    public static final int NO_NEED_TO_UPGRADE = 6666;
    public static final int UPDATEZIP_OK = 1111;
    public static final int LOADING_TIMEROUT = 201611161;


    //-----------------------------------------------------------------------
    //             Function(1) : isHasNewVersion
    //-----------------------------------------------------------------------
    public static void isHasNewVersion(final Context context, final Handler handler)
    {
        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(context, cn.lbb.w00x.R.raw.server);
        // The endpoint comes from the raw server properties and falls back to the literal default
        // when the key is absent.
        String url = pu.getPropsObj().getProperty("server.check_version", "http://ledong.example/common/api/check_version");
        // The query always reports version 1.0.0 to the server; the local version used for the
        // comparison is read separately below.
        String httpArg = "deviceName="+PublicData.UPDATA_FIRMWARE_NAME+"&deviceType="+PublicData.UPDATA_FIRMWARE_TYPE+"&version=1.0.0";

        url = url+"?"+httpArg;
        HttpUtil httpUtil=new HttpUtil();

        // The status and the body left in httpResponseResult are read right after the call, and
        // both are passed on to commonParse.
        int status = httpUtil.httpGetReq(url);
        String respondData = httpUtil.httpResponseResult;

        String verson = SharedUtils.getFirmwareVersion(context);

        try {
            JSONObject RespondJson = new JSONObject(respondData);
            // getString also accepts a nested object and returns its JSON text, so data may arrive
            // either as an object or as a JSON-encoded string; both are reparsed here.
            String datas = RespondJson.getString("data");
            JSONObject dataObj = new JSONObject(datas);
            cloudVersoin = dataObj.getString("version");
            upFileURL = dataObj.getString("updateurl");
        }catch (JSONException e) {
            // On a malformed reply the method carries on, and commonParse decides the outcome; an
            // empty cloud version then fails to parse and yields NO_NEED_TO_UPGRADE.
            e.printStackTrace();
        }

        HttpResDataService httpResDataService = new HttpResDataService(context);
        // A result of 0 from commonParse is the only one that lets the version comparison run; any
        // other value reports NO_NEED_TO_UPGRADE.
        int urlType = httpResDataService.commonParse(status, respondData,"21");
        if(urlType == 0)
        {
            try {
                // A negative version on either side is treated as no upgrade.
                if(Float.parseFloat(verson)<0 || Float.parseFloat(cloudVersoin)<0)
                {
                    handler.sendEmptyMessage(NO_NEED_TO_UPGRADE);
                    return;
                }

                // Versions compare as floats, not part by part. Cloud 1.3 against local 1.2 gives
                // HAS_NEW_VERSION, but 1.10 parses as 1.1 and loses to 1.9. A string with two
                // dots, such as 1.0.1, throws and lands in the catch below.
                if(Float.parseFloat(cloudVersoin)>Float.parseFloat(verson)) {
                    handler.sendEmptyMessage(HAS_NEW_VERSION);
                }
                else
                    {
                    handler.sendEmptyMessage(NO_NEED_TO_UPGRADE);
                        return;
                    }
            }catch (NumberFormatException e){
                e.printStackTrace();
                handler.sendEmptyMessage(NO_NEED_TO_UPGRADE);
            }
        }else {
            handler.sendEmptyMessage(NO_NEED_TO_UPGRADE);
            return;
        }
    }



    //--------------------------------------------------------------------------
    //                              下载软件的更新文件zip包(urlStr)
    //--------------------------------------------------------------------------
    public static boolean downloadSoftVersion( final Handler handler)
    {
        // 开启线程:
        new Thread(new Runnable() {
            // Runs the whole download off the calling thread; a run that completes posts one
            // message, either UPDATEZIP_OK or LOADING_TIMEROUT.
            @Override
            public void run()
            {
            //------------------------------------------------------------------
            //                  显示开始下载的时间
            //------------------------------------------------------------------
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss     ");
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                String   str   =   formatter.format(curDate);
                Log.w(TAG,"开始下载时间："+str);

            //------------------------------------------------------------------
            //                  通过url对象连接远程服务器下载软件
            //------------------------------------------------------------------
                Log.i(TAG,"下载Application.zip的url : "+upFileURL);

                // An empty upFileURL, left when no check has succeeded, makes the URL constructor
                // throw, and that is reported as LOADING_TIMEROUT.
                try
                {
                    // 建立URL对象
                    URL url = new URL(upFileURL);

                    // 连接远程服务器
                    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                    // Only the connect phase is bounded by 20 seconds.
                    conn.setConnectTimeout(20*1000);//连接超时 20s
                    // 设置请求方式
                    conn.setRequestMethod("GET");
                    // 尝试连接
                    conn.connect();
                    Log.i(TAG,"http start connect ");
                    // 返回状态码
                    int code = conn.getResponseCode();
                    Log.i(TAG,"http start connect code"+code);
                    // Any final status other than 200 is reported with the same LOADING_TIMEROUT
                    // code as an exception.
                    if (code == 200)
                    {
                        //----------------------------------------------------------
                        //              获取一个文件名为application.zip的文件
                        //----------------------------------------------------------
                        File file = new File(GlobalApp.mContext.getFilesDir(),"application.zip");
                        Log.i(TAG,"http start connect successful 200 ");
                        Log.i(TAG,file.getName());
                        Log.i(TAG,file.getPath());

                        //如果这个文件存在，就删除
                        if(file.exists())
                        {
                            // Deleting first means no earlier archive survives under this name
                            // once a new 200 response starts.
                            file.delete();
                        }

                        //----------------------------------------------------------
                        //              连接远程服务器 ，然后把传过来的字节流写进文件
                        //----------------------------------------------------------
                        // 获取得到一个输入流
                        InputStream is = conn.getInputStream();
                        // 通过文件创建输出流
                        file.createNewFile();//真正创建这个file对象的物理文件
                        FileOutputStream fos = new FileOutputStream(file);

                        // read may return fewer than 4096 bytes on any pass, so each write copies
                        // only the first len bytes of the buffer.
                        byte[] bt = new byte[1024*4];//每次下载的字节数组
                        int len = 0;                    //读取到输入流的为负一就表明读取结束

                        while( (len = is.read(bt)) != -1 ) {
                            fos.write(bt, 0, len);
                        }
                        fos.flush();
                        fos.close();

                        Log.i(TAG,"下载Application.zip成功!!!");
                        //--------------------------------------------------------------------------
                        //                         下载成功后, 通知handler新版本号
                        //--------------------------------------------------------------------------
                        Message message = Message.obtain();
                        message.what = UPDATEZIP_OK;

                        Bundle bundle = new Bundle();
                        // The receiver learns the downloaded version from this bundle key rather
                        // than from the static field.
                        bundle.putString("newVersion" , cloudVersoin);

                        message.setData(bundle);
                        handler.sendMessage(message);
                    }else
                    {
                        Log.w(TAG,"http start connect time out ");
                        handler.sendEmptyMessage(LOADING_TIMEROUT);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    handler.sendEmptyMessage(LOADING_TIMEROUT);
                }
            }
        }).start();

        // The return value carries no result: it is always false, and the outcome arrives later on
        // the handler.
        return  false;
    }

}
