/*
 * Stores and reads pedometer data in a SQLite database opened through DBOpenHelper. It covers five
 * tables: hourly sport cache rows, raw sport records, raw sleep records, sleep cache rows and
 * reminder notes. Each method takes a writable handle, runs its SQL, closes the cursor and the
 * handle, and returns plain model objects; writes run inside a transaction that is committed only
 * after all of their statements succeed. Date-range reads parse "yyyy-MM-dd" strings at GMT
 * midnight, and the cache reads first compare the start against the synced range in PublicData,
 * starting a download service instead of querying when it is not local. Weekly and monthly sleep
 * summaries reuse the per-day sleep query and pass the result to DataService.
 */
package cn.selnorex.pedometer.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.selnorex.pedometer.model.AllRecordData;
import cn.selnorex.pedometer.model.AllSleepRecordData;
import cn.selnorex.pedometer.model.RemindNotesData;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SleepTime;
import cn.selnorex.pedometer.model.SportDataCache;
import cn.selnorex.pedometer.model.SportsData;
import cn.selnorex.pedometer.utils.CommonUtil;
import cn.selnorex.pedometer.utils.ConfigHelper;
import cn.selnorex.pedometer.utils.Logger;
import cn.selnorex.pedometer.utils.PublicData;
import cn.selnorex.pedometer.utils.TimesrUtils;
import cn.lbb.w00x.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class DBService {
	private static final String TAG = "DBService";
	/**
	 * Source of every database handle; each method gets a fresh writable database from it and
	 * closes that handle before returning.
	 */
	private DBOpenHelper dbOpenHelper;
    private Calendar mCalendar = Calendar.getInstance();
	/**
	 * Status codes written into re[0] by the range-checked cache reads: DATA_IN_LOCAL when the
	 * local table was queried, DATA_NOT_IN_LOCAL when a download service was started and null
	 * returned.
	 */
	public static final int DATA_IN_LOCAL = 1000;
	public static final int DATA_NOT_IN_LOCAL =2000;
	/**
	 * Used to start the download services, to read weekday strings from resources and to write
	 * shared preferences.
	 */
	private Context mContext;
	/**
	 * Leaves dbOpenHelper and mContext null, so any method that touches the database or context
	 * needs an instance built with the Context constructor.
	 */
	public DBService() {
	}
	
	public DBService(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
		mContext = context;
	}
	
	/**
	 * 保存缓存数据（带同步块）
	 */
	public synchronized void saveSportsCacheData(List<SportDataCache> mSportDataCacheList) {
		// A null list is ignored. Otherwise each element is merged into tb_sports_cache_data by
		// its (cache_date, cache_hour) pair, and the caller's list is emptied afterwards, even
		// when a statement throws.
		if (mSportDataCacheList == null)
			return;
		
		// Scratch totals for the matched row; they are overwritten from the cursor before each
		// use, so values from an earlier element never leak into the next one.
		int mId = 0;
		int mStep = 0;
		float mDis = 0;	
		int mCal = 0;
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		try {      	    	
			// All merges in the list share one transaction; if any query, update or insert throws,
			// endTransaction in finally rolls the whole batch back.
			db.beginTransaction();
	        for(SportDataCache mSportDataCache:mSportDataCacheList){
		    	//查询是否已有备份纪录，没有则插入一条新的，由时间戳区分
		    	Cursor cursor = db.rawQuery("select * from  tb_sports_cache_data where cache_date=" + String.valueOf(mSportDataCache.sportDataDate) + " and cache_hour=" + mSportDataCache.sportDataHour, null);
		        // A row for the same date and hour already exists, so the incoming values are
		        // added to it rather than stored as a second row. Example: 120 stored steps at
		        // hour 9 plus an incoming 30 gives 150.
		        if(cursor.getCount()>0)
		        {
		        	cursor.moveToFirst();
		        	Log.d(TAG, "mid,mstep,mDis,mCal" + mId+ ",," + mStep + "," +mDis + "," +mCal);
		        	//在已有记录的数值上累加
		        	mId= cursor.getInt(0);
		        	mStep= cursor.getInt(3);
		        	mDis= cursor.getFloat(4);		        	
		        	mCal= cursor.getInt(5);
		        	// The cursor is closed before the update so it is not left open while the same
		        	// table is written.
		        	cursor.close();
		        	
		        	mStep=mStep + mSportDataCache.sportDataSteps;
		        	mDis=mDis + mSportDataCache.sportDataDis;
		        	mCal=mCal  + mSportDataCache.sportDataCal;
		        	
		        	Log.d(TAG, "atfer mid,mstep,mDis,mCal" + mId+ ",," + mStep + "," +mDis + "," +mCal);
		        	// The update targets the primary key read above, so only the matched row
		        	// changes.
		        	db.execSQL("update tb_sports_cache_data set cache_steps=?,cache_dis=?,cache_cal=? where cache_data_key_pk_id=?",
		        			 new Object[]{mStep, mDis, mCal,
		        	                      mId});
			        Log.d(TAG, "update a record success!");
		        }
		        else//插入新纪录
		        {
		        	cursor.close();
		 	       // The leading null lets SQLite assign the primary key; the five bound values
		 	       // must follow the table's column order: date, hour, steps, distance, calories.
		 	       db.execSQL("insert  into tb_sports_cache_data values(null, ? , ? , ? ,? , ?)",
		 	        		new Object[]{mSportDataCache.sportDataDate, mSportDataCache.sportDataHour, mSportDataCache.sportDataSteps, 
		 				        mSportDataCache.sportDataDis, mSportDataCache.sportDataCal});
		 	       Log.d(TAG,"insert a record success! date: " +  mSportDataCache);
		        }	        
	        }

	        db.setTransactionSuccessful();
	        Log.d("data-cache","save list finish ,clean list!");
	    } finally {
	        db.endTransaction();
	        // Emptying the list in finally means callers cannot resend the same entries after a
	        // failed commit; the data must be rebuilt.
	        mSportDataCacheList.clear();	  
	    }
		db.close();
	}
	
	/**
	 * 查询所有的运动数据表数据
	 */
	public synchronized List<SportDataCache> getAllCacheData() {
		// Reads every row of tb_sports_cache_data, with no filter and no ORDER BY, into
		// SportDataCache objects; an empty table yields an empty list.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from  tb_sports_cache_data", null);
		List<SportDataCache> mDatas = new ArrayList<SportDataCache>();
		Log.d(TAG, "get all datarecord:" + cursor.getCount());					
		while (cursor.moveToNext()) {						
			int sport_cache_key_pk_id = cursor.getInt(cursor.getColumnIndex("cache_data_key_pk_id"));
			long sport_date = cursor.getLong(cursor.getColumnIndex("cache_date"));
			int sport_hour = cursor.getInt(cursor.getColumnIndex("cache_hour"));
			int sport_steps = cursor.getInt(cursor.getColumnIndex("cache_steps"));
			float sport_dis = cursor.getFloat(cursor.getColumnIndex("cache_dis"));
			int sport_cal = cursor.getInt(cursor.getColumnIndex("cache_cal"));
			// The constructor takes calories before distance (date, hour, steps, calories,
			// distance), which differs from the table's column order.
			SportDataCache mSportsData = new SportDataCache(sport_date, sport_hour, sport_steps, sport_cal,sport_dis);
			mDatas.add(mSportsData);
		}
		cursor.close();
		db.close();
		return mDatas;
	}
	

    /*
     * 从缓存数据表根据起始结束日期获取对应数据，逐小时单位存储
     */
	public synchronized List<SportDataCache> getCacheDataByHours3(String startDate, String endDate) {
		// Both strings are parsed at GMT midnight. The milliseconds are turned into seconds and
		// passed to TimesrUtils.getUnixDate to get the values compared against cache_date. A
		// string that does not parse returns null rather than an empty list.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");		
		long mStartDate = 0l;	
		long mEndDate = 0l;	;
		// GMT keeps the parsed midnight independent of the device's time zone, so the same string
		// always maps to the same stored date value.
		sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {     
			Date date = sdf1.parse(startDate);
			// Dividing by 1000 converts Date milliseconds to seconds; a day that parses to
			// 86400000 ms is passed on as 86400.
			mStartDate = TimesrUtils.getUnixDate(date.getTime()/1000);			 
			date = sdf1.parse(endDate);
			mEndDate = TimesrUtils.getUnixDate(date.getTime()/1000);		
		} catch (ParseException e) {
			Log.d(TAG, "parse date error");
			return null;
		}
		Log.d(TAG, "startDate,endDate   " + startDate + ',' + endDate + ',' + mStartDate+ ',' + mEndDate);
		// Unlike getCacheDataByHours, this variant queries the table without checking the locally
		// synced range and never starts a download.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("select * from  ");
		stringBuffer.append("tb_sports_cache_data");
		stringBuffer.append(" where ");
		stringBuffer.append("cache_date");
		// BETWEEN is inclusive at both ends, so rows dated on endDate are returned too.
		stringBuffer.append(" between ");
		stringBuffer.append(mStartDate);
		stringBuffer.append(" and ");
		stringBuffer.append(mEndDate);		
		Cursor cursor = db.rawQuery(stringBuffer.toString(), null);
		List<SportDataCache> mDatas = new ArrayList<SportDataCache>();

		Log.d(TAG, "get all  datarecord By Hours:" + cursor.getCount());
		while (cursor.moveToNext()) { 
			int sport_cache_key_pk_id = cursor.getInt(cursor.getColumnIndex("cache_data_key_pk_id"));
			long sport_date = cursor.getLong(cursor.getColumnIndex("cache_date"));
			int sport_hour = cursor.getInt(cursor.getColumnIndex("cache_hour"));
			int sport_steps = cursor.getInt(cursor.getColumnIndex("cache_steps"));
			float sport_dis = cursor.getFloat(cursor.getColumnIndex("cache_dis"));
			int sport_cal = cursor.getInt(cursor.getColumnIndex("cache_cal"));
			SportDataCache mSportsData = new SportDataCache(sport_date, sport_hour, sport_steps, sport_cal,sport_dis);
			mDatas.add(mSportsData);
		}
		cursor.close();
		db.close();
		return mDatas;
	}
	
    /*
     * 从缓存数据表根据起始结束日期获取对应数据，逐小时单位存储
     * 真实从数据库读取时的处理
     */
	public synchronized List<SportDataCache> getCacheDataByHours(String startDate, String endDate, int[] re) {
		// Parses dates the same way as getCacheDataByHours3, but first checks that the local cache
		// covers the start date. re must have at least one element, and re[0] reports which path
		// was taken.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");		
		long mStartDate = 0l;	
		long mEndDate = 0l;	;
		sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {     
			Date date = sdf1.parse(startDate);
			mStartDate = TimesrUtils.getUnixDate(date.getTime()/1000);			 
			date = sdf1.parse(endDate);
			mEndDate = TimesrUtils.getUnixDate(date.getTime()/1000);
			Log.d(TAG, "date" + mStartDate + "  ,local date:" + PublicData.synSport_date_begin);
			// The download path is taken when the start lies before PublicData.synSport_date_begin
			// or when that marker is not positive. Example: marker 0 always downloads; marker 100
			// with start 90 downloads; start 100 queries locally. Only the start is checked; the
			// end date is never compared with a synced end.
			if(mStartDate < PublicData.synSport_date_begin  || PublicData.synSport_date_begin<=0 ){//local data out of range!!!,then download data
					re[0] = DATA_NOT_IN_LOCAL;
					// Starts DownloadSportDataService and returns null at once. The caller learns
					// about the download only through re[0] and the null result.
					Intent intent = new Intent(mContext,DownloadSportDataService.class);
					mContext.startService(intent);
					Log.d(TAG, "data not in local " + mStartDate + "  ,local date:" + PublicData.synSport_date_begin);
					return null;
			}else{
				re[0] = DATA_IN_LOCAL;
			}
		} catch (ParseException e) {
			Log.d(TAG, "parse date error");
			return null;
		}
		Log.d(TAG, "startDate,endDate   " + startDate + ',' + endDate + ',' + mStartDate+ ',' + mEndDate);
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("select * from  ");
		stringBuffer.append("tb_sports_cache_data");
		stringBuffer.append(" where ");
		stringBuffer.append("cache_date");
		stringBuffer.append(" between ");
		stringBuffer.append(mStartDate);
		stringBuffer.append(" and ");
		stringBuffer.append(mEndDate);		
		Cursor cursor = db.rawQuery(stringBuffer.toString(), null);
		List<SportDataCache> mDatas = new ArrayList<SportDataCache>();

		Log.d(TAG, "get all  datarecord By Hours:" + cursor.getCount());
		while (cursor.moveToNext()) { 
			int sport_cache_key_pk_id = cursor.getInt(cursor.getColumnIndex("cache_data_key_pk_id"));
			long sport_date = cursor.getLong(cursor.getColumnIndex("cache_date"));
			int sport_hour = cursor.getInt(cursor.getColumnIndex("cache_hour"));
			int sport_steps = cursor.getInt(cursor.getColumnIndex("cache_steps"));
			float sport_dis = cursor.getFloat(cursor.getColumnIndex("cache_dis"));
			int sport_cal = cursor.getInt(cursor.getColumnIndex("cache_cal"));
			SportDataCache mSportsData = new SportDataCache(sport_date, sport_hour, sport_steps, sport_cal,sport_dis);
			mDatas.add(mSportsData);
		}
		cursor.close();
		db.close();
		return mDatas;
	}
	
    /*
     * 从缓存数据表根据起始结束日期获取对应数据，天为单位存储
     */
	public synchronized List<SportDataCache> getCacheDataByDay(String startDate, String endDate, int[] re) {
		// Uses the same parsing, range check, re[0] status and download side effect as
		// getCacheDataByHours, but returns one aggregated row per stored date instead of one per
		// hour.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");		
		long mStartDate = 0l;	
		long mEndDate = 0l;	;
		sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {     
			Date date = sdf1.parse(startDate);
			mStartDate = TimesrUtils.getUnixDate(date.getTime()/1000);			 
			date = sdf1.parse(endDate);
			mEndDate = TimesrUtils.getUnixDate(date.getTime()/1000);
			Log.d(TAG, "date" + mStartDate + "  ,local date:" + PublicData.synSport_date_begin);
			if(mStartDate < PublicData.synSport_date_begin || PublicData.synSport_date_begin<=0 ){//local data out of range!!!,then download data
					re[0] = DATA_NOT_IN_LOCAL;
					Intent intent = new Intent(mContext,DownloadSportDataService.class);
					mContext.startService(intent);
					Log.d(TAG, "data not in local " + mStartDate + "  ,local date:" + PublicData.synSport_date_begin);
					return null;
			}else{
				re[0] = DATA_IN_LOCAL;
			}
		} catch (ParseException e) {
			Log.d(TAG, "parse date error");
			return null;
		}
		Log.d(TAG, "startDate,endDate   " + startDate + ',' + endDate + ',' + mStartDate+ ',' + mEndDate);
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		StringBuffer stringBuffer = new StringBuffer();
		// Each sum is aliased back to its own column name, so the loop below can read the totals
		// with getColumnIndex exactly as the hourly queries read raw columns.
		stringBuffer.append("select ");
		stringBuffer.append("cache_date").append(", ");
		stringBuffer.append(" sum(");
		stringBuffer.append("cache_steps").append(")");
		stringBuffer.append(" as ");
		stringBuffer.append("cache_steps").append(",");
		stringBuffer.append("sum(");
		stringBuffer.append("cache_dis").append(") as ");
		stringBuffer.append("cache_dis").append(" ,");
		stringBuffer.append("sum(");
		stringBuffer.append("cache_cal").append(") as ");
		stringBuffer.append("cache_cal");
		stringBuffer.append(" from  ");
		stringBuffer.append("tb_sports_cache_data");
		stringBuffer.append(" where ");
		stringBuffer.append("cache_date");
		stringBuffer.append(" between ");
		stringBuffer.append(mStartDate);
		stringBuffer.append(" and ");
		stringBuffer.append(mEndDate);
		// Grouping by cache_date folds all hourly rows of a day into one. For example, hours 8 and
		// 9 with 100 and 250 steps become a single row of 350 steps.
		stringBuffer.append(" group by ");
		stringBuffer.append("cache_date").append(" ");
		Cursor cursor = db.rawQuery(stringBuffer.toString(), null);
		
		List<SportDataCache> mDatas = new ArrayList<SportDataCache>();

		while (cursor.moveToNext()) {
			long sport_date = cursor.getLong(cursor.getColumnIndex("cache_date"));
			int sport_steps = cursor.getInt(cursor.getColumnIndex("cache_steps"));
			float sport_dis = cursor.getFloat(cursor.getColumnIndex("cache_dis"));
			int sport_cal = cursor.getInt(cursor.getColumnIndex("cache_cal"));
			Log.d(TAG, "get all  datarecord By Day:  day" + sport_date + ", sum step" + sport_steps);
			// The hour is set to 0 because the row stands for a whole day, not for a single hour.
			SportDataCache mSportsData = new SportDataCache(sport_date, 0, sport_steps, sport_cal, sport_dis);
			mDatas.add(mSportsData);
		}
		cursor.close();
		db.close();
		return mDatas;
	}
	
	 /*
     * 删除缓存数据表根据起始结束日期获取对应数据
     */
	public synchronized void delSportsCacheData(String startDate, String endDate) {
		// Deletes cache rows whose cache_date lies between the converted start and end values,
		// inclusive. If either string fails to parse, nothing is deleted.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");		
		long mStartDate = 0l;	
		long mEndDate = 0l;	;
		sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {     
			Date date = sdf1.parse(startDate);
			mStartDate = TimesrUtils.getUnixDate(date.getTime()/1000);			 
			date = sdf1.parse(endDate);
			mEndDate = TimesrUtils.getUnixDate(date.getTime()/1000);			 			
		} catch (ParseException e) {
			Log.d(TAG, "parse date error");
			return;
		}
		Log.d(TAG, "startDate,endDate   " + startDate + ',' + endDate + ',' + mStartDate+ ',' + mEndDate);
		
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();		
		Log.d(TAG, "delete cache table data");
		try {      	    
	        db.beginTransaction();

	        db.execSQL("delete from  tb_sports_cache_data where cache_date between " + mStartDate + " and " + mEndDate);	
	        db.setTransactionSuccessful();		
			Log.d(TAG, "delete from  tb_sports_cache_data where cache_date between " + mStartDate + " and " + mEndDate);			
	    } finally {
	        db.endTransaction();
	    }
		db.close();
	}
	

	 /*
     * 更新缓存数据表根据起始结束日期重复覆盖写入
     */
	public synchronized void upDateSportsCacheData(List<SportDataCache> mSportDataCacheList, String startDate, String endDate) {
		// Overwrites a date range. It first deletes the range in its own committed transaction and
		// closes the handle, then calls saveSportsCacheData with the list. A null list does
		// nothing, not even the delete. Because the delete and the insert are separate
		// transactions, a failure while saving leaves the range empty.
		if (mSportDataCacheList != null){		
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");		
			long mStartDate = 0l;	
			long mEndDate = 0l;	;
			sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
			try {     
				Date date = sdf1.parse(startDate);
				mStartDate = TimesrUtils.getUnixDate(date.getTime()/1000);			 
				date = sdf1.parse(endDate);
				mEndDate = TimesrUtils.getUnixDate(date.getTime()/1000);			 			
			} catch (ParseException e) {
				Log.d(TAG, "parse date error");
				return;
			}
			Log.d(TAG, "startDate,endDate   " + startDate + ',' + endDate + ',' + mStartDate+ ',' + mEndDate);
			
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			
			Log.d(TAG, "delete cache table data");
			try {      	    
		        db.beginTransaction();
		        db.execSQL("delete from  tb_sports_cache_data where cache_date between " + mStartDate + " and " + mEndDate);	
		        db.setTransactionSuccessful();		
				Log.d(TAG, "delete from  tb_sports_cache_data where cache_date between " + mStartDate + " and " + mEndDate);			
		    } finally {
		        db.endTransaction();
		    }
			db.close();
			
			Log.d(TAG, "now update data ......"); 
	        // The nested synchronized call re-enters the monitor this thread already holds.
	        // saveSportsCacheData adds to matching rows, so the delete above is what turns that
	        // into a replace instead of a sum; the list is emptied afterwards.
	        saveSportsCacheData(mSportDataCacheList);              	         
			
	    }
	}
	
	/**
	 * 保存运动数据
	 */
	public synchronized void saveSportsData(SportsData mSportsData) {
		// Inserts one raw record with an auto-assigned key. Because the key is null, "or replace"
		// only replaces a row when some other constraint in the table conflicts; otherwise each
		// call adds a row.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {      							
	        // Bound values follow the column order type, timestamp, steps, energy, calories.
	        db.execSQL("insert or replace into tb_sports_data values(null, ? , ? , ? ,? , ?)",
	        		new Object[]{mSportsData.sport_type, mSportsData.sport_time_stamp,mSportsData.sport_steps, 
	        			mSportsData.sport_energy,mSportsData.sport_cal});
	        db.setTransactionSuccessful();
	    } finally {
	        db.endTransaction();
	    }
	    db.close();
	}
	
	/**
	 * 保存运动数据列表
	 */
	public synchronized void saveSportsDataList(List<SportsData> mSportsDataList) {
		// Runs the same insert as saveSportsData for each element in one transaction, so the list
		// is stored all or nothing. There is no null check, so a null list throws
		// NullPointerException inside the try and the transaction ends without a commit.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {      	    
	        for(SportsData mSportsData:mSportsDataList){        	
	        	db.execSQL("insert or replace into tb_sports_data values(null, ? , ? , ? ,? , ?)",
	        		new Object[]{mSportsData.sport_type, mSportsData.sport_time_stamp,mSportsData.sport_steps, 
	        			mSportsData.sport_energy,mSportsData.sport_cal}); 
	        }
	        db.setTransactionSuccessful();
	    } finally {
	        db.endTransaction();
	    }
	    db.close();
	}

	/**
	 * 删除指定的数据
	 * @param id
	 */
	public synchronized void deleteSportsData(int id) {
		// Deletes the single record with this primary key; an id that matches nothing leaves the
		// table unchanged.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {      	    
	        
	        db.execSQL("delete from tb_sports_data where sports_key_pk_id = ?", new Object[]{id});

			db.setTransactionSuccessful();
	    } finally {
	        db.endTransaction();
	    }
		db.close();
	}

	/**
	 * 删除所有数据
	 */
	public synchronized void deleteSportsData() {
		// Removes every row of tb_sports_data in one transaction.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {      	    
	        
	        db.execSQL("delete from tb_sports_data", new Object[]{});

			db.setTransactionSuccessful();
	    } finally {
	        db.endTransaction();
	    }
		db.close();
	}
	
	/*
	 * 从数据表中取500条数据
	 * 取最新的500条数据
	 */
	public List<SportsData> getSportsDataList() {
		// This read is not synchronized. It returns at most 500 rows in descending primary-key
		// order, so in a larger table the rows with the lowest keys are left out.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from  tb_sports_data ORDER BY sports_key_pk_id desc limit 500", null);
		List<SportsData> mDatas = new ArrayList<SportsData>();

		Log.d("DBService", ">>获取到的所有待上传的运动数据条数："+cursor.getCount());
		while (cursor.moveToNext()) { 
			int pkid = cursor.getInt(cursor.getColumnIndex("sports_key_pk_id"));
			int sport_type = cursor.getInt(cursor.getColumnIndex("sport_type"));
			long sport_time = cursor.getLong(cursor.getColumnIndex("sport_time_stamp"));
			int sport_steps = cursor.getInt(cursor.getColumnIndex("sport_steps"));
			int sport_energy = cursor.getInt(cursor.getColumnIndex("sport_energy"));
			int sport_cal = cursor.getInt(cursor.getColumnIndex("sport_cal"));
			// Unlike the per-day query, this uses the constructor that also carries the primary
			// key, so callers can pass it to deleteSportsData(int).
			SportsData mSportsData = new SportsData(pkid, sport_type, sport_time, sport_steps, sport_energy,sport_cal);
			mDatas.add(mSportsData);
		}
		cursor.close();
		db.close();
		return mDatas;
	}
	
	/*
	 * 从数据表中取所有数据
	 */
	public List<SportsData> getAllSportsDataList() {
		// Same as the 500-row read but without the limit; every row is loaded, highest key first.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from  tb_sports_data ORDER BY sports_key_pk_id desc ", null);
		List<SportsData> mDatas = new ArrayList<SportsData>();

		Log.d("DBService", ">>获取到的所有待上传的运动数据条数："+cursor.getCount());
		while (cursor.moveToNext()) { 
			int pkid = cursor.getInt(cursor.getColumnIndex("sports_key_pk_id"));
			int sport_type = cursor.getInt(cursor.getColumnIndex("sport_type"));
			long sport_time = cursor.getLong(cursor.getColumnIndex("sport_time_stamp"));
			int sport_steps = cursor.getInt(cursor.getColumnIndex("sport_steps"));
			int sport_energy = cursor.getInt(cursor.getColumnIndex("sport_energy"));
			int sport_cal = cursor.getInt(cursor.getColumnIndex("sport_cal"));
			SportsData mSportsData = new SportsData(pkid, sport_type, sport_time, sport_steps, sport_energy,sport_cal);
			mDatas.add(mSportsData);
		}
		cursor.close();
		db.close();
		return mDatas;
	}
	
	/*
	 * 从数据表中取某天的数据
	 * 必须按照当天的一天对应的localtime
	 */
	public synchronized List<SportsData> getSportsDataList(Calendar cal) {
		// With a null calendar the where clause stays empty and every row is returned. Otherwise
		// rows fall in a 24-hour window that starts at TimesrUtils.getTimesMorning(cal), in
		// seconds.
		String whereStr = "";
		if (cal != null) {
			int currentDayFirst = TimesrUtils.getTimesMorning(cal);
			// The window is half-open: a start of 1000 selects 1000 <= sport_time_stamp < 87400,
			// so a record exactly at the next boundary belongs to the next day.
			whereStr = "where "+ currentDayFirst +" <= sport_time_stamp AND sport_time_stamp < "+(86400+currentDayFirst);		
		}
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from  tb_sports_data "+whereStr+" ORDER BY sports_key_pk_id desc", null);
		List<SportsData> mDatas = new ArrayList<SportsData>();
		while (cursor.moveToNext()) { 
			int sport_type = cursor.getInt(cursor.getColumnIndex("sport_type"));
			long sport_time = cursor.getLong(cursor.getColumnIndex("sport_time_stamp"));
			int sport_steps = cursor.getInt(cursor.getColumnIndex("sport_steps"));
			int sport_energy = cursor.getInt(cursor.getColumnIndex("sport_energy"));
			int sport_cal = cursor.getInt(cursor.getColumnIndex("sport_cal"));
			// These objects are built without the primary key, so they cannot be used to delete
			// individual rows.
			SportsData mSportsData = new SportsData(sport_type, sport_time, sport_steps, sport_energy,sport_cal);
			Logger.i("DBService", "getSportsDataList->mSportsData=" + mSportsData);
			mDatas.add(mSportsData);
		}
		cursor.close();
		db.close();
		return mDatas;
	}
	
	/*
	 * 获取本周或者是本月运动记录
	 * 需要数据：天和步数
	 * 规则：天必须是当天的对等天数。
	 */
	public synchronized List<AllRecordData> getAllRecordDataList(int startDays, int afterDays) {
		// Returns afterDays entries, oldest first. Each entry is the step sum over one 24-hour
		// window, counted back from an anchor that lies startDays days before now.
		Logger.i("DBService","getAllRecordDataList:startDays="+startDays+" afterDays="+afterDays);
		Calendar calendar = Calendar.getInstance();
		List<AllRecordData> mDatas = new ArrayList<AllRecordData>();
		DateFormat dateFormat2 = new SimpleDateFormat("M/dd");
		AllRecordData mData;
		calendar.add(Calendar.DAY_OF_MONTH, -1*startDays);	//目前确定获取的是从当前时间开始的连续上周或上月的数据，相同跨度
		// The anchor comes from TimesrUtils.getTimesNight on the shifted calendar, in seconds;
		// every window below is measured back from it.
		int currentDayFirst = TimesrUtils.getTimesNight(calendar);
		// i counts down from afterDays to 1, so window i spans [anchor - 86400*i, anchor -
		// 86400*(i-1)). With afterDays 2, the first window is [anchor-172800, anchor-86400) and
		// the second is [anchor-86400, anchor).
		for(int i = afterDays;i>0;i--){
		    // Starts at 0 for each day, so a window whose sum yields no row keeps 0 steps.
		    int steps = 0;
			String whereStr = "where "+ (currentDayFirst-86400*i) +" <= sport_time_stamp AND sport_time_stamp < "+(currentDayFirst-86400*(i-1));
			// A new handle is opened and closed for every day, so a 30-day request opens the
			// database 30 times.
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			Cursor cursor = db.rawQuery("select sum(sport_steps) from  tb_sports_data "+whereStr+" ORDER BY sports_key_pk_id desc", null);;
			while (cursor.moveToNext()) {
				steps = cursor.getInt(0);
			}
			cursor.close();
			db.close();
			// The label is the window start formatted as M/dd in the device zone. The seconds are
			// cast to long before the multiplication by 1000, so the millisecond value cannot
			// overflow int.
			mData = new AllRecordData(steps, dateFormat2.format((long)(currentDayFirst-86400*i)*1000));
			Logger.i("DBService","getAllRecordDataList="+mData);
			mDatas.add(mData);
		}
		return mDatas;
	}
	
	/**
	 * 获取运动数据条数
	 */
	public synchronized int getSportsDataCount() {
		// count(*) without GROUP BY always returns exactly one row, so moveToFirst succeeds even
		// on an empty table and the result is 0.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select count( * ) from  tb_sports_data where 1=1", null);
		int x = 0;
		cursor.moveToFirst();
		x = cursor.getInt(0);
		cursor.close();
		db.close();

		return x;
	}
	
	/**
	 * 获取睡眠数据条数
	 */
	public synchronized int getSleepDataCount() {
		// Same single-row count as getSportsDataCount, applied to tb_sleep.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select count( * ) from  tb_sleep where 1=1", null);
		int x = 0;
		cursor.moveToFirst();
		x = cursor.getInt(0);
		cursor.close();
		db.close();
		return x;
	}
	
	/**
	 * 保存睡眠数据
	 */
	public synchronized void saveSleepData(SleepData mData) {
		// Inserts (type, timestamp) with an auto-assigned key. The timestamp is stored as given,
		// and every reader multiplies it by 1000, so it is expected in seconds.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {      	        	
	        db.execSQL("insert or replace into tb_sleep values(null, ? , ? )",
	        		new Object[]{mData.sleep_type, mData.sleep_time_stamp});
	        db.setTransactionSuccessful();
	    } finally {
	        db.endTransaction();
	    }
	    db.close();
	}
	
	
	/**
	 * 保存睡眠数据列表
	 */
	public synchronized void saveSleepDataList(List<SleepData> mDataList) {
		// Stores the whole list in one transaction; as in saveSportsDataList, a null list throws
		// inside the try and nothing is committed.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {      	    
	        for(SleepData mData:mDataList){        	
	        	db.execSQL("insert or replace into tb_sleep values(null, ? , ? )",
	        		new Object[]{mData.sleep_type, mData.sleep_time_stamp}); 
	        }
	        db.setTransactionSuccessful();
	    } finally {
	        db.endTransaction();
	    }
	    db.close();
	}
	
	/**
	 * 删除所有睡眠数据
	 */
	public synchronized void deleteSleepData() {
		// Removes every row of tb_sleep in one transaction.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {      	        
	        db.execSQL("delete from tb_sleep", new Object[]{});
			db.setTransactionSuccessful();
	    } finally {
	        db.endTransaction();
	    }
		db.close();
	}
	
	/*
	 * 从睡眠数据表中取所有数据
	 */
	public List<SleepData> getSleepDataList() {
		// This read is not synchronized. It returns every sleep row in ascending key order, with
		// stored seconds turned into milliseconds.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from  tb_sleep ORDER BY sleep_key_pk_id asc", null);
		List<SleepData> mDatas = new ArrayList<SleepData>();

		Log.d("DBService", ">>获取到的所有待上传的睡眠数据条数："+cursor.getCount());
		while (cursor.moveToNext()) { 
			int id = cursor.getInt(cursor.getColumnIndex("sleep_key_pk_id"));
			int sleep_type = cursor.getInt(cursor.getColumnIndex("sleep_type"));
			long sleep_time_stamp = cursor.getLong(cursor.getColumnIndex("sleep_time_stamp"))*1000l;//默认GMT时间
			SleepData mData = new SleepData(id,sleep_type, sleep_time_stamp);
			mDatas.add(mData);
		}
		cursor.close();
		db.close();
		return mDatas;
	}
	
	/**
	 * 删除指定的数据
	 * @param id
	 */
	public synchronized void deleteSleepData(int id) {
		// Deletes the single sleep record with this primary key; an unmatched id changes nothing.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {      	    
	        
	        db.execSQL("delete from tb_sleep where sleep_key_pk_id = ?", new Object[]{id});
			db.setTransactionSuccessful();
	    } finally {
	        db.endTransaction();
	    }
		db.close();
	}
	
	/*
	 * 从睡眠数据表中取某天的数据，以及该天零点前的最后一条数据
	 */
	public synchronized List<SleepData> getSleepDataList(Calendar cal) {
		// Returns at most one record from before the day, followed by all records inside the day
		// in time order. When such a record exists it is always the first element of the list.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		List<SleepData> mDatas = new ArrayList<SleepData>();
		
		//为了计算昨晚睡眠是否跨天，前天睡眠数据是需要有的。
		String str = "select * from  tb_sleep where sleep_time_stamp <="+ TimesrUtils.getTimesMorning(cal) +" ORDER BY sleep_time_stamp DESC limit 0,1";
		Cursor cursor0 = db.rawQuery(str, null);
		Logger.i("DBService","cursor0="+str);
		Logger.i("DBService","cursor0.count="+cursor0.getCount());
		while (cursor0.moveToNext()) { 
			int id = cursor0.getInt(cursor0.getColumnIndex("sleep_key_pk_id"));
			int sleep_type = cursor0.getInt(cursor0.getColumnIndex("sleep_type"));
			long sleep_time_stamp = cursor0.getLong(cursor0.getColumnIndex("sleep_time_stamp"))*1000l;//默认GMT时间
			SleepData mData = new SleepData(id,sleep_type, sleep_time_stamp);
			Logger.i("DBService", "getSleepDataList->mData0=" + mData);
			mDatas.add(mData);
		}
		cursor0.close();

		String whereStr = "";
		if (cal != null) {
			int currentDayFirst = TimesrUtils.getTimesMorning(cal);
			whereStr = "where "+ currentDayFirst +" <= sleep_time_stamp AND sleep_time_stamp < "+(86400+currentDayFirst);		
		}
		// Ascending timestamp order keeps the list chronological after the single earlier record.
		Cursor cursor = db.rawQuery("select * from  tb_sleep "+whereStr+" ORDER BY sleep_time_stamp ASC", null);

		while (cursor.moveToNext()) { 
			int id = cursor.getInt(cursor.getColumnIndex("sleep_key_pk_id"));
			int sleep_type = cursor.getInt(cursor.getColumnIndex("sleep_type"));
			long sleep_time_stamp = cursor.getLong(cursor.getColumnIndex("sleep_time_stamp"))*1000l;//默认GMT时间
			SleepData mData = new SleepData(id,sleep_type, sleep_time_stamp);
			Logger.i("DBService", "getSleepDataList->mData=" + mData);
			mDatas.add(mData);
		}
		cursor.close();
		db.close();
		return mDatas;
	}
	
	/*
	 * 获取本周睡眠记录
	 * 需要数据：天和床上时间
	 */
	public synchronized List<AllSleepRecordData> getAllSleepRecordDataList(int startDays, int afterDays, Date firstDayOfWeek) {
		// Returns afterDays entries labelled with weekday names. Each holds the whole hours slept
		// on that weekday of the Monday-based week containing firstDayOfWeek; a null date means
		// the current week.
		Logger.i("DBService",">>>getAllSleepRecordDataList:startDays="+startDays+" afterDays="+afterDays+"|date:"+firstDayOfWeek);
		Calendar calendar = Calendar.getInstance();
		String week="";
	    if(firstDayOfWeek == null){
	    	firstDayOfWeek = new Date();
	    }
		DateFormat dateFormat2 = new SimpleDateFormat("M/dd");
		AllSleepRecordData mData;
		List<AllSleepRecordData> mDatas = new ArrayList<AllSleepRecordData>();

		TimesrUtils.getTimesNight(calendar);
		Calendar c = Calendar.getInstance();
		// Only i from 0 to 6 selects a day. If afterDays is more than 7, the later iterations
		// reuse the Sunday calendar and label left by i = 6.
		for(int i=0;i<afterDays;i++){
		 
			if(i==0){
				week=mContext.getString(R.string.reminder_mon);
		    	// The first day of week is set to Monday before DAY_OF_WEEK, so Sunday resolves to
		    	// the end of the week. For a Wednesday on the 10th, Monday gives the 8th and
		    	// Sunday the 14th.
		    	c.setFirstDayOfWeek(Calendar.MONDAY);//星期一为周开始
			    c.setTime(firstDayOfWeek);
			    c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);//设置星期一
			}else if(i==1){
				week=mContext.getString(R.string.reminder_tues);
				c.setFirstDayOfWeek(Calendar.MONDAY);//星期一为周开始
			    c.setTime(firstDayOfWeek);
			    c.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);//设置星期二
			}else if(i==2){
				week=mContext.getString(R.string.reminder_wed);
				c.setFirstDayOfWeek(Calendar.MONDAY);//星期一为周开始
			    c.setTime(firstDayOfWeek);
			    c.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);//设置星期三
			}else if(i==3){
				week=mContext.getString(R.string.reminder_thu);
				c.setFirstDayOfWeek(Calendar.MONDAY);//星期一为周开始
			    c.setTime(firstDayOfWeek);
			    c.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);//设置星期四
			}else if(i==4){
				week=mContext.getString(R.string.reminder_fri);
				c.setFirstDayOfWeek(Calendar.MONDAY);//星期一为周开始
			    c.setTime(firstDayOfWeek);
			    c.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);//设置星期五
			}else if(i==5){
				week=mContext.getString(R.string.reminder_sat);
				c.setFirstDayOfWeek(Calendar.MONDAY);//星期一为周开始
			    c.setTime(firstDayOfWeek);
			    c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);//设置星期六
			}else if(i==6){
				week=mContext.getString(R.string.reminder_sun);
				c.setFirstDayOfWeek(Calendar.MONDAY);//星期一为周开始
			    c.setTime(firstDayOfWeek);
			    c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);//设置星期天
			}
		
		    // Per-day pipeline: raw records for the day go to DataService, which builds the sleep
		    // periods and totals light and deep sleep in milliseconds.
		    List<SleepData> mSleepDataList = this.getSleepDataList(c);
		    Map<String, List<SleepTime>> mMapOneDaySleepTime = DataService.getOneDaySleepTimeListlocal(mSleepDataList);
			long intLightSleep = DataService.totalLightSleep(mMapOneDaySleepTime)/1000;
			long intDeepSleep  = DataService.totalDeepSleep(mMapOneDaySleepTime)/1000;
			// Totals are converted to seconds first. For example, 27000 s gives 7 hours, and
			// 27000/60 = 450 gives 450 % 60 = 30 minutes.
			int slept_hours=(int)(intLightSleep+intDeepSleep)/3600 ;
			int slept_mins=(int)(intLightSleep+intDeepSleep)/60 % 60 ;

			String sleep_time_str=slept_hours+"."+(slept_mins*100/60);
		    
			Log.d("DBService",">>>>>>>>>>>>>>>>hours:"+slept_hours+"|mins:"+slept_mins);
			Log.d("DBService", ">>>>>>date:"+dateFormat2.format(c.getTime()));
			// Only whole hours are stored, so 7 h 30 min is recorded as 7; the minutes reach only
			// the log.
			mData = new AllSleepRecordData(slept_hours,week);
			Logger.i("DBService","getAllSleepRecordDataList="+mData);
			mDatas.add(mData);
		
		}
		return mDatas;
	}
	/*
	 * 获取本月睡眠记录
	 * 需要数据：天和床上时间
	 */
	public synchronized List<AllSleepRecordData> getAllMonthSleepRecordDataList(int startDays, int afterDays, Date firstDayOfMonth) {
		// Returns one entry per day number 1 to afterDays in the month of firstDayOfMonth, or in
		// the current month when it is null. Each entry has whole sleep hours and an empty label.
		Logger.i("DBService",">>>>getAllMonthSleepRecordDataList:startDays="+startDays+" afterDays="+afterDays+"|firstDayOfMonth:"+firstDayOfMonth);
		Calendar calendar = Calendar.getInstance();
	    if(firstDayOfMonth == null){
	    	calendar.set(Calendar.DAY_OF_MONTH, 1);
	    	firstDayOfMonth= calendar.getTime();
	    	Log.d("DBService", ">>>>>>>firstDayOfMonth:"+firstDayOfMonth);
	    }
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
	    DateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat dateFormat2 = new SimpleDateFormat("M/dd");
		AllSleepRecordData mData;
		// Only the year and month of firstDayOfMonth are used. Each day string is that prefix plus
		// "-" plus an unpadded i.
		String year_month=dateFormat.format(firstDayOfMonth);
		List<AllSleepRecordData> mDatas = new ArrayList<AllSleepRecordData>();

		TimesrUtils.getTimesNight(calendar);
		Calendar c = Calendar.getInstance();
		for(int i=1;i<=afterDays;i++){
		     String one_day=year_month+"-"+i;
		     Date date;
			try {
				// The default lenient parser accepts single-digit days and rolls a day past the
				// month's end into the next month, so afterDays 31 in a 30-day month makes the
				// last entry the next month's first day.
				date = dateFormat1.parse(one_day);
				 Log.i("DBService",">>>>>>date"+i+":"+date);
				
			} catch (ParseException e) {
				e.printStackTrace();
				// If a string cannot be parsed, the current date is used, so that entry reports
				// today's sleep.
				date=new Date();
			}
		   
			c.setTime(date);
		    List<SleepData> mSleepDataList = this.getSleepDataList(c);
		    Map<String, List<SleepTime>> mMapOneDaySleepTime = DataService.getOneDaySleepTimeListlocal(mSleepDataList);
			long intLightSleep = DataService.totalLightSleep(mMapOneDaySleepTime)/1000;
			long intDeepSleep  = DataService.totalDeepSleep(mMapOneDaySleepTime)/1000;
			int slept_hours=(int)(intLightSleep+intDeepSleep)/3600 ;
			int slept_mins=(int)(intLightSleep+intDeepSleep)/60 % 60 ;

			String sleep_time_str=slept_hours+"."+(slept_mins*100/60);
		    
			Log.d("DBService",">>>>>>>>>>>>>>>>hours:"+slept_hours+"|mins:"+slept_mins);
			Log.d("DBService", ">>>>>>date:"+dateFormat2.format(c.getTime()));
			mData = new AllSleepRecordData(slept_hours,"");
			
			Logger.i("DBService","getAllSleepRecordDataList="+mData);
			mDatas.add(mData);
		
		}
		return mDatas;
	}
	/**
	 * 保存/update
	 * @param mRemindNotesData
	 */
	public synchronized void saveRemindNotesData(RemindNotesData mRemindNotesData) {
		// remind_id -1 inserts with a new key. Any other id writes the row under that key, and
		// "insert or replace" overwrites an existing row with the same key. Columns are type,
		// text, hours, minutes, week and set flag.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		if(mRemindNotesData.remind_id==-1){//-1表示待分配
			try {      	        	
		        db.execSQL("insert or replace into tb_remind_notes values(null, ? , ? , ? ,? , ?, ?)",
		        		new Object[]{mRemindNotesData.remind_type, mRemindNotesData.remind_text, mRemindNotesData.remind_time_hours, 
		        		             mRemindNotesData.remind_time_minutes, mRemindNotesData.remind_week,mRemindNotesData.remind_set_ok});
		        db.setTransactionSuccessful();
		    } finally {
		        db.endTransaction();
		    }
		}else{//数据库已有该条id，更新进表
			try {      	        	
		        db.execSQL("insert or replace into tb_remind_notes values(?, ? , ? , ? ,? , ?, ?)",
		        		new Object[]{mRemindNotesData.remind_id, mRemindNotesData.remind_type, mRemindNotesData.remind_text, mRemindNotesData.remind_time_hours, 
		        		             mRemindNotesData.remind_time_minutes, mRemindNotesData.remind_week, mRemindNotesData.remind_set_ok});
		        db.setTransactionSuccessful();
		    } finally {
		        db.endTransaction();
		    }
		}
	    db.close();
	} 
	/*
	 * 从数据表中取所有数据
	 */
	public synchronized List<RemindNotesData> getRemindNotesList() {
		// Returns every reminder, highest key first, with the key in remind_id so it can be passed
		// back to saveRemindNotesData or deleteRemindNoteByID.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from  tb_remind_notes  ORDER BY remind_key_pk_id desc", null);
		List<RemindNotesData> mDatas = new ArrayList<RemindNotesData>();

		while (cursor.moveToNext()) { 
			int remind_id = cursor.getInt(cursor.getColumnIndex("remind_key_pk_id"));//pk id
			int remind_type = cursor.getInt(cursor.getColumnIndex("remind_type"));
			String remind_text = cursor.getString(cursor.getColumnIndex("remind_text"));
			int remind_time_hours = cursor.getInt(cursor.getColumnIndex("remind_time_hours"));
			int remind_time_minutes = cursor.getInt(cursor.getColumnIndex("remind_time_minutes"));
			String remind_week = cursor.getString(cursor.getColumnIndex("remind_week"));
			int remind_set_ok = cursor.getInt(cursor.getColumnIndex("remind_set_ok"));
			RemindNotesData mData = new RemindNotesData(remind_id, remind_type, remind_text, remind_time_hours, remind_time_minutes, remind_week, remind_set_ok);
			Logger.i("DBService", "getRemindNotesList->mData=" + mData);
			mDatas.add(mData);
		}
		cursor.close();
		db.close();
		return mDatas;
	}
	/**
	 * 查找相同时间的id有没有，有返回id
	 * int outID: 用于着提醒数据库更改时，查找是否有除自身以外相同时间的表格
	 * @return 找到的id，没有则返回-1
	 */
	public synchronized int findSameTimesID(int hours, int minutes, int outID) {
		// Returns the key of the first reminder with the same hours and minutes whose key differs
		// from outID, or -1 if none. Passing an outID that matches no row, such as -1 for a new
		// note, checks against every reminder.
		int x = -1;
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("select ");
		stringBuffer.append("remind_key_pk_id");
		stringBuffer.append(" from  ");
		stringBuffer.append("tb_remind_notes");
		stringBuffer.append(" where ");
		stringBuffer.append("remind_time_hours");
		stringBuffer.append("=? AND ");
		stringBuffer.append("remind_time_minutes");
		stringBuffer.append("=? AND ");
		stringBuffer.append("remind_key_pk_id");
		stringBuffer.append("!=?");		
    	SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// The three values are bound as parameters in the order hours, minutes, excluded id,
		// matching the placeholders above.
		Cursor cursor = db.rawQuery(stringBuffer.toString(), new String[]{hours+"",minutes+"",outID+""});
		if (cursor.moveToFirst()) {
			x = cursor.getInt(0);
		}
		cursor.close();
		db.close();
		return x;
	}
	/**
	 * 获取已经存储的提醒数量
	 */
	public synchronized int getRemindNotesCount() {
	    // Same single-row count as the other count methods, applied to tb_remind_notes.
	    SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
	    Cursor cursor = db.rawQuery("select count( * ) from  tb_remind_notes where 1=1", null);
	    int x = 0;
	    cursor.moveToFirst();
	    x = cursor.getInt(0);
	    cursor.close();
	    db.close();
	    return x;
	}
	
	/**
	 * 清空提醒数据库表格
	 */
	public synchronized void deleteRemindNotesTableData() {
		// Removes every reminder in one transaction.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {      	        
			db.execSQL("DELETE FROM tb_remind_notes ", new Object[]{});
			db.setTransactionSuccessful();
	    } finally {
	        db.endTransaction();
	    }	
		db.close();
	}
	
	/**
	 * 删除指定ID数据的提醒
	 * @param id
	 */
	public synchronized void deleteRemindNoteByID(int id){
		// Deletes the reminder with this key; an unmatched id changes nothing.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {      	       
			db.execSQL("DELETE FROM tb_remind_notes WHERE remind_key_pk_id = ?" ,new Object[]{id});
			db.setTransactionSuccessful();
	    } finally {
	        db.endTransaction();
	    }
		db.close();
	}

	/**
	 * Returns the first column of the first tb_sports_data row whose news_id equals id, or 0 when
	 * no row matches.
	 */
	public synchronized int getBookmark(int id){
		int x;
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from  tb_sports_data where news_id = ?", new String[]{""+id});

		if (cursor.moveToFirst()) {
			x = cursor.getInt(0);
		} else {
			x = 0;
		}
		cursor.close();
		db.close();

		return x;
	}	
	
	/**
	 * 保存睡眠缓存数据列表
	 */
	public synchronized void saveSleepCacheDataList(List<SleepData> mDataList) {
		// Inserts every element into tb_sleep_cache in one transaction. Timestamps are stored as
		// given, and the readers multiply them by 1000.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {      	    
	        for(SleepData mData:mDataList){    
	        	Log.d("DBService", "save sleep cache type:" + mData.sleep_type + mData);
	        	db.execSQL("insert or replace into tb_sleep_cache values(null, ? , ? )",
	        		new Object[]{mData.sleep_type, mData.sleep_time_stamp}); 
	        }
	        db.setTransactionSuccessful();
	    } finally {
	        db.endTransaction();
	    }
	    db.close();
	}

	public List<SleepData> getSleepCacheDataList(String startDate, String endDate, int[] re) {
		// This read is not synchronized. It uses the same range check as the sport cache reads,
		// but against PublicData.synSleep_date_begin, and on a miss it starts
		// DownloadSleepDataService with the extra GETTYPE set to 1 before returning null.
		long mStartDate = 0l;
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");		
		
		sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
		try 
		{     
			
			Date date = sdf1.parse(startDate);
			mStartDate = TimesrUtils.getUnixDate(date.getTime()/1000);			 
			date = sdf1.parse(endDate);
			long mEndDate = TimesrUtils.getUnixDate(date.getTime()/1000);			
			Log.d(TAG, "GetSleep date" + mStartDate + "  ,local date:" + PublicData.synSleep_date_begin);
			if(mStartDate < PublicData.synSleep_date_begin  || PublicData.synSleep_date_begin<=0 )
			{//local data out of range!!!,then download data
					re[0] = DATA_NOT_IN_LOCAL;

					Intent intent = new Intent(mContext,DownloadSleepDataService.class);
					intent.putExtra("GETTYPE", 1);
					mContext.startService(intent);
					
					Log.d(TAG, "sleep data not in local " + mStartDate + "  ,local date:" + PublicData.synSleep_date_begin);
					return null;
			}
			else
			{
				re[0] = DATA_IN_LOCAL;
			}
		}
		catch (ParseException e) 
		{
			Log.d(TAG, "parse date error");
			return null;
		}
		// The query bounds are recomputed without getUnixDate: the start uses raw GMT-midnight
		// seconds, and the end uses its midnight plus 86399 seconds, so the whole end day is
		// included. An end midnight of 86400 gives an upper bound of 172799.
		Date mdate;
		long startTime;
		long endTime;
		
		try
		{
			mdate = sdf1.parse(startDate); 
			startTime = mdate.getTime()/1000;
			
			mdate = sdf1.parse(endDate);
			endTime = mdate.getTime()/1000;
			endTime += 24*60*60 -1;            		
		}
		catch(Exception e)
		{
			Log.d(TAG, "getSleepCacheDataList covert time Error");
			return null;
		}
		
		Log.d(TAG, "getSleepCacheDataList startTime,endTime:" + startTime +"," + endTime);

		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("select * from  ");
		stringBuffer.append("tb_sleep_cache");
		stringBuffer.append(" where  ");
		stringBuffer.append("sleep_time_stamp");
		stringBuffer.append(" between ");
		stringBuffer.append(startTime);
		stringBuffer.append(" and ");
		stringBuffer.append(endTime);		
		stringBuffer.append(" ORDER BY ");
		// Ascending timestamps return the records in chronological order, which matters to callers
		// that pair successive records into periods.
		stringBuffer.append("sleep_time_stamp").append(" asc");	
		Cursor cursor = db.rawQuery(stringBuffer.toString(), null);	
				
		List<SleepData> mDatas = new ArrayList<SleepData>();
		
		Log.d("DBService", ">>获取到的所有待上传的睡眠数据条数："+cursor.getCount());
		while (cursor.moveToNext()) 
		{ 
			int sleep_type = cursor.getInt(cursor.getColumnIndex("sleep_type"));
			int id = cursor.getInt(cursor.getColumnIndex("sleep_key_pk_id"));
			long sleep_time_stamp = cursor.getLong(cursor.getColumnIndex("sleep_time_stamp"))*1000l;//默认GMT时间
			SleepData mData = new SleepData(id,sleep_type, sleep_time_stamp);
			mDatas.add(mData);
		}
		cursor.close();
		db.close();
		return mDatas;
	}
	
	public List<SleepData> getAllSleepCacheDataList() {
		// This read is not synchronized. It returns every sleep cache row in time order, with
		// seconds converted to milliseconds.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from  tb_sleep_cache ORDER BY sleep_time_stamp asc", null);
		List<SleepData> mDatas = new ArrayList<SleepData>();

		Log.d("DBService", ">>获取到的所有待上传的睡眠数据条数："+cursor.getCount());
		while (cursor.moveToNext()) { 
			int id = cursor.getInt(cursor.getColumnIndex("sleep_key_pk_id"));
			int sleep_type = cursor.getInt(cursor.getColumnIndex("sleep_type"));
			long sleep_time_stamp = cursor.getLong(cursor.getColumnIndex("sleep_time_stamp"))*1000l;//默认GMT时间

			SleepData mData = new SleepData(id,sleep_type, sleep_time_stamp);
			mDatas.add(mData);
		}
		cursor.close();
		db.close();
		return mDatas;
	}

	public synchronized void delAllSportsCacheData() {
		// Empties tb_sports_cache_data, then zeroes the BEGIN_SYNSPORTDATE and END_SYNSPORTDATE
		// preferences and calls CommonUtil.refreshCacheRegion, so the stored range markers are
		// reset together with the rows. The commit itself happens in endTransaction after these
		// calls.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();		
		Log.d("DBService", "delete Sportcache table data");
		try {      	    
	        db.beginTransaction();
	        db.execSQL("delete from  tb_sports_cache_data ");					
	        db.setTransactionSuccessful();
	        ConfigHelper.setSharePref(mContext, "setting", "BEGIN_SYNSPORTDATE", 0);
	        ConfigHelper.setSharePref(mContext, "setting", "END_SYNSPORTDATE", 0);
	        
	        CommonUtil.refreshCacheRegion(mContext);
			Log.d("DBService", "delete from  tb_sports_cache_data all");			
	    } finally {
	        db.endTransaction();
	    }
		db.close();
	}
	
	public synchronized void delAllSleepCacheData() 
	{
		// Mirrors delAllSportsCacheData for sleep: it empties tb_sleep_cache, zeroes
		// BEGIN_SYNSLEEPDATE and END_SYNSLEEPDATE, and refreshes the cache region before the
		// transaction ends.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();		
		Log.d("DBService", "delete AllSleepCache data");
		try 
		{      	    
	        db.beginTransaction();
	        db.execSQL("delete from  tb_sleep_cache ");					
	        db.setTransactionSuccessful();
	        ConfigHelper.setSharePref(mContext, "setting", "BEGIN_SYNSLEEPDATE", 0);
	        ConfigHelper.setSharePref(mContext, "setting", "END_SYNSLEEPDATE", 0);
	        
	        CommonUtil.refreshCacheRegion(mContext);
			Log.d("DBService", "delete from  AllSleepCache  all");			
	    }
		finally 
		{
	        db.endTransaction();
	    }
		db.close();
	}
	
}
