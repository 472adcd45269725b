/*
 * Shows one month of daily walking distances as a chart against the user's distance goal, and lets
 * the user step back and forward between months. onCreateView inflates and wires the views once
 * and caches them in rootView; each onResume reloads the goal, resets the calendar to the current
 * month and asks the cloud service for data. showMonthCalendar must run before getCloudSportData,
 * because it sets calendar, firstDayOfMonth and days, which the request range and the parser both
 * read. On a success message the handler parses the reply into one AllRecordData per day and
 * rebuilds the chart. A broadcast receiver closes the progress dialog when a download ends and
 * fetches again after a successful one.
 */
package cn.selnorex.pedometer.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selnorex.pedometer.UI.DistanceRecordMonthView;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.selnorex.pedometer.service.CloudDataService;
import cn.selnorex.pedometer.service.DownloadSportDataService;
import cn.selnorex.pedometer.utils.CommonUtil;
import cn.selnorex.pedometer.utils.ConfigHelper;
import cn.selnorex.pedometer.utils.DialogUtil;
import cn.selnorex.pedometer.utils.Logger;
import cn.selnorex.pedometer.utils.UIHelper;
import cn.lbb.w00x.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 距离 月视图 (dateType 2203)
 */
public class TabSportsNewDistanceMonthActivity extends Fragment {

	private static final String TAG = "TabSportsNewDistanceMonthActivity";
	private View rootView;
	private UIHelper uiHelper;
	private TextView title;
	private ImageButton btn_left, btn_share;
	private LinearLayout layout_top_title;
	private TextView tv_day, tv_week, tv_months;
	private TextView textview_top, textview_bottom;
	private ImageButton imagebutton_sub, imagebutton_add;

	private LinearLayout common_day_layout;
	private RelativeLayout common_weekAndMonth_layout;
	private TextView common_weekAndMonth_tv_center01, common_weekAndMonth_tv_center02, common_weekAndMonth_tv_center03;
	private LinearLayout common_show_layout;
	private ImageView common_show_split01, common_show_split02;
	private ImageView common_preAndNext_up, common_preAndNext_up_down, common_preAndNext_down;

	private Calendar calendar;
	private Date firstDayOfMonth;
	/**
	 * Stays 28 until showMonthCalendar replaces it with the real month length; it sets both the
	 * request's end day and the number of chart entries.
	 */
	private int days = 28; // 当月天数
	private List<AllRecordData> mDatas;
	private ProgressDialog mProgressDialog = null;
	private CloudDataService cloudDataService;
	public String respondBody = "";

	/**
	 * Static, so the density read in init is shared by every instance; it converts the dp-like
	 * sizes of 40 and 5 into pixels.
	 */
	public static float scale = 1;
	private int screenWidth;
	private int targetDistance;
	/**
	 * Set from the "heightunit" preference: "0" gives 0 and any other string gives 1, while a
	 * missing value keeps 0.
	 */
	private int lengthunit = 0; // 0: ft/mi 1: km

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated only once and reused, so views, layout changes and listeners are
		// not set up again when the fragment's view is requested a second time.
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
		btn_share = (ImageButton) rootView.findViewById(R.id.btn_right_share);
		layout_top_title = (LinearLayout) rootView.findViewById(R.id.layout_top_title);
		tv_day = (TextView) rootView.findViewById(R.id.tv_day);
		tv_week = (TextView) rootView.findViewById(R.id.tv_week);
		tv_months = (TextView) rootView.findViewById(R.id.tv_months);
		textview_top = (TextView) rootView.findViewById(R.id.textview_top);
		textview_bottom = (TextView) rootView.findViewById(R.id.textview_bottom);
		imagebutton_sub = (ImageButton) rootView.findViewById(R.id.imagebutton_sub);
		imagebutton_add = (ImageButton) rootView.findViewById(R.id.imagebutton_add);

