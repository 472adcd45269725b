/*
 * Shows one day's calories per hour as a chart inside a fragment, with the day's total and its
 * percentage of a calorie goal, plus day-by-day navigation. onCreateView inflates and wires the
 * layout once. onResume then reads the goals from shared preferences, takes the selected day from
 * the application object, labels the date and starts a cloud request. getSportData shows a
 * progress dialog and asks CloudDataService for the day's hourly records. The answer returns
 * through mHandler, where message 0 parses the body into current24HCalories and dayEner and
 * redraws the chart and totals. The calendar field is moved by the arrows and written back to the
 * application object after each change; a broadcast receiver fetches again after a download
 * succeeds.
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

import cn.selnorex.pedometer.UI.CaloriesRecordDayView;
import cn.selnorex.pedometer.application.GlobalApp;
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
 * Receives download broadcasts from onActivityCreated until onDestroy, so mRecData can trigger a
 * fetch at any time in between, including while paused.
 */
public class TabSportsNewCaloriesDayActivity extends Fragment {
	private static final String TAG = "TabSportsNewCaloriesDayActivity";

	/**
	 * Cached across onCreateView calls, so the layout is inflated, measured and wired only on the
	 * first call; later calls hand back the same view tree.
	 */
	private View rootView;

	private TextView title;
	private ImageButton btn_left;
	private LinearLayout layout_top_title;

	private TextView tv_day;
	private TextView tv_week;
	private TextView tv_months;

	private ImageButton btn_share;
	private TextView textview_top;
	private TextView textview_bottom;
	private ImageButton imagebutton_sub;
	private ImageButton imagebutton_add;
	private LinearLayout common_layout;

	private LinearLayout common_day_layout;
	private TextView common_day_tv_left01;
	private TextView common_day_tv_left02;
	private TextView common_day_tv_right01;
	private TextView common_day_tv_right02;
	private RelativeLayout common_weekAndMonth_layout;
	private TextView common_weekAndMonth_tv_center01;
	private TextView common_weekAndMonth_tv_center02;
	private TextView common_weekAndMonth_tv_center03;
	private LinearLayout common_show_layout;
	private ImageView common_show_split01;
	private ImageView common_show_split02;
	private ImageView common_preAndNext_up;
	private ImageView common_preAndNext_up_down;
	private ImageView common_preAndNext_down;

	private UIHelper uiHelper;

	/**
	 * Built in onResume: df2 (month-day-year) compares the selected day with today, and df3 yields
	 * the full weekday name, so showDayCalendar relies on onResume having run first.
	 */
	private SimpleDateFormat df1;
	private SimpleDateFormat df2;
	private SimpleDateFormat df3;

	/**
	 * The selected day: taken from the application object in onResume, moved in place by
	 * showDayCalendar and handed back to the application object after each move.
	 */
	private Calendar calendar;
	private int daySteps;
	/**
	 * Day calorie total, reset and summed per hour by parseData, rounded to two decimals, then
	 * shown and divided by targetCalories in showRealAndGoalData.
	 */
	private double dayEner;
	private int dayTime;
	/**
	 * Goals default to 7000 steps and 350 calories in onResume and are replaced only by positive
	 * values stored under the setting preferences.
	 */
	private int targetSteps;
	private int targetCalories;

	/**
	 * Press point (x1, y1) and release point (x2, y2) of the last touch, compared by
	 * mTouchListener to detect vertical swipes of more than 200 pixels.
	 */
	private float x1 = 0;
	private float x2 = 0;
	private float y1 = 0;
	private float y2 = 0;

	private int currentDaySetpsDay = 0;

	private GlobalApp app;
	/**
	 * Display density captured in init and used to scale the chart's 40-unit side margin and
	 * 5-unit bar spacing; being static, it holds the value from the last init of any instance.
	 */
	public static float scale = 1;// 屏幕密度

	/**
	 * Set to 3301 in init and showRealAndGoalData, and to 3302 or 3303 by the week and month
	 * handlers; the swipe handler acts only while it is 3301.
	 */
	private String commonShowType = "";// 判断当前页面显示日，周，月

	private ProgressDialog mProgressDialog = null;

	public String respondBody = "";// 返回值
	private CloudDataService cloudDataService;

	private DBService dbService;
	private DBService2 dbService2;

	private SportsEveryDate mSportsEveryDate;

	private int screenWidth;
	private int screenHeight;

	/**
	 * Calories per hour of day, index 0 for hour 00 through index 23; parseData replaces it with a
	 * fresh array and initCommonCaloriesDayView hands it to the chart.
	 */
	private float[] current24HCalories = new float[24];
	private List<AllRecordData> mAllRecordDataList = new LinkedList<AllRecordData>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Registered here and removed in onDestroy; the filter from DownloadSportDataService
		// decides which actions reach mRecData.
		this.getActivity().registerReceiver(this.mRecData, DownloadSportDataService.makeGattUpdateIntentFilter());
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// app stays null if the fragment is not attached yet, and each later use of app in this
		// class checks for null first.
		if (getActivity() != null) {
			app = (GlobalApp) getActivity().getApplication();
		}

