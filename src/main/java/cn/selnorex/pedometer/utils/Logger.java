/*
 * Wraps android.util.Log with two static switches: weatherPrint gates the five level methods,
 * while LOG_SWITCH gates appending timestamped lines to a text file on external storage, and
 * writeLog sends one message to both outputs.
 */
package cn.selnorex.pedometer.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class Logger {
	/**日志开关*/
	public static boolean LOG_SWITCH = false;
	
	/**
	 * Gates d, v, i, w and e; it defaults to true, unlike LOG_SWITCH.
	 */
	public static boolean weatherPrint = true;

	public static void d(String tag, String message) {
		if(weatherPrint){
			if (isLoggable(tag, Log.DEBUG)) {
				Log.d(tag, message);
			}
		}
	}

	public static void v(String tag, String message) {
		if(weatherPrint){
			if (isLoggable(tag, Log.VERBOSE)) {
				Log.v(tag, message);
			}
		}
	}

	public static void i(String tag, String message) {
		if(weatherPrint){
			if (isLoggable(tag, Log.INFO)) {
				Log.i(tag, message);
			}
		}
	}

	public static void w(String tag, String message) {
		if(weatherPrint){
			if (isLoggable(tag, Log.WARN)) {
				Log.w(tag, message);
			}
		}
	}

	public static void e(String tag, String message) {
		if(weatherPrint){
			if (isLoggable(tag, Log.ERROR)) {
				Log.e(tag, message);
			}
		}
	}

	/**
	 * Returns true for every tag and level, so weatherPrint alone decides whether the level
	 * methods print.
	 */
	public static boolean isLoggable(String tag, int level) {
		return true;
	}
	
	/**将数据追加写入外存的W01_debug.txt文件中*/
	public static void write(String str){
		if(LOG_SWITCH){
			FileOutputStream out = null;
			try {
				File myFile = new File(Environment.getExternalStorageDirectory()+"/W01_debug.txt");//如果文件已存在，将在文件末尾追加内容
				
				// Append mode keeps earlier entries; the stream is opened and closed again on
				// every call.
				out = new FileOutputStream(myFile,true);
				// Each entry is the local time, a tab, the message and a newline, encoded as GBK,
				// followed by an extra CRLF line.
				out.write((new Date().toLocaleString()+"\t" + str + "\n").getBytes("gbk"));  
				out.write("\r\n".getBytes("gbk"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				// out stays null if opening the file failed, so only a stream that was opened gets
				// closed.
				if(out != null){
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	
	/**清除app_debug.txt日志文件*/
	public static void clean(){
		
		try{
			 File f = new File(Environment.getExternalStorageDirectory()+"/app_debug.txt");
			 if(f.exists()){
				 f.delete();
			 }
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Output goes to both the file and logcat at debug level only when LOG_SWITCH is on, whatever
	 * weatherPrint says.
	 */
	public static void writeLog(String tag,String log){
		if(LOG_SWITCH){
	    	write(log);//输出到文件
	    	Log.d(tag, log);
	    }
	}
}
