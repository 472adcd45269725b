/*
 * Shows today's steps, distance, calories and sleep against their goals on the home tab, and opens
 * the matching detail view when a row is tapped. On its first onResume in the process, and only
 * when a band is bound, it starts one Bluetooth sync with sleep records included. Every onResume
 * then refreshes all four rows. Totals and goals come from the "setting" preferences, and sleep is
 * computed from the local sleep cache.
 */
package cn.selnorex.pedometer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.selnorex.pedometer.model.SleepTime;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.DataService;
import cn.selnorex.pedometer.service.SynBlueToothDataService;
import cn.selnorex.pedometer.utils.CommonUtil;
import cn.selnorex.pedometer.utils.ConfigHelper;
import cn.selnorex.pedometer.utils.PublicData;
import cn.lbb.w00x.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 运动首页：今天的步数、距离、卡路里、睡眠与目标
 */
public class TabSportsNewActivity extends Fragment {
	public static float scale = 1;// 屏幕密度，图表View使用
	/**
	 * The flag is static, so it survives new instances of this fragment for the life of the
	 * process.
	 */
	public static boolean firstEnter = true;// 登录后第一次进入首页：同步一次手环数据
	public static boolean getImgOnce = true;
	public static boolean getCurMothDataOK = false;

	private View rootView;
	private TextView tv_home_steps, tv_home_distance, tv_home_calories, tv_home_sleep;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is kept, so the widgets and listeners are set up only once.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.tab_sports_new_view, container, false);
			scale = getResources().getDisplayMetrics().density;
			tv_home_steps = (TextView) rootView.findViewById(R.id.tv_home_steps);
			tv_home_distance = (TextView) rootView.findViewById(R.id.tv_home_distance);
			tv_home_calories = (TextView) rootView.findViewById(R.id.tv_home_calories);
			tv_home_sleep = (TextView) rootView.findViewById(R.id.tv_home_sleep);
			tv_home_steps.setOnClickListener(clickListener);
			tv_home_distance.setOnClickListener(clickListener);
			tv_home_calories.setOnClickListener(clickListener);
			tv_home_sleep.setOnClickListener(clickListener);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (firstEnter) {
			firstEnter = false;
			// With no bound band, no sync starts, and the rows show whatever totals are already
			// saved.
			if (PublicData.isBindingPedometer(getActivity(), 3)) {
				SynBlueToothDataService.isNeedSynSleepData = true; // home shows last night too: its first sync reads the sleep records
				getActivity().startService(new Intent(getActivity(), SynBlueToothDataService.class));
			}
		}
		showToday();
	}

	private void showToday() {
		int steps = getInt("cur_steps_total", 0);
		int targetSteps = getInt("total_target_steps_key", 7000);
		// For example, 3500 of 7000 steps shows 50%. Integer division truncates, and getInt keeps
		// the goal above zero, so the division is always defined.
		tv_home_steps.setText(getString(R.string.steps) + "  " + steps + " / " + targetSteps + "  " + steps * 100 / targetSteps + "%");

		int meters = getInt("cur_dis_total", 0);
		int targetDis = getInt("total_target_distance_key", 5);
		String unit = (String) ConfigHelper.getSharePref(getActivity(), "setting", "heightunit", ConfigHelper.DATA_STRING);
		// Unit "0" means miles (1609.344 m each), and anything else means km. For example, 8047 m
		// shows 5.00 mi. The goal is shown in the same unit.
		double dis = "0".equals(unit) ? meters / 1609.344 : meters / 1000.0;
		String unitName = getString("0".equals(unit) ? R.string.feetmiles : R.string.km);
		tv_home_distance.setText(getString(R.string.home_distance) + "  " + String.format("%.2f", dis) + " / " + targetDis + " "
				+ unitName + "  " + (int) (dis * 100 / targetDis) + "%");

		int cal = getInt("cur_calories_total", 0);
		int targetCal = getInt("total_target_calories_key", 350);
		// For example, 175 of 350 kcal shows 50%.
		tv_home_calories.setText(getString(R.string.home_calories) + "  " + cal + " / " + targetCal + " " + getString(R.string.kcal)
				+ "  " + cal * 100 / targetCal + "%");

		// 今天的睡眠，与睡眠天页面同样从睡眠缓存计算：昨天到今天的记录中，今天结束的那几段
		Calendar c = Calendar.getInstance();
		// Seconds are used because sleep end times are divided from milliseconds to seconds before
		// the same-day check.
		long now = c.getTimeInMillis() / 1000;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String endDate = sdf.format(c.getTime());
		c.add(Calendar.DAY_OF_MONTH, -1);
		// The query spans yesterday to today. A night that starts yesterday evening and ends this
		// morning is counted for today.
		List<HashMap<String, List<SleepTime>>> pieces = DataService.getOneDaySleepTimeListByDate2(
				new DBService(getActivity()).getSleepCacheDataList(sdf.format(c.getTime()), endDate, new int[1]));
		long sleepSec = 0;
		for (int i = 0; pieces != null && i < pieces.size(); i++) {
			// The end time of the first "datetime" entry decides which day a sleep piece belongs
			// to.
			if (CommonUtil.isSameDay(now, pieces.get(i).get("datetime").get(0).endTime / 1000)) {
				// Light and deep sleep totals are added together and converted from milliseconds
				// to seconds.
				sleepSec += (DataService.totalLightSleep(pieces.get(i)) + DataService.totalDeepSleep(pieces.get(i))) / 1000;
			}
		}
		int targetSleep = getInt("total_target_sleep_key", 8);
		// For example, 27000 s shows 7 h 30 min, and 27000*100/(8*3600) gives 93%.
		tv_home_sleep.setText(getString(R.string.sleep) + "  " + sleepSec / 3600 + " " + getString(R.string.sleeps_hint_hours) + " "
				+ sleepSec / 60 % 60 + " " + getString(R.string.sleeps_hint_mins) + " / " + targetSleep + " "
				+ getString(R.string.sleeps_hint_hours) + "  " + sleepSec * 100 / (targetSleep * 3600) + "%");
	}

	// 未设置(-1)或0时用默认值
	private int getInt(String key, int def) {
		// The value is cast to Integer, so the preference must be stored as an int. Any value of 0
		// or below is replaced by the default.
		int value = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", key, ConfigHelper.DATA_INT);
		return value > 0 ? value : def;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Steps is the default. Each row maps to its own dateType code, which MainActivity
			// reads from the "dateType" extra.
			String dateType = "1101";
			switch (v.getId()) {
				case R.id.tv_home_distance:
					dateType = "2201";
					break;
				case R.id.tv_home_calories:
					dateType = "3301";
					break;
				case R.id.tv_home_sleep:
					dateType = "4401";
					break;
			}
			Intent mIntent = new Intent(getActivity(), MainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("dateType", dateType);
			mIntent.putExtras(bundle);
			getActivity().startActivity(mIntent);
			// The home activity finishes, so it does not stay under the detail view in the back
			// stack.
			getActivity().finish();
		}
	};
}
