/*
 * Shows one day of sleep records. The selected day is held in a Calendar that is also stored on
 * the GlobalApp object. onResume picks that day, renders its header through showDayCalendar(0),
 * and calls getSleepData, which shows a progress dialog and asks CloudDataService for a 24-hour
 * window of records. The reply comes back through mHandler, where message 0 runs parseData (JSON
 * to SleepData to a per-day map) and then updateInfo (totals, goal percentage, labels and the
 * SleepRecordView chart). Arrow buttons move the day and fetch again; the tab, report and popup
 * buttons store the day, restart MainActivity with a "dateType" extra and finish the host
 * activity.
 */
package cn.selnorex.pedometer.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selnorex.pedometer.UI.NewSleepPop;
import cn.selnorex.pedometer.UI.SleepRecordView;
import cn.selnorex.pedometer.application.GlobalApp;
import cn.selnorex.pedometer.model.AllRecordData;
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
import cn.selnorex.pedometer.utils.PublicData;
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
 * @ClassName: TabSportsNewSleepDayActivity
 * @Description: 睡眠 天详情页
 */
public class TabSportsNewSleepDayActivity extends Fragment {
    private static final String TAG = "TabSportsNewSleepDayActivity";

    /**
     * The message code that parseData posts to mHandler when a reply lacks any of the "result",
     * "message" or "data" keys.
     */
    private static final int HIDDEN_DIALOG = 999;

    /**
     * Cached so that onCreateView inflates and wires the layout only once; later calls return the
     * same view tree.
     */
    private View rootView;
    /**
     * May stay null when the fragment has no activity at creation, so every write of the day into
     * it is guarded by a null check.
     */
    private GlobalApp app;
    /**
     * 保存当前的日期Calendar
     */
    private Calendar calendar;
    private SimpleDateFormat df1;
    /**
     * Formats a day as "MM-dd-yyyy" only so that showDayCalendar can find out whether the selected
     * day is today by comparing strings.
     */
    private SimpleDateFormat df2;
    /**
     * Full weekday name in the default locale, used for the top header line on days other than
     * today and for the Japanese header of today.
     */
    private SimpleDateFormat  df3;

    /**
     * Display density set in init; it turns dp sizes into pixels for the chart, e.g. 40 * 3.0 =
     * 120 px of side margin. Being static, it is shared by every instance.
     */
    public static float scale = 1.0F;

    /**
     * Pixel width of the display, from which the chart width screenWidth - 40 * scale is derived
     * in initSleepView.
     */
    private int screenWidth;
    private int screenHeight;

    private TextView title;
    private RelativeLayout sleeptime_layout;
    private ImageButton btn_left, btn_share;
    private LinearLayout layout_top_title;

    private TextView tv_day, tv_week, tv_months, tv_sleep_goal;
    private Button btn_sleep_report, btn_sleep_set;

    private TextView textview_top, textview_bottom;
    private ImageButton imagebutton_sub, imagebutton_add;

    private ImageView common_preAndNext_up, common_preAndNext_up_down, common_preAndNext_down;
    private ImageView common_show_split01, common_show_split02, iv_next;

    private TextView textview_slept_hours, textview_slept_mins, textview_sleep_goal;
    private TextView tv_day_light, tv_day_deep, tv_day_awake;

    private TextView textView1, textView2;

    private LinearLayout sleepLayout;
    private NewSleepPop newSleepPop;

    private TextView tv_sleep_wakeuptime, tv_sleep_bedTime;

    /**
     * Flat list of every record in the last parsed reply; parseData rebuilds it each time a reply
     * with result "0" arrives.
     */
    private List<SleepData> mDatas = null;
    /**
     * The selected day's records as grouped by DataService. Null means there is nothing to show:
     * showDayCalendar clears it on every day change, parseData sets it only when the reply has
     * data, and initSleepView hides the chart while it is null.
     */
    private Map<String, List<SleepTime>> mMapOneDaySleepTime;

    private List<AllRecordData> mAllRecordDataList = new LinkedList<AllRecordData>();

    private SportsEveryDate mSportsEveryDate;
    private int currentDaySetpsDay = 0; // 当天的总的步数

    private int light_sleep_hours = 0, light_sleep_mins = 0;
    private int deep_sleep_hours = 0, deep_sleep_mins = 0;
    private int awake_times = 0, awake_hours = 0, awake_mins = 0;

    /**
     * Filled by updateInfo and written to the three large text views: whole hours and leftover
     * minutes of light plus deep sleep, and that total as a percentage of the target.
     */
    private int slept_hours, slept_mins, slept_goal;// 实际睡眠时间小时 分钟 百分比
    private int sleep_hours = 0, sleep_mins = 0;

    private int total_bed_hours = 0, total_bed_mins = 0;
    /**
     * Epoch milliseconds taken by parseData from the reply's records and shown as bed and wake-up
     * times by initSleepView. They are not reset when a reply carries no data, but in that case
     * the chart layout that shows them is hidden.
     */
    private long sleep_startbed_Time = 0, sleep_wakeup_time = 0;

    /**
     * Starts as "4401" (set in init). The click handlers overwrite it with the value they send to
     * MainActivity as the "dateType" extra.
     */
    private String commonShowType = "";
    private String reqUrl = "", reqParams = "", showTime = "";

    /**
     * The dialog most recently built by showProgressDialog. Each call builds a new one and
     * replaces this reference. The handler and the broadcast receiver dismiss whatever dialog it
     * holds at that moment.
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * Raw reply text from CloudDataService. getCloudSleepData copies it just after the request,
     * and the handler's success branch copies it again before parsing.
     */
    public String respondBody = "";
    private CloudDataService cloudDataService;
    private DBService dbService;
    private DBService2 dbService2;

    /**
     * Target sleep in hours: 8 unless the "total_target_sleep_key" preference holds a positive
     * value. onResume sets it; updateInfo reads the preference again on its own.
     */
    private int targetSleep;
    private float x1 = 0;
    private float x2 = 0;
    private float y1 = 0;
    private float y2 = 0;