		common_day_layout = (LinearLayout) rootView.findViewById(R.id.common_day_layout);
		common_weekAndMonth_layout = (RelativeLayout) rootView.findViewById(R.id.common_weekAndMonth_layout);
		common_weekAndMonth_tv_center01 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center01);
		common_weekAndMonth_tv_center02 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center02);
		common_weekAndMonth_tv_center03 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center03);
		// Center text of 15 or more characters is shrunk to 15sp so that it fits.
		if (common_weekAndMonth_tv_center01.getText().length() >= 15) {
			common_weekAndMonth_tv_center01.setTextSize(15);
		}
		common_show_layout = (LinearLayout) rootView.findViewById(R.id.common_show_layout);
		common_show_split01 = (ImageView) rootView.findViewById(R.id.common_show_split01);
		common_show_split02 = (ImageView) rootView.findViewById(R.id.common_show_split02);
		common_preAndNext_up = (ImageView) rootView.findViewById(R.id.common_preAndNext_up);
		common_preAndNext_up_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_up_down);
		common_preAndNext_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_down);

		// 分割线和显示区域的位置与高度
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The divider sits 360 scaled units from the top, which is the same offset passed to the
		// chart's setMarginTop, so the two line up.
		lp.setMargins(0, uiHelper.computeHeightScale(360), 0, 0);
		common_show_split02.setLayoutParams(lp);
		// Llp is the same object that getLayoutParams returns, so the height set on the next line
		// and the margins both end up on common_show_layout.
		FrameLayout.LayoutParams Llp = (FrameLayout.LayoutParams) common_show_layout.getLayoutParams();
		common_show_layout.getLayoutParams().height = uiHelper.computeHeightScale(390);
		Llp.setMargins(uiHelper.computeHeightScale(15), 0, uiHelper.computeHeightScale(15), 0);
	}

	private void init() {
		title.setVisibility(View.GONE);
		layout_top_title.setVisibility(View.VISIBLE);
		// Marks the month tab as the current one; only the day and week tabs get click listeners,
		// so the month tab does nothing when tapped.
		tv_months.setBackgroundResource(R.drawable.top_months_off_pressed);
		textview_top.setVisibility(View.GONE);
		String sunit = (String) ConfigHelper.getSharePref(getActivity(), "setting", "heightunit", ConfigHelper.DATA_STRING);
		if (sunit != null) {
			lengthunit = sunit.equals("0") ? 0 : 1;
		}

		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		scale = dm.density;

		common_show_split01.setVisibility(View.GONE);
		common_show_split02.setVisibility(View.VISIBLE);
		common_day_layout.setVisibility(View.GONE);
		common_weekAndMonth_layout.setVisibility(View.VISIBLE);
		common_preAndNext_up_down.setVisibility(View.GONE);
		common_preAndNext_up.setVisibility(View.GONE);
		common_preAndNext_down.setVisibility(View.GONE);
	}

	public void setListeners() {
		btn_left.setOnClickListener(clickLister);
		btn_share.setOnClickListener(clickLister);
		imagebutton_sub.setOnClickListener(clickLister);
		imagebutton_add.setOnClickListener(clickLister);
		tv_day.setOnClickListener(clickLister);
		tv_week.setOnClickListener(clickLister);
	}

	/**
	 * Going back a month reloads without checking the result, while going forward reloads only
	 * when showMonthCalendar accepted the move.
	 */
	View.OnClickListener clickLister = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				toPage("", false);
				break;
			case R.id.btn_right_share:
				CommonUtil.showShareView(getActivity());
				break;
			case R.id.imagebutton_sub:
				showMonthCalendar(-1);
				getSportData();
				break;
			case R.id.imagebutton_add:
				if (showMonthCalendar(1)) {
					getSportData();
				}
				break;
			case R.id.tv_day:
				toPage("2201", true);
				break;
			case R.id.tv_week:
				toPage("2202", true);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Restarts MainActivity with the chosen dateType and finishes the current host: an empty
	 * string goes back, "2201" and "2202" open the day and week views. The slide animation is used
	 * only when switching tabs.
	 */
	private void toPage(String dateType, boolean slide) {
		Intent mIntent = new Intent(getActivity(), MainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("dateType", dateType);
		mIntent.putExtras(bundle);
		getActivity().startActivity(mIntent);
		getActivity().finish();
		if (slide) {
			getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
		}
	}

	@Override
	public void onResume() {
		Logger.w(TAG, "onResume()-->");
		// Used when the stored goal is 0 or less.
		targetDistance = 5; // 默认目标距离
		int shpDistance = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_distance_key", ConfigHelper.DATA_INT);
		if (shpDistance > 0) {
			targetDistance = shpDistance;
		}
		title.setText(R.string.sports_title);
		// 当前月份
		calendar = Calendar.getInstance();
		showMonthCalendar(0);
		getSportData();
		super.onResume();
	}

	/**
	 * 上下月
	 *
	 * @param addMonth -1、上一月 0、本月 1、下一月
	 */
	public boolean showMonthCalendar(int addMonth) {
		calendar.set(Calendar.DATE, 1);
		calendar.add(Calendar.MONTH, addMonth);
		if (calendar.getTime().getTime() > new Date().getTime()) {
			Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
			calendar.add(Calendar.MONTH, -1);
			return false;
		}
		textview_top.setText(getString(R.string.months));
		String language = getResources().getConfiguration().locale.getLanguage();
		// The year and the zh/ja month numbers use the default locale, while "en" forces English
		// short month names, giving a label such as "Mar" followed by the year.
		String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
		if ("zh".equals(language)) {
			textview_bottom.setText(year + "年" + new SimpleDateFormat("MM").format(calendar.getTime()) + "月 ");
		} else if ("ja".equals(language)) {
			textview_bottom.setText(year + "年" + new SimpleDateFormat("M").format(calendar.getTime()) + "月 ");
		} else if ("en".equals(language)) {
			textview_bottom.setText(new SimpleDateFormat("MMM", Locale.ENGLISH).format(calendar.getTime()) + " " + year);
		} else {
			textview_bottom.setText(new SimpleDateFormat("MMM").format(calendar.getTime()) + " " + year);
		}
		firstDayOfMonth = calendar.getTime();
		// Between 28 and 31; a February outside a leap year gives 28.
		days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		Log.d(TAG, ">>>>>>>>>>>>>>>>days:" + days);
		return true;
	}

	private void getSportData() {
		showProgressDialog();
		getCloudSportData(calendar);
	}

	/**
	 * 获取当月的运动数据
	 */
	public void getCloudSportData(Calendar calendar) {
		// The range runs from 00:00:00 on the 1st to 23:59:59 on the last day; for a 30-day month
		// the end is "yyyy-MM-30 23:59:59". days is at least 28, so it always has two digits.
		String year_month = new SimpleDateFormat("yyyy-MM").format(firstDayOfMonth);
		String startTime = new SimpleDateFormat("yyyy-MM-dd").format(firstDayOfMonth) + " 00:00:00";
		String endTime = year_month + "-" + days + " 23:59:59";
		cloudDataService = new CloudDataService(getActivity(), mHandler);
		cloudDataService.setData();
		cloudDataService.getCloudSportData(startTime, endTime, "1");
		// Read right after the request is started; the handler reads respondBody again when the
		// success message arrives, and that later value is the one parsed.
		respondBody = cloudDataService.respondBody;
		Log.d(TAG, ">>respondBody:" + respondBody);
	}

	/**
	 * Each call makes a new dialog and replaces the reference; the handler or the broadcast
	 * receiver dismisses it.
	 */
	public void showProgressDialog() {
		if (getActivity() != null) {
			mProgressDialog = DialogUtil.comProDialog(getActivity(), getString(R.string.app_name), getString(R.string.login_loading));
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}
	}

	/**
	 * 目标距离及单位
	 */
	public void showRealAndGoalData() {
		// Shows the goal number and the unit name in lower case, feet/miles or km according to
		// lengthunit; the unit is set only while the fragment is attached.
		common_day_layout.setVisibility(View.GONE);
		common_weekAndMonth_layout.setVisibility(View.VISIBLE);
		common_weekAndMonth_tv_center02.setTextColor(getResources().getColor(R.color.text_color_dack_black));
		common_weekAndMonth_tv_center03.setTextColor(getResources().getColor(R.color.text_color_dack_black));
		common_weekAndMonth_tv_center02.setText(targetDistance + "");
		if (getActivity() != null) {
			common_weekAndMonth_tv_center03.setText(getString(lengthunit == 0 ? R.string.feetmiles : R.string.km).toLowerCase());
		}
		common_show_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * 距离月视图
	 */
	private void initCommonDistanceMonthView(List<AllRecordData> allDatas) {
		// Removes the old chart and adds a new one each time data arrives: full screen width minus
		// 40dp, 380 scaled units high, 5dp between bars, with the goal used both in the data and
		// as the standard line.
		common_show_layout.removeAllViews();
		DistanceRecordMonthView allView = new DistanceRecordMonthView(rootView.getContext());
		allView.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth - 40 * scale), uiHelper.computeHeightScale(380)));
		allView.setContentSize((int) (screenWidth - 40 * scale), uiHelper.computeHeightScale(380));
		allView.setMarginTop(uiHelper.computeHeightScale(360));
		allView.setSpace((int) (5 * scale));
		allView.setData(allDatas, targetDistance);
		allView.setStandard(targetDistance);
		common_show_layout.addView(allView);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Registered here and unregistered in onDestroy, so the receiver lives from activity
		// creation until the fragment is destroyed.
		getActivity().registerReceiver(mRecData, DownloadSportDataService.makeGattUpdateIntentFilter());
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mRecData);
		super.onDestroy();
	}

	/* 下载运动数据结果的广播 */
	private final BroadcastReceiver mRecData = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast matching the filter closes the dialog; a successful download starts a
			// new fetch with its own dialog, and a failed one shows a toast.
			String action = intent.getAction();
			Logger.i(TAG, "BroadcastReceiver.action=" + action);
			if (mProgressDialog != null && getActivity() != null) {
				mProgressDialog.dismiss();
			}
			if ("cn.avitor.pedometer.service.DOWNLOAD_SPORTDATA_OK".equals(action)) {
				getSportData();
			} else if ("cn.avitor.pedometer.service.DOWNLOAD_SPORTDATA_FAIL".equals(action)) {
				Toast.makeText(getActivity(), R.string.download_sportdata_fail, Toast.LENGTH_LONG).show();
			}
		}
	};

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, (String) msg.obj);
			// what 0 means the cloud request succeeded; the getActivity check skips UI work once
			// the fragment has been detached. The dialog is dismissed for every message.
			if (msg.what == 0 && getActivity() != null) { // 从云端获取运动数据成功, the page not left before it came
				respondBody = cloudDataService.respondBody;
				parseData(respondBody);
				showRealAndGoalData();
				initCommonDistanceMonthView(mDatas);
			}
			if (mProgressDialog != null && getActivity() != null) {
				mProgressDialog.dismiss();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * {"result":"0","message":"","data":[{"days":"yyyyMMdd","steps":100,"cal":27,"dist":80.5},...]}
	 */
	private void parseData(String respondBody) {
		mDatas = new ArrayList<AllRecordData>();
		try {
			// Checking for the three keys before parsing avoids a JSONException on bodies that are
			// not this reply.
			if (respondBody.indexOf("\"result\"") != -1 && respondBody.indexOf("\"message\"") != -1 && respondBody.indexOf("\"data\"") != -1) {
				JSONObject jsonObj = new JSONObject(respondBody);
				if ("0".equals(jsonObj.getString("result"))) {
					JSONArray jsonArray = jsonObj.getJSONArray("data");
					Map<String, Double> map = new HashMap<String, Double>();
					// Keys are the last two characters of each 8-character "days" value, so a
					// later entry for the same day overwrites an earlier one.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						// 取日期中的日(dd)
						map.put(json.getString("days").substring(6), json.getDouble("dist"));
					}
					// Makes one entry for every day from 1 to days; a day with no data gets 0.
					for (int i = 1; i <= days; i++) {
						String day = "";
						// Only these days get an axis label, one every six days, plus day 30.
						if (i == 1 || i == 7 || i == 13 || i == 19 || i == 25 || i == 30) {
							day = i + "";
						}
						// Zero-padded to match the map keys: day 7 looks up "07".
						String key = i < 10 ? "0" + i : i + "";
						mDatas.add(new AllRecordData(0, day, map.containsKey(key) ? map.get(key) : 0d));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
