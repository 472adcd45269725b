/*
 * Downloads roughly the last 64 days of sleep records from the cloud in a started Android service,
 * stores them in the local sleep cache and broadcasts the outcome. onStartCommand picks a time
 * window from the GETTYPE extra and the stored sync day, and getCloundSleepData passes it to
 * CloudDataService when a network is up. The Handler gets the reply as message 0 on success or any
 * other code on failure. On success parseData turns the JSON body into SleepData rows that
 * DBService saves, the sync range is recorded through CommonUtil, and DOWNLOAD_DATA_OK is sent
 * before the service stops itself.
 */
package cn.selnorex.pedometer.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SportDataCache;
import cn.selnorex.pedometer.utils.CommonUtil;
import cn.selnorex.pedometer.utils.Logger;
import cn.selnorex.pedometer.utils.PublicData;
import cn.selnorex.pedometer.utils.TimesrUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadSleepDataService extends Service {

	public final static String TAG = DownloadSleepDataService.class.getSimpleName();
	private String respondBody = "";
	private CloudDataService cloudDataService = null;

	private List pkList = new ArrayList();
	private boolean isSportSave = false;
	/**
	 * Both window bounds come from TimesrUtils.getUnixDate applied to second values, and are
	 * recorded only after a successful download.
	 */
	private long SynDate_End = 0;
	private long SynDate_Begin = 0;
	private long serverCurDate = 0;
	/**
	 * End of the requested window, either the current time shifted by the zone's raw offset or the
	 * stored sync day converted to milliseconds.
	 */
	private long CurTimeMs = 0; // millisecond
	/**
	 * Created in onCreate and cleared at the start of every parseData, so it only ever holds the
	 * latest reply.
	 */
	private List<SleepData> mSleepDataList = null;
	private List<SportDataCache> mSportDataCacheList;
	
	private DBService dbService;
	/**
	 * Receivers can listen for both actions through makeGattUpdateIntentFilter.
	 */
	public final static String DOWNLOAD_DATA_OK = "cn.avitor.pedometer.service.DOWNLOADSLEEP_DATA_OK";
	public final static String DOWNLOAD_DATA_FAIL = "cn.avitor.pedometer.service.DOWNLOADSLEEP_DATA_FAIL";
	
	/**
	 * Returns true as soon as any network from getAllNetworkInfo is connected, and false when the
	 * manager or the array is null.
	 */
	private boolean isNetConnected() {
		ConnectivityManager cm = (ConnectivityManager)
				getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null != cm) {
			NetworkInfo[] infos = cm.getAllNetworkInfo();
			if( null != infos ) {
				for( NetworkInfo ni: infos ) {
					if( ni.isConnected() ) {
						Log.d(TAG,"NetWork is OK....");
						return true;
					}
				}
			}
		}
		return false;
	}
	
	private void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}
	
	public 
	static IntentFilter makeGattUpdateIntentFilter()
	{
		final IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(DOWNLOAD_DATA_FAIL);
		intentfilter.addAction(DOWNLOAD_DATA_OK);
		return intentfilter;
	}
	
	/**
	 * Created on the first onStartCommand and handed to CloudDataService, which reports back
	 * through it.
	 */
	private Handler mHandler = null;

	/**
	 * The url parameter holds the raw response body, not an address.
	 */
	private void parseData(String url) {
		try {
			mSleepDataList.clear();
			SimpleDateFormat sdf1 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
			String result = null;
			JSONArray detailArray = null;
			JSONObject json = null;
			int id;
			int sleep_type;
			long sleep_time_stamp;
			SleepData mData;
			// Read only to log how many cached rows exist before the new ones are saved.
			List<SleepData> mSleepDataList1 = dbService.getAllSleepCacheDataList();
			Log.d(TAG,"before add sleep data,count is "+mSleepDataList1.size());
			// A body missing any of the three keys is logged as a failure, and nothing is saved.
			if (url.indexOf("\"result\"") != -1
					&& url.indexOf("\"message\"") != -1
					&& url.indexOf("\"data\"") != -1) {// cloud return valid
														// data;
				JSONObject jsonObj = new JSONObject(url);
				result = jsonObj.getString("result");
				// Only result "0" is accepted; any other code returns without saving.
				if ("0".equals(result)) {
					JSONArray jsonArray = jsonObj.getJSONArray("data");
					Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());
					if (jsonArray == null || "".equals(jsonArray)
							|| jsonArray.length() <= 0) {
					} else {
						int j;
						boolean needAdd16flag;
						for (int i = 0; i < jsonArray.length(); i++) {
							json = jsonArray.getJSONObject(i);
							// getJSONArray throws if an entry has no "details", and the catch
							// below then abandons the rest of the parse, including the save.
							detailArray = json.getJSONArray("details");
							if (detailArray == null || "".equals(detailArray)
									|| detailArray.length() <= 0) 
							{
								continue;
							}
							
							// In this first pass the flag stays true only if no detail has status
							// 16.
							needAdd16flag = true;
							for (j = 0; j < detailArray.length(); j++) {
								json = detailArray.getJSONObject(j);
								sleep_type = json.getInt("status");
								if(sleep_type == 16)
								{
									needAdd16flag = false;								
								}
							}							
	
							for (j = 0; j < detailArray.length(); j++) {
								json = detailArray.getJSONObject(j);
								id = json.getInt("id");
								sleep_type = json.getInt("status");
								// startTime arrives in milliseconds and is stored in seconds, so
								// 1600000000000 becomes 1600000000.
								sleep_time_stamp = json
										.getLong("startTime") / 1000;
								
								//如果接收到的睡眠记录数据中没有一条为16 睡着的数据
								//我们就需要默认补充一条来表示在睡眠中
								if(needAdd16flag)
								{
									// The added row gets id -1 and the first detail's timestamp
									// and sits just before it, so statuses 17, 18 become 16, 17,
									// 18; clearing the flag limits this to one row per entry.
									SleepData sleepData = new SleepData(-1, 16, sleep_time_stamp);
									needAdd16flag = false;
									Logger.i(TAG, "getSleep mData.type="+ sleepData.sleep_type
										+ "date" + sdf1.format(new Date(sleep_time_stamp * 1000)));
									mSleepDataList.add(sleepData);
								}
							
								mData = new SleepData(id, sleep_type,
										sleep_time_stamp);
								Logger.i(TAG, "getSleep mData.type="
										+ mData.sleep_type + "date"
										+ sdf1.format(new Date(sleep_time_stamp * 1000)));
								mSleepDataList.add(mData);
							}
						}
					}								

					// Runs over the rows of all entries together, and still runs when the data
					// array was empty.
					DataService.getOneDaySleepTimeListByDate(mSleepDataList);
					dbService.saveSleepCacheDataList(mSleepDataList);
					
				}
			} else {
				Log.d(TAG, "==>Parse sleep data Fail!");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d(TAG, "Download Service start");
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "Download Service startCommand");
		// new Handler() binds to the calling thread's looper, which for onStartCommand is the main
		// thread.
		if (mHandler == null) {
			mHandler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0: {
						Log.d("new-test", "Download Sleep  data success\n");
						// Message 0 means success; the body is taken from the field
						// CloudDataService filled.
						respondBody = cloudDataService.respondBody;
						parseData(respondBody);
						CommonUtil.setSynSleepDateToLocal(
								PublicData.appContext2, SynDate_Begin,
								SynDate_End, serverCurDate);
						// The OK broadcast is posted 100 ms after the save, and stopSelf is called
						// right after posting it.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								broadcastUpdate(DOWNLOAD_DATA_OK);								
							}
						}, 100);	
						DownloadSleepDataService.this.stopSelf();
					}
						break;
					// Any other code only broadcasts failure and leaves the service running.
					default:
						Log.d("new-test", "Download Sleep  data Fail\n");
						broadcastUpdate(DOWNLOAD_DATA_FAIL);
						break;
					}

				}
			};
		}
		// Missing extras, a missing key or a non-Integer value all land in the catch and fall back
		// to 0.
		int getType = 0;
		try {
			// 获得Bundle实例
			getType = (Integer) intent.getExtras().get("GETTYPE");
		} catch (Exception e) {
			getType = 0;
		}
		TimeZone tz = TimeZone.getDefault();
		int offset = tz.getRawOffset();
		if (getType == 1) // get lastest sleep data from last sync date 
		{
			// With no stored sync day yet, the same window as the default branch is used.
			if (PublicData.synSleep_date_begin <= 0) {
				CurTimeMs = System.currentTimeMillis() + offset;
				// 5184000 s is 60 days and 345600 s is 4 days, so the window starts 5,529,600,000
				// ms before CurTimeMs.
				long T2 = CurTimeMs - (long) 5184000 * 1000 - (long) 345600
						* 1000;
				SynDate_Begin = TimesrUtils.getUnixDate(T2 / 1000);
				SynDate_End = TimesrUtils.getUnixDate(CurTimeMs / 1000);
				Log.d(TAG, T2 + "," + CurTimeMs);
				getCloundSleepData(T2, CurTimeMs);
			} else {
				// The stored value is treated as a count of days since the epoch, so 19000 gives
				// 1,641,600,000,000 ms and a window start of 1,636,070,400,000.
				CurTimeMs = PublicData.synSleep_date_begin * (long) 24 * 3600
						* 1000;
				long T2 = CurTimeMs - (long) 5184000 * 1000 - (long) 345600
						* 1000;
				Log.d(TAG, T2 + "," + CurTimeMs);
				SynDate_Begin = TimesrUtils.getUnixDate(T2 / 1000);// get
																			// unix
																			// time
																			// stamp
				SynDate_End = TimesrUtils.getUnixDate(CurTimeMs / 1000);
				getCloundSleepData(T2, CurTimeMs);
			}
		}
		else // get sleep data up to the current time
		{
			// getRawOffset ignores daylight saving, so the shift is the zone's standard offset.
			CurTimeMs = System.currentTimeMillis() + offset;
			long T2 = CurTimeMs - (long) 5184000 * 1000 - (long) 345600
					* 1000;
			Log.d(TAG, T2 + "," + CurTimeMs);
			SynDate_Begin = TimesrUtils.getUnixDate(T2 / 1000);
			SynDate_End = TimesrUtils.getUnixDate(CurTimeMs / 1000);
			SimpleDateFormat sdf1 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
			Log.d(TAG, "donnload time region is :" + sdf1.format(new Date(T2)) + ","
					+ sdf1.format(new Date( CurTimeMs)));
			getCloundSleepData(T2, CurTimeMs);
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "DownloadService onCreate().");

		super.onCreate();		
		// onCreate runs before the first onStartCommand, so dbService and the list exist before
		// any request is made.
		dbService = new DBService(getApplicationContext());
		mSleepDataList = new ArrayList<SleepData>();
	}

	/**
	 * Times are in milliseconds, and the reply arrives later through mHandler. The
	 * CloudDataService is built once and keeps the handler it was first given. Without a network
	 * it broadcasts failure and stops at once.
	 */
	private void getCloundSleepData(long startTime, long endTime) {
		if (isNetConnected()) {
			if (cloudDataService == null)
				cloudDataService = new CloudDataService(
						getApplicationContext(), mHandler);
			cloudDataService.setData();
			cloudDataService.getCloudSleepRecordData(startTime,endTime);
			try {
				Log.d(TAG, "download sleep serivcie get date regon is "
						+ startTime + "  -- " + endTime);
			} catch (Exception e) {
			}
		} else {
			broadcastUpdate(DOWNLOAD_DATA_FAIL);
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy().");
		super.onDestroy();
	}
}