    /**
     * The receiver is registered here and unregistered in onDestroy, so it stays active for the
     * whole fragment lifetime, including while the fragment is paused.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        getActivity().registerReceiver(mRecData, DownloadSleepDataService.makeGattUpdateIntentFilter());
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Fetches the application object on every call, but inflation, view lookup, initial setup and
     * listeners run only when no view is cached yet.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getActivity() != null) {
            app = (GlobalApp) getActivity().getApplication();
        }
        if (rootView == null) {
            // Runs only on the first call. Besides inflating, this path sets the static
            // StartSleepActivity.isInSleepMode flag to false.
            rootView = inflater.inflate(R.layout.sleeps_view_new_day, container, false);
            // 是否正在处于睡眠监测,true开始,false不在
            StartSleepActivity.isInSleepMode = false;
            // The order matters: init and setListeners use the view fields that findView assigns,
            // so swapping the calls would dereference null views.
            findView();
            init();
            setListeners();
        }
        return rootView;
    }

    private void printTime() {
    }



    private void getDataFromLocal() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.setTime(calendar.getTime());
        long t11 = c.getTimeInMillis() / 1000;
        String endDate = sdf.format(c.getTime());
        c.add(Calendar.DAY_OF_MONTH, -1);
        String startDate = sdf.format(c.getTime());
        Log.d(TAG, "get local data region" + startDate + "  ," + endDate);

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));

        int[] re = new int[1];
        List<SleepData> list1 = dbService.getSleepCacheDataList(startDate, endDate, re);
        if (re[0] == 2000) {
            showProgressDialog();
        } else {
            Log.d(TAG, "return value: " + re[0]);
            for (SleepData ss1 : list1) {
                Log.d(TAG, "get time from db   time :" + sdf1.format(new Date(ss1.sleep_time_stamp)) + " type: " + ss1.sleep_type);
            }
            List<HashMap<String, List<SleepTime>>> listDayResult = DataService.getOneDaySleepTimeListByDate2(list1);
            if (listDayResult != null) {
                Log.d(TAG, "listDay size :" + listDayResult.size());
            }
            mMapOneDaySleepTime = null;
            if (listDayResult == null) {
                Log.d(TAG, "GetDayResult is Null");
            } else {
                for (HashMap<String, List<SleepTime>> li : listDayResult) {
                    if (li.get("datetime") != null) {
                        long time = li.get("datetime").get(0).endTime / 1000;
                        if (CommonUtil.isSameDay(t11, time)) {
                            if (mMapOneDaySleepTime == null) {
                                mMapOneDaySleepTime = new HashMap<String, List<SleepTime>>();
                            }
                            CommonUtil.myAddPieceSleepData(
                                    mMapOneDaySleepTime, li);
                            Log.d(TAG, " In same day : UTC" + time
                                    + ",local" + t11);
                        } else {
                            Log.d(TAG, "Not in same day : UTC" + time
                                    + ",local" + t11);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the dialog before the request so that the handler and the receiver have a dialog to
     * dismiss when the result arrives. When the fragment is detached, both steps do nothing.
     */
    private void getSleepData() {
        showProgressDialog();
        if (getActivity() != null) {
            getCloudSleepData(calendar);
        }
    }

