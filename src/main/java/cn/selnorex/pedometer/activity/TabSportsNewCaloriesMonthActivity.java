/*
 * Shows one month of daily calorie totals as a chart, with the calorie target beside it. The month
 * is held in calendar, firstDayOfMonth and days; onResume and the month buttons set it, then
 * getSportData shows a progress dialog and asks CloudDataService for that date range. The reply
 * comes back through mHandler, where parseData turns the JSON into one AllRecordData per day in
 * mDatas and initCommonStepMonthView rebuilds the chart. A registered broadcast receiver refetches
 * when a download succeeds, and the day and week tabs leave by restarting MainActivity with a
 * dateType extra.
 */
package cn.selnorex.pedometer.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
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

import cn.selnorex.pedometer.UI.CaloriesRecordMonthView;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.selnorex.pedometer.model.SportDataCache;
import cn.selnorex.pedometer.model.SportsEveryDate;
import cn.selnorex.pedometer.service.CloudDataService;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.DBService2;
import cn.selnorex.pedometer.service.DownloadSportDataService;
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
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A support Fragment despite its name; every data path below assumes calendar was set by onResume
 * before any button, swipe or broadcast triggers a fetch.
 */
public class TabSportsNewCaloriesMonthActivity extends Fragment {

	private TextView textview_top;
	private TextView textview_bottom;
	private View rootView;
	private static final String TAG = "TabSportsNewCaloriesMonthActivity";
	private ImageButton btn_left;
	private TextView title;
	private LinearLayout layout_top_title;
	private TextView tv_day, tv_week, tv_months;
	private UIHelper uiHelper;
	private ImageButton btn_share;

	private ImageButton imagebutton_sub, imagebutton_add;
	private Calendar calendar;
	private SportsEveryDate mSportsEveryDate;
	private LinearLayout common_layout;

	// 共用部分（日、周、月的表头部分）
	private LinearLayout common_day_layout;
	private TextView common_day_tv_left01, common_day_tv_left02, common_day_tv_right01, common_day_tv_right02;
	private RelativeLayout common_weekAndMonth_layout;
	private TextView common_weekAndMonth_tv_center01, common_weekAndMonth_tv_center02, common_weekAndMonth_tv_center03;

	private LinearLayout common_show_layout;
	private ImageView common_show_split01, common_show_split02;
	private ImageView common_preAndNext_up, common_preAndNext_up_down, common_preAndNext_down;


	/**
	 * Gate for MyLoadCallBack: cleared before a database reload thread starts and set again on the
	 * UI thread once the chart is rebuilt, so a second load cannot start while one runs.
	 */
	public boolean loadFinish;

	/**
	 * Reset to 0 and then raised by 7 in CommonThreadGetDBData; nothing else here reads it beyond
	 * logging.
	 */
	private int currentDaySetpsDay = 0; // 当前需要检索的天数
	/**
	 * Number of days in the displayed month; 28 only until onResume or a month change replaces it
	 * with getActualMaximum(DAY_OF_MONTH), e.g. 31 for March.
	 */
	private int days = 28;

	/**
	 * Filled by CommonThreadGetDBData from dbService2 and copied into a fresh list on the UI
	 * thread before being drawn.
	 */
	private List<AllRecordData> mAllRecordDataList = new LinkedList<AllRecordData>();
	/**
	 * Per-day chart data for the cloud path: rebuilt by parseData (or getDataFromLocal) and handed
	 * to initCommonStepMonthView on handler message 0.
	 */
	private List<AllRecordData> mDatas;

	private DBService dbService;
	private DBService2 dbService2;

	/**
	 * Midnight-ish instant of day 1 of the displayed month; the query start date and the yyyy-MM
	 * prefix of the end date are both formatted from it.
	 */
	private Date firstDayOfMonth;
	/**
	 * Holds the dateType code this screen reports; init sets "3303", and the swipe handler only
	 * switches to "3302" while it still equals "3303".
	 */
	private String commonShowType = "";
	/**
	 * Holds the most recently created progress dialog; the handler and broadcast receiver dismiss
	 * this one.
	 */
	private ProgressDialog mProgressDialog = null;

	/**
	 * Touch coordinates in pixels: x1/y1 from ACTION_DOWN, x2/y2 from ACTION_UP, compared to
	 * classify a swipe.
	 */
	private float x1, x2, y1, y2;
	/**
	 * Static, so every instance shares the display density written by init; used to turn dp sizes
	 * such as 40 and 5 into pixels.
	 */
	public static float scale = 1;
	private int screenWidth, screenHeight;

