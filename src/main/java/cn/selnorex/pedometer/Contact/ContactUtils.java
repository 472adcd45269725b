package cn.selnorex.pedometer.Contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

/**
 * 读取手机上的未接来电数与未读短信/彩信数，推送给手环
 */
public class ContactUtils {

	/**
	 * 未接来电（新的、未查看的）条数
	 */
	public static int UpdateUnAnsweredCalls(Context context) {
		return count(context, CallLog.Calls.CONTENT_URI,
				CallLog.Calls.TYPE + "=" + CallLog.Calls.MISSED_TYPE + " AND " + CallLog.Calls.NEW + "=1");
	}

	/**
	 * 未读短信 + 未读彩信条数
	 */
	public static int UpdateUnreadMmsSms(Context context) {
		return count(context, Uri.parse("content://sms/inbox"), "read=0")
				+ count(context, Uri.parse("content://mms/inbox"), "read=0");
	}

	private static int count(Context context, Uri uri, String where) {
		Cursor cursor = context.getContentResolver().query(uri, null, where, null, null);
		if (cursor == null) {
			return 0;
		}
		int n = cursor.getCount();
		cursor.close();
		return n;
	}
}
