/*
 * Uploads records waiting in the local database on a worker thread: sport records first, then
 * sleep records, each group posted as one JSON array with the user and bound-band ids. A group is
 * deleted locally only when commonParse returns 0 for it, so a failed group stays for the next
 * start. The service stops itself once the thread finishes, whatever the outcome.
 */
package cn.selnorex.pedometer.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.lbb.w00x.R;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SportsData;
import cn.selnorex.pedometer.utils.ConfigHelper;
import cn.selnorex.pedometer.utils.HttpUtil;
import cn.selnorex.pedometer.utils.PropertiesUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 同步手环后，把本地待上传的运动、睡眠记录上传到云端，云端收下后删除这些记录
 */
public class UploadDataService extends Service {

	public final static String TAG = UploadDataService.class.getSimpleName();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "Upload Service startCommand");
		// Network and database work run off the main thread, and onStartCommand returns at once.
		new Thread(new Runnable() {
			public void run() {
				upload();
				stopSelf();
			}
		}).start();
		return super.onStartCommand(intent, flags, startId);
	}

	private void upload() {
		DBService dbService = new DBService(getApplicationContext());
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(this, R.raw.server);
		Properties props = pu.getPropsObj();
		String uid = (String) ConfigHelper.getCommonSharePref(this, "setting", "CURRENT_USERID_ITEM", ConfigHelper.DATA_STRING);
		String watchId = ConfigHelper.GetBind_DN(this);
		// Any exception ends the run here; groups the server has already acknowledged stay
		// deleted.
		try {
			// 运动记录：时间按本地缓存的方式(UTC+8)格式化
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			List<SportsData> sports = dbService.getSportsDataList();
			JSONArray array = new JSONArray();
			for (SportsData mData : sports) {
				JSONObject json = new JSONObject();
				// Seconds plus eight hours, formatted in GMT, give the UTC+8 clock time: stamp 0
				// becomes 08:00:00.
				json.put("time", sdf.format(new Date((mData.sport_time_stamp + 8 * 3600) * 1000L)));
				json.put("steps", mData.sport_steps);
				json.put("cal", mData.sport_cal);
				array.put(json);
			}
			// Nothing is posted for an empty group, and a failed sport upload does not stop the
			// sleep upload.
			if (sports.size() > 0 && send(props.getProperty("server.sport.upload", ""), uid, watchId, array, "14")) {
				for (SportsData mData : sports)
					dbService.deleteSportsData(mData.sport_id);
			}
			// 睡眠记录：毫秒
			List<SleepData> sleeps = dbService.getSleepDataList();
			array = new JSONArray();
			for (SleepData mData : sleeps) {
				JSONObject json = new JSONObject();
				json.put("status", mData.sleep_type);
				// Sleep times are sent as stored, without reformatting.
				json.put("startTime", mData.sleep_time_stamp);
				array.put(json);
			}
			if (sleeps.size() > 0 && send(props.getProperty("server.sleep.upload", ""), uid, watchId, array, "15")) {
				for (SleepData mData : sleeps)
					dbService.deleteSleepData(mData.sleep_id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the reply parses to code 0; the array travels as the data form field.
	 */
	private boolean send(String url, String uid, String watchId, JSONArray array, String busi) {
		HttpUtil httpUtil = new HttpUtil(this);
		String params = "userId=" + uid + "&watchId=" + watchId + "&data=" + array.toString();
		Log.d(TAG, "请求地址：" + url + " records:" + array.length());
		int respondStatus = httpUtil.httpReq("post", url, params);
		int i = new HttpResDataService(getApplicationContext()).commonParse(respondStatus, httpUtil.httpResponseResult, busi);
		Log.i(TAG, "------------->>>:" + i);
		return i == 0;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