	/**
	 * Loaded in onResume from shared preferences, falling back to 7000 when the stored value is
	 * not positive.
	 */
	private int targetSteps;
	/**
	 * Calorie goal drawn as the chart standard and shown as text; 350 unless shared preferences
	 * hold a positive value.
	 */
	private int targetCalories;
	private int dayEner;
	private int daySteps;
	private int dayTime;
	/**
	 * Copy of the service's response text; the handler reads it again on message 0 before parsing.
	 */
	public String respondBody = "";
	private CloudDataService cloudDataService;
	/**
	 * Opens a date picker seeded from the displayed month; a picked day after today is refused
	 * with a toast, otherwise that day's month is shown and fetched.
	 */
	private View.OnClickListener dateClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.textview_top:
				final Calendar cal = Calendar.getInstance();
				cal.setTime(calendar.getTime());
				new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// Only react while the picker is on screen, so a callback arriving after
						// the dialog has gone does nothing.
						if (view.isShown()) {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
							sdf.setTimeZone(TimeZone.getDefault());
							Date date = null;
							try {
								// Builds a zero-padded yyyyMMdd string; monthOfYear is 0-based, so
								// picking March 5, 2024 gives "20240305".
								date = sdf.parse(year + String.format("%02d", monthOfYear + 1) + String.format("%02d", dayOfMonth));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							// Difference of the TimesrUtils.getUnixDate values for the picked date
							// and now, both passed in seconds; a positive result means the pick
							// lies after today.
							int offset = (int) (TimesrUtils.getUnixDate(date.getTime() / 1000) - TimesrUtils.getUnixDate(System.currentTimeMillis() / 1000));
							if (offset > 0) {
								Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
							} else {
								showMonthData(date);
								getSportData();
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

	/**
	 * Inflates and wires the layout only on the first call; later calls return the cached
	 * rootView, so findView, init and setListeners each run once per fragment instance.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.sports_view_new_step_day, container, false);
			uiHelper = new UIHelper(getActivity());
			findView();
			init();
			setListeners();
		}
		return rootView;
	}


	/**
	 * Every refresh goes through here: show the waiting dialog, then start the cloud request whose
	 * result arrives on mHandler.
	 */
	private void getSportData() {
		showProgressDialog();
		getCloudSportData(calendar);
	}
	
	/**
	 * Builds mDatas from the local cache instead of the cloud: one zero entry per day labelled
	 * "1".."days", then fills in cached days; a status of 2000 in re[0] only shows the progress
	 * dialog and leaves mDatas untouched.
	 */
	private void getDataFromLocal() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
		DateFormat  sdf2 = new SimpleDateFormat("yyyy-MM"); 
		String year_month = sdf2.format(firstDayOfMonth);
		Date w_begin = firstDayOfMonth;
		String startTime = sdf.format(w_begin);
		String endTime = year_month + "-" + days;
		List<SportDataCache> mpDatas = new ArrayList<SportDataCache>();
		// One-element array used as an out parameter so getCacheDataByDay can report a status code
		// alongside the list.
		int re[] = new int[1];
		re[0] = 0;
		List<SportDataCache> mSportDataCaches= dbService.getCacheDataByDay(startTime, endTime, re);
		if(re[0] == 2000){
			showProgressDialog();
		}
		else {
			Log.d(TAG, "return value: " + re[0]);
			mDatas = new ArrayList<AllRecordData>();
			mDatas.clear();
			// Labels here are unpadded day numbers, which is what updatePerDayData matches
			// against.
			for (int i=1; i<=days; i++) {
				mDatas.add(new AllRecordData(0.0f, String.valueOf(i)));
			}
			if(mSportDataCaches!=null){
				Calendar cal1 = Calendar.getInstance();
				// GMT keeps the day-number-to-date conversion free of local offsets, so a stored
				// day index maps to the same calendar day on every device.
				cal1.setTimeZone(TimeZone.getTimeZone("GMT"));
				for (SportDataCache mpData : mSportDataCaches) {
					// Integer division drops the remainder, e.g. 12345 becomes 12.
					int cal=mpData.sportDataCal/1000;
					// sportDataDate counts days since 1970-01-01; 19787 days times 86,400,000 ms
					// lands on 2024-03-05, so the label becomes "5".
					cal1.setTimeInMillis(mpData.sportDataDate*3600L*24L*1000L);
					String days = String.valueOf(cal1.get(Calendar.DATE));
					updatePerDayData(days, cal);
				}
			}
		}
	}
	
	/**
	 * Writes cal into the first record whose date label equals day; a day with no matching label,
	 * or a null mDatas, is silently ignored.
	 */
	private void updatePerDayData(final String day, int cal) {
		if (mDatas == null) {
			return;
		}
		for (AllRecordData record : mDatas) {
			// Unpadded labels such as "5" match here, but entries built by parseData carry an
			// empty label on most days and never match.
			if (record.date.equals(day)) {
				record.steps = cal;
				return;
			}
		}
	}
	
	
	/**
	 * Moves the view to the month containing date1 and refreshes the header; returns false after a
	 * toast if day 1 of that month is after now, leaving calendar one month earlier than the
	 * picked month.
	 */
	public boolean showMonthData(Date date1) {
		calendar.setTime(date1);
		calendar.set(Calendar.DATE, 1);

		// Compared at day 1, so any month that has started passes and only a later month is
		// rejected.
		if (calendar.getTime().getTime() > new Date().getTime()) {
			Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
			calendar.set(Calendar.DATE, 1);
			calendar.add(Calendar.MONTH, -1);
			return false;
		}
		textview_top.setText(getString(R.string.months));

		Resources res = getResources();
		Configuration conf = res.getConfiguration();
		String language = conf.locale.getLanguage();
		Log.d(TAG, "--------language:" + language);

		// This method has no ja branch, so Japanese falls through to the default-locale short
		// month name.
		if ("en".equals(language)) {
			String month = new SimpleDateFormat("MMM", Locale.ENGLISH).format(calendar.getTime());
			String year = new SimpleDateFormat("yyyy").format(calendar.getTime());

			textview_bottom.setText(month + " " + year);

		} else if ("zh".equals(language)) {
			String month = new SimpleDateFormat("MM").format(calendar.getTime());
			String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
			int tmp = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			textview_bottom.setText(year + "年" + month + "月" + "01" + "日" + " - " + year + "年" + month + "月" + tmp + "日" + " ");
		} else {
			String month = new SimpleDateFormat("MMM").format(calendar.getTime());
			String year = new SimpleDateFormat("yyyy").format(calendar.getTime());

			textview_bottom.setText(month + " " + year);

		}

		// Recomputed after the header so the fetch that follows uses this month's start and
		// length, e.g. 29 days for February 2024.
		firstDayOfMonth = calendar.getTime();
		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		days = maxDay;
		Log.d(TAG, ">>>>>>>>>>>>>>>>days:" + days);
		return true;
	}

	/**
	 * Binds every view once and sizes the chart area through uiHelper.computeHeightScale so it
	 * scales with screen height.
	 */
	private void findView() {
		title = (TextView) rootView.findViewById(R.id.title);
		btn_left = (ImageButton) rootView.findViewById(R.id.btn_left);
		layout_top_title = (LinearLayout) rootView.findViewById(R.id.layout_top_title);
		tv_day = (TextView) rootView.findViewById(R.id.tv_day);
		tv_week = (TextView) rootView.findViewById(R.id.tv_week);
		tv_months = (TextView) rootView.findViewById(R.id.tv_months);
		btn_share = (ImageButton) rootView.findViewById(R.id.btn_right_share);
		textview_top = (TextView) rootView.findViewById(R.id.textview_top);
		textview_bottom = (TextView) rootView.findViewById(R.id.textview_bottom);
		imagebutton_sub = (ImageButton) rootView.findViewById(R.id.imagebutton_sub);
		imagebutton_add = (ImageButton) rootView.findViewById(R.id.imagebutton_add);
		// 共用部分
		common_layout = (LinearLayout) rootView.findViewById(R.id.common_layout);

		common_day_layout = (LinearLayout) rootView.findViewById(R.id.common_day_layout);
		common_day_tv_left01 = (TextView) rootView.findViewById(R.id.common_day_tv_left01);
		common_day_tv_left02 = (TextView) rootView.findViewById(R.id.common_day_tv_left02);
		common_day_tv_right01 = (TextView) rootView.findViewById(R.id.common_day_tv_right01);
		common_day_tv_right02 = (TextView) rootView.findViewById(R.id.common_day_tv_right02);
		common_weekAndMonth_layout = (RelativeLayout) rootView.findViewById(R.id.common_weekAndMonth_layout);
		common_weekAndMonth_tv_center01 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center01);
		common_weekAndMonth_tv_center02 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center02);
		common_weekAndMonth_tv_center03 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center03);
		// 文本较长时缩小字号
		if (common_weekAndMonth_tv_center01.getText().length() >= 15) {
			common_weekAndMonth_tv_center01.setTextSize(15);
		}

