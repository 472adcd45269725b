/*
 * Shows one day's sleep summary: total sleep, light, deep and awake time, awake count, percentage
 * of a sleep goal, and a chart of sleep segments. Setup reads a segment map from the launching
 * intent and starts a background load for the current date. The previous and next buttons move a
 * shared Calendar by one day and start a new load. Each load reads records through DBService,
 * totals them with DataService, stores the results in fields, and posts a UI refresh. A sequence
 * counter stops superseded loads from doing work or writing to the screen.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selnorex.pedometer.UI.SleepRecordView;
import cn.selnorex.pedometer.model.SerializableMap;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SleepTime;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.DataService;
import cn.selnorex.pedometer.utils.ConfigHelper;
import cn.lbb.w00x.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SleptActivity extends Activity {

	private TextView textview_slept_hours;
	private TextView textview_slept_mins;
	private TextView textview_sleep_goal;
	private TextView textview_light_sleep;
	private TextView textview_deep_sleep;
	private TextView textview_awake_times;
	private TextView textview_awake_time;
	private TextView textview_sleep_time;
	
	private TextView textview_day;
	private LinearLayout sleepLayout;
	private ImageButton imagebutton_sub;
	private ImageButton imagebutton_add;
	private Calendar calendar;
	private SimpleDateFormat df;
	private DBService dbService;
	private int screenWidth;
	/**
	 * Set from the display density in initView and used by initSleepView to turn layout units into
	 * pixels; for example, density 2.0 makes the 278-unit chart height 556 px.
	 */
	public static float scale=1.0f;
	
	
	/**
	 * Filled from the intent extra at setup, then replaced by each background load before it is
	 * drawn.
	 */
	private Map<String, List<SleepTime>> mMapOneDaySleepTime;
	
	private int slept_hours;
	private int slept_mins;
	private int slept_goal;
	private int light_sleep_hours = 0;
	private int light_sleep_mins = 0;
	private int deep_sleep_hours = 0;
	private int deep_sleep_mins = 0;
	private int awake_times = 0;
	private int awake_hours = 0;
	private int awake_mins = 0;
	
	private TextView textview_total_bed_time; //总时间
	private int total_bed_hours = 0;
	private int total_bed_mins = 0;
	private static final String TAG = "SleptActivity";
	/**
	 * Incremented each time a ThreadGetDBData is constructed, and read by the worker and UI
	 * threads to tell whether a load is still the newest.
	 */
	private volatile int loadSeq = 0;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slept_view);
		initView();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		// This string only labels the day view. The calendar used for loading starts at the
		// current time, and button clicks overwrite the label with the formatted calendar date.
		String title_str = getIntent().getStringExtra("calendar");
		title.setText(R.string.sports_title);

		textview_slept_hours = (TextView) findViewById(R.id.textview_slept_hours);
		textview_slept_mins = (TextView) findViewById(R.id.textview_slept_mins);
		textview_sleep_goal = (TextView) findViewById(R.id.textview_sleep_goal);
		textview_light_sleep = (TextView) findViewById(R.id.textview_light_sleep);
		textview_deep_sleep = (TextView) findViewById(R.id.textview_deep_sleep);
		textview_awake_times= (TextView) findViewById(R.id.textview_awake_times);
		textview_awake_time= (TextView) findViewById(R.id.textview_awake_time);
		textview_sleep_time= (TextView) findViewById(R.id.textview_sleep_time);
		textview_total_bed_time= (TextView) findViewById(R.id.textview_total_bed_time);//总的入睡时间
		
		
		
		sleepLayout = (LinearLayout) findViewById(R.id.sleep_layout);
		textview_day = (TextView) findViewById(R.id.textview_day);
		imagebutton_sub = (ImageButton) findViewById(R.id.imagebutton_sub);
		imagebutton_add = (ImageButton) findViewById(R.id.imagebutton_add);

		imagebutton_sub.setOnClickListener(clickLister);
		imagebutton_add.setOnClickListener(clickLister);

		df = new SimpleDateFormat("yyyy-MM-dd E");
		calendar = Calendar.getInstance();
		textview_day.setText(title_str);
		dbService=new DBService(this);
		DisplayMetrics dm1 = new DisplayMetrics();
		   dm1 = getResources().getDisplayMetrics();
		   screenWidth = dm1.widthPixels ;
		   scale=dm1.density;

		// Expects the launching intent to carry extras holding a SerializableMap under "slept".
		SerializableMap serializableMap = (SerializableMap) this.getIntent().getExtras().get("slept");
		mMapOneDaySleepTime= serializableMap.getMap();
		// The first load uses the calendar as created above, so it covers the current date.
		new ThreadGetDBData().start();
	   
	}
	

	
	public void btn_return_clicked(View view) {
		finish();
	}

	View.OnClickListener clickLister = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imagebutton_sub:
				calendar.add(Calendar.DAY_OF_MONTH, -1);
				textview_day.setText(df.format(calendar.getTime()));
				new ThreadGetDBData().start();
				break;
			case R.id.imagebutton_add:
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				// The calendar keeps the time of day it was created with, so stepping forward from
				// today always lands in the future. In that case a toast is shown and the step is
				// undone, leaving the label and data unchanged.
				if(calendar.getTime().getTime() > new Date().getTime() ){
					Toast.makeText(SleptActivity.this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
					calendar.add(Calendar.DAY_OF_MONTH, -1);
				}else{
					textview_day.setText(df.format(calendar.getTime()));
					new ThreadGetDBData().start();
				}
				break;
				
			}
		}
	};
	
	
	private void initSleepView(Map<String, List<SleepTime>> datas){

		sleepLayout.removeAllViews();
	       SleepRecordView view = new SleepRecordView(this);
	 // The chart takes the screen width less 40 scaled units of margin, with a fixed scaled
	 // height; the same size is passed to setContentSize.
	 view.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth-40*scale), (int) (278*scale)));
	 view.setContentSize((int) (screenWidth-40*scale), (int) (278*scale));
	
	        view.setData(datas);
	        view.setOnClickListener(new View.OnClickListener()  
	        {  
	            @Override  
	            public void onClick(View v)  
	            {  
	            }  
	        });  
	        sleepLayout.addView(view);  

	}
	
	
	private class ThreadGetDBData extends Thread {
		/**
		 * Cloned when the thread is constructed on the UI thread, so later button clicks cannot
		 * change which day this load reads.
		 */
		private final Calendar day = (Calendar) calendar.clone();
		private final int seq = ++loadSeq;

		public void run() {
			// Locking on the activity runs loads one at a time. A load that was superseded while
			// waiting for the lock returns without querying.
			synchronized (SleptActivity.this) {
			if (seq != loadSeq) return;
			List<SleepData> mSleepDataList =dbService.getSleepDataList(day);
			mMapOneDaySleepTime = DataService.getOneDaySleepTimeListlocal(mSleepDataList);
			// The totals are divided by 1000, and the values are then treated as seconds, with
			// 3600 per hour and 60 per minute below.
			long intLightSleep = DataService.totalLightSleep(mMapOneDaySleepTime) / 1000;
			long intDeepSleep = DataService.totalDeepSleep(mMapOneDaySleepTime) / 1000;
			long intAwakeDayTime = DataService.totalAwakeTime(mMapOneDaySleepTime)/ 1000;
			awake_times = DataService.awakeTimes(mMapOneDaySleepTime);
			// Example: 27000 s of light plus deep sleep gives 7 hours and 450 % 60 = 30 minutes.
			slept_hours = (int) (intLightSleep + intDeepSleep) / 3600;
			slept_mins = (int) (intLightSleep + intDeepSleep) / 60 % 60;
			int int_item = (Integer) ConfigHelper.getSharePref(SleptActivity.this, "setting", "SLEEP_ITEM", ConfigHelper.DATA_INT);
			// An unset preference (-1) falls back to 7. The goal is (int_item + 1) hours, so the
			// default goal is 8 hours.
			if(int_item ==-1)int_item=7;
			// Converts seconds to minutes, then takes the percentage of the goal in minutes.
			// Example: 27000 s with item 7 gives 45000 / 480 = 93.75, which rint rounds to 94.
			slept_goal=(int) Math.rint((float)(intLightSleep+intDeepSleep)*100/60/((int_item+1)*60) );
			
			light_sleep_hours = (int) intLightSleep / 3600;
			light_sleep_mins = (int) intLightSleep / 60 % 60;
			
			deep_sleep_hours = (int) intDeepSleep / 3600;
			deep_sleep_mins = (int) intDeepSleep / 60 % 60;
			
			
			awake_hours = (int) intAwakeDayTime / 3600;
			awake_mins = (int)intAwakeDayTime/ 60 % 60;
			
			// Time in bed is light plus deep plus awake time, split into hours and minutes the
			// same way as the other totals.
			total_bed_hours = (int) (intLightSleep+intDeepSleep+intAwakeDayTime)/3600; //总的时间
			total_bed_mins = (int) (intLightSleep+intDeepSleep+intAwakeDayTime) / 60 % 60;

			runOnUiThread(new Runnable() {
				public void run() {
					
					// Checked again because a newer load may have started after this Runnable was
					// posted. In that case the stale values are not shown.
					if (seq != loadSeq) return;
					// Skips redrawing the chart when no map was produced, while the text fields
					// are still updated.
					if (mMapOneDaySleepTime != null) {
						SleptActivity.this.initSleepView(mMapOneDaySleepTime);
					}
					
					textview_slept_hours.setText(slept_hours + "");
					textview_slept_mins.setText(slept_mins + "");
					textview_sleep_goal.setText(slept_goal + "%");
					textview_light_sleep.setText(light_sleep_hours + " "+ getString(R.string.sleeps_hint_hours) +" "+ light_sleep_mins +" "+getString(R.string.sleeps_hint_mins));
					textview_deep_sleep.setText(deep_sleep_hours + " "+ getString(R.string.sleeps_hint_hours) +" "+ deep_sleep_mins +" "+getString(R.string.sleeps_hint_mins));
					textview_awake_times.setText(awake_times+" "+getString(R.string.times));
					textview_awake_time.setText(awake_hours+" "+getString(R.string.sleeps_hint_hours)+" "+awake_mins +" "+getString(R.string.sleeps_hint_mins));
					textview_sleep_time.setText(slept_hours+" "+getString(R.string.sleeps_hint_hours)+" "+slept_mins +" "+getString(R.string.sleeps_hint_mins));
					textview_total_bed_time.setText(total_bed_hours+" "+getString(R.string.sleeps_hint_hours)+"  "+total_bed_mins +" "+getString(R.string.sleeps_hint_mins));
					
				}
			});
			}
		}
	}

	

}