		// Only the first call builds the view; findView must precede init because init writes to
		// the views it finds, and setListeners attaches to them.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.sports_view_new_step_day, container, false);
			uiHelper = new UIHelper(getActivity());
			findView();
			init();
			setListeners();
		}
		return rootView;
	}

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

		imagebutton_sub = (ImageButton) rootView
				.findViewById(R.id.imagebutton_sub);
		imagebutton_add = (ImageButton) rootView
				.findViewById(R.id.imagebutton_add);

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

		common_show_layout = (LinearLayout) rootView.findViewById(R.id.common_show_layout);
		common_show_split01 = (ImageView) rootView.findViewById(R.id.common_show_split01);
		common_show_split02 = (ImageView) rootView.findViewById(R.id.common_show_split02);
		common_preAndNext_up = (ImageView) rootView.findViewById(R.id.common_preAndNext_up);
		common_preAndNext_up_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_up_down);
		common_preAndNext_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_down);

		// Places the first separator a height-scaled 360 down and gives the chart container a
		// scaled 390 height with scaled 15 side margins, in line with the chart's own marginTop of
		// scaled 360.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, uiHelper.computeHeightScale(360), 0, 0);
		common_show_split01.setLayoutParams(lp);
		// The cast requires common_show_layout's parent to be a FrameLayout; the height change and
		// margins both act on this same params object.
		FrameLayout.LayoutParams Llp = (FrameLayout.LayoutParams) common_show_layout.getLayoutParams();
		common_show_layout.getLayoutParams().height = uiHelper.computeHeightScale(390);
		Llp.setMargins(uiHelper.computeHeightScale(15), 0, uiHelper.computeHeightScale(15), 0);
	}

	// 获取运动数据
	private void getSportData() {
		// 读取云端数据
		showProgressDialog();
		// The dialog goes up before the request; mHandler dismisses it on any of its listed
		// message codes, and mRecData also dismisses it on a download result.
		if (getActivity() != null) {
			getCloudSportData(calendar);
		}
	}

	/**
	 * 获取当天的运动数据
	 */
	private void getDataFromLocal() {

		// Reads the selected day's hourly cache rows through dbService; when the status written to
		// re[0] is 2000 it only shows the dialog and leaves the hourly array zeroed.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String curDay = sdf.format(calendar.getTime());
		List<SportDataCache> mSportDataCaches = new ArrayList<SportDataCache>();
		// Zeroed first so hours with no row show nothing even if an earlier day had data.
		for (int i = 0; i < 24; i++) {
			current24HCalories[i] = 0;
		}
		int[] re = { 0 };
		mSportDataCaches = dbService.getCacheDataByHours(curDay, curDay, re);
		if (re[0] == 2000) {
			showProgressDialog();
		} else {
			Log.d(TAG, "return value: " + re[0]);
			if (mSportDataCaches != null) {
				daySteps = 0;
				dayEner = 0;
				// Rows are keyed by two-digit hour, so a later row for the same hour overwrites an
				// earlier one.
				Map<String, Integer> map = new HashMap<String, Integer>();
				for (SportDataCache mSportDataCache : mSportDataCaches) {
					int sportDataSteps = mSportDataCache.sportDataSteps;
					int sportDataCal = mSportDataCache.sportDataCal;
					float sportDataDis = mSportDataCache.sportDataDis;
					String sportDataHour = String.format("%02d", mSportDataCache.sportDataHour);

					map.put(sportDataHour + "", sportDataCal);

				}

				// Keys are rebuilt with a leading zero below 10 so hour 7 looks up "07", matching
				// the %02d keys above.
				for (int i = 0; i < 24; i++) {
					String key;
					if (i < 10) {
						key = "0" + i;
					} else {
						key = i + "";
					}
					if (map.containsKey(key)) {
						// The stored value is an Integer and the division by 1000 is integer
						// division: 2500 becomes 2 for both the total and the hour's bar, and
						// anything below 1000 becomes 0.
						dayEner = dayEner + (map.get(key) / 1000);
						current24HCalories[i] = (map.get(key) / 1000);
					} else {
						current24HCalories[i] = 0;
					}
				}
			}
		}
	}

	/**
	 * Sets up day mode: highlights the day tab, shows the top date label, marks type 3301,
	 * captures screen size and density, and draws the chart once with the still all-zero array.
	 */
	private void init() {
		title.setVisibility(View.GONE);
		layout_top_title.setVisibility(View.VISIBLE);
		// 默认显示天
		tv_day.setBackgroundResource(R.drawable.top_day_off_pressed);
		textview_top.setVisibility(View.VISIBLE);
		commonShowType = "3301";
		DisplayMetrics dm = new DisplayMetrics();
		if (getActivity() != null) {
			dm = getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;

			Log.d(TAG, ">>width:" + screenWidth + "|height:" + screenHeight);
			scale = dm.density;
			if (getActivity() != null) {
				common_day_tv_left02.setText(this.getString(R.string.kcal).toLowerCase());
			}
			if (getActivity() != null) {
				common_day_tv_right02.setText(this.getString(R.string.sleep_goal).toLowerCase());
			}
		}
		// Must follow the size and density capture above, because the chart width is screenWidth
		// minus 40 times scale.
		initCommonCaloriesDayView(current24HCalories);

		common_show_split01.setVisibility(View.VISIBLE);
		common_show_split02.setVisibility(View.GONE);

		common_preAndNext_up_down.setVisibility(View.GONE);
		common_preAndNext_up.setVisibility(View.GONE);
		common_preAndNext_down.setVisibility(View.GONE);
		mSportsEveryDate = new SportsEveryDate();
		dbService = new DBService(getActivity().getApplicationContext());
		dbService2 = new DBService2(getActivity());
	}

	/**
	 * All six views share clickLister, which dispatches on the clicked view's id.
	 */
	public void setListeners() {
		btn_left.setOnClickListener(clickLister);
		imagebutton_sub.setOnClickListener(clickLister);
		imagebutton_add.setOnClickListener(clickLister);
		btn_share.setOnClickListener(clickLister);
		tv_week.setOnClickListener(clickLister);
		tv_months.setOnClickListener(clickLister);
	}

	// 日期选择单击事件
	private View.OnClickListener dateClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the top date label is handled, and the picker opens on the currently selected
			// day via the copy in cal.
			switch (v.getId()) {
			case R.id.textview_top: {
				final Calendar cal = Calendar.getInstance();
				cal.setTime(calendar.getTime());
				DatePickerDialog mPickerDialog = new DatePickerDialog(
						getActivity(), new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								if (view.isShown()) {
									SimpleDateFormat s1 = new SimpleDateFormat(
											"yyyyMMdd");
									s1.setTimeZone(TimeZone.getDefault());
									Date date1 = null;
									try {
										// Rebuilds the picked day as yyyyMMdd; monthOfYear is
										// zero-based, so month index 2 and day 5 of year Y give
										// Y0305.
										String str = year
												+ String.format("%02d",
														(monthOfYear + 1))
												+ String
														.format("%02d",
																dayOfMonth);
										date1 = s1.parse(str);
									} catch (ParseException e) {
										e.printStackTrace();
									}
									// offset is the difference of TimesrUtils.getUnixDate values
									// between the picked day and the selected day and is handed to
									// showDayCalendar as days to add; offset1 compares against
									// now, and a positive offset1 refuses the pick with a toast.
									int offset = (int) ((TimesrUtils
											.getUnixDate(date1.getTime() / 1000) - TimesrUtils
											.getUnixDate(calendar
													.getTimeInMillis() / 1000)));
									int offset1 = (int) ((TimesrUtils
											.getUnixDate(date1.getTime() / 1000) - TimesrUtils
											.getUnixDate(System
													.currentTimeMillis() / 1000)));
									if (offset1 > 0) {
										Toast.makeText(getActivity(),
												R.string.no_more_data,
												Toast.LENGTH_SHORT).show();
									} else {
										showDayCalendar(offset);
										getSportData();
									}
								}
							}
						}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH));
				mPickerDialog.show();
				break;
			}
			}
		}
	};

	// 单击事件
	View.OnClickListener clickLister = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Returns to MainActivity with an empty dateType and finishes the hosting activity.
			case R.id.btn_left: {
				// 返回
				Intent mIntent = new Intent(getActivity(), MainActivity.class);
				// 跳转是携带数据
				Bundle bundle = new Bundle();
				bundle.putString("dateType", "");
				mIntent.putExtras(bundle);
				getActivity().startActivity(mIntent);
				// 跳转到下一个Activity后销毁本身
				getActivity().finish();
				break;
			}
			case R.id.btn_right_share: {
				// 分享
				CommonUtil.showShareView(getActivity());
				break;
			}
			// The left arrow steps back one day without a check and always fetches.
			case R.id.imagebutton_sub: {
				// 左箭头
				showDayCalendar(-1);
				getSportData();
				break;
			}
			// showDayCalendar returns false for a future day after already stepping back, so
			// nothing is fetched in that case.
			case R.id.imagebutton_add: {
				// 右箭头
				boolean flg = showDayCalendar(1);
				if (flg) {
					getSportData();
				}

				break;
			}
			// Stores the selected day in the application object, then starts MainActivity with
			// dateType 3302, finishes the host and slides bottom-in, top-out.
			case R.id.tv_week:

				commonShowType = "3302";
				Log.d(TAG, ">>从天上滑到周：" + commonShowType);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String curDay = sdf.format(calendar.getTime());
				if (app != null) {
					app.setCalendar(calendar);
					app.setCurDate(calendar.getTime());
					app.setCurDateStr(curDay);
				}
				Intent mIntent1 = new Intent(getActivity(), MainActivity.class);
				// 跳转是携带数据
				Bundle bundle = new Bundle();
				bundle.putString("dateType", "3302");
				mIntent1.putExtras(bundle);
				getActivity().startActivity(mIntent1);
				// 跳转到下一个Activity后销毁本身
				getActivity().finish();
				getActivity().overridePendingTransition(
						R.anim.slide_in_from_bottom,
						R.anim.slide_out_to_top);
				break;
			// Starts MainActivity with dateType 3303; this case does not write the selected day to
			// the application object before leaving.
			case R.id.tv_months:

				commonShowType = "3303";
				Log.d(TAG, ">>从周上滑到月：" + commonShowType);

				Intent mIntent2 = new Intent(getActivity(), MainActivity.class);
				// 跳转是携带数据
				Bundle bundle2 = new Bundle();
				bundle2.putString("dateType", "3303");
				mIntent2.putExtras(bundle2);
				getActivity().startActivity(mIntent2);
				// 跳转到下一个Activity后销毁本身
				getActivity().finish();
				getActivity().overridePendingTransition(
						R.anim.slide_in_from_bottom,
						R.anim.slide_out_to_top);
				break;
			}
		}
	};

	/**
	 * 屏幕左右上下事件监听
	 */
	private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {
		@Override
		public void onTouchEvent(MotionEvent ev) {

			if (ev.getAction() == MotionEvent.ACTION_UP) {

			}
			// The press point is kept so the release below can measure the swipe distance.
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				x1 = ev.getX();
				y1 = ev.getY();
			}
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				x2 = ev.getX();
				y2 = ev.getY();
				Log.d(TAG, ">>>>y1:" + y1 + "|y2:" + y2);
				// An upward swipe of more than 200 pixels in day mode opens the week view exactly
				// as the week tab does, saving the day first.
				if (y1 - y2 > 200) {
					if ("3301".equals(commonShowType)) {
						// 显示周
						commonShowType = "3302";
						Log.d(TAG, ">>从天上滑到周：" + commonShowType);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String curDay = sdf.format(calendar.getTime());
						if (app != null) {
							app.setCalendar(calendar);
							app.setCurDate(calendar.getTime());
							app.setCurDateStr(curDay);
						}
						Intent mIntent = new Intent(getActivity(),
								MainActivity.class);
						// 跳转是携带数据
						Bundle bundle = new Bundle();
						bundle.putString("dateType", "3302");
						mIntent.putExtras(bundle);
						getActivity().startActivity(mIntent);
						// 跳转到下一个Activity后销毁本身
						getActivity().finish();
						getActivity().overridePendingTransition(
								R.anim.slide_in_from_bottom,
								R.anim.slide_out_to_top);

					}

				} else if (y2 - y1 > 200) {

					// A downward swipe of more than 200 pixels saves the day and returns to
					// MainActivity with an empty dateType, using the left-in, right-out slide.
					if ("3301".equals(commonShowType)) {
						// 跳转到首页
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String curDay = sdf.format(calendar.getTime());
						if (app != null) {
							app.setCalendar(calendar);
							app.setCurDate(calendar.getTime());
							app.setCurDateStr(curDay);
						}
						Intent mIntent = new Intent(getActivity(),
								MainActivity.class);
						// 跳转是携带数据
						Bundle bundle = new Bundle();
						bundle.putString("dateType", "");
						mIntent.putExtras(bundle);
						getActivity().startActivity(mIntent);
						// 跳转到下一个Activity后销毁本身
						getActivity().finish();
						getActivity().overridePendingTransition(
								R.anim.slide_left_in,
								R.anim.slide_right_out);

					}

				} else if (x1 - x2 > 50) {

				} else if (x2 - x1 > 50) {

				}
			}
		}
	};

	// 处理页面加载数据
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Only message 0 carries data; each other listed code logs msg.obj cast to String and
			// dismisses the dialog, so senders must put a String in obj.
			switch (msg.what) {
			case -4: {
				Log.d(TAG, (String) msg.obj);
				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				break;
			}
			case -3: {
				Log.d(TAG, (String) msg.obj);

				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				break;
			}
			case 0: {
				if (getActivity() == null) {
					break; // the page was left before the answer came
				}

				Log.d(TAG, (String) msg.obj);


				// The body comes from the service instance made by the latest getCloudSportData
				// call, not from the message itself.
				respondBody = cloudDataService.respondBody;
				Log.d(TAG, ">>结果：" + respondBody);
				// 解析返回的数据
				parseData(respondBody);

				// Totals are drawn after parseData has set dayEner, and the chart is rebuilt from
				// the newly filled array.
				showRealAndGoalData();

				initCommonCaloriesDayView(current24HCalories);

				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				break;
			}
			case -2: {

				Log.d(TAG, (String) msg.obj);

				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				break;
			}
			case -1: {

				Log.d(TAG, (String) msg.obj);

				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				break;
			}
			case 1: {

				Log.d(TAG, (String) msg.obj);

				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				break;
			}
			case 2: {

				Log.d(TAG, (String) msg.obj);

				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				break;
			}
			case 3: {

				Log.d(TAG, (String) msg.obj);

				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				break;
			}
			case 4: {

				Log.d(TAG, (String) msg.obj);

				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				break;
			}

			}

			super.handleMessage(msg);

		}

	};

	private final BroadcastReceiver mRecData = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.i(TAG, "BroadcastReceiver.action=" + action);

			// On success the dialog is dismissed and the selected day is fetched again from the
			// cloud; on failure only a long toast follows.
			if ("cn.avitor.pedometer.service.DOWNLOAD_SPORTDATA_OK"
					.equals(action)) {// 同步数据成功

				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				getSportData();

			} else if ("cn.avitor.pedometer.service.DOWNLOAD_SPORTDATA_FAIL"
					.equals(action)) {// 同步数据失败
				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(getActivity(),
						R.string.download_sportdata_fail, Toast.LENGTH_LONG)
						.show();
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs on every return to the fragment: reloads goals, date formats and the selected day,
	 * labels the date and fetches, so each resume makes one cloud request.
	 */
	@Override
	public void onResume() {
		Logger.w(TAG, "onResume()-->");
		targetSteps = 7000;
		int total_step = (Integer) ConfigHelper.getSharePref(getActivity(),
				"setting", "total_target_steps_key",
				ConfigHelper.DATA_INT);
		// A stored value of zero or less keeps the default goal.
		if (total_step > 0) {
			targetSteps = total_step;
		}
		targetCalories = 350;
		int shpCalories = (Integer) ConfigHelper.getSharePref(getActivity(),
				"setting", "total_target_calories_key",
				ConfigHelper.DATA_INT);
		if (shpCalories > 0) {
			targetCalories = shpCalories;
		}

		df1 = new SimpleDateFormat("E,MM-dd-yyyy");
		df2 = new SimpleDateFormat("MM-dd-yyyy");
		df3 = new SimpleDateFormat("EEEE");

		Log.d(TAG, "<<==Global App:" + app);
		// Falls back to the current time when there is no application object or it holds no
		// calendar.
		if (app != null) {
			Log.d(TAG, "<<==Global App is not null");
			calendar = app.getCalendar();
			if (calendar == null) {
				calendar = Calendar.getInstance();
			}

		} else {
			Log.d(TAG, "<<==Global App is null");
			calendar = Calendar.getInstance();
		}

		title.setText(R.string.sports_title);
		textview_top.setText(this.getString(R.string.today) + " , ");

		// 设置中英文显示
		Resources res = getResources();
		final Configuration conf = res.getConfiguration();
		String language = conf.locale.getLanguage();
		Log.d(TAG, "--------language:" + language);
		if ("en".equals(language)) {
			String week = df3.format(calendar.getTime());
			String month = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calendar.getTime());
			String day = new SimpleDateFormat("dd").format(calendar.getTime());
			String year = new SimpleDateFormat("yyyy").format(calendar.getTime());

			// English ordinal suffix by day of month: 1, 21 and 31 take st, 2 and 22 nd, 3 and 23
			// rd, all others th, so day 22 renders as "22nd".
			switch (Integer.parseInt(day)) {
			case 1:
			case 21:
			case 31:
				textview_bottom.setText(week + ", " + month + " " + day + "st "+ year);
				break;
			case 2:
			case 22:
				textview_bottom.setText(week + ", " + month + " " + day + "nd "+ year);
				break;
			case 3:
			case 23:
				textview_bottom.setText(week + ", " + month + " " + day + "rd "+ year);
				break;
			default:
				textview_bottom.setText(week + ", " + month + " " + day + "th "+ year);
				break;
			}

		} else if ("zh".equals(language)) {
			String month = new SimpleDateFormat("MM").format(calendar.getTime());
			String day = new SimpleDateFormat("dd").format(calendar.getTime());
			String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
			textview_bottom.setText(year + "年" + month + "月" + day + "日");
		} else {
			String week = df3.format(calendar.getTime());
			String month = new SimpleDateFormat("MMMM").format(calendar.getTime());
			String day = new SimpleDateFormat("dd").format(calendar.getTime());
			String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
			textview_bottom.setText(week + " " + day + " " + month + " " + year);

		}
		// showDayCalendar(0) rewrites both date labels and saves the day to the application
		// object, so the text set just above is replaced by its format.
		showDayCalendar(0);
		getSportData();
		super.onResume();

	}

	@Override
	public void onPause() {
		Logger.w(TAG, "onPause()-->");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onActivityCreated and needs getActivity() to still return
		// the host at this point.
		getActivity().unregisterReceiver(mRecData);
		super.onDestroy();
	}

	/**
	 * 初始化每小时卡路里视图
	 *
	 * @param data
	 *            24小时的卡路里
	 */
	private void initCommonCaloriesDayView(float[] data) {
		// Clears the previous chart so each call leaves exactly one chart view in the container.
		common_show_layout.removeAllViews();
		CaloriesRecordDayView caloriesView = new CaloriesRecordDayView(rootView
				.getContext());

		// 计算自定义控件的宽和高
		int viewWidth = (int) (screenWidth - scale * 40);
		// Width is the screen width less 40 density units, for example 1080 pixels at density 3
		// gives 960; height is a height-scaled 380.
		int viewHeight = uiHelper.computeHeightScale(380);
		caloriesView.setLayoutParams(new ViewGroup.LayoutParams(viewWidth, viewHeight));
		caloriesView.setContentSize(viewWidth, viewHeight);
		caloriesView.setMarginTop(uiHelper.computeHeightScale(360));
		caloriesView.setSpace((int) (5 * scale));
		caloriesView.setData(data);
		common_show_layout.addView(caloriesView);
	}

	/**
	 * 切换日视图数据，默认显示当天
	 * 
	 * @param addDay
	 *            相对当前日期偏移的天数
	 * @return 日期是否切换成功（未来日期返回false）
	 */
	public boolean showDayCalendar(int addDay) {

		// 显示当天日期
		calendar.add(Calendar.DATE, addDay);

		// For a day past the current instant, a toast shows and one day is subtracted, which
		// undoes a +1 step from the right arrow; that day is saved to the application object
		// before returning false.
		if (calendar.getTime().getTime() > new Date().getTime()) {
			// 如果为未来日期，弹出提示框
			Toast.makeText(getActivity(), R.string.no_more_data,
					Toast.LENGTH_SHORT).show();
			calendar.add(Calendar.DATE, -1);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String curDay = sdf.format(calendar.getTime());
			if (app != null) {
				app.setCalendar(calendar);
				app.setCurDate(calendar.getTime());
				app.setCurDateStr(curDay);
			}

			return false;
		}
		// df2 compares only month, day and year, so any time on today's date counts as today for
		// the labels.
		String today = df2.format(new Date());
		String curDate = df2.format(calendar.getTime());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String curDay = sdf.format(calendar.getTime());
		if (app != null) {
			app.setCalendar(calendar);
			app.setCurDate(calendar.getTime());
			app.setCurDateStr(curDay);
		}

		// 设置中英文显示
		Resources res = getResources();
		final Configuration conf = res.getConfiguration();
		String language = conf.locale.getLanguage();
		Log.d(TAG, "--------language:" + language);
		// Today gets the Today prefix on top; the bottom label format depends on the system
		// language.
		if (today.equals(curDate)) {
			textview_top.setText(this.getString(R.string.today) + " , ");
			if ("en".equals(language)) {
				String month = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calendar.getTime());
				String day = new SimpleDateFormat("dd").format(calendar.getTime());
				String year = new SimpleDateFormat("yyyy").format(calendar.getTime());

				switch (Integer.parseInt(day)) {
				case 1:
				case 21:
				case 31:
					textview_bottom.setText(month + " " + day + "st "+ year);
					break;
				case 2:
				case 22:
					textview_bottom.setText(month + " " + day + "nd "+ year);
					break;
				case 3:
				case 23:
					textview_bottom.setText(month + " " + day + "rd "+ year);
					break;
				default:
					textview_bottom.setText(month + " " + day + "th "+ year);
					break;
				}
			} else if ("zh".equals(language)) {
				String month = new SimpleDateFormat("MM").format(calendar.getTime());
				String day = new SimpleDateFormat("dd").format(calendar.getTime());
				String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
				textview_bottom.setText(year + "年" + month + "月" + day + "日");
			} else if ("ja".equals(language)) {
				String week = df3.format(calendar.getTime());
				String month = new SimpleDateFormat("M").format(calendar.getTime());
				String day = new SimpleDateFormat("d").format(calendar.getTime());
				String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
				textview_bottom.setText(year + "年" + month + "月" + day + "日 "+ week);
			} else {
				String week = df3.format(calendar.getTime());
				String month = new SimpleDateFormat("MMMM").format(calendar.getTime());
				String day = new SimpleDateFormat("dd").format(calendar.getTime());
				String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
				textview_bottom.setText(week + " " + day + " " + month + " "+ year);
			}
		} else {
			// Days other than today show the full weekday name from df3 in the top label instead.
			textview_top.setText(df3.format(calendar.getTime()) + ", ");
			if ("en".equals(language)) {
				String month = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calendar.getTime());
				String day = new SimpleDateFormat("dd").format(calendar.getTime());
				String year = new SimpleDateFormat("yyyy").format(calendar.getTime());

				switch (Integer.parseInt(day)) {
					case 1:
					case 21:
					case 31:
						textview_bottom.setText(month + " " + day + "st "+ year);
						break;
					case 2:
					case 22:
						textview_bottom.setText(month + " " + day + "nd "+ year);
						break;
					case 3:
					case 23:
						textview_bottom.setText(month + " " + day + "rd "+ year);
						break;
					default:
						textview_bottom.setText(month + " " + day + "th "+ year);
						break;
				}
			} else if ("zh".equals(language)) {
				String month = new SimpleDateFormat("MM").format(calendar.getTime());
				String day = new SimpleDateFormat("dd").format(calendar.getTime());
				String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
				textview_bottom.setText(year + "年" + month + "月" + day + "日");
			} else if ("ja".equals(language)) {
				String month = new SimpleDateFormat("M").format(calendar.getTime());
				String day = new SimpleDateFormat("d").format(calendar.getTime());
				String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
				textview_bottom.setText(year + "年" + month + "月" + day + "日");
			} else {
				String month = new SimpleDateFormat("MMMM").format(calendar.getTime());
				String day = new SimpleDateFormat("dd").format(calendar.getTime());
				String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
				textview_bottom.setText(day + " " + month + " "+ year);
			}

		}


		return true;
	}

	/**
	 * 显示卡路里和目标卡路里完成率
	 */
	public void showRealAndGoalData() {
		// Forces day mode and the day layout, hiding the week and month layout.
		commonShowType = "3301";
		common_layout.setVisibility(View.VISIBLE);
		common_day_layout.setVisibility(View.VISIBLE);
		common_weekAndMonth_layout.setVisibility(View.GONE);
		// 设置字体颜色
		common_day_tv_left01.setTextColor(getResources().getColor(R.color.text_color_dack_black));
		common_day_tv_left02.setTextColor(getResources().getColor(R.color.text_color_dack_black));
		common_day_tv_right01.setTextColor(getResources().getColor(R.color.text_color_dack_black));
		common_day_tv_right02.setTextColor(getResources().getColor(R.color.text_color_dack_black));
		// cur_steps_total replaces daySteps only when the selected day is today and the stored
		// value is positive.
		int cur_steps_total = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "cur_steps_total", ConfigHelper.DATA_INT);
		int cur_calories_total = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "cur_calories_total", ConfigHelper.DATA_INT);
        SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy-MM-dd");
		String  str0 = sdf0.format(new Date());
		String str1 = sdf0.format(calendar.getTime());
		Log.i(TAG,"<<===========str0:"+str0+"|str1:"+str1);
		if(str0.equals(str1)){
			if (cur_steps_total > 0) {
				daySteps = cur_steps_total;
			}
		}
		// Percentage of the calorie goal rounded to two places through CommonUtil.roundDouble;
		// dayEner 175 with target 350 gives 175 times 100 divided by 350, which is 50.
		double d = CommonUtil.roundDouble((dayEner * 100 / (double) targetCalories), 2);

		common_day_tv_left01.setText("" + dayEner);
		if (getActivity() != null) {
			common_day_tv_left02.setText(getString(R.string.kcal));
		}
		common_day_tv_right01.setText(d + "%");
		// A text longer than six characters, such as "123.45%", shrinks both numbers to size 28,
		// and nothing here sets the size back for shorter values later.
		if (common_day_tv_right01.getText().length() > 6
				|| common_day_tv_left01.getText().length() > 6) {
			common_day_tv_left01.setTextSize(28);
			common_day_tv_right01.setTextSize(28);
		}
		common_show_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * 
	 * 获取云端基础（步数，卡路里，睡眠）数据
	 * 
	 */
	public void getCloudSportData(Calendar calendar) {

		// 拼接日期+时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Asks for the whole selected day as the strings 00:00:00 to 23:59:59 and passes "2"
		// unchanged as the third argument.
		String curDay = sdf.format(calendar.getTime());
		final String startTime = curDay + " 00:00:00";
		final String endTime = curDay + " 23:59:59";

		// A new service per request, bound to mHandler; the reply arrives as a handler message,
		// and message 0 reads respondBody again from this instance.
		cloudDataService = new CloudDataService(getActivity(), mHandler);
		cloudDataService.setData();
		cloudDataService.getCloudSportData(startTime, endTime, "2");
		respondBody = cloudDataService.respondBody;
		Log.d(TAG, ">>respondBody:" + respondBody);

	}

	// 等待dialog
	public void showProgressDialog() {
		// Each call creates a new dialog and overwrites mProgressDialog, so only the latest one is
		// reachable for dismissal.
		if (getActivity() != null) {
			final String title = getString(R.string.app_name);
			final String message = getString(R.string.login_loading);
			mProgressDialog = DialogUtil.comProDialog(getActivity(), title, message);
			mProgressDialog.setCanceledOnTouchOutside(false);// 设置点击屏幕不消失
			mProgressDialog.show();
		}

	}

	private void parseData(String respondBody) {
		double d;
		int realHour;
		// Array and total are reset first, so a body lacking the three keys, or with a result
		// other than "0", leaves a zero chart.
		current24HCalories = new float[24];
		dayEner = 0;
		try {

			// Quick substring checks for the quoted keys result, message and data run before any
			// JSON parsing is attempted.
			if (respondBody.indexOf("\"result\"") != -1
					&& respondBody.indexOf("\"message\"") != -1
					&& respondBody.indexOf("\"data\"") != -1) {

				JSONObject jsonObj = new JSONObject(respondBody);
				String result = jsonObj.getString("result");
				if ("0".equals(result)) {
					JSONArray jsonArray = jsonObj.getJSONArray("data");
					Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());
					current24HCalories = new float[24];//消耗卡路里
					dayEner = 0;
					JSONObject json;
					int step;
					double cal;
					String hours;
					TimeZone tz = TimeZone.getDefault();
					int rawOffsetHours = (tz.getRawOffset() / 1000 / 60 / 60);
					int offset = 0;
					Map<String, Double> map = new HashMap<String, Double>();
					if (jsonArray == null || "".equals(jsonArray)
							|| jsonArray.length() <= 0) {
					} else {
						for (int i = 0; i < jsonArray.length(); i++) {
							json = jsonArray.getJSONObject(i);
							step = json.getInt("steps");
							cal = json.getDouble("cal");
							hours = json.getString("hours");
							// Only hours values of exactly 10 characters are used; characters 8
							// and 9 are the hour key, and a repeated hour overwrites the earlier
							// cal.
							if (hours.length() == 10) {
								// 取出小时部分
								hours = hours.substring(8);
								Log.d(TAG, ">>>hours:" + hours);

								int hour = Integer.parseInt(hours);
								realHour = hour + offset;

								if (realHour >= 24) {
									realHour = realHour - 24;
								}
								map.put(hours + "", cal);
							}

						}
						// Keys get a leading zero below 10 so hour 7 looks up "07", matching the
						// two-character substring.
						for (int i = 0; i < 24; i++) {
							String key;
							if (i < 10) {
								key = "0" + i;
							} else {
								key = i + "";
							}
							if (map.containsKey(key)) {
								double dalCal = map.get(key);
								dayEner = dayEner + dalCal;
								
								// Each hour is formatted through TimesrUtils.getFormatData; if
								// that or parsing throws, a %.2f rendering is used, turning 12.345
								// into 12.35, but a locale that renders a comma keeps the raw
								// value.
								try {
									d = Float.parseFloat(TimesrUtils
											.getFormatData(
													String.valueOf(dalCal)));
									current24HCalories[i] =(float)d;
								} catch (Exception ex) {
									if(String.format("%.2f", dalCal).indexOf(".")!=-1){
										current24HCalories[i] =Float.parseFloat(String.format("%.2f", dalCal));
									}
									else{
										current24HCalories[i] = (float)dalCal;
									}

								}
								
							} else {
								current24HCalories[i] = 0;
							}

						}
					}

				} else {

					dayEner = 0;

				}
			}

			// The total is rounded the same way outside the result check, so it also runs when the
			// body lacked the keys.
			try {
				d = Double.parseDouble(TimesrUtils.getFormatData(String.valueOf(dayEner)));
				dayEner = d;
			} catch (Exception ex) {
				if(String.format("%.2f", dayEner).indexOf(".")!=-1){
					dayEner =Double.parseDouble(String.format("%.2f", dayEner));
				}
			}
		} catch (JSONException e) {
			// Any JSONException here is thrown before the per-hour loop fills values, so the chart
			// and total stay at their reset zeros and the final rounding is skipped.
			e.printStackTrace();
		}

	}

}