		common_show_layout = (LinearLayout) rootView.findViewById(R.id.common_show_layout);
		common_show_split01 = (ImageView) rootView.findViewById(R.id.common_show_split01);
		common_show_split02 = (ImageView) rootView.findViewById(R.id.common_show_split02);
		common_preAndNext_up = (ImageView) rootView.findViewById(R.id.common_preAndNext_up);
		common_preAndNext_up_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_up_down);
		common_preAndNext_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_down);

		// 动态调整
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Places the lower divider 360 scaled units from the top, the same offset the chart
		// receives through setMarginTop.
		lp.setMargins(0, uiHelper.computeHeightScale(360), 0, 0);
		common_show_split02.setLayoutParams(lp);

		// The cast requires common_show_layout to sit inside a FrameLayout; another parent type
		// would throw ClassCastException here.
		FrameLayout.LayoutParams Llp = (FrameLayout.LayoutParams) common_show_layout.getLayoutParams();
		common_show_layout.getLayoutParams().height = uiHelper.computeHeightScale(390);
		Llp.setMargins(uiHelper.computeHeightScale(15), 0, uiHelper.computeHeightScale(15), 0);

	}

	/**
	 * Sets the month-only display state: hides the plain title, the top date button and all
	 * arrows, shows the week/month header, and creates the database helpers.
	 */
	private void init() {
		title.setVisibility(View.GONE);
		layout_top_title.setVisibility(View.VISIBLE);
		tv_months.setBackgroundResource(R.drawable.top_months_off_pressed);
		textview_top.setVisibility(View.GONE);
		// Marks this screen as the month view; the swipe handler and CommonThreadGetDBData test
		// this exact string.
		commonShowType = "3303";
		// 分辨率

		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		Log.d(TAG, ">>width:" + screenWidth + "|height:" + screenHeight);
		// Density, e.g. 3.0 on a 480 dpi screen, so 40 * scale is 120 pixels there.
		scale = dm.density;

		// 设置显示状态
		common_show_split01.setVisibility(View.GONE);
		common_show_split02.setVisibility(View.VISIBLE);
		common_day_layout.setVisibility(View.GONE);
		common_weekAndMonth_layout.setVisibility(View.VISIBLE);

		common_preAndNext_up_down.setVisibility(View.GONE);
		common_preAndNext_up.setVisibility(View.GONE);
		common_preAndNext_down.setVisibility(View.GONE);



		mSportsEveryDate = new SportsEveryDate();
		dbService = new DBService(getActivity());
		dbService2 = new DBService2(getActivity());
	}

	/**
	 * textview_top gets no listener here, and init hides it, so dateClick is not reached from this
	 * method.
	 */
	public void setListeners() {
		btn_left.setOnClickListener(clickLister);
		imagebutton_sub.setOnClickListener(clickLister);
		imagebutton_add.setOnClickListener(clickLister);
		btn_share.setOnClickListener(clickLister);
		tv_day.setOnClickListener(clickLister);
		tv_week.setOnClickListener(clickLister);
	}

	/**
	 * Handles the back, share, previous/next month and day/week tab buttons.
	 */
	View.OnClickListener clickLister = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Restarts MainActivity with an empty dateType and finishes this activity rather than
			// popping back.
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
			// Stepping back lands on an earlier day 1, which passes the future check, so the fetch
			// runs without testing the return value.
			case R.id.imagebutton_sub:
				showMonthCalendar(-1);
				getSportData();
				break;
			// Forward navigation fetches only when the month actually changed; from the current
			// month, adding one is refused and calendar returns to it.
			case R.id.imagebutton_add:
				if (showMonthCalendar(1)) {
					getSportData();
				}
				break;
			// Day and week tabs both relaunch MainActivity with the matching dateType ("3301" or
			// "3302") and a top-to-bottom slide animation.
			case R.id.tv_day:

				commonShowType = "3301";
				Log.d(TAG, ">>从周下滑到天：" + commonShowType);
				Intent mIntent3 = new Intent(getActivity(), MainActivity.class);
				Bundle bundle3 = new Bundle();
				bundle3.putString("dateType", "3301");
				mIntent3.putExtras(bundle3);
				getActivity().startActivity(mIntent3);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
				break;

			case R.id.tv_week:

				commonShowType = "3302";
				Log.d(TAG, ">>从月下滑到周：" + commonShowType);
				Intent mIntent2 = new Intent(getActivity(), MainActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putString("dateType", "3302");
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
	 * Swipe detection on raw ACTION_DOWN/ACTION_UP coordinates: vertical moves over 200 pixels are
	 * tested before horizontal moves over 50, so a diagonal drag counts as vertical.
	 */
	private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {

		@Override
		public void onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
			}

			// Pressed position is stored so the release can be compared with it; without a DOWN
			// the UP compares against stale values.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				/** 记录按下时的坐标 */
				x1 = event.getX();
				y1 = event.getY();
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				/** 记录松开时的坐标 */
				x2 = event.getX();
				y2 = event.getY();

				Log.d(TAG, ">>>>y1:" + y1 + "|y2:" + y2);
				// e.g. y1 = 300 and y2 = 550 gives y2 - y1 = 250 > 200, a downward swipe; 300 to
				// 450 falls through to the horizontal checks.
				if (y1 - y2 > 200) {
					// 往上滑动
				} else if (y2 - y1 > 200) {
					// 往下滑动
					calendar.setTime(new Date());
					// Calendar was already reset to today above; only while showing "3303" does a
					// downward swipe switch to the week screen.
					if ("3303".equals(commonShowType)) {
						// 从月到周
						commonShowType = "3302";
						Log.d(TAG, ">>从月下滑到周：" + commonShowType);
						Intent mIntent = new Intent(getActivity(), MainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("dateType", "3302");
						mIntent.putExtras(bundle);
						getActivity().startActivity(mIntent);
						getActivity().finish();
						getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);

					}

				} else if (x1 - x2 > 50) {
					// 向左滑动
				} else if (x2 - x1 > 50) {
					// 向右滑动
				}
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reloads both targets from shared preferences, resets the view to the current month starting
	 * at day 1, rewrites the header for the locale, then fetches; so every return to this screen
	 * shows this month again.
	 */
	@Override
	public void onResume() {
		Logger.w(TAG, "onResume()-->");
		// 获取目标步数
		targetSteps = 7000;// 默认目标步数
		// The cast assumes getSharePref returns an Integer for DATA_INT; zero or a negative value
		// keeps the 7000 default.
		int shpTempSteps = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_steps_key", ConfigHelper.DATA_INT);
		if (shpTempSteps > 0) {
			targetSteps = shpTempSteps;
		}
		// 获取目标卡路里
		targetCalories = 350;// 默认目标卡路里
		int shpCalories = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_calories_key", ConfigHelper.DATA_INT);
		if (shpCalories > 0) {
			targetCalories = shpCalories;
		}

		title.setText(R.string.sports_title);
		textview_top.setText(getString(R.string.months));
		// 当前月份
		calendar = Calendar.getInstance();
		// Day 1 must be set before getActualMaximum and getTime so both days and firstDayOfMonth
		// describe the whole month.
		calendar.set(Calendar.DATE, 1);
		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		days = maxDay;
		firstDayOfMonth = calendar.getTime();

		Resources res = getResources();
		Configuration conf = res.getConfiguration();
		String language = conf.locale.getLanguage();
		Log.d(TAG, "--------language:" + language);

		if ("en".equals(language)) {
			String month = new SimpleDateFormat("MMM", Locale.ENGLISH).format(calendar.getTime());
			String year = new SimpleDateFormat("yyyy").format(calendar.getTime());

			textview_bottom.setText(month + " " + year);

		} else if ("zh".equals(language)) {
			String month = new SimpleDateFormat("MM").format(calendar.getTime());
			String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
			textview_bottom.setText(year + "年" + month + "月01日 - " + year + "年" + month + "月" + days + "日 ");
		} else if ("ja".equals(language)) {

			String month = new SimpleDateFormat("M").format(calendar.getTime());
			String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
			int tmp = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			textview_bottom.setText(year + "年" + month + "月 ");
		} else {
			String month = new SimpleDateFormat("MMM").format(calendar.getTime());
			String year = new SimpleDateFormat("yyyy").format(calendar.getTime());

			textview_bottom.setText(month + " " + year);
		}

		// The fetch runs before super.onResume, using the calendar and targets just set.
		getSportData();

		super.onResume();
	}

	@Override
	public void onPause() {
		Logger.w(TAG, "onPause()-->");
		super.onPause();
	}

	/**
	 * Unregisters the receiver registered in onActivityCreated; the two must stay paired or the
	 * receiver outlives the fragment.
	 */
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mRecData);
		super.onDestroy();
	}

	/**
	 * 初始化卡路里月视图
	 */
	private void initCommonStepMonthView(List<AllRecordData> allDatas) {

		// Old chart is removed first so each refresh leaves exactly one CaloriesRecordMonthView in
		// the container.
		common_show_layout.removeAllViews();

		CaloriesRecordMonthView allView = new CaloriesRecordMonthView(rootView.getContext());
		// Width is the screen less 40 dp of margin, e.g. 1080 - 40 * 3.0 = 960 pixels; height is
		// 380 scaled units.
		allView.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth - 40 * scale), uiHelper.computeHeightScale(380)));
		allView.setContentSize((int) (screenWidth - 40 * scale), uiHelper.computeHeightScale(380));

		allView.setMarginTop(uiHelper.computeHeightScale(360));

		allView.setSpace((int) (5 * scale));

		allView.setData(allDatas, targetCalories);
		allView.setStandard(targetCalories);

		System.out.println("TabSportsNewCaloriesMonthActivity------>>>MonthView" + allDatas.toString());

		common_show_layout.addView(allView);

	}

	/**
	 * 上下月
	 * 
	 * @param addMonth
	 *            -1、上一月 1、下一月
	 */
	public boolean showMonthCalendar(int addMonth) {

		// Day is set to 1 before adding months so month arithmetic never clips a 31st into a
		// shorter month, and the future check compares month starts.
		calendar.set(Calendar.DATE, 1);
		calendar.add(Calendar.MONTH, addMonth);
		// On rejection calendar steps back one month from the target, which after a +1 move
		// restores the month that was showing.
		if (calendar.getTime().getTime() > new Date().getTime()) {
			Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
			calendar.set(Calendar.DATE, 1);
			calendar.add(Calendar.MONTH, -1);
			return false;
		}
		textview_top.setText(getString(R.string.months));

		Resources res = getResources();
		Configuration conf = res.getConfiguration();
		String language = conf.locale.getLanguage();
		Log.d(TAG, "--------language:" + language);

		if ("en".equals(language)) {
			String month = new SimpleDateFormat("MMM", Locale.ENGLISH).format(calendar.getTime());
			String year = new SimpleDateFormat("yyyy").format(calendar.getTime());

			textview_bottom.setText(month + " " + year);

		} else if ("zh".equals(language)) {
			String month = new SimpleDateFormat("MM").format(calendar.getTime());
			String year = new SimpleDateFormat("yyyy").format(calendar.getTime());

			int tmp = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

			textview_bottom.setText(year + "年" + month + "月01日 - " + year + "年" + month + "月" + tmp + "日 ");
		} else if ("ja".equals(language)) {

			String month = new SimpleDateFormat("M").format(calendar.getTime());
			String year = new SimpleDateFormat("yyyy").format(calendar.getTime());

			int tmp = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			textview_bottom.setText(year + "年" + month + "月 ");
		} else {
			String month = new SimpleDateFormat("MMM").format(calendar.getTime());
			String year = new SimpleDateFormat("yyyy").format(calendar.getTime());

			textview_bottom.setText(month + " " + year);

		}

		firstDayOfMonth = calendar.getTime();
		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		days = maxDay;
		Log.d(TAG, ">>>>>>>>>>>>>>>>days:" + days);
		return true;
	}

	/**
	 * 更新目标卡路里
	 */
	public void showRealAndGoalData() {
		// Shows the calorie goal in the week/month header; getString for the unit is guarded
		// because it needs an attached activity.
		common_day_layout.setVisibility(View.GONE);
		common_weekAndMonth_layout.setVisibility(View.VISIBLE);
		common_weekAndMonth_tv_center02.setTextColor(Color.parseColor("#000000"));
		common_weekAndMonth_tv_center02.setTextColor(Color.parseColor("#000000"));
		// String concatenation shows the goal as a bare integer, e.g. "350".
		common_weekAndMonth_tv_center02.setText(targetCalories + "");
		if (getActivity() != null) {
			common_weekAndMonth_tv_center03.setText(getString(R.string.kcal));
		}


		common_show_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取 及显示数据
	 */
	public void getCloudSportData(Calendar calendar) {
		// Queries the whole displayed month; the reply is delivered asynchronously to mHandler.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
		DateFormat  sdf2 = new SimpleDateFormat("yyyy-MM"); 
		String year_month = sdf2.format(firstDayOfMonth);
		Date w_begin = firstDayOfMonth;
		// Start and end cover full days, e.g. "2024-02-01 00:00:00" to "2024-02-29 23:59:59" when
		// days is 29.
		String startTime = sdf.format(w_begin) + " 00:00:00";
		String endTime = year_month + "-" + days + " 23:59:59";
		// A new service per request, bound to mHandler, which is where the result and any error
		// code arrive.
		cloudDataService = new CloudDataService(getActivity(), mHandler);
		cloudDataService.setData();
		cloudDataService.getCloudSportData(startTime, endTime, "1");
		// This copy is only logged; the handler reads respondBody again when message 0 arrives.
		respondBody = cloudDataService.respondBody;
		Log.d(TAG, ">>respondBody:" + respondBody);
	}

	/**
	 * 显示等待框
	 */
	public void showProgressDialog() {
		// Builds a new non-cancelable-by-touch dialog each call; without an attached activity
		// nothing is shown.
		if (getActivity() != null) {
			String title = getString(R.string.app_name);
			String message = getString(R.string.login_loading);
			mProgressDialog = DialogUtil.comProDialog(getActivity(), title, message);

			mProgressDialog.setCanceledOnTouchOutside(false);
			if (getActivity() != null) {
				mProgressDialog.show();
			}
		}
	}

	/**
	 * Registered here and removed in onDestroy, so download broadcasts reach this fragment for the
	 * whole time it has a view.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		getActivity().registerReceiver(mRecData, DownloadSportDataService.makeGattUpdateIntentFilter());
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Listens for the download service's success and failure actions: success dismisses the dialog
	 * and refetches the month, failure dismisses it and shows a toast.
	 */
	private final BroadcastReceiver mRecData = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.i(TAG, "BroadcastReceiver.action=" + action);
			if ("cn.avitor.pedometer.service.DOWNLOAD_SPORTDATA_OK".equals(action)) {
				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				getSportData();
			} else if ("cn.avitor.pedometer.service.DOWNLOAD_SPORTDATA_FAIL".equals(action)) {
				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				// Toast.makeText needs a context; a broadcast arriving after detachment passes
				// null here.
				Toast.makeText(getActivity(), R.string.download_sportdata_fail, Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * Receives CloudDataService results on the main thread: only what == 0 parses and redraws;
	 * every listed error code just logs msg.obj and dismisses the dialog.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Order matters: parseData must rebuild mDatas before initCommonStepMonthView draws
			// it, and the dialog is dismissed last.
			case 0:
				// 将后台请求的数据返回至结果响应页面
				Log.d(TAG, (String) msg.obj);
				respondBody = cloudDataService.respondBody;
				Log.d(TAG, ">>结果：" + respondBody);

				// If the body fails the key check or result is not "0", mDatas is an empty list
				// and the chart is rebuilt empty.
				parseData(respondBody);
				showRealAndGoalData();
				initCommonStepMonthView(mDatas);

				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}

				break;
			// Codes 1 to 4 and -1 to -4 are all handled alike, assuming msg.obj is a String to
			// log.
			case 1:
				Log.d(TAG, (String) msg.obj);
				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				break;
			case 2:
				Log.d(TAG, (String) msg.obj);
				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				break;
			case 3:

				Log.d(TAG, (String) msg.obj);
				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				break;
			case 4:

				Log.d(TAG, (String) msg.obj);
				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				break;
			case -1:

				Log.d(TAG, (String) msg.obj);
				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				break;
			case -2:

				Log.d(TAG, (String) msg.obj);
				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				break;
			case -3:

				Log.d(TAG, (String) msg.obj);
				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				break;
			case -4:

				Log.d(TAG, (String) msg.obj);
				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Turns the JSON reply into exactly days entries, one per day of the month, using each day's
	 * cal value or 0 when the day is absent.
	 */
	private void parseData(String respondBody) {
		try {
			// Replaced before any check, so a rejected or malformed reply leaves an empty list
			// rather than the previous month's data.
			mDatas = new ArrayList<AllRecordData>();
			
			// Cheap text check for the three keys before building a JSONObject.
			if (respondBody.indexOf("\"result\"") != -1 && respondBody.indexOf("\"message\"") != -1 && respondBody.indexOf("\"data\"") != -1) {
				// 解析数据
				JSONObject jsonObj = new JSONObject(respondBody);
				String result = jsonObj.getString("result");
				mDatas.clear();
				
				// Only a result of "0" fills the list; any other code leaves mDatas empty.
				if ("0".equals(result)) {//查询到数据
					JSONArray jsonArray = jsonObj.getJSONArray("data");
					Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());
					Map<String, Float> map = new HashMap<>();
					if (jsonArray != null && !"".equals(jsonArray) && jsonArray.length() > 0) {									
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							float f = json.getInt("steps");
							float cal = (float) json.getDouble("cal");
							
							// days 形如 yyyyMMdd，从第六位开始截取，只保留日
							String days = json.getString("days").substring(6);
							
							// The key is the last two characters of a yyyyMMdd string, e.g.
							// "20240305" gives "05"; a repeated day keeps the later entry's
							// calories.
							map.put(days, cal);

						}
					}

					// This days is the field, the month length; the String of the same name above
					// was scoped to the earlier loop.
					for (int i = 1; i <= days; i++) {
						String day = "";
						// Only days 1, 7, 13, 19, 25 and 30 get a text label, the rest an empty
						// string, so the chart axis is not crowded.
						if (i == 1 || i == 7 || i == 13 || i == 19 || i == 25 || i==30) {
							day = i + "";
						}
						// Zero-padding the loop index makes it match the map keys, e.g. 5 becomes
						// "05".
						String key;
						if (i < 10) {
							key = "0" + i;
						} else {
							key = i + "";
						}
						if (map.containsKey(key)) {
							AllRecordData mData = new AllRecordData(map.get(key).floatValue(), day);
							Log.d(TAG,">>month" + i + ":" + map.get(key));
							mDatas.add(mData);
						} else {
							AllRecordData mData = new AllRecordData(0.0f, day);
							mDatas.add(mData);
						}
					}
					
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Chart callback that starts a database reload only when no reload is running, using
	 * loadFinish as the gate.
	 */
	private class MyLoadCallBack implements CaloriesRecordMonthView.LoadCallBack {

		@Override
		public void load() {
			// Cleared before the thread starts so repeated callbacks while it runs are ignored.
			if (loadFinish) {
				Logger.i(TAG, "MyLoadCallBack-->");
				loadFinish = false;
				new CommonThreadGetDBData().start();
			}
		}
	}

	/**
	 * Reloads the month from dbService2 on a worker thread, then rebuilds the chart and resets
	 * loadFinish on the UI thread.
	 */
	private class CommonThreadGetDBData extends Thread {
		@Override
		public synchronized void run() {
			Log.d(TAG, ">>进入CommonThreadGetDBData：");
			// 清空
			mAllRecordDataList.clear();
			// The list is cleared and refilled on this worker thread while the UI thread reads it
			// in the posted Runnable.
			currentDaySetpsDay = 0;
			// 读取数据
			mAllRecordDataList.addAll(0, dbService2.getAllRecordDataList_Calories(days, firstDayOfMonth));
			Logger.i(TAG, "currentDaySetpsDay=" + currentDaySetpsDay + " size=" + mAllRecordDataList.size());
			// Counter advanced by 7 after each read; only logged here.
			currentDaySetpsDay = currentDaySetpsDay + 7;
			// 更新数据
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showRealAndGoalData();
					Log.d(TAG, ">>commonShowType:" + commonShowType);
					// loadFinish is reset only inside this branch, so with commonShowType other
					// than "3303" no further reloads start.
					if ("3303".equals(commonShowType)) {
						ArrayList<AllRecordData> allDatas = new ArrayList<AllRecordData>();
						for (int i = 0; i < mAllRecordDataList.size(); i++) {
							allDatas.add(mAllRecordDataList.get(i));
						}
						initCommonStepMonthView(allDatas);
						loadFinish = true;
					} 
				}
			});
		}
	}

}
