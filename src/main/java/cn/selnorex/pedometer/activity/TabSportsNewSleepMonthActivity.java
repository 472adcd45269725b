/*
 * Shows one month of daily sleep totals and moves between months, tabs and the main screen.
 * onResume resets the calendar to the first day of the current month, writes the month label and
 * calls getSleepData, which opens a progress dialog and asks CloudDataService for that month's
 * range. mHandler takes the reply: on code 0 it parses the JSON into one AllSleepRecordData per
 * day, updates the goal text and rebuilds the AllMonthSleepRecordView chart. The month buttons,
 * the date picker and the download broadcasts move or refresh the shared calendar, firstDayOfMonth
 * and days, which must be set before each fetch. Day and week taps and a downward swipe restart
 * MainActivity with a dateType extra.
 */
package cn.selnorex.pedometer.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selnorex.pedometer.UI.AllMonthSleepRecordView;
import cn.selnorex.pedometer.model.AllSleepRecordData;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SleepTime;
import cn.selnorex.pedometer.model.SportsEveryDate;
import cn.selnorex.pedometer.service.CloudDataService;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.DBService2;
import cn.selnorex.pedometer.service.DataService;
import cn.selnorex.pedometer.service.DownloadSleepDataService;
import cn.selnorex.pedometer.utils.CommonUtil;
import cn.selnorex.pedometer.utils.ConfigHelper;
import cn.selnorex.pedometer.utils.DialogUtil;
import cn.selnorex.pedometer.utils.Logger;
import cn.selnorex.pedometer.utils.TimesrUtils;
import cn.selnorex.pedometer.utils.UIHelper;
import cn.lbb.w00x.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabSportsNewSleepMonthActivity extends Fragment{
	private static final String TAG = "TabSportsNewSleepMonthActivity";
	private View rootView;
	private TextView tv_months;
	private TextView tv_week;
	private TextView tv_day;
	private TextView textview_top;
	private TextView textview_bottom;
	private ImageButton imagebutton_sub;
	private ImageButton imagebutton_add;
	private TextView title;
	private ImageButton btn_left, btn_right_share;
	private LinearLayout layout_top_title;
	/**
	 * Screen density, set in init; chart widths subtract 40 times this from the screen width.
	 */
	public static float scale = 1.0f;
	private int screenWidth;
	private int screenHeight;
	private LinearLayout common_layout;
	private LinearLayout common_day_layout;
	private TextView common_day_tv_left01;
	private TextView common_day_tv_left02;
	private TextView common_day_tv_right01;
	private TextView common_day_tv_right02;
	//week and month
	private RelativeLayout common_weekAndMonth_layout;
	private TextView common_weekAndMonth_tv_center01;
	private TextView common_weekAndMonth_tv_center02;
	private TextView common_weekAndMonth_tv_center03;
	//show layout
	private LinearLayout common_show_layout;
	//split
	private ImageView common_show_split01;
	private ImageView common_show_split02;
	//allday Next and up 
	private ImageView common_preAndNext_up;
	private ImageView common_preAndNext_up_down;//arrow up and down
	private ImageView common_preAndNext_down;
	//List data
	private List<AllSleepRecordData> mAllMonthSleepRecordDataList = new LinkedList<AllSleepRecordData>();
	/**
	 * Offset passed to dbService.getAllMonthSleepRecordDataList; each background load advances it
	 * by 7.
	 */
	private int currentDaySleepsDay=0;
	/**
	 * Number of days in the shown month; 28 until showMonthCalendar, showMonthData or onResume
	 * reads the calendar's actual maximum.
	 */
	private int days=28;
	/**
	 * Shared month cursor, created in onResume and kept on day 1 of the shown month by the
	 * navigation methods.
	 */
	private Calendar calendar;
	/**
	 * Code of the shown view, set to "4403" in init; the swipe handler only leaves this screen
	 * while it still holds that value.
	 */
	private String commonShowType = "";
	/**
	 * Start of the shown month; getCloudSleepData builds its request range and year-month prefix
	 * from it.
	 */
	private Date firstDayOfMonth;
	private DBService dbService;
	private DBService2 dbService2;
	private UIHelper uiHelper;
	private SportsEveryDate mSportsEveryDate;
	/**
	 * Touch coordinates from ACTION_DOWN (x1, y1) and ACTION_UP (x2, y2), compared to detect
	 * swipes.
	 */
	private float x1 = 0;
	private float x2 = 0;
	private float y1 = 0;
	private float y2 = 0;
	//下载数据进度条
	private ProgressDialog mProgressDialog = null;
	private CloudDataService cloudDataService;
	/**
	 * Latest reply text copied from cloudDataService, parsed by parseData when mHandler gets code
	 * 0.
	 */
	public String respondBody="";
	private SimpleDateFormat df1;
	private SimpleDateFormat df2;
	private SimpleDateFormat df3;
	private Map<String, List<SleepTime>> mMapOneDaySleepTime;
	/**
	 * 返回数据
	 */
	private List<AllSleepRecordData> mDatas;
	/**
	 * Daily sleep goal in hours, reset in onResume.
	 */
	private int targetSleep;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and set up once and kept in rootView, so a second onCreateView
		// returns the same view with its listeners and sizes intact.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.sports_view_new_step_day,
					container, false);

			// uiHelper must exist before findView, which uses it to scale margins and heights.
			uiHelper = new UIHelper(getActivity());
			findView();
			init();
			setListeners();
		}
		return rootView;
	}
	private void findView(){
		title = (TextView)rootView.findViewById(R.id.title);
		btn_left = (ImageButton)rootView.findViewById(R.id.btn_left);
		btn_right_share = (ImageButton)rootView.findViewById(R.id.btn_right_share);

		layout_top_title = (LinearLayout)rootView.findViewById(R.id.layout_top_title);

		tv_day = (TextView)rootView.findViewById(R.id.tv_day);
		tv_week = (TextView)rootView.findViewById(R.id.tv_week);
		tv_months = (TextView)rootView.findViewById(R.id.tv_months);

		textview_top = (TextView)rootView.findViewById(R.id.textview_top);
		textview_bottom = (TextView)rootView.findViewById(R.id.textview_bottom);

		imagebutton_sub = (ImageButton)rootView.findViewById(R.id.imagebutton_sub);
		imagebutton_add = (ImageButton)rootView.findViewById(R.id.imagebutton_add);


		common_layout =(LinearLayout)rootView.findViewById(R.id.common_layout);
		common_day_layout =(LinearLayout)rootView.findViewById(R.id.common_day_layout);
		
		common_day_tv_left01=(TextView)rootView.findViewById(R.id.common_day_tv_left01);
		common_day_tv_left02=(TextView)rootView.findViewById(R.id.common_day_tv_left02);
		common_day_tv_right01=(TextView)rootView.findViewById(R.id.common_day_tv_right01);
		common_day_tv_right02=(TextView)rootView.findViewById(R.id.common_day_tv_right02);
		//Week and Month
		common_weekAndMonth_layout =(RelativeLayout)rootView.findViewById(R.id.common_weekAndMonth_layout);
		common_weekAndMonth_tv_center01=(TextView)rootView.findViewById(R.id.common_weekAndMonth_tv_center01);
		common_weekAndMonth_tv_center02=(TextView)rootView.findViewById(R.id.common_weekAndMonth_tv_center02);
		common_weekAndMonth_tv_center03=(TextView)rootView.findViewById(R.id.common_weekAndMonth_tv_center03);
		// Long text in the first summary label is drawn at size 15 so it fits.
		if(common_weekAndMonth_tv_center01.getText().length()>=15){
			common_weekAndMonth_tv_center01.setTextSize(15);
		}
		//show
		common_show_layout=(LinearLayout)rootView.findViewById(R.id.common_show_layout);
		//split
		common_show_split01=(ImageView)rootView.findViewById(R.id.common_show_split01);
		common_show_split02=(ImageView)rootView.findViewById(R.id.common_show_split02);
		//Allday Up and Down
		common_preAndNext_up=(ImageView)rootView.findViewById(R.id.common_preAndNext_up);
		common_preAndNext_up_down=(ImageView)rootView.findViewById(R.id.common_preAndNext_up_down);
		common_preAndNext_down=(ImageView)rootView.findViewById(R.id.common_preAndNext_down);
		//split 
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The split image's top margin and the show layout's height and side margins are scaled by
		// uiHelper, matching the chart's marginTop set in initAllMonthSleepView.
		lp.setMargins(0, uiHelper.computeHeightScale(360), 0, 0);
		common_show_split02.setLayoutParams(lp);
		//height param
		FrameLayout.LayoutParams Llp = (FrameLayout.LayoutParams) common_show_layout.getLayoutParams();
		common_show_layout.getLayoutParams().height=(uiHelper.computeHeightScale(390));
		Llp.setMargins(uiHelper.computeHeightScale(15), 0, uiHelper.computeHeightScale(15), 0);


	}
	/**
	 * Moves the cursor to day 1 of the given date's month; if that day lies after now it shows a
	 * toast, steps the cursor back one month and returns false without touching the labels.
	 * Otherwise it rewrites the month label and resets firstDayOfMonth and days, e.g. 29 for a
	 * leap-year February.
	 */
	public boolean showMonthData(Date date){
		calendar.setTime(date);
		calendar.set(Calendar.DATE, 1);
		boolean isLessThanCurrentDay = true;
		if(calendar.getTime().getTime()>new Date().getTime()){
			Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
			calendar.set(Calendar.DATE, 1);
			calendar.add(Calendar.MONTH, -1);
			isLessThanCurrentDay=false;

		}else {
				textview_top.setText(getString(R.string.months));
					Resources res = getResources();
					Configuration conf = res.getConfiguration();
					String language = conf.locale.getLanguage();
					Log.d(TAG, "--------language:" + language);
					// English uses an English three-letter month then the year; Chinese uses year,
					// two-digit month and the Chinese year and month characters; other languages
					// use the default locale's short month name.
					if ("en".equals(language)) {
						SimpleDateFormat df = new SimpleDateFormat("MMM", java.util.Locale.ENGLISH);
						String mMonth = df.format(calendar.getTime());
						df = new SimpleDateFormat("yyyy");
						String mYear = df.format(calendar.getTime());
						textview_bottom.setText(mMonth + " " + mYear);

					} else if("zh".equals(language)){
						SimpleDateFormat df = new SimpleDateFormat("MM");
						String mMonth = df.format(calendar.getTime());
						df = new SimpleDateFormat("yyyy");
						String mYear = df.format(calendar.getTime());
						calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
						textview_bottom.setText(mYear + "年" + mMonth + "月 ");

					}else{
						SimpleDateFormat df = new SimpleDateFormat("MMM");
						String mMonth = df.format(calendar.getTime());
						df = new SimpleDateFormat("yyyy");
						String mYear = df.format(calendar.getTime());
						textview_bottom.setText(mMonth+" "+mYear);
					}

					firstDayOfMonth = calendar.getTime();
					days = calendar.getActualMaximum(calendar.DAY_OF_MONTH);
					Log.d(TAG, ">>>>>>>>>>>>>>>>days:" + days);
		}
		return isLessThanCurrentDay;
	}
	/**
	 * init 初始化
	 *
	 */
	private void init() {
		title.setVisibility(View.GONE);
		layout_top_title.setVisibility(View.VISIBLE);
		tv_months.setBackgroundResource(R.drawable.top_months_off_pressed);
		textview_top.setVisibility(View.GONE);
		// Initial view code; the swipe handler compares against this value.
		commonShowType = "4403";
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		Log.d(TAG, ">>width:" + screenWidth + "|height:" + screenHeight);
		// Must be set before initAllMonthSleepView runs, since chart width depends on it.
		scale = dm.density;

		common_show_split01.setVisibility(View.GONE);
		common_show_split02.setVisibility(View.VISIBLE);

		common_day_layout.setVisibility(View.GONE);
		common_weekAndMonth_layout.setVisibility(View.VISIBLE);
		//隐藏右上角下载数据
		common_preAndNext_up_down.setVisibility(View.GONE);
		common_preAndNext_up.setVisibility(View.GONE);
		common_preAndNext_down.setVisibility(View.GONE);

		mSportsEveryDate = new SportsEveryDate();
		dbService = new DBService(getActivity());
		dbService2 = new DBService2(getActivity());
	}


	/**
	 * setListeners设置点击事件等
	 *
	 */
	public void setListeners() {
		// The date picker listener dateClick is not attached here; only these six views get
		// clickLister.
		btn_left.setOnClickListener(clickLister);
		imagebutton_sub.setOnClickListener(clickLister);
		imagebutton_add.setOnClickListener(clickLister);
		btn_right_share.setOnClickListener(clickLister);
		tv_day.setOnClickListener(clickLister);
		tv_week.setOnClickListener(clickLister);

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	private View.OnClickListener dateClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.textview_top:
				Calendar cal = Calendar.getInstance();
				cal.setTime(calendar.getTime());
				// The picker opens on the cursor's current date.
				new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
										  int dayOfMonth) {
						// Reacts only while the picker view is shown.
						if (view.isShown()) {
							Date date = null;
							SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
							s.setTimeZone(TimeZone.getDefault());
							try {
								// Month from the picker is zero-based, so 1 is added; e.g. year
								// 2020, month 2, day 5 becomes the string "20200305" before
								// parsing.
								date = s.parse(year + String.format("%02d",(monthOfYear + 1)) + String.format("%02d",dayOfMonth));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							// Difference of the two TimesrUtils.getUnixDate values; a positive
							// result means the picked date is after today, which is refused with a
							// toast.
							int mDay = (int) (TimesrUtils.getUnixDate(date.getTime()/1000) - TimesrUtils.getUnixDate(System.currentTimeMillis()/1000));
							if (mDay > 0) {
								Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
							} else {
								// Moves the cursor to the picked month before fetching, so
								// getSleepData requests that month.
								showMonthData(date);
								getSleepData();
							}
						}
					}
				}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
				break;
			default:
				break;
			}
		}
	};
	View.OnClickListener clickLister = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			// Returns to MainActivity with an empty dateType and closes the host activity.
			case R.id.btn_left:
				Intent mIntent = new Intent(getActivity(), MainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("dateType", "");
				mIntent.putExtras(bundle);
				getActivity().startActivity(mIntent);
				getActivity().finish();
				break;

			case R.id.btn_right_share:
				CommonUtil.showShareView(getActivity());
				break;
			case R.id.imagebutton_sub:
				// Going back a month cannot land after today, so the data is always fetched.
				showMonthCalendar(-1);
				getSleepData();

				break;
			case R.id.imagebutton_add:
				// Moving forward is refused when the next month starts after now; the fetch runs
				// only when showMonthCalendar accepted the move.
				boolean isLessThanCurrentDay=showMonthCalendar(1);
				if(isLessThanCurrentDay){
					getSleepData();

				}
				break;
			case R.id.tv_day:
				// Day and week taps restart MainActivity with their own dateType and a slide-down
				// animation, then finish the host activity.
				commonShowType = "4401";
				Log.d(TAG, ">>从周下滑到天：" + commonShowType);
				Intent mIntent1 = new Intent(getActivity(), MainActivity.class);
				Bundle bundle1 = new Bundle();
				bundle1.putString("dateType", "4401");
				mIntent1.putExtras(bundle1);
				getActivity().startActivity(mIntent1);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
				break;
			case R.id.tv_week:
				commonShowType = "4402";
				Log.d(TAG, ">>从月下滑到周：" + commonShowType);
				Intent mIntent2 = new Intent(getActivity(), MainActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putString("dateType", "4402");
				mIntent2.putExtras(bundle2);
				getActivity().startActivity(mIntent2);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);

				break;
			default:
				break;
			}

		}

	};

	/**
	 * Swipe detection: only a downward drag of more than 200 px on ACTION_UP, while the code is
	 * still "4403", leaves this screen; upward and sideways drags do nothing.
	 */
	private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {
		@Override
		public void onTouchEvent(MotionEvent event) {
			// 处理手势事件
			if (event.getAction() == MotionEvent.ACTION_UP) {
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				TabSportsNewSleepMonthActivity.this.x1 = event.getX();
				TabSportsNewSleepMonthActivity.this.y1 = event.getY();
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				TabSportsNewSleepMonthActivity.this.x2 = event.getX();
				TabSportsNewSleepMonthActivity.this.y2 = event.getY();
				Log.d(TAG, ">>>>y1:" + TabSportsNewSleepMonthActivity.this.y1 + "|y2:" + TabSportsNewSleepMonthActivity.this.y2);
				if (TabSportsNewSleepMonthActivity.this.y1 - TabSportsNewSleepMonthActivity.this.y2 > 200) {
				} else if (TabSportsNewSleepMonthActivity.this.y2 - TabSportsNewSleepMonthActivity.this.y1 > 200) {
					// The cursor is reset to today before the screen switch, whatever the swipe's
					// branch result.
					calendar.setTime(new Date());
					if ("4403".equals(commonShowType)) {
							commonShowType = "4402";
							Log.d(TAG, ">>从周下滑到天的详细：" + commonShowType);
							Intent mIntent3 = new Intent(getActivity(), MainActivity.class);
							Bundle bundle3 = new Bundle();
							bundle3.putString("dateType", "4402");
							mIntent3.putExtras(bundle3);
							getActivity().startActivity(mIntent3);
							getActivity().finish();
							getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
					}

				}
				if (TabSportsNewSleepMonthActivity.this.x1 - TabSportsNewSleepMonthActivity.this.x2 > 50) { // left
				} else if (TabSportsNewSleepMonthActivity.this.x2 - TabSportsNewSleepMonthActivity.this.x1 > 50) { // right
				}
			}
		}
	};



	/**
	 * onResume
	 */
	@Override
	public void onResume() {
		Logger.w(TAG, "onResume()-->");

		// Goal defaults to 8 hours; a positive stored value under total_target_sleep_key replaces
		// it, so 0 or a negative value keeps 8.
		targetSleep = 8;
		// get the sleep targets
		int shpSleep = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_sleep_key", ConfigHelper.DATA_INT);
		if (shpSleep > 0) {
			targetSleep = shpSleep;
		}

		title.setText(R.string.sports_title);
		textview_top.setText(getString(R.string.months));
		// A fresh calendar on day 1 of the current month, so returning to this screen always shows
		// the current month and drops any earlier navigation.
		calendar = Calendar.getInstance();
		calendar.set(Calendar.DATE, 1);
		days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		firstDayOfMonth = calendar.getTime();

		Resources res = getResources();
		Configuration conf = res.getConfiguration();
		String language = conf.locale.getLanguage();
		Log.d(TAG, "--------language:" + language);
		if ("en".equals(language)) {
			SimpleDateFormat df = new SimpleDateFormat("MMM", java.util.Locale.ENGLISH);
			String mMonth = df.format(calendar.getTime());
			df = new SimpleDateFormat("yyyy");
			String mYear = df.format(calendar.getTime());
			textview_bottom.setText(mMonth+" "+mYear);

		} else if("zh".equals(language)){
			SimpleDateFormat df = new SimpleDateFormat("MM");
			String mMonth = df.format(calendar.getTime());
			df = new SimpleDateFormat("yyyy");
			String mYear = df.format(calendar.getTime());
			textview_bottom.setText(mYear + "年" + mMonth + "月 ");
		}else if("ja".equals(language)){
			SimpleDateFormat df = new SimpleDateFormat("M");
			String mMonth = df.format(calendar.getTime());
			df = new SimpleDateFormat("yyyy");
			String mYear = df.format(calendar.getTime());
			calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			textview_bottom.setText(mYear+"年"+mMonth+"月 ");
		}else{
			SimpleDateFormat df = new SimpleDateFormat("MMM");
			String mMonth = df.format(calendar.getTime()) ;
			df = new SimpleDateFormat("yyyy");
			String mYear = df.format(calendar.getTime());
			textview_bottom.setText(mMonth+" "+mYear);
		}
		// Fetch runs after calendar, firstDayOfMonth and days are reset, since getCloudSleepData
		// reads all three.
		getSleepData();
		super.onResume();
	}

	private void getSleepData(){
		// The dialog is opened first; mHandler or the broadcast receiver dismisses it when the
		// request ends.
		showProgressDialog();
		if (getActivity() != null) {
			getCloudSleepData(calendar);
		}
	}

	/**
	 * onPause
	 */
	@Override
	public void onPause() {
		Logger.w(TAG, "onPause()-->");
		super.onPause();
	}


	/**
	 * Removes any previous chart, so each call replaces the chart with a new
	 * AllMonthSleepRecordView. Width is the screen minus 40 dp, e.g. 1080 px at density 3 gives
	 * 960 px; the goal line comes from targetSleep.
	 */
	private void initAllMonthSleepView(final List<AllSleepRecordData> allDatas){
		common_show_layout.removeAllViews();
		final AllMonthSleepRecordView allView = new AllMonthSleepRecordView(rootView.getContext());
		allView.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth - 40 * scale), uiHelper.computeHeightScale(380)));// set width and height
		// set the content size of the view
		allView.setContentSize((int) (screenWidth - 40 * scale), uiHelper.computeHeightScale(380));
		allView.setMarginTop(uiHelper.computeHeightScale(360));
		allView.setSpace((int) (5 * scale));
		allView.setData(allDatas, targetSleep);
		allView.setStandard(targetSleep);// set target sleep.
		common_show_layout.addView(allView);
	}
	
	/**
	 * Shows the week/month summary with the goal hours, hiding the single-day layout; the hint
	 * string is set only while the fragment is attached.
	 */
	public void showRealAndGoalData(){
		common_day_layout.setVisibility(View.GONE);
		common_weekAndMonth_layout.setVisibility(View.VISIBLE);
		common_weekAndMonth_tv_center02.setText(""+targetSleep);
		common_weekAndMonth_tv_center02.setTextColor(getResources().getColor(R.color.text_color_dack_black));
		if(getActivity()!=null){
			common_weekAndMonth_tv_center03.setText(getString(R.string.sleeps_hint_hours));
		}
		common_weekAndMonth_tv_center03.setTextColor(getResources().getColor(R.color.text_color_dack_black));
		common_show_layout.setVisibility(View.VISIBLE);
		
	}
	/**
	 * Moves the cursor by num months from day 1; e.g. num = 1 from the current month gives a first
	 * day after now, so a toast shows, the cursor steps back one month and false is returned. num
	 * = -1 always succeeds and resets the label, firstDayOfMonth and days.
	 */
	public boolean showMonthCalendar(int num){
		calendar.set(Calendar.DATE, 1);
		calendar.add(Calendar.MONTH, num);
		boolean isLessThanCurrentDay=true;
		if(calendar.getTime().getTime()>new Date().getTime()){
			Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
			calendar.set(Calendar.DATE, 1);
			calendar.add(Calendar.MONTH, -1);
			isLessThanCurrentDay=false;

		}else {

			textview_top.setText(getString(R.string.months));
			Resources res = getResources();
			Configuration conf = res.getConfiguration();
			String language = conf.locale.getLanguage();
			Log.d(TAG, "--------language:" + language);
			if ("en".equals(language)) {
				SimpleDateFormat df = new SimpleDateFormat("MMM", java.util.Locale.ENGLISH);
				String mMonth = df.format(calendar.getTime());
				df = new SimpleDateFormat("yyyy");
				String mYear = df.format(calendar.getTime());
				textview_bottom.setText(mMonth + " " + mYear);

			} else if ("zh".equals(language)) {
				SimpleDateFormat df = new SimpleDateFormat("MM");
				String mMonth = df.format(calendar.getTime());
				df = new SimpleDateFormat("yyyy");
				String mYear = df.format(calendar.getTime());
				calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				textview_bottom.setText(mYear + "年" + mMonth + "月 ");

			} else if ("ja".equals(language)) {
				SimpleDateFormat df = new SimpleDateFormat("M");
				String mMonth = df.format(calendar.getTime());
				df = new SimpleDateFormat("yyyy");
				String mYear = df.format(calendar.getTime());
				calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				textview_bottom.setText(mYear + "年" + mMonth + "月 ");
			} else {
				SimpleDateFormat df = new SimpleDateFormat("MMM");
				String mMonth = df.format(calendar.getTime());
				df = new SimpleDateFormat("yyyy");
				String mYear = df.format(calendar.getTime());
				textview_bottom.setText(mMonth + " " + mYear);
			}
			firstDayOfMonth = calendar.getTime();
			days = calendar.getActualMaximum(calendar.DAY_OF_MONTH);
			Log.d(TAG, ">>>>>>>>>>>>>>>>days:" + days);
		}
		return isLessThanCurrentDay;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Receiver registered here and unregistered in onDestroy; both use the host activity, so
		// download results reach this fragment only between those calls.
		getActivity().registerReceiver(mRecData,
                DownloadSleepDataService.makeGattUpdateIntentFilter());
                super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mRecData);
		super.onDestroy();
	}

	private final BroadcastReceiver mRecData = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Logger.i(TAG, "BroadcastReceiver.action=" + action);
			// A finished download closes the dialog and fetches the month again; a failed one
			// closes it and shows a long toast.
			if ("cn.avitor.pedometer.service.DOWNLOADSLEEP_DATA_OK".equals(action)) {
				if(mProgressDialog != null && getActivity() != null){
					mProgressDialog.dismiss();
				}
				getSleepData();
			} else if ("cn.avitor.pedometer.service.DOWNLOADSLEEP_DATA_FAIL".equals(action)) {
				if(mProgressDialog != null && getActivity() != null){
					mProgressDialog.dismiss();
				}
				Toast.makeText(getActivity(), R.string.download_sportdata_fail, Toast.LENGTH_LONG).show();
			}
		}
	};
	//更新每天的数据
	private void updatePerDayData(int day, double sleep) {
		// Adds hours to the entry for a one-based day and rounds the sum to two decimals through
		// String.format, e.g. 7.456 becomes 7.46; days past the list's end are ignored.
		if(mDatas == null){
			return;
		}
		if(day <= mDatas.size()) {
			mDatas.get(day - 1).dsleeps += sleep;
			mDatas.get(day - 1).dsleeps = Double.parseDouble(String.format("%.2f",mDatas.get(day - 1).dsleeps));
		}

	}

	/**
	 * Builds the month's totals from the local sleep cache instead of the cloud. The range runs
	 * from day 1 to the month's last day as yyyy-MM-dd strings; re[0] receives a status code from
	 * dbService, and 2000 only opens the progress dialog without building data.
	 */
	private void getDataFromLocal() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		cal.setTime(calendar.getTime());
		cal.set(Calendar.DATE, 1);
		String start = sdf.format(cal.getTime());
		cal.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
		String end = sdf.format(cal.getTime());
		Log.d(TAG, "get month region is :" + start + "--" + end);
		int[] re = new int[1];
		List<SleepData> list1 = dbService.getSleepCacheDataList(start, end, re);
		if (re[0] == 2000) {
			showProgressDialog();
		} else {
			Log.d(TAG, "return value: " + re[0]);
			mDatas = new ArrayList<AllSleepRecordData>();
			//初始化一个days天的数据
			for (int i = 0; i < days; i++) {
				mDatas.add(new AllSleepRecordData(0,String.valueOf(i+1)));
			}

			List<HashMap<String, List<SleepTime>>> listDayResult = DataService.getOneDaySleepTimeListByDate2(list1);
			if (listDayResult == null) {
				Log.d(TAG, "GetDayResult is Null");
			} else {
				for(HashMap<String, List<SleepTime>> li :listDayResult){

					if (li.get("datetime") != null) {
						// The day is taken from the first SleepTime's endTime read in GMT.
						long time = li.get("datetime").get(0).endTime;
						long lightSleep1 = DataService.totalLightSleep(li);
						long intLightSleep = lightSleep1 / 1000;

						long deepSleep1 = DataService.totalDeepSleep(li);
						long intDeepSleep = deepSleep1 / 1000;
						// Light and deep durations are cut to seconds, summed and turned into
						// minutes, then into hours for updatePerDayData; e.g. 18,000,000 ms light
						// plus 9,000,000 ms deep gives 27,000 s, 450 min, 7.5 h.
						long totalSleep = (intLightSleep + intDeepSleep)/60;
						//根据time拿到对应的是第几天
						int _date = 1;
						Calendar cal1 = Calendar.getInstance();
						cal1.setTimeZone(TimeZone.getTimeZone("GMT"));
						cal1.setTimeInMillis(time);
						int days = cal1.get(Calendar.DATE);
						_date = days;
						//如果_date<=mDatas.size()，更新此天的数据
						updatePerDayData(_date, totalSleep / 60f);

					}
				}

			}

		}
	}

	/**
	 * A new dialog is created on each call and replaces the field, so later dismiss calls reach
	 * only the newest one.
	 */
	public void showProgressDialog(){
		if(getActivity() != null){
			String title = getString(R.string.app_name);
			String message = getString(R.string.login_loading);
			mProgressDialog = DialogUtil.comProDialog(getActivity(), title, message);
			if(getActivity() != null) {
				mProgressDialog.show();
			}
		}
	}
	/**
	 * 获取月数据
	 * @param calendar
	 */
	public void getCloudSleepData(Calendar calendar){
		// Request range covers the whole month: startTime is from firstDayOfMonth and endTime from
		// its last day, both through TimesrUtils.getTimesMorning treated as seconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.format(calendar.getTime());

		TimeZone tz = TimeZone.getDefault();
		// Raw zone offset in milliseconds, added to both ends; e.g. a zone at +8 hours adds
		// 28,800,000 ms.
		int offset = tz.getRawOffset();

		Date w_begin = null;
		Date w_end = null;
		DateFormat sdf2 = new SimpleDateFormat("yyyy-MM");
		String year_month = sdf2.format(firstDayOfMonth);
		w_begin = firstDayOfMonth;
		try {
			// The month's last day is parsed from the year-month prefix plus days, e.g. a 30-day
			// month gives the "-30" date.
			w_end = sdf.parse(year_month + "-" + days);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar c = Calendar.getInstance();
		c.setTime(w_begin);
		long startTime = TimesrUtils.getTimesMorning(c) * 1000L + offset;
		c =Calendar.getInstance();
		c.setTime(w_end);

		// One day's worth of seconds is added so the range reaches past the start of the last day.
		long endTime = (TimesrUtils.getTimesMorning(c) + 24*60*60)*1000L + offset;
		// A new CloudDataService is made per request with mHandler, which gets its result codes.
		cloudDataService = new CloudDataService(getActivity(),mHandler);
		cloudDataService.setData();
		cloudDataService.getCloudSleepTotalData(startTime,endTime, "1");
		respondBody = cloudDataService.respondBody;
		Log.d(TAG, ">>respondBody:" + respondBody);



	}
	/**
	 * Handler
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				// Code 0 parses the reply into mDatas, refreshes the summary and rebuilds the
				// chart before closing the dialog; the other listed codes only log msg.obj as a
				// String and close the dialog.
				case 0:
					if (getActivity() == null) {
						break; // the page was left before the answer came
					}
					Log.d(TAG, (String) msg.obj);
					respondBody = cloudDataService.respondBody;
					Log.d(TAG, ">>结果：" + respondBody);

					parseData(respondBody);
					showRealAndGoalData();

					initAllMonthSleepView(mDatas);

						if (mProgressDialog != null && getActivity()!=null) {
							mProgressDialog.dismiss();
						}

					break;
				case 1:
                        Log.d(TAG, (String) msg.obj);
                        if (mProgressDialog != null && getActivity()!=null) {
                            mProgressDialog.dismiss();
                        }
					break;
				case 2:
                        Log.d(TAG, (String) msg.obj);
                        if (mProgressDialog != null && getActivity()!=null) {
                            mProgressDialog.dismiss();
                        }
					break;
				case 3:
                        Log.d(TAG, (String) msg.obj);
                        if (mProgressDialog != null && getActivity()!=null) {
                            mProgressDialog.dismiss();
                        }
					break;
				case 4:
                        Log.d(TAG, (String) msg.obj);
                        if (mProgressDialog != null && getActivity()!=null) {
                            mProgressDialog.dismiss();
                        }
					break;
				case -1:
                        Log.d(TAG, (String) msg.obj);
                        if (mProgressDialog != null && getActivity()!=null) {
                            mProgressDialog.dismiss();
                        }
					break;
				case -2:
                        Log.d(TAG, (String) msg.obj);
                        if (mProgressDialog != null && getActivity()!=null) {
                            mProgressDialog.dismiss();
                        }
					break;
				case -3:
                        Log.d(TAG, (String) msg.obj);
                        if (mProgressDialog != null && getActivity()!=null) {
                            mProgressDialog.dismiss();
                        }
					break;
				case -4:
                        Log.d(TAG, (String) msg.obj);
                        if (mProgressDialog != null && getActivity()!=null) {
                            mProgressDialog.dismiss();
                        }
					break;
				default:
					break;
			}

			super.handleMessage(msg);//交给父类处理
		}

	};
	//解析从服务器上获取的json数据
	private void parseData(String respondBody){
		try {
			mDatas = new ArrayList<AllSleepRecordData>();
			if(respondBody.indexOf("\"result\"")==-1 ||respondBody.indexOf("\"message\"")==-1 ||respondBody.indexOf("\"data\"")==-1){
				return;
			}
			JSONObject jsonObj = new JSONObject(respondBody);
			String result = jsonObj.getString("result");

			double totalDuration;
			double deepDuration;
			double lightDuration;
			mDatas.clear();
			// Data entries are read only when result is "0".
			if("0".equals(result)) {
				JSONArray jsonArray = jsonObj.getJSONArray("data");
				Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());
				JSONObject json;
				Map<String,Double> map = new HashMap<String, Double>();
				if (jsonArray != null && !"".equals(jsonArray) && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {

						json = jsonArray.getJSONObject(i);
						lightDuration = json.getDouble("lightDuration");
						deepDuration = json.getDouble("deepDuration");
						totalDuration = lightDuration + deepDuration;
						// The day key is the text from index 6 of the days value, e.g. the last
						// two characters of an eight-character value; a repeated key keeps the
						// later entry's total.
						String days = json.getString("days").substring(6);
						map.put(days,totalDuration);
					}
				}
				// Keys are zero-padded, e.g. i = 7 looks up "07"; days with no entry get 0 hours.
				for(int i=1;i<=days;i++) {
					String key;
					if(i<10){
						key="0"+i;
					}else{
						key=""+i;
					}
					String label ="";
					// Only days 1, 7, 13, 19, 25 and 30 carry a label; others get an empty label.
					if(i==1||i==7||i==13||i==19||i==25||i==30) {
						label = i+"";
					}
					if (map.containsKey(key)) {
						AllSleepRecordData mData = new AllSleepRecordData(map.get(key),label);
						Log.d(TAG,">>month"+i+":"+map.get(key));
						mDatas.add(mData);
					}else {
						AllSleepRecordData mData = new AllSleepRecordData(0,label);
						mDatas.add(mData);
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Loads month records from dbService off the UI thread, then posts a copy of them to the UI
	 * thread to rebuild the chart and clears the shared list.
	 */
	private class CommonThreadGetDBData extends Thread{

		@Override
		public synchronized void run() {
			Log.d(TAG, ">>进入CommonThreadGetDBData：");

			mAllMonthSleepRecordDataList.clear();
			mAllMonthSleepRecordDataList.addAll(0,dbService.getAllMonthSleepRecordDataList(currentDaySleepsDay,days,firstDayOfMonth));

			Logger.i(TAG,"currentDaySleepsDay="+currentDaySleepsDay+" mAllMonthSleepRecordDataList="+mAllMonthSleepRecordDataList.size());
			// Each run moves the offset on by 7 for the next load.
			currentDaySleepsDay += 7;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showRealAndGoalData();
					ArrayList<AllSleepRecordData> allDatas = new ArrayList<AllSleepRecordData>();
					for(int i=0; i < mAllMonthSleepRecordDataList.size(); i ++){
						allDatas.add(mAllMonthSleepRecordDataList.get(i));
					}
					initAllMonthSleepView(allDatas);
					// Leaves the flag false after drawing, so MyMonthSleepLoadCallBack starts no
					// further thread until something sets it true.
					loadMonthSleepFinish = false;
					mAllMonthSleepRecordDataList.clear();
				}
			});
		}
		
	}
	/**
	 * Guard read by MyMonthSleepLoadCallBack; a load thread starts only while it is true.
	 */
	public boolean loadMonthSleepFinish;
	private class MyMonthSleepLoadCallBack implements  AllMonthSleepRecordView.LoadCallBack{

		@Override
		public void load() {
			// The flag is cleared before the thread starts, so a repeated load call while one runs
			// does not start a second thread.
			if(loadMonthSleepFinish){
				Logger.i(TAG,"MyMonthSleepLoadCallBack-->");
				loadMonthSleepFinish = false;
				new CommonThreadGetDBData().start();
			}
			
		}
		
	}

}
