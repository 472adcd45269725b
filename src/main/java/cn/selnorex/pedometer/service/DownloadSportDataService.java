/*
 * Fills the sport cache from the cloud, stepping backwards 31 days at a time. onStartCommand works
 * out the day range, asks CloudDataService for hourly data and returns. The handler then parses
 * respondBody, stores the hours through DBService, records the range with
 * CommonUtil.setSynSportDateToLocal and broadcasts the outcome. That record moves
 * PublicData.synSport_date_begin back, so the next start asks for the range before it. The service
 * stops itself only after a success.
 */
package cn.selnorex.pedometer.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.selnorex.pedometer.model.SportDataCache;
import cn.selnorex.pedometer.utils.CommonUtil;
import cn.selnorex.pedometer.utils.PublicData;
import cn.selnorex.pedometer.utils.TimesrUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地运动缓存不够时，从云端下载之前31天的逐小时数据到 tb_sports_cache_data
 */
public class DownloadSportDataService extends Service {

	public final static String TAG = DownloadSportDataService.class.getSimpleName();
	public final static String DOWNLOAD_DATA_OK = "cn.avitor.pedometer.service.DOWNLOAD_SPORTDATA_OK";
	public final static String DOWNLOAD_DATA_FAIL = "cn.avitor.pedometer.service.DOWNLOAD_SPORTDATA_FAIL";

	private CloudDataService cloudDataService = null;
	private DBService dbService;
	private Handler mHandler = null;
	/**
	 * Day numbers of the requested range, kept for parseData and for recording the cached region.
	 */
	private long SynDate_Begin = 0;
	private long SynDate_End = 0;
	/**
	 * Server day taken from the reply, or -1 when it is missing; -1 leaves the recorded end
	 * unclamped.
	 */
	private long serverCurDate = 0;

	private void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}

	public static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(DOWNLOAD_DATA_FAIL);
		intentfilter.addAction(DOWNLOAD_DATA_OK);
		return intentfilter;
	}

	/** true once the answer's hours are stored */
	private boolean parseData(String respondBody) {
		try {
			JSONObject jsonObj = new JSONObject(respondBody);
			if (!"0".equals(jsonObj.getString("result")))
				return false;
			try {
				serverCurDate = TimesrUtils.getUnixDate(jsonObj.getLong("servertime"));
			} catch (Exception e) {
				serverCurDate = -1;
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			List<SportDataCache> mSportDataCacheList = new ArrayList<SportDataCache>();
			JSONArray jsonArray = jsonObj.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				String mDatetime = json.getString("hours");
				// hours must be yyyyMMddHH: the first eight characters are read as a GMT date and
				// the last two as the hour. Entries of any other length, or with dates that fail
				// to parse, are skipped.
				if (mDatetime.length() == 10) {
					try {
						long iDate = TimesrUtils.getUnixDate(sdf.parse(mDatetime.substring(0, 8)).getTime() / 1000);
						int iHours = Integer.parseInt(mDatetime.substring(8));
						mSportDataCacheList.add(new SportDataCache(iDate, iHours, json.getInt("steps"), json.getInt("cal"),
								(float) json.getDouble("dist")));
					} catch (ParseException e) {
						Log.d(TAG, "parse date error");
					}
				}
			}
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
			sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
			// The whole requested range, formatted as GMT dates, is handed to
			// upDateSportsCacheData together with the new rows.
			dbService.upDateSportsCacheData(mSportDataCacheList, sdf1.format(new Date(SynDate_Begin * 24 * 3600 * 1000)),
					sdf1.format(new Date(SynDate_End * 24 * 3600 * 1000)));
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "Download sport Service startCommand");
		if (mHandler == null) {
			// Created once on the thread running onStartCommand; later starts reuse it, and the
			// CloudDataService built with it.
			mHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						Log.d(TAG, "Download sport data success");
						if (!parseData(cloudDataService.respondBody)) {
							broadcastUpdate(DOWNLOAD_DATA_FAIL);
							return;
						}
						CommonUtil.setSynSportDateToLocal(PublicData.appContext2, SynDate_Begin, SynDate_End, serverCurDate);
						broadcastUpdate(DOWNLOAD_DATA_OK);
						DownloadSportDataService.this.stopSelf();
					} else {
						Log.d(TAG, "Download sport data Fail");
						broadcastUpdate(DOWNLOAD_DATA_FAIL);
					}
				}
			};
		}
		// 已有缓存则取缓存开始日期之前的31天，否则取到今天为止的31天
		long curDate = TimesrUtils.getUnixDate((System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / 1000);
		// Example: with a cached region starting at day 20000, the request covers days 19969 to
		// 20000 as whole days; without a region it ends today. curDate adds only the raw offset,
		// so daylight saving is ignored.
		SynDate_End = PublicData.synSport_date_begin > 0 ? PublicData.synSport_date_begin : curDate;
		SynDate_Begin = SynDate_End - 31;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		// A day number times 86,400,000 ms is that day's GMT midnight, matching how the cache days
		// are counted.
		String startTime = sdf.format(new Date(SynDate_Begin * 24 * 3600 * 1000)) + " 00:00:00";
		String endTime = sdf.format(new Date(SynDate_End * 24 * 3600 * 1000)) + " 23:59:59";
		Log.d(TAG, "download sport date region is " + startTime + " -- " + endTime);
		if (cloudDataService == null)
			cloudDataService = new CloudDataService(getApplicationContext(), mHandler);
		// Runs in the background, so the no-network and error toasts are turned off.
		cloudDataService.isShowMsgTip = false;
		cloudDataService.setData();
		// queryType 2 asks for hourly records.
		cloudDataService.getCloudSportData(startTime, endTime, "2");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		dbService = new DBService(getApplicationContext());
	}
}