    /**
     * Looks up every view this screen uses from rootView. R.id.sleep_layout is fetched twice, once
     * to size it and once as sleepLayout, the container that initSleepView fills.
     */
    private void findView() {
        title = (TextView) rootView.findViewById(R.id.title);
        btn_left = (ImageButton) rootView.findViewById(R.id.btn_left);
        btn_share = (ImageButton) rootView.findViewById(R.id.btn_right_share);
        // top title
        UIHelper mUiHelper = new UIHelper(getActivity());
        LinearLayout sleep_layout = (LinearLayout) rootView.findViewById(R.id.sleep_layout);
        // The chart container's height is set from a base value of 315, scaled for this screen by
        // UIHelper.
        sleep_layout.getLayoutParams().height = mUiHelper.computeHeightScale(315);
        // 第一行title
        layout_top_title = (LinearLayout) rootView.findViewById(R.id.layout_top_title);
        tv_day = (TextView) rootView.findViewById(R.id.tv_day);
        tv_week = (TextView) rootView.findViewById(R.id.tv_week);
        tv_months = (TextView) rootView.findViewById(R.id.tv_months);
        // 第二行大标题 以及 备注
        btn_sleep_report = (Button) rootView.findViewById(R.id.btn_sleep_report);
        btn_sleep_set = (Button) rootView.findViewById(R.id.btn_sleep_set);
        textview_top = (TextView) rootView.findViewById(R.id.textview_top);
        textview_bottom = (TextView) rootView.findViewById(R.id.textview_bottom);
        // 第三行 前后箭头控件
        imagebutton_sub = (ImageButton) rootView.findViewById(R.id.imagebutton_sub);
        imagebutton_add = (ImageButton) rootView.findViewById(R.id.imagebutton_add);
        // 上一个所有 多个 最后一个
        common_preAndNext_up = (ImageView) rootView.findViewById(R.id.common_preAndNext_up);
        common_preAndNext_up_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_up_down);
        common_preAndNext_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_down);
        // 中间睡觉记录显示
        sleepLayout = (LinearLayout) rootView.findViewById(R.id.sleep_layout);
        // 睡多久
        textview_slept_hours = (TextView) rootView.findViewById(R.id.textview_slept_hours);
        textview_slept_mins = (TextView) rootView.findViewById(R.id.textview_slept_mins);
        textview_sleep_goal = (TextView) rootView.findViewById(R.id.textview_sleep_goal); // 百分比
        tv_sleep_goal = (TextView) rootView.findViewById(R.id.tv_sleep_goal2); // 目标睡多久
        tv_day_light = (TextView) rootView.findViewById(R.id.tv_day_light);
        tv_day_deep = (TextView) rootView.findViewById(R.id.tv_day_deep);
        tv_day_awake = (TextView) rootView.findViewById(R.id.tv_day_awake);
        iv_next = (ImageView) rootView.findViewById(R.id.iv_next);
        textView1 = (TextView) rootView.findViewById(R.id.textView1);
        textView2 = (TextView) rootView.findViewById(R.id.textView2);
        tv_sleep_wakeuptime = (TextView) rootView.findViewById(R.id.sleep_wakeuptime);
        tv_sleep_bedTime = (TextView) rootView.findViewById(R.id.sleep_bedtime);
        // 显示睡眠图片
        sleeptime_layout = (RelativeLayout) rootView.findViewById(R.id.sleeptime2_layout);
        // Visible at first; initSleepView hides it whenever the selected day has no grouped
        // records.
        sleeptime_layout.setVisibility(View.VISIBLE);
    }

    /**
     * One-time setup after findView: shows the day-tab header instead of the plain title, caches
     * the display size and density, builds the date formats and creates the database services.
     */
    private void init() {
        title.setVisibility(View.GONE);
        layout_top_title.setVisibility(View.VISIBLE);
        tv_day.setBackgroundResource(R.drawable.top_day_off_pressed);
        textview_top.setVisibility(View.VISIBLE);
        // Upper-cases each label's layout text and appends a colon, e.g. "abc" becomes "ABC:".
        textView1.setText(textView1.getText().toString().toUpperCase() + ":");
        textView2.setText(textView2.getText().toString().toUpperCase() + ":");
        // This is the initial value of commonShowType.
        commonShowType = "4401";
        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Log.d(TAG, ">>width:" + screenWidth + "|height:" + screenHeight);
        // For example, a density of 2.0 makes the chart 378 * 2 = 756 px tall in initSleepView.
        scale = dm.density;
        df1 = new SimpleDateFormat("E,MM-dd-yyyy");
        df2 = new SimpleDateFormat("MM-dd-yyyy");
        df3 = new SimpleDateFormat("EEEE");
        common_preAndNext_up_down.setVisibility(View.GONE);
        common_preAndNext_up.setVisibility(View.GONE);
        common_preAndNext_down.setVisibility(View.GONE);
        dbService = new DBService(getActivity());
        dbService2 = new DBService2(getActivity());
    }

    /**
     * Every button and tab sends its click to the shared clickLister, which tells them apart by
     * view id.
     */
    public void setListeners() {
        btn_left.setOnClickListener(clickLister);
        btn_share.setOnClickListener(clickLister);
        imagebutton_sub.setOnClickListener(clickLister);
        imagebutton_add.setOnClickListener(clickLister);
        iv_next.setOnClickListener(clickLister);
        btn_sleep_report.setOnClickListener(clickLister);
        btn_sleep_set.setOnClickListener(clickLister);
        // 点击本日切换
        tv_week.setOnClickListener(clickLister);
        tv_months.setOnClickListener(clickLister);
    }

    // 点击日期选择日期
    private View.OnClickListener dateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textview_top:
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(calendar.getTime());
                    new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            if (view.isShown()) {
                                SimpleDateFormat s1 = new SimpleDateFormat("yyyyMMdd");
                                s1.setTimeZone(TimeZone.getDefault());
                                Date date1 = null;
                                try {
                                    date1 = s1.parse(year + String.format("%02d", monthOfYear + 1)
                                            + String.format("%02d", dayOfMonth));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // 选中的日期与今天相差的天数
                                int offset1 = (int) (TimesrUtils.getUnixDate(date1.getTime() / 1000L)
                                        - TimesrUtils.getUnixDate(System.currentTimeMillis() / 1000L));
                                if (offset1 > 0) {
                                    Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                } else {
                                    int offset = (int) (TimesrUtils.getUnixDate(date1.getTime() / 1000L)
                                            - TimesrUtils.getUnixDate(calendar.getTimeInMillis() / 1000L));
                                    showDayCalendar(offset);
                                    getSleepData();
                                }
                            }
                        }
                    }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
                    break;
            }
        }
    };

    // 点击公共事件监听事件
    View.OnClickListener clickLister = new View.OnClickListener() {
        // Sorts clicks by view id. Arrows move the selected day. The back, report, up-arrow, week
        // and month controls restart MainActivity with a "dateType" extra and finish the host
        // activity, so this screen does not stay on the back stack.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Going back sends an empty "dateType" and uses the default transition, unlike the
                // other navigation cases, which slide in from the bottom.
                case R.id.btn_left:
                    Intent mIntent = new Intent(getActivity(),
                            MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dateType", "");
                    mIntent.putExtras(bundle);
                    getActivity().startActivity(mIntent);
                    getActivity().finish();
                    break;
                case R.id.btn_right_share:
                    CommonUtil.showShareView(getActivity());
                    break;
                // The result of showDayCalendar is ignored here: stepping back a day always leaves
                // the calendar at or before the current moment, so that method always returns true
                // and the fetch runs.
                case R.id.imagebutton_sub:
                    showDayCalendar(-1);
                    getSleepData();
                    break;
                case R.id.imagebutton_add:
                    // Moving forward is refused when the new instant would be later than now; in
                    // that case the day does not change and no new fetch is started.
                    boolean flag = showDayCalendar(1);
                    if (flag) {
                        getSleepData();
                    }
                    break;
                // The day is stored in the application object before MainActivity restarts, so the
                // next screen can read the same calendar, date and "yyyy-MM-dd" string.
                case R.id.btn_sleep_report: // 跳转到 sleep report 页面
                    commonShowType = "440101";
                    Log.d(TAG, ">>睡眠从天详细切换显示到睡眠天汇总：" + commonShowType);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String curDay = sdf.format(calendar.getTime());
                    if (app != null) {
                        app.setCalendar(calendar);
                        Date curDate = calendar.getTime();
                        app.setCurDate(curDate);
                        app.setCurDateStr(curDay);
                    }
                    Intent mIntent0 = new Intent(getActivity(),
                            MainActivity.class);
                    Bundle bundle0 = new Bundle();
                    bundle0.putString("dateType", commonShowType);
                    mIntent0.putExtras(bundle0);
                    getActivity().startActivity(mIntent0);
                    // overridePendingTransition is called right after startActivity and finish,
                    // which is where the platform applies it to this transition.
                    getActivity().finish();
                    getActivity().overridePendingTransition(
                            R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    break;
                case R.id.btn_sleep_set: // set
                    setSleep(v);
                    break;
                case R.id.iv_next: // 上滑 跳转sleep report
                    commonShowType = "440101";
                    Log.d(TAG, ">>睡眠从天汇总上滑显示到睡眠天的详细：" + commonShowType);
                    SimpleDateFormat next_sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String next_curDay = next_sdf.format(calendar.getTime());
                    if (app != null) {
                        app.setCalendar(calendar);
                        Date next_curDate = calendar.getTime();
                        app.setCurDate(next_curDate);
                        app.setCurDateStr(next_curDay);
                    }
                    Intent mIntent_next = new Intent(getActivity(),
                            MainActivity.class);
                    Bundle bundle_next = new Bundle();
                    bundle_next.putString("dateType", commonShowType);
                    mIntent_next.putExtras(bundle_next);
                    getActivity().startActivity(mIntent_next);
                    getActivity().finish();
                    getActivity().overridePendingTransition(
                            R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    break;
                // Same steps as the report case, only with "4402" as the "dateType" value.
                case R.id.tv_week: // 睡眠周汇总
                    commonShowType = "4402";
                    Log.d(TAG, ">>睡眠从天详细切换显示到睡眠周：" + commonShowType);
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                    String curDay1 = sdf1.format(calendar.getTime());
                    if (app != null) {
                        app.setCalendar(calendar);
                        Date curDate = calendar.getTime();
                        // 保存当前日期
                        app.setCurDate(curDate);
                        // 保存日期
                        app.setCurDateStr(curDay1);
                    }
                    Intent mIntent1 = new Intent(getActivity(),
                            MainActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("dateType", commonShowType);
                    mIntent1.putExtras(bundle1);
                    getActivity().startActivity(mIntent1);
                    getActivity().finish();
                    getActivity().overridePendingTransition(
                            R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    break;
                // This case stores nothing in the application object; showDayCalendar has already
                // stored the current day there whenever app is non-null.
                case R.id.tv_months: // 睡眠月汇总
                    commonShowType = "4403";
                    Log.d(TAG, ">>睡眠从天详细切换显示到睡眠月：" + commonShowType);
                    Intent mIntent2 = new Intent(getActivity(),
                            MainActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("dateType", commonShowType);
                    mIntent2.putExtras(bundle2);
                    getActivity().startActivity(mIntent2);
                    getActivity().finish();
                    getActivity().overridePendingTransition(
                            R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    break;
            }
        }
    };
    // 监听滑动手势
    private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {
        @Override
        public void onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                x1 = event.getX();
                y1 = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                x2 = event.getX();
                y2 = event.getY();
                Log.d(TAG, ">>>>y1:" + y1 + "|y2:" + y2);
                if (y1 - y2 > 200) { // 手指向上滑
                    if ("4401".equals(commonShowType)) {
                        commonShowType = "440101";
                        Log.d(TAG, ">>睡眠从天汇总上滑显示到睡眠天的详细：" + commonShowType);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String curDay = sdf.format(calendar.getTime());
                        if (app != null) {
                            app.setCalendar(calendar);
                            Date curDate = calendar.getTime();
                            app.setCurDate(curDate);
                            app.setCurDateStr(curDay);
                        }
                        Intent mIntent = new Intent(getActivity(),
                                MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("dateType", commonShowType);
                        mIntent.putExtras(bundle);
                        getActivity().startActivity(mIntent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(
                                R.anim.slide_in_from_bottom,
                                R.anim.slide_out_to_top);
                    }
                } else if (y2 - y1 > 200) { // 手指向下滑
                    if ("4401".equals(commonShowType)) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String curDay = sdf.format(calendar.getTime());
                        if (app != null) {
                            app.setCalendar(calendar);
                            Date curDate = calendar.getTime();
                            app.setCurDate(curDate);
                            app.setCurDateStr(curDay);
                        }
                        Intent mIntent = new Intent(getActivity(),
                                MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("dateType", "");
                        mIntent.putExtras(bundle);
                        getActivity().startActivity(mIntent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(
                                R.anim.slide_left_in, R.anim.slide_right_out);
                    }
                } else {
                    if (x1 - x2 > 50) { // 手指向左滑
                    } else if (x2 - x1 > 50) { // 手指向右滑
                    }
                }
            }
        }
    };



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on every return to the screen. It reloads the sleep target, takes the selected day from
     * GlobalApp (or the current moment), sets the language-dependent labels, then renders the date
     * header and starts a fetch.
     */
    @Override
    public void onResume() {
        Logger.w(TAG, "onResume()-->");
        targetSleep = 8;
        // A stored value of zero or less leaves the default of 8 hours in place.
        int shpSleep = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_sleep_key", ConfigHelper.DATA_INT);
        if (shpSleep > 0) {
            targetSleep = shpSleep;
        }
        Log.d(TAG, "<<==Global App:" + app);
        if (app != null) {
            Log.d(TAG, "<<==Global App is not null");
            // Taking the calendar from the application object keeps the day picked on another
            // screen. When the application has none, or is null, the current moment is used.
            calendar = app.getCalendar();
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
        } else {
            Log.d(TAG, "<<==Global App is null");
            calendar = Calendar.getInstance();
        }
        title.setText(R.string.sports_title);
        // 公共部分加载
        textview_top.setText(getString(R.string.today) + " , ");
        Resources res = getResources(); // 获得res资源对象
        Configuration conf = res.getConfiguration(); // 获得设置对象
        String language = conf.locale.getLanguage();
        Log.d(TAG, "--------language:" + language);
        // The language chooses the format of the light, deep and awake labels set below; English
        // upper-cases them. The textview_top and textview_bottom text set in this block is written
        // again by showDayCalendar(0) at the end of the method.
        if ("en".equals(language)) {
            String week = new SimpleDateFormat("EEEE").format(calendar.getTime());
            String month = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calendar.getTime());
            String day = new SimpleDateFormat("dd").format(calendar.getTime());
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            // Picks the English ordinal suffix from the day number: 1, 21 and 31 take "st"; 2 and
            // 22 take "nd"; 3 and 23 take "rd"; every other day takes "th". For example, 11 gives
            // "11th" and "05" gives "05th", because the two-digit text is kept.
            switch (Integer.parseInt(day)) {
                case 1:
                case 21:
                case 31:
                    textview_bottom.setText(week + ", " + month + " " + day + "st " + year);
                    break;
                case 2:
                case 22:
                    textview_bottom.setText(week + ", " + month + " " + day + "nd " + year);
                    break;
                case 3:
                case 23:
                    textview_bottom.setText(week + ", " + month + " " + day + "rd " + year);
                    break;
                default:
                    textview_bottom.setText(week + ", " + month + " " + day + "th " + year);
                    break;
            }
            tv_day_light.setText(getString(R.string.light_sleep).toUpperCase());
            tv_day_deep.setText(getString(R.string.deep_sleep).toUpperCase());
            tv_day_awake.setText(getString(R.string.awake_times).toUpperCase());
        } else if ("zh".equals(language)) {
            String month = new SimpleDateFormat("MM").format(calendar.getTime());
            String day = new SimpleDateFormat("dd").format(calendar.getTime());
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(year + "年" + month + "月" + day + "日");
            tv_day_light.setText(getString(R.string.light_sleep));
            tv_day_deep.setText(getString(R.string.deep_sleep));
            tv_day_awake.setText(getString(R.string.awake_times));
        } else {
            String week = new SimpleDateFormat("EEEE").format(calendar.getTime());
            String month = new SimpleDateFormat("MMMM").format(calendar.getTime());
            String day = new SimpleDateFormat("dd").format(calendar.getTime());
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(week + " " + day + " " + month + " " + year);
            tv_day_light.setText(getString(R.string.light_sleep));
            tv_day_deep.setText(getString(R.string.deep_sleep));
            tv_day_awake.setText(getString(R.string.awake_times));
        }

        // Moving by zero days does not change the date. It clears the cached map, stores the day
        // in GlobalApp and redraws the header before the fetch starts.
        showDayCalendar(0);
        getSleepData();
        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.w(TAG, "onPause()-->");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onActivityCreated; if it is skipped, the host activity
        // keeps a receiver that points at this fragment.
        getActivity().unregisterReceiver(mRecData);
        super.onDestroy();
    }

    /**
     * Reacts to the two broadcasts a sleep download can end with. Success closes the dialog and
     * fetches again, and that fetch opens a new dialog. Failure closes the dialog and shows a long
     * toast.
     */
    private final BroadcastReceiver mRecData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + action);
            if ("cn.avitor.pedometer.service.DOWNLOADSLEEP_DATA_OK".equals(action)) {
                // Dismisses only while the fragment is attached, because a dialog tied to a gone
                // activity is not touched.
                if (mProgressDialog != null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }
                getSleepData();
            } else if ("cn.avitor.pedometer.service.DOWNLOADSLEEP_DATA_FAIL".equals(action)) {
                if (mProgressDialog != null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(getActivity(), R.string.download_sportdata_fail, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Rebuilds the chart area: it removes the previous chart first, so repeated calls never stack
     * charts. The chart is drawn when the cached map exists; otherwise the bed and wake-up block
     * is hidden. Callers pass mMapOneDaySleepTime, so the null check and the drawn data refer to
     * the same map.
     */
    private void initSleepView(Map<String, List<SleepTime>> datas) {
        sleepLayout.removeAllViews();
        if (mMapOneDaySleepTime == null) {
            sleeptime_layout.setVisibility(View.GONE);
        } else {
            Calendar cal = Calendar.getInstance();
            // Bed and wake-up times are formatted in the fixed GMT+8 zone, not in the device zone.
            cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            cal.setTimeInMillis(sleep_startbed_Time);
            // Builds zero-padded hours and minutes, each followed by its resource suffix. For
            // example, 23:05 becomes "23" + hours suffix + "05" + minutes suffix.
            tv_sleep_bedTime.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)) + getActivity().getResources().getString(R.string.sleeps_hint_hours) + String.format("%02d", cal.get(Calendar.MINUTE)) + getActivity().getResources().getString(R.string.sleeps_hint_mins));
            cal.setTimeInMillis(sleep_wakeup_time);
            tv_sleep_wakeuptime.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)) + getActivity().getResources().getString(R.string.sleeps_hint_hours) + String.format("%02d", cal.get(Calendar.MINUTE)) + getActivity().getResources().getString(R.string.sleeps_hint_mins));
            sleeptime_layout.setVisibility(View.VISIBLE);
            SleepRecordView c = new SleepRecordView(rootView.getContext());
            // The chart is screen width minus a 40 dp margin by 378 dp. On a 1080 px wide screen
            // with scale 3.0 that is 960 by 1134 px.
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams((int) (screenWidth - 40 * scale), (int) (378 * scale));
            c.setLayoutParams(param);
            c.setContentSize((int) (screenWidth - 40 * scale), (int) (378 * scale));
            c.setData(datas);
            c.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
            sleepLayout.addView(c);
        }
    }

    /**
     * Moves the selected day by addDay and redraws the date header. It returns false, restoring
     * the day, when the result would be later than the current moment; otherwise it returns true.
     * Either way it clears the cached map and stores the day in GlobalApp.
     */
    public boolean showDayCalendar(int addDay) {
        mMapOneDaySleepTime = null;
        // The calendar keeps its time of day, and the check below compares full timestamps, so the
        // result depends on both the date and the clock time.
        calendar.add(Calendar.DAY_OF_MONTH, addDay);
        // 如果超出天数 就停留在这以天
        if (calendar.getTime().getTime() > (new Date()).getTime()) {
            // The undo below always subtracts one day, which reverses the one-day step of the
            // forward arrow.
            Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
            // 保持在已当前天
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String curDay = sdf.format(calendar.getTime());
            if (app != null) {
                app.setCalendar(calendar);
                Date curDate = calendar.getTime();
                app.setCurDate(curDate);
                app.setCurDateStr(curDay);
            }
            return false;
        } else {
            // The day counts as "today" when both days print the same "MM-dd-yyyy" string,
            // whatever the time of day.
            String today = df2.format(new Date());
            String curDate = df2.format(calendar.getTime());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String curDay = sdf.format(calendar.getTime());
            if (app != null) {
                app.setCalendar(calendar);
                Date curDate01 = calendar.getTime();
                app.setCurDate(curDate01);
                app.setCurDateStr(curDay);
            }
            Resources res = getResources(); // 获得res资源对象
            Configuration conf = res.getConfiguration(); // 获得设置对象
            String language = conf.locale.getLanguage();
            Log.d(TAG, "--------language:" + language);
            // For today, the top line shows the localized "today" word and the bottom line shows
            // the date in the app's language. The Japanese format adds the weekday.
            if (today.equals(curDate)) {
                textview_top.setText(getString(R.string.today) + ", ");
                if ("en".equals(language)) {
                    String week = new SimpleDateFormat("EEEE").format(calendar.getTime());
                    String month = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calendar.getTime());
                    String day = new SimpleDateFormat("dd").format(calendar.getTime());
                    String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                    // Same suffix rule as in onResume (1, 21, 31 take "st"; 2, 22 take "nd"; 3, 23
                    // take "rd"; others take "th"), but without the weekday in front.
                    switch (Integer.parseInt(day)) {
                        case 1:
                        case 21:
                        case 31:
                            textview_bottom.setText(month + " " + day + "st " + year);
                            break;
                        case 2:
                        case 22:
                            textview_bottom.setText(month + " " + day + "nd " + year);
                            break;
                        case 3:
                        case 23:
                            textview_bottom.setText(month + " " + day + "rd " + year);
                            break;
                        default:
                            textview_bottom.setText(month + " " + day + "th " + year);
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
                    textview_bottom.setText(year + "年" + month + "月" + day + "日" + " " + week);
                } else {
                    String week = new SimpleDateFormat("EEEE").format(calendar.getTime());
                    String month = new SimpleDateFormat("MMMM").format(calendar.getTime());
                    String day = new SimpleDateFormat("dd").format(calendar.getTime());
                    String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                    textview_bottom.setText(week + " " + day + " " + month + " " + year);
                }
            } else {
                // For any other day, the top line shows the weekday name and the bottom line the
                // date in the app's language.
                textview_top.setText(df3.format(calendar.getTime()) + ", ");
                if ("en".equals(language)) {
                    String month = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calendar.getTime());
                    String day = new SimpleDateFormat("dd").format(calendar.getTime());
                    String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                    switch (Integer.parseInt(day)) {
                        case 1:
                        case 21:
                        case 31:
                            textview_bottom.setText(month + " " + day + "st " + year);
                            break;
                        case 2:
                        case 22:
                            textview_bottom.setText(month + " " + day + "nd " + year);
                            break;
                        case 3:
                        case 23:
                            textview_bottom.setText(month + " " + day + "rd " + year);
                            break;
                        default:
                            textview_bottom.setText(month + " " + day + "th " + year);
                            break;
                    }
                } else if ("zh".equals(language)) {
                    String month = new SimpleDateFormat("MM").format(calendar.getTime());
                    String day = new SimpleDateFormat("dd").format(calendar.getTime());
                    String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                    textview_bottom.setText(year + "年" + month + "月" + day + "日");
                } else if ("ja".equals(language)) {
                    df3.format(calendar.getTime());
                    String month = new SimpleDateFormat("M").format(calendar.getTime());
                    String day = new SimpleDateFormat("d").format(calendar.getTime());
                    String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                    textview_bottom.setText(year + "年" + month + "月" + day + "日");
                } else {
                    String month = new SimpleDateFormat("MMMM").format(calendar.getTime());
                    String day = new SimpleDateFormat("dd").format(calendar.getTime());
                    String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                    textview_bottom.setText(day + " " + month + " " + year);
                }
            }
        }
        return true;
    }

    public void showRealAndGoalData() {
        if (!"".equals(commonShowType) && commonShowType.length() >= 4 ) {
            String month = commonShowType.substring(2, 4);
            String week = commonShowType.substring(0, 2);
        }
    }

    /**
     * Asks CloudDataService for the records of the given day, from its start through the following
     * 24 hours, in epoch milliseconds. The result is delivered to mHandler, not returned.
     */
    public void getCloudSleepData(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String curDay = sdf.format(calendar.getTime());
        TimeZone tz = TimeZone.getDefault();
        // Raw offset of the default time zone in milliseconds, without daylight saving, e.g.
        // 28,800,000 for a zone eight hours ahead.
        int offset = tz.getRawOffset();
        long startTime;
        long endTime;
        Calendar c = Calendar.getInstance();
        c.setTime(calendar.getTime());
        // getTimesMorning is treated as returning seconds. With a value of 1,000 s and no shift,
        // the window is 1,000,000 to 87,400,000 ms. When PublicData.mIsNeedAdd8Hour is set, both
        // ends move by the zone offset above.
        if (PublicData.mIsNeedAdd8Hour) {
            startTime = TimesrUtils.getTimesMorning(c) * 1000L + offset;
            endTime = TimesrUtils.getTimesMorning(c) + 24 * 60 * 60;
            endTime = endTime * 1000L + offset;
        } else {
            startTime = TimesrUtils.getTimesMorning(c) * 1000L;
            endTime = TimesrUtils.getTimesMorning(c) + 24 * 60 * 60;
            endTime = endTime * 1000L;
        }
        long l = endTime;
        // A new service is built for each request and bound to mHandler, and the handler's success
        // branch reads the reply from this instance. The handler therefore relies on this method
        // having run first.
        cloudDataService = new CloudDataService(getActivity(), mHandler);
        cloudDataService.setData();

        // The copy of respondBody taken right after this call is only logged; parsing waits for
        // the handler's success message.
        cloudDataService.getCloudSleepRecordData(startTime, l);
        respondBody = cloudDataService.respondBody;
        Log.d(TAG, ">>respondBody:" + respondBody);
    }

    /**
     * Receives the cloud request result by message code. Code 0 parses the reply, refreshes the
     * figures and chart, then closes the dialog. The other codes listed (-4 to -1 and 1 to 4) only
     * log msg.obj as a String and close the dialog.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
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
                case 0:
                    Log.d(TAG, (String) msg.obj);
                    // Reads the reply from the service field set by getCloudSleepData. The order
                    // parseData, showRealAndGoalData, updateInfo matters, because updateInfo uses
                    // the map that parseData builds.
                    respondBody = cloudDataService.respondBody;
                    Log.d(TAG, ">>结果：" + respondBody);
                    parseData(respondBody);
                    showRealAndGoalData();
                    updateInfo();
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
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
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds and shows a new loading dialog, with the app name as title, each time it is called;
     * nothing happens when the fragment is detached.
     */
    public void showProgressDialog() {
        if (getActivity() != null) {
            String title = getString(R.string.app_name);
            String message = getString(R.string.login_loading);
            mProgressDialog = DialogUtil.comProDialog(getActivity(), title, message);
            if (getActivity() != null) {
                mProgressDialog.show();
            }
        }
    }

    /**
     * Turns a cloud reply into mDatas and the grouped mMapOneDaySleepTime, and records bed and
     * wake-up times. The map is cleared first, so it stays null unless the reply has result "0"
     * and at least one data entry. A JSON error is caught and printed, which also leaves the map
     * null even if some records were already read.
     */
    private void parseData(String respondBody) {
        try {
            mMapOneDaySleepTime = null;
            // A quick text check that the three quoted keys are present before full JSON parsing
            // is tried.
            if (respondBody.indexOf("\"result\"") != -1 && respondBody.indexOf("\"message\"") != -1 && respondBody.indexOf("\"data\"") != -1) {
                JSONObject jsonObj = new JSONObject(respondBody);
                String result = jsonObj.getString("result");
                // Only result "0" is read further; any other result leaves the map null without
                // posting a message.
                if ("0".equals(result)) {
                    JSONArray jsonArray = jsonObj.getJSONArray("data");
                    Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());
                    Log.d(TAG, "sleep respondBodydata : " + respondBody);
                    mDatas = new ArrayList<SleepData>();
                    // The records of every data entry's "details" array are flattened into one
                    // list. An entry without "details" throws JSONException and ends parsing.
                    if (jsonArray != null && !"".equals(jsonArray) && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            JSONArray jsonArray2 = json.getJSONArray("details");
                            if (jsonArray2 != null && !"".equals(jsonArray2) && jsonArray2.length() > 0) {
                                for (int j = 0; j < jsonArray2.length(); j++) {
                                    JSONObject json2 = jsonArray2.getJSONObject(j);
                                    int id = json2.getInt("id");
                                    int sleep_type = json2.getInt("status");
                                    long sleep_time_stamp = json2.getLong("startTime");
                                    // Bed time is the first record of the first entry. Wake-up
                                    // time is overwritten by the last record of each entry after
                                    // that first record. For example, with entries of 3 and 2
                                    // records, bed = entry 0 record 0 and wake = entry 1 record 1.
                                    // A single entry with a single record sets no wake-up time.
                                    if (i == 0 && j == 0) {
                                        sleep_startbed_Time = sleep_time_stamp;
                                    } else {
                                        if (j == jsonArray2.length() - 1) {
                                            sleep_wakeup_time = sleep_time_stamp;
                                        }
                                    }
                                    SleepData mData = new SleepData(id, sleep_type, sleep_time_stamp);
                                    Logger.i(TAG, "getSleepDataList->mData=" + mData);
                                    mDatas.add(mData);
                                }
                            }
                        }
                        // The map is built only after every entry has been read, so a failure
                        // partway through leaves it null.
                        mMapOneDaySleepTime = DataService.getOneDaySleepTimeList2(mDatas);
                    }
                }
            } else {
                // Replies missing any of the three keys do not change the cached data; a
                // HIDDEN_DIALOG message is posted to mHandler instead.
                Log.d(TAG, "==>>HIDDEN_DIALOG!");
                mHandler.obtainMessage(HIDDEN_DIALOG, "HIDDEN_DIALOG").sendToTarget();
            }
        } catch (JSONException e) {
            // A parse error leaves mMapOneDaySleepTime null, so the next updateInfo shows zero
            // totals and hides the chart.
            e.printStackTrace();
        }
    }

    /**
     * Turns the cached map into the figures on screen. DataService gives totals in milliseconds,
     * converted here to seconds, which are then split into hours and minutes. For example, 18,000
     * s light plus 9,000 s deep is 27,000 s, which shows as 7 h 30 min. It ends by redrawing the
     * chart and the three main labels.
     */
    public void updateInfo() {
        long intLightSleep = DataService.totalLightSleep(mMapOneDaySleepTime) / 1000;
        long intDeepSleep = DataService.totalDeepSleep(mMapOneDaySleepTime) / 1000;
        Log.d(TAG, "-----------3222:" + intLightSleep + "|" + intDeepSleep);
        // The int cast applies to the sum of seconds before the division, so the hours are whole
        // hours and the minutes are the remainder in 0 to 59.
        slept_hours = (int) (intLightSleep + intDeepSleep) / 3600;
        slept_mins = (int) (intLightSleep + intDeepSleep) / 60 % 60;
        long intAwakeDayTime = DataService.totalAwakeTime(mMapOneDaySleepTime) / 1000;
        awake_times = DataService.awakeTimes(mMapOneDaySleepTime);
        int int_item = 0;
        // A failure reading the preference, or a stored value below 1, falls back to an 8-hour
        // target.
        try {
            int_item = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_sleep_key", ConfigHelper.DATA_INT);
        } catch (Exception e) {
            int_item = 8;
            e.printStackTrace();
        }
        if (int_item < 1) {
            int_item = 8;
        }
        // Sleep seconds times 100 divided by 60 gives minutes times 100; dividing by the target
        // minutes gives a percentage rounded to the nearest integer. For example, 27,000 s is 450
        // min, and against a 480-minute target 45,000 / 480 = 93.75 becomes 94%.
        slept_goal = (int) Math.rint(((intLightSleep + intDeepSleep) * 100f / 60f) / (int_item * 60));
        light_sleep_hours = (int) intLightSleep / 3600;
        light_sleep_mins = (int) intLightSleep / 60 % 60;
        deep_sleep_hours = (int) intDeepSleep / 3600;
        deep_sleep_mins = (int) intDeepSleep / 60 % 60;
        awake_hours = (int) intAwakeDayTime / 3600;
        awake_mins = (int) intAwakeDayTime / 60 % 60;
        total_bed_hours = (int) (intLightSleep + intDeepSleep + intAwakeDayTime) / 3600;
        total_bed_mins = (int) (intLightSleep + intDeepSleep + intAwakeDayTime) / 60 % 60;
        // The chart is redrawn before the labels are set; both read the values worked out above.
        initSleepView(mMapOneDaySleepTime);
        textview_slept_hours.setText(slept_hours + "");
        textview_slept_mins.setText(slept_mins + "");
        textview_sleep_goal.setText(slept_goal + "%");
    }

    /**
     * Shows the bottom popup with start, add and cancel actions. Any popup that is already open is
     * dismissed and a fresh one is built, so each call shows a new popup anchored to the host
     * activity's R.id.main view at the bottom centre.
     */
    public void setSleep(View view) {
        if (newSleepPop != null) {// 消失
            newSleepPop.dismiss();
            newSleepPop = null;
        }
        if (newSleepPop == null) {
            newSleepPop = new NewSleepPop(getActivity(), // 传递按钮的实现
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            switch (arg0.getId()) {
                                // Starting a sleep session is refused with an alert while
                                // PublicData.isSynningSportData is set; the popup stays open.
                                case R.id.sleepWheelStart:
                                    System.out.println(">>>11");
                                    if (PublicData.isSynningSportData) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setTitle(R.string.tips);
                                        builder.setMessage(R.string.setting_failed);
                                        builder.setPositiveButton(getString(android.R.string.ok), null);
                                        builder.show();
                                        return;
                                    }
                                    final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
                                    // Without a Bluetooth adapter the device cannot start a
                                    // session, so a toast is shown and nothing else happens.
                                    BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
                                    // Checks if Bluetooth is supported on the device.
                                    if (mBluetoothAdapter == null) {
                                        Toast.makeText(getActivity(), R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // When Bluetooth is off, the system enable request is launched
                                    // and the popup stays open so the start action can be tried
                                    // again; only when Bluetooth is on does StartSleepActivity
                                    // open and the popup close.
                                    if (!mBluetoothAdapter.isEnabled()) { // 开启蓝牙
                                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                        startActivity(enableBtIntent);
                                    } else {
                                        Intent mIntent = new Intent(getActivity(), StartSleepActivity.class);
                                        getActivity().startActivity(mIntent);
                                        getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                                        newSleepPop.dismiss();
                                    }
                                    break;
                                case R.id.sleepWheelAdd:
                                    System.out.println(">>>22");
                                    // 切换到 补录
                                    Intent mIntent1 = new Intent(getActivity(), MainActivity.class);
                                    Bundle bundle1 = new Bundle();
                                    // The add action restarts MainActivity with "4404" as the
                                    // "dateType" extra and finishes the host activity, just as the
                                    // tab buttons do.
                                    bundle1.putString("dateType", "4404");
                                    mIntent1.putExtras(bundle1);
                                    getActivity().startActivity(mIntent1);
                                    getActivity().finish();
                                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                                    newSleepPop.dismiss();
                                    break;
                                // Cancel, and any view id not handled above, only closes the
                                // popup.
                                case R.id.sleepWheelCancel:
                                    System.out.println(">>>33");
                                    newSleepPop.dismiss();
                                    break;
                                default:
                                    newSleepPop.dismiss();
                                    break;
                            }
                        }
                    });
        }
        // 显示窗口
        newSleepPop.showAtLocation((View) getActivity().findViewById(R.id.main),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private class CommonThreadGetDBData extends Thread {

        @Override
        public synchronized void run() {
            Log.d(TAG, ">>进入CommonThreadGetDBData：");
            List<SleepData> mSleepDataList = dbService.getSleepDataList(calendar);
            mMapOneDaySleepTime = DataService.getOneDaySleepTimeListlocal(mSleepDataList);
            long intLightSleep = DataService.totalLightSleep(mMapOneDaySleepTime) / 1000;
            long intDeepSleep = DataService.totalDeepSleep(mMapOneDaySleepTime) / 1000;
            slept_hours = (int) (intLightSleep + intDeepSleep) / 3600;
            slept_mins = (int) (intLightSleep + intDeepSleep) / 60 % 60;
            long intAwakeDayTime = DataService.totalAwakeTime(mMapOneDaySleepTime) / 1000;
            awake_times = DataService.awakeTimes(mMapOneDaySleepTime);
            int int_item = 0;
            int_item = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_sleep_key", ConfigHelper.DATA_INT);
            if (int_item < 1) {
                int_item = 8;
            }
            slept_goal = (int) Math.rint(((intLightSleep + intDeepSleep) * 100f / 60f) / (int_item * 60));
            light_sleep_hours = (int) intLightSleep / 3600;
            light_sleep_mins = (int) intLightSleep / 60 % 60;
            deep_sleep_hours = (int) intDeepSleep / 3600;
            deep_sleep_mins = (int) intDeepSleep / 60 % 60;
            awake_hours = (int) intAwakeDayTime / 3600;
            awake_mins = (int) intAwakeDayTime / 60 % 60;
            total_bed_hours = (int) (intLightSleep + intDeepSleep + intAwakeDayTime) / 3600;
            total_bed_mins = (int) (intLightSleep + intDeepSleep + intAwakeDayTime) / 60 % 60;
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showRealAndGoalData();
                        // 睡眠天汇总
                        Log.d(TAG, ">>>>>>>>>>>>>>>>>>======commonShowType>" + commonShowType);
                        if ("4401".equals(commonShowType)) {
                        }
                        initSleepView(mMapOneDaySleepTime);
                        textview_slept_hours.setText(slept_hours + "");
                        textview_slept_mins.setText(slept_mins + "");
                        textview_sleep_goal.setText(slept_goal + "%");
                    }
                });
            }
        }
    }
}
