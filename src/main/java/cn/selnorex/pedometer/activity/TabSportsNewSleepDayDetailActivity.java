/*
 * Shows one day's sleep summary (light, deep and awake time, awake count, time to fall asleep,
 * time in bed and percent of goal) inside a support Fragment, with buttons and swipes that move to
 * other sleep views. A shared calendar holds the selected day. onResume restores it from
 * GlobalApp, then showDayCalendar(0) rewrites the header, then getSleepData opens a progress
 * dialog and asks CloudDataService for that day's window. The service answers through mHandler,
 * whose success case runs parseData to fill the number views and then closes the dialog. A
 * broadcast receiver, registered in onActivityCreated and removed in onDestroy, triggers a new
 * fetch after a download or reports a failure. Each navigation action writes the calendar back to
 * GlobalApp and restarts MainActivity with a "dateType" code.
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
import android.widget.TextView;
import android.widget.Toast;

import cn.selnorex.pedometer.UI.NewSleepPop;
import cn.selnorex.pedometer.application.GlobalApp;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SleepTime;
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
 * The fragment keeps one inflated view for its whole life, so the view lookups and listener setup
 * in onCreateView happen once. Data refreshes happen in onResume and in the receiver's success
 * branch.
 */
public class TabSportsNewSleepDayDetailActivity extends Fragment {

    private static final String TAG = "TabSportsNewSleepDayDetailActivity";
    /**
     * What parseData posts to mHandler when the response body lacks any of the "result", "message"
     * or "data" keys.
     */
    private static final int HIDDEN_DIALOG = 999;
    //左上角
    private ImageButton btn_left;
    //右上角
    private ImageButton btn_share;
    //标题
    private TextView title;
    /**
     * Holds the day, week and month tabs. init makes it visible in place of the plain title.
     */
    private LinearLayout layout_top_title;
    private TextView tv_day;
    private TextView tv_week;
    private TextView tv_months;
    /**
     * The selected day, time of day included. showDayCalendar changes it in place, and every
     * navigation path passes it to GlobalApp so the next screen starts on the same day.
     */
    private Calendar calendar;
    private ImageButton imagebutton_sub;
    private ImageButton imagebutton_add;
    //睡眠报告
    private Button btn_sleep_report;
    private Button btn_sleep_set;
    /**
     * Sleep pieces for the selected day, grouped by key. getDataFromLocal and
     * CommonThreadGetDBData fill it, and dealData and test read it through the DataService totals.
     */
    private Map<String, List<SleepTime>> mMapOneDaySleepTime;
    //身体时间、天
    private TextView textview_top;
    //身体时间、天、月、年
    private TextView textview_bottom;
    /**
     * getCloudSleepData and getCloudSleepData1 create a new instance for each request. mHandler
     * reads respondBody from whichever instance is current when message 0 arrives.
     */
    private CloudDataService cloudDataService;
    /*睡眠情况*/
    //睡眠LinearLayout
    private LinearLayout layout_sleep_detail;
    //睡眠时间
    private TextView textview_slept_hours;
    private TextView textview_slept_mins;
    private TextView textview_sleep_goal;
    //浅睡
    private TextView textview_light_sleep;
    private TextView textview_light_sleep_h;
    private TextView textview_light_sleep_m;
    //深睡
    private TextView textview_deep_sleep;
    private TextView textview_deep_sleep_h;
    private TextView textview_deep_sleep_m;
    //醒来次数
    private TextView textview_awake_times;
    private TextView textview_awake_times_h;
    //清醒
    private TextView textview_awake_time;
    private TextView textview_awake_time_h;
    private TextView textview_awake_time_m;
    //入睡时间
    private TextView textview_sleep_time;
    private TextView textview_sleep_time_h;
    private TextView textview_sleep_time_m;
    //总床时间
    private TextView textview_total_bed_time;
    private TextView textview_total_bed_time_h;
    private TextView textview_total_bed_time_m;
    private List<AllRecordData> mAllRecordDataList = new LinkedList<AllRecordData>();
    //订阅器
    private final BroadcastReceiver mRecData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // The two action strings are compared as literals and must match what
            // DownloadSleepDataService's intent filter lets through. Any other action is only
            // logged.
            final String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + action);
            if ("cn.avitor.pedometer.service.DOWNLOADSLEEP_DATA_OK".equals(action)) {
                // The dialog is dismissed only while the fragment is still attached. On success
                // getSleepData then opens a fresh dialog and starts a cloud request.
                if (mProgressDialog != null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }
                Log.e(TAG, "----------------------------444");
                getSleepData();
            } else if ("cn.avitor.pedometer.service.DOWNLOADSLEEP_DATA_FAIL".equals(action)) {
                if (mProgressDialog != null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }
                // The failure branch only reports the problem and does not retry.
                Toast.makeText(getActivity(), R.string.download_sportdata_fail, Toast.LENGTH_LONG).show();
            }
        }
    };
    //全局变量
    private GlobalApp app;
    //悬浮Popupwindow
    private NewSleepPop newSleepPop;
    /**
     * These hour and minute fields are filled by dealData and CommonThreadGetDBData. parseData
     * writes its own results straight into the views instead, except for awake_times, which it
     * stores.
     */
    private int light_sleep_hours = 0;
    private int light_sleep_mins = 0;
    private int deep_sleep_hours = 0;
    private int deep_sleep_mins = 0;
    /**
     * parseData sets this from the server's awakeCount, and CommonThreadGetDBData shows it.
     * dealData instead shows its own local count.
     */
    private int awake_times = 0;
    private int awake_hours = 0;
    private int awake_mins = 0;
    private int sleep_hours = 0;
    private int sleep_mins = 0;
    private int total_bed_hours = 0;
    private int total_bed_mins = 0;
    private View rootView;
    /**
     * Touch coordinates recorded by mTouchListener: x1 and y1 on ACTION_DOWN, x2 and y2 on
     * ACTION_UP.
     */
    private float x1;
    private float x2;
    private float y1;
    private float y2;
    private ImageView common_preAndNext_up;
    private ImageView common_preAndNext_up_down;
    private ImageView common_preAndNext_down;
    //显示类型： 440101天详细 ；4402:周；4403：月。
    private String commonShowType = "";
    private String reqUrl = "";
    private String reqParams = "";
    private String showTime = "";
    /**
     * showProgressDialog replaces this reference on every call. The receiver and mHandler close
     * whichever dialog it points to at that moment.
     */
    private ProgressDialog mProgressDialog = null;
    private int slept_hours;
    private int slept_mins;
    /**
     * Sleep as a rounded percentage of the goal. Both formulas that set it use a goal of
     * SLEEP_ITEM + 1 hours.
     */
    private int slept_goal;
    /**
     * Target in hours. onResume sets it to 8 unless the "total_target_sleep_key" preference holds
     * a positive value.
     */
    private int targetSleep;
    //测量宽和高
    private int screenWidth;
    private int screenHeight;
    /**
     * Raw text of the last cloud reply. It is public and is overwritten both right after a request
     * is made and again in mHandler.
     */
    public String respondBody = "";
    private ImageView iv_pre;
    /**
     * Static, so the display density written by the latest init is seen by every instance.
     */
    public static float scale = 1;
    /**
     * Both database helpers are created in init with the host activity as context. Only dbService
     * is used in the code shown.
     */
    private DBService dbService;
    private DBService2 dbService2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // app is refreshed on every call, even when the cached rootView is reused, because
        // onResume and every navigation path read it.
        if (getActivity() != null) {
            app = (GlobalApp) getActivity().getApplication();
        }
        // Inflates only once. On later calls the same view is returned and findView, init,
        // initTitleTextView and setListeners are skipped. findView must run first, since the other
        // three dereference the fields it sets.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sleeps_view_new_day_detail, container, false);

            // Clears the static flag on StartSleepActivity each time this fragment first builds
            // its layout.
            StartSleepActivity.isInSleepMode = false;
            //找到所有View
            findView();
            //初始化
            init();
            //初始化TextView
            initTitleTextView();
            //设置监听器
            setListeners();
        }
        return rootView;
    }

    /**
     * 初始化TextView--解决因为德语语句过长会撑开textview的问题。
     */
    private void initTitleTextView() {
        // These title views are looked up locally because only this method changes them.
        TextView textview_light_sleep_title = (TextView) rootView.findViewById(R.id.textview_light_sleep_title);
        TextView textview_deep_sleep_title = (TextView) rootView.findViewById(R.id.textview_deep_sleep_title);
        TextView textview_awake_times_title = (TextView) rootView.findViewById(R.id.textview_awake_times_title);
        TextView textview_awake_time_title = (TextView) rootView.findViewById(R.id.textview_awake_time_title);
        TextView textview_sleep_time_title = (TextView) rootView.findViewById(R.id.textview_sleep_time_title);
        TextView textview_total_bed_time_title = (TextView) rootView.findViewById(R.id.textview_total_bed_time_title);
        //initXml.
        String str = textview_awake_times_title.getText().toString();
        // Keeps the first character and lowercases the rest, so a title in capitals becomes
        // sentence case. The title must not be empty, or substring(0, 1) throws.
        textview_awake_times_title.setText(str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase());
        //get locale.
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        //验证是德语，则使TextView的textsize为10.
        if (language.startsWith("de")) {
            Logger.i("sleepui", "initTitleTextView=======当前语言是德语：" + language);
            textview_light_sleep_title.setTextSize(10);
            textview_deep_sleep_title.setTextSize(10);
            textview_awake_times_title.setTextSize(10);
            textview_awake_time_title.setTextSize(10);
            textview_sleep_time_title.setTextSize(10);
            textview_total_bed_time_title.setTextSize(10);
        }
    }

    /**
     * 找View
     */
    private void findView() {
        //标题
        title = (TextView) rootView.findViewById(R.id.title);
        btn_left = (ImageButton) rootView.findViewById(R.id.btn_left);
        btn_share = (ImageButton) rootView.findViewById(R.id.btn_right_share);
        layout_top_title = (LinearLayout) rootView.findViewById(R.id.layout_top_title);
        tv_day = (TextView) rootView.findViewById(R.id.tv_day);
        tv_week = (TextView) rootView.findViewById(R.id.tv_week);
        tv_months = (TextView) rootView.findViewById(R.id.tv_months);
        btn_sleep_report = (Button) rootView.findViewById(R.id.btn_sleep_report);
        btn_sleep_set = (Button) rootView.findViewById(R.id.btn_sleep_set);
        textview_top = (TextView) rootView.findViewById(R.id.textview_top);
        textview_bottom = (TextView) rootView.findViewById(R.id.textview_bottom);
        imagebutton_sub = (ImageButton) rootView.findViewById(R.id.imagebutton_sub);
        imagebutton_add = (ImageButton) rootView.findViewById(R.id.imagebutton_add);
        common_preAndNext_up = (ImageView) rootView.findViewById(R.id.common_preAndNext_up);
        common_preAndNext_up_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_up_down);
        common_preAndNext_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_down);
        layout_sleep_detail = (LinearLayout) rootView.findViewById(R.id.layout_sleep_detail);
        // The top margin of the detail block is 30 scaled by UIHelper.computeHeightScale, so its
        // spacing follows the screen height.
        UIHelper mUiHelper = new UIHelper(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // New LinearLayout params replace the layout's old ones: width matches the parent, height
        // wraps its content, and only the top margin is set.
        lp.setMargins(0, mUiHelper.computeHeightScale(30), 0, 0);
        layout_sleep_detail.setLayoutParams(lp);
        textview_slept_hours = (TextView) rootView.findViewById(R.id.textview_slept_hours);
        textview_slept_mins = (TextView) rootView.findViewById(R.id.textview_slept_mins);
        textview_sleep_goal = (TextView) rootView.findViewById(R.id.textview_sleep_goal);
        textview_light_sleep = (TextView) rootView.findViewById(R.id.textview_light_sleep);
        textview_light_sleep_h = (TextView) rootView.findViewById(R.id.textview_light_sleep_h);
        textview_light_sleep_m = (TextView) rootView.findViewById(R.id.textview_light_sleep_m);
        textview_deep_sleep = (TextView) rootView.findViewById(R.id.textview_deep_sleep);
        textview_deep_sleep_h = (TextView) rootView.findViewById(R.id.textview_deep_sleep_h);
        textview_deep_sleep_m = (TextView) rootView.findViewById(R.id.textview_deep_sleep_m);
        textview_awake_times = (TextView) rootView.findViewById(R.id.textview_awake_times);
        textview_awake_times_h = (TextView) rootView.findViewById(R.id.textview_awake_times_h);
        textview_awake_time = (TextView) rootView.findViewById(R.id.textview_awake_time);
        textview_awake_time_h = (TextView) rootView.findViewById(R.id.textview_awake_time_h);
        textview_awake_time_m = (TextView) rootView.findViewById(R.id.textview_awake_time_m);
        textview_sleep_time = (TextView) rootView.findViewById(R.id.textview_sleep_time);
        textview_sleep_time_h = (TextView) rootView.findViewById(R.id.textview_sleep_time_h);
        textview_sleep_time_m = (TextView) rootView.findViewById(R.id.textview_sleep_time_m);
        textview_total_bed_time = (TextView) rootView.findViewById(R.id.textview_total_bed_time);
        textview_total_bed_time_h = (TextView) rootView.findViewById(R.id.textview_total_bed_time_h);
        textview_total_bed_time_m = (TextView) rootView.findViewById(R.id.textview_total_bed_time_m);
        iv_pre = (ImageView) rootView.findViewById(R.id.iv_pre);
    }

    /**
     * 初始化
     */
    private void init() {
        // Swaps the plain title for the day, week and month tab bar and shows the day tab as
        // selected.
        title.setVisibility(View.GONE);
        layout_top_title.setVisibility(View.VISIBLE);
        tv_day.setBackgroundResource(R.drawable.top_day_off_pressed);
        textview_top.setVisibility(View.VISIBLE);
        // "440101" is the only value that lets mTouchListener switch screens on a vertical swipe.
        commonShowType = "440101";
        DisplayMetrics mDisplaymetrics = new DisplayMetrics();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Log.d(TAG, ">>width:" + screenWidth + "|height:" + screenHeight);
        // Screen density, stored in the static scale field.
        scale = dm.density;
        layout_sleep_detail.setVisibility(View.VISIBLE);
        // All three previous and next arrows start hidden.
        common_preAndNext_up_down.setVisibility(View.GONE);
        common_preAndNext_up.setVisibility(View.GONE);
        common_preAndNext_down.setVisibility(View.GONE);
        dbService = new DBService(getActivity());
        dbService2 = new DBService2(getActivity());
    }

    /**
     * 设置监听器
     */
    public void setListeners() {
        // One shared listener, clickLister, serves every control here and branches on the view id.
        // The month and week tabs and iv_pre lead to other screens.
        btn_left.setOnClickListener(clickLister);
        imagebutton_sub.setOnClickListener(clickLister);
        imagebutton_add.setOnClickListener(clickLister);
        btn_share.setOnClickListener(clickLister);
        btn_sleep_report.setOnClickListener(clickLister);
        btn_sleep_set.setOnClickListener(clickLister);
        tv_week.setOnClickListener(clickLister);
        tv_months.setOnClickListener(clickLister);
        iv_pre.setOnClickListener(clickLister);
    }

    /**
     * 头点击监听
     */
    private View.OnClickListener dateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the top date label is handled. Other ids fall to default and do nothing.
            switch (v.getId()) {
                case R.id.textview_top:
                    Calendar cal = Calendar.getInstance();
                    // The picker opens on the currently selected day, read from a copy of calendar
                    // so that opening the picker leaves calendar unchanged.
                    cal.setTime(calendar.getTime());
                    DatePickerDialog dateDialog = new DatePickerDialog(
                            getActivity(),
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    // Acts only while the picker view is still shown, and ignores
                                    // callbacks that arrive otherwise.
                                    if (view.isShown()) {
                                        SimpleDateFormat s1 = new SimpleDateFormat("yyyyMMdd");
                                        s1.setTimeZone(TimeZone.getDefault());
                                        Date date1 = null;
                                        try {
                                            // The month from the picker is zero-based, so it is
                                            // raised by one and padded. Month index 0 becomes "01"
                                            // and day 5 becomes "05", giving an eight-digit
                                            // yyyyMMdd string parsed in the default time zone.
                                            date1 = s1.parse(year + String.format("%02d", monthOfYear + 1) +
                                                    String.format("%02d",
                                                            dayOfMonth));
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }

                                        // Both sides are seconds passed through
                                        // TimesrUtils.getUnixDate. A positive difference means the
                                        // picked day is after today, so the pick is refused with a
                                        // toast.
                                        int offset1 = (int) (TimesrUtils.getUnixDate(date1.getTime() / 1000) - TimesrUtils
                                                .getUnixDate(System.currentTimeMillis() / 1000));
                                        if (offset1 > 0) {
                                            Toast.makeText(getActivity(),
                                                    R.string.no_more_data,
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            // The offset is measured from calendar, not from
                                            // today. showDayCalendar adds it as days, so picking
                                            // three days before the shown day gives an offset of
                                            // -3.
                                            int offset = (int) (TimesrUtils
                                                    .getUnixDate(date1.getTime() / 1000) - TimesrUtils
                                                    .getUnixDate(calendar.getTimeInMillis() / 1000));
                                            showDayCalendar(offset);
                                            getSleepData();
                                        }
                                    }
                                }
                            }, cal.get(Calendar.YEAR), cal
                            .get(Calendar.MONTH), cal
                            .get(Calendar.DAY_OF_MONTH));
                    dateDialog.show();

                    break;
                default:
                    break;
            }
        }
    };

    //点击监听
    View.OnClickListener clickLister = new View.OnClickListener() {
        public void onClick(View v) {
            // Every navigation case starts MainActivity with a "dateType" extra and finishes the
            // host, so this fragment's onDestroy follows.
            switch (v.getId()) {
                //返回主界面
                case R.id.btn_left:
                    // Going back sends an empty "dateType".
                    Intent mIntent = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dateType", "");
                    //4.数据包对象添加Bundle
                    mIntent.putExtras(bundle);
                    //开始跳转。
                    getActivity().startActivity(mIntent);
                    getActivity().finish();

                    break;
                //分享
                case R.id.btn_right_share:
                    CommonUtil.showShareView(getActivity());
                    break;
                //SUB
                case R.id.imagebutton_sub:
                    // Going back a day is always accepted, because showDayCalendar refuses only
                    // dates after now.
                    showDayCalendar(-1);
                    getSleepData();
                    break;
                //ADD
                case R.id.imagebutton_add:
                    // Data is fetched only when showDayCalendar accepts the move. A refused step
                    // forward leaves calendar on the same day and shows a toast.
                    if (showDayCalendar(1)) {
                        getSleepData();
                    }
                    break;
                //睡眠报告.
                case R.id.btn_sleep_report:
                    // The calendar is pushed into GlobalApp before the jump so that the "4401"
                    // view opens on the same day.
                    commonShowType = "4401";
                    Log.d(TAG, ">>睡眠从天汇总切换显示到睡眠天详细：" + commonShowType);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String curDay = sdf.format(calendar.getTime());
                    if (app != null) {
                        app.setCalendar(calendar);
                        app.setCurDate(calendar.getTime());
                        app.setCurDateStr(curDay);
                    }

                    mIntent = new Intent(getActivity(), MainActivity.class);
                    //2.取得数据包对象
                    bundle = new Bundle();
                    //3.添加数据
                    bundle.putString("dateType", "4401");
                    //4.数据包对象添加Bundle
                    mIntent.putExtras(bundle);
                    //开始跳转。
                    getActivity().startActivity(mIntent);
                    getActivity().finish();
                    // Must run straight after startActivity and finish, as the Android API
                    // requires for the transition to apply.
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);

                    break;
                //设置
                case R.id.btn_sleep_set:
                    setSleep(v);
                    break;
                //睡眠天详细
                case R.id.iv_pre:
                    // Does the same as the sleep report button: it stores the day and opens
                    // "4401".
                    commonShowType = "4401";
                    Log.d(TAG, ">>睡眠从天汇总上滑显示到睡眠天的详细：" + commonShowType);

                    SimpleDateFormat sleepSdf = new SimpleDateFormat("yyyy-MM-dd");
                    String sleepCurDay = sleepSdf.format(calendar.getTime());
                    if (app != null) {
                        app.setCalendar(calendar);
                        app.setCurDate(calendar.getTime());
                        app.setCurDateStr(sleepCurDay);
                    }
                    Intent mSleepIntent = new Intent(getActivity(), MainActivity.class);
                    Bundle sleepBundle = new Bundle();
                    sleepBundle.putString("dateType", "4401");
                    mSleepIntent.putExtras(sleepBundle);
                    getActivity().startActivity(mSleepIntent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    break;
                //睡眠周汇总
                case R.id.tv_week:
                    // Opens the week view "4402" around the selected day, which is stored in
                    // GlobalApp first.
                    commonShowType = "4402";
                    Log.d(TAG, ">>睡眠从天汇总上滑显示到睡眠周：" + commonShowType);
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                    String curDay1 = sdf1.format(calendar.getTime());
                    if (app != null) {
                        app.setCalendar(calendar);
                        app.setCurDate(calendar.getTime());
                        app.setCurDateStr(curDay1);
                    }
                    mIntent = new Intent(getActivity(), MainActivity.class);
                    //2.取得数据包对象
                    bundle = new Bundle();
                    //3.添加数据
                    bundle.putString("dateType", "4402");
                    //4.数据包对象添加Bundle
                    mIntent.putExtras(bundle);
                    //开始跳转。
                    getActivity().startActivity(mIntent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);

                    break;
                case R.id.tv_months:
                    // Unlike the other jumps, this one leaves GlobalApp's calendar as it is before
                    // opening the month view "4403".
                    commonShowType = "4403";
                    Log.d(TAG, ">>睡眠从天汇总上滑显示到睡眠月：" + commonShowType);
                    mIntent = new Intent(getActivity(), MainActivity.class);
                    //2.取得数据包对象
                    bundle = new Bundle();
                    //3.添加数据
                    bundle.putString("dateType", "4403");
                    //4.数据包对象添加Bundle
                    mIntent.putExtras(bundle);
                    //开始跳转。
                    getActivity().startActivity(mIntent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only passes the result to the superclass. This fragment does not handle it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        // Runs on every return to the screen, and the order matters. Calendar must be set before
        // showDayCalendar dereferences it, and showDayCalendar must settle the day before
        // getSleepData requests it.
        Logger.w(TAG, "onResume()-->");
        // 设置目标睡眠
        targetSleep = 8;
        // The preference value is cast to int. Zero or a negative value keeps the default of 8.
        int shpSleep = (int) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_sleep_key", ConfigHelper.DATA_INT);
        if (shpSleep > 0) {
            targetSleep = shpSleep;
        }
        Log.d(TAG, "<<==Global App:" + app);
        if (app != null) {
            Log.d(TAG, "<<==Global App is not null");
            // Reuses the day held by GlobalApp so that moving between screens keeps the selection.
            // Without an app or a stored calendar it starts at the current moment.
            calendar = app.getCalendar();
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
        } else {
            Log.d(TAG, "<<==Global App is null");
            calendar = Calendar.getInstance();
        }
        title.setText(R.string.sports_title);
        // Temporary header text. showDayCalendar(0) below rewrites both header lines for the same
        // day.
        textview_top.setText(getString(R.string.today));
        //获取当前系统默认语言
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        String language = conf.locale.getLanguage();
        Log.d(TAG, "--------language:" + language);
        // English gets an ordinal suffix from the day of the month: 1, 21 and 31 take "st", 2 and
        // 22 take "nd", 3 and 23 take "rd", and everything else, 11 to 13 included, takes "th".
        // Because of "dd" the day keeps its zero, as in "02nd". The month name is forced to
        // English, while the weekday uses the default locale.
        if ("en".equals(language)) {
            String week = new SimpleDateFormat("EEEE").format(calendar.getTime());
            String month = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calendar.getTime());
            String day = new SimpleDateFormat("dd").format(calendar.getTime());
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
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
            }
        } else if ("zh".equals(language)) {
            String month = new SimpleDateFormat("MM").format(calendar.getTime());
            String day = new SimpleDateFormat("dd").format(calendar.getTime());
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(year + "年" + month + "月" + day + "日");
        } else {
            // Any other language shows weekday, day, month name and year, all in the default
            // locale.
            String week = new SimpleDateFormat("EEEE").format(calendar.getTime());
            String month = new SimpleDateFormat("MMMM").format(calendar.getTime());
            String day = new SimpleDateFormat("dd").format(calendar.getTime());
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(week + " " + day + " " + month + " " + year);
        }
        // Adds zero days. This still checks calendar against now, pushes it to GlobalApp and
        // redraws the header. If calendar is after now, it is stepped back one day.
        this.showDayCalendar(0);
        Log.e(TAG, "----------------------------111");
        this.getSleepData();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Pausing stops nothing. The receiver stays registered until onDestroy.
        Logger.w(TAG, "onPause()-->");
        super.onPause();
    }

    /**
     * 获取当前日期的睡眠数据
     */
    private void getSleepData() {
        // The dialog is shown before the request, and mHandler or the receiver closes it. If the
        // fragment is detached, no request is made.
        Log.e(TAG, "----------------------------333");
        showProgressDialog();
        if (getActivity() != null) {
            //从服务器端获取数据。
            getCloudSleepData(calendar);
        }
    }

    /**
     * 测试用
     */
    private void test() {
        // Every result here is stored in locals that hide the fields of the same names, so calling
        // this changes no field and no view. It only logs deep and total minutes.
        long intLightSleep = DataService.totalLightSleep(mMapOneDaySleepTime)/1000;
        long intDeepSleep = DataService.totalDeepSleep(mMapOneDaySleepTime)/1000;
        // The cast applies to the sum before the division. 27000 seconds gives 7 hours, and 27000
        // / 60 = 450, 450 % 60 = 30 minutes.
        int i=(int) (intLightSleep + intDeepSleep)/3600;
        int i1=(int) (intLightSleep + intDeepSleep)/60%60;
        long intAwakeDayTime = DataService.totalAwakeTime(mMapOneDaySleepTime)/1000;
        long intSleepDayTime = DataService.totalSleepTime(mMapOneDaySleepTime)/1000;
        long awaketimes = DataService.awakeTimes(mMapOneDaySleepTime);
        long awaketimes2 = DataService.awakeTimes2(mMapOneDaySleepTime);
        //小时计数
        int light_sleep_hours = (int) intLightSleep / 3600;
        //分钟计数
        int light_sleep_mins = (int) intLightSleep / 60 % 60;
        int deep_sleep_hours = (int) intDeepSleep / 3600;
        int deep_sleep_mins = (int) intDeepSleep / 60 % 60;
        int awake_hours = (int) intAwakeDayTime / 3600;
        int awake_mins = (int) intAwakeDayTime / 60 % 60;
        int sleep_hours = (int) intSleepDayTime / 3600;
        int sleep_mins = (int) intSleepDayTime / 60 % 60;
        //总床时间=浅睡、深睡、入睡、醒来的总和。
        int total_bed_hours = (int) (intLightSleep + intDeepSleep + intAwakeDayTime + intSleepDayTime) / 3600;
        int total_bed_mins = (int) (intLightSleep + intDeepSleep + intAwakeDayTime + intSleepDayTime) / 60 % 60;
        //综合 清醒、醒来
        int awakeDuration = awake_hours * 60 + awake_mins;
        //浅睡
        int lightDuration = light_sleep_hours * 60 + light_sleep_mins;
        //深睡
        int deepDuration = deep_sleep_hours * 60 + deep_sleep_mins;
        //入睡
        int sleepDuration = sleep_hours * 60 + sleep_mins;
        //总床时间
        int totalDuration = total_bed_hours * 60 + total_bed_mins;
        Log.d(TAG, "......deepDuration:"+deepDuration + "  totalDuration"+totalDuration);
    }

    /**
     * 处理每天的睡眠数据
     */
    private void dealData() {
        // DataService returns milliseconds, so each total is turned into whole seconds before
        // being split into hours and minutes.
        long intLightSleep = DataService.totalLightSleep(mMapOneDaySleepTime)/1000;
        long intDeepSleep = DataService.totalDeepSleep(mMapOneDaySleepTime)/1000;
        // Time slept counts only light and deep sleep. Awake time and time to fall asleep are left
        // out.
        slept_hours = (int) (intLightSleep + intDeepSleep) / 3600;
        slept_mins = (int) (intLightSleep + intDeepSleep) / 60 % 60;
        long intAwakeDayTime = DataService.totalAwakeTime(mMapOneDaySleepTime)/1000;
        // The awake count shown here comes from awakeTimes2. test also computes awakeTimes.
        long awaketimes = DataService.awakeTimes2(mMapOneDaySleepTime);
        long enterSleep = DataService.EnterSleepTime(mMapOneDaySleepTime)/1000;
        // Time to fall asleep is added to awake time, so both the awake figure and the time in bed
        // include it.
        intAwakeDayTime = (intAwakeDayTime + enterSleep);
        int enterSleep_h =(int)(enterSleep/3600);
        int enterSleep_m =(int)((enterSleep/60)%60);
        int int_item = (int) ConfigHelper.getSharePref(getActivity(), "setting", "SLEEP_ITEM", ConfigHelper.DATA_INT);
        // A value of -1 means no SLEEP_ITEM preference is stored, and 8 is used instead. The goal
        // is SLEEP_ITEM + 1 hours, so the default goal is 9 hours.
        if (int_item == -1) {
            int_item = 8;
        }
        // Seconds × 100 / 60 gives minutes × 100, which is divided by the goal in minutes. For
        // 27000 seconds with item 8: 27000 × 100 / 60 = 45000, and 45000 / 540 = 83.33, which rint
        // rounds to 83.
        slept_goal = (int) Math.rint((intLightSleep + intDeepSleep) * 100.0f / 60.0f / ((int_item + 1) * 60));
        //小时计数
        light_sleep_hours = (int) intLightSleep / 3600;
        //分钟计数
        light_sleep_mins = (int) intLightSleep / 60 % 60;
        deep_sleep_hours = (int) intDeepSleep / 3600;
        deep_sleep_mins = (int) intDeepSleep / 60 % 60;
        awake_hours = (int) intAwakeDayTime / 3600;
        awake_mins = (int) intAwakeDayTime / 60 % 60;
        //总床时间=浅睡、深睡、入睡、醒来的总和。
        total_bed_hours = (int) (intLightSleep + intDeepSleep + intAwakeDayTime) / 3600;
        total_bed_mins = (int) (intLightSleep + intDeepSleep + intAwakeDayTime) / 60 % 60;

        Log.d(TAG, ">>>>>>>>>>>>>>>>>>======commonShowType>" + commonShowType);

        textview_slept_hours.setText(slept_hours + "");
        textview_slept_mins.setText(slept_mins + "");
        textview_sleep_goal.setText(slept_goal + "%");
        textview_light_sleep.setText(light_sleep_hours + getString(R.string.sleeps_hint_hours) + light_sleep_mins
                + getString(R.string.sleeps_hint_mins));
        textview_light_sleep_h.setText(light_sleep_hours + "");
        textview_light_sleep_m.setText(light_sleep_mins + "");
        textview_deep_sleep.setText(deep_sleep_hours + getString(R.string.sleeps_hint_hours) + deep_sleep_mins + " "
                + getString(R.string.sleeps_hint_mins));
        textview_deep_sleep_h.setText(deep_sleep_hours + "");
        textview_deep_sleep_m.setText(deep_sleep_mins + "");
        textview_awake_times.setText(awaketimes + "");
        textview_awake_times_h.setText(awaketimes + "");
        textview_awake_time.setText(awake_hours + getString(R.string.sleeps_hint_hours) + awake_mins + " "
                + getString(R.string.sleeps_hint_mins));
        textview_awake_time_h.setText(awake_hours + "");
        textview_awake_time_m.setText(awake_mins + "");
        // The combined sleep-time label shows time slept, while its hour and minute views below
        // show the time to fall asleep.
        textview_sleep_time.setText(slept_hours + getString(R.string.sleeps_hint_hours) + slept_mins + " "
                + getString(R.string.sleeps_hint_mins));
        textview_sleep_time_h.setText(enterSleep_h + "");
        textview_sleep_time_m.setText(enterSleep_m + "");
        textview_total_bed_time.setText(total_bed_hours + getString(R.string.sleeps_hint_hours) + total_bed_mins + " "
                + getString(R.string.sleeps_hint_mins));
        textview_total_bed_time_h.setText(total_bed_hours + "");
        textview_total_bed_time_m.setText(total_bed_mins + "");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registered against the host activity with DownloadSleepDataService's filter, and paired
        // with the unregister in onDestroy. Both must use the same activity.
        getActivity().registerReceiver(mRecData, DownloadSleepDataService.makeGattUpdateIntentFilter());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Unregisters from the host activity, which must be the same one used in
        // onActivityCreated.
        getActivity().unregisterReceiver(mRecData);
        super.onDestroy();
    }

    private void getDataFromLocal() {
        // Dates sent to the cache query are formatted in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Calendar c = Calendar.getInstance();
        c.setTime(calendar.getTime());
        // The selected moment in seconds, used as the reference for CommonUtil.isSameDay.
        long t11 = c.getTimeInMillis() / 1000;

        String endDate = sdf.format(c.getTime());
        // endDate must be formatted before this step back. The query then covers two date strings
        // one day apart, the day before and the selected day.
        c.add(Calendar.DAY_OF_MONTH, -1);
        String startDate = sdf.format(c.getTime());
        Log.d(TAG,"get local data region" + startDate + "  ," + endDate);
        // Used only for log output, in GMT.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
        int re [] = new int[1];
        // re is an out-parameter. getSleepCacheDataList writes a status code into re[0].
        List<SleepData> list1 = dbService.getSleepCacheDataList(startDate,endDate,re);
        // Status 2000 only shows the progress dialog and leaves mMapOneDaySleepTime as it was.
        if(re[0] == 2000)
        {
            showProgressDialog();
        }
        else {
            Log.d(TAG, "return value: " + re[0]);
            for (SleepData ss : list1)
                Log.d(TAG, "get time from db   time :" + sdf1.format(new Date(ss.sleep_time_stamp)) + " type: " + ss.sleep_type);
            // The cached rows are grouped by DataService.getOneDaySleepTimeListByDate. A null
            // result leaves the map null.
            List<HashMap<String, List<SleepTime>>> listDayResult = DataService.getOneDaySleepTimeListByDate(list1);
            if (listDayResult != null) {
                Log.d(TAG, "listDay size :" + listDayResult.size());
            }
            // Reset before matching, so a day with no matching group ends with a null map rather
            // than the previous day's data.
            this.mMapOneDaySleepTime = null;
            if (listDayResult == null) {
                Log.d(TAG, "GetDayResult is Null");
            } else {
                for (HashMap<String, List<SleepTime>> li : listDayResult) {
                    if (li.get("datetime") != null) {
                        // A group counts for the day on which its first "datetime" piece ends. The
                        // end time is in milliseconds and is turned into seconds to match t11. The
                        // list must not be empty, or get(0) throws.
                        long time1 = li.get("datetime").get(0).endTime / 1000;
                        if (CommonUtil.isSameDay(t11, time1)) {
                            if (mMapOneDaySleepTime == null) {
                                mMapOneDaySleepTime = new HashMap<String, List<SleepTime>>();
                            }
                            // Several groups ending on the same day are merged into one map by
                            // CommonUtil.myAddPieceSleepData.
                            CommonUtil.myAddPieceSleepData(mMapOneDaySleepTime, li);
                            Log.d(TAG, " In same day : UTC" + time1 + ",local" + t11 );
                        } else {
                            Log.d(TAG, "Not in same day : UTC" + time1 + ",local" + t11);
                        }
                    }
                }
            }
        }
    }

    public boolean showDayCalendar(int addDay) {
        boolean successChangeFlag = false;

        // Moves calendar in place. Because it keeps its time of day, the check below compares full
        // timestamps, not dates.
        calendar.add(Calendar.DAY_OF_MONTH, addDay);
        Date dateSelect = calendar.getTime();
        Date dateCurrent = new Date();
        // If the result is after now, the step is undone by exactly one day, whatever addDay was.
        // For example, with calendar set to today 09:00, now 10:00 and addDay 1, it becomes
        // tomorrow 09:00, is refused and goes back to today 09:00.
        if (dateSelect.getTime() > dateCurrent.getTime()) {
            Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd");
            String curDay = sdf.format(calendar.getTime());

            // Even a refused move writes the calendar back to GlobalApp, but the header text is
            // left unchanged.
            if (app != null) {
                app.setCalendar(calendar);
                app.setCurDate(calendar.getTime());
                app.setCurDateStr(curDay);
            }
        } else {
            // The result is true only when the new day is not after now. Callers use it to decide
            // whether to fetch data.
            successChangeFlag = true;
            //(是今天)yyyy-MM-dd
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            //yyyy-MM-dd
            String curDate = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String curDay = sdf.format(calendar.getTime());

            if (app != null) {
                app.setCalendar(calendar);
                app.setCurDate(calendar.getTime());
                app.setCurDateStr(curDay);
            }

            //获取当前系统默认语言
            Resources res = getResources();
            Configuration conf = res.getConfiguration();
            String language = conf.locale.getLanguage();
            Log.d(TAG, "--------language:" + language);
            // Today is detected by comparing yyyy-MM-dd strings, so the time of day in calendar
            // does not matter.
            if (today.equals(curDate)) {
                // For today the top line reads "today" and the bottom line gives the full date. In
                // English the weekday is dropped, and in Japanese it is added after the day.
                textview_top.setText(getString(R.string.today) + " ,  ");
                if ("en".equals(language)) {
                    String week = new SimpleDateFormat("EEEE").format(calendar.getTime());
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
                    }
                } else if ("zh".equals(language)) {
                    String month = new SimpleDateFormat("MM").format(calendar.getTime());
                    String day = new SimpleDateFormat("dd").format(calendar.getTime());
                    String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                    textview_bottom.setText(year + "年" + month + "月" + day + "日");
                } else if ("ja".equals(language)) {
                    String week = new SimpleDateFormat("EEEE").format(calendar.getTime());
                    String month = new SimpleDateFormat("M").format(calendar.getTime());
                    String day = new SimpleDateFormat("d").format(calendar.getTime());
                    String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                    textview_bottom.setText(year + "年" + month + "月" + day + "日 " + week);
                } else {
                    String week = new SimpleDateFormat("EEEE").format(calendar.getTime());
                    String month = new SimpleDateFormat("MMMM").format(calendar.getTime());
                    String day = new SimpleDateFormat("dd").format(calendar.getTime());
                    String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                    textview_bottom.setText(week + " " + day + " " + month + " " + year);
                }
            } else {
                // For other days the top line shows the weekday name in the default locale, and
                // the bottom line gives the date without a weekday.
                textview_top.setText(new SimpleDateFormat("EEEE").format(calendar.getTime()) + ", ");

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
                    }
                } else if ("zh".equals(language)) {
                    String month = new SimpleDateFormat("MM").format(calendar.getTime());
                    String day = new SimpleDateFormat("dd").format(calendar.getTime());
                    String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                    textview_bottom.setText(year + "年" + month + "月" + day + "日");
                } else if ("ja".equals(language)) {
                    new SimpleDateFormat("MMMM").format(calendar.getTime());
                    String month = new SimpleDateFormat("M").format(calendar.getTime());
                    String day = new SimpleDateFormat("d").format(calendar.getTime());
                    String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                    textview_bottom.setText(year + "年" + month + "月" + day + "日");
                } else {
                    String month = new SimpleDateFormat("MMMM").format(calendar.getTime());
                    String day = new SimpleDateFormat("dd").format(calendar.getTime());
                    String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                    // Other languages get day, month name and year for past days.
                    textview_bottom.setText(day + " " + month + " " + year);
                }
            }
        }

        return successChangeFlag;
    }

    /**
     * Same request as getCloudSleepData, except that the raw zone offset is always added and
     * PublicData.mIsNeedAdd8Hour is not checked.
     */
    public void getCloudSleepData1(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String c1 = sdf.format(calendar.getTime());
        long startTime = 0L;
        long endTime = 0L;
        TimeZone tz = TimeZone.getDefault();
        // getRawOffset leaves out daylight saving, so the added shift does not change during the
        // year. UTC+8, for example, adds 28,800,000 ms.
        int offset = tz.getRawOffset();
        Calendar c = Calendar.getInstance();
        c.setTime(calendar.getTime());
        // getTimesMorning returns seconds, so the value is multiplied by 1000L to get
        // milliseconds. The window is always 86400 seconds long.
        startTime = TimesrUtils.getTimesMorning(c) * 1000L + offset;// 本地时间转换成东八UTC,整点时间戳输出；
        endTime = (TimesrUtils.getTimesMorning(c) + 86400) * 1000L + offset;// 本地时间转换成东八UTC,整点时间戳输出；
        cloudDataService = new CloudDataService(getActivity(), mHandler);
        cloudDataService.setData();
        cloudDataService.getCloudSleepTotalData(startTime, endTime, "1");
        // The value read here is only logged. mHandler reads respondBody again when message 0
        // arrives and parses that.
        respondBody = cloudDataService.respondBody;
        Log.d(TAG, ">>respondBody:" + respondBody);
    }
    public void getCloudSleepData(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        String c1 = sdf.format(calendar.getTime());
        long startTime = 0L;
        long endTime = 0L;
        TimeZone tz = TimeZone.getDefault();
        int offset = tz.getRawOffset();
        Calendar c = Calendar.getInstance();
        c.setTime(calendar.getTime());
        // PublicData.mIsNeedAdd8Hour decides whether the start and end times are shifted by the
        // device's raw zone offset. Without the flag they are sent unshifted.
        if (PublicData.mIsNeedAdd8Hour) {
            startTime = TimesrUtils.getTimesMorning(c) * 1000L + offset;// 本地时间转换成东八UTC,整点时间戳输出；
            endTime = (TimesrUtils.getTimesMorning(c) + 86400) * 1000L + offset;// 本地时间转换成东八UTC,整点时间戳输出；
        } else {
            startTime = TimesrUtils.getTimesMorning(c) * 1000L;// 本地时间转换成，整点时间戳输出；
            endTime = (TimesrUtils.getTimesMorning(c) + 86400) * 1000L;// 本地时间转换成，整点时间戳输出；
        }
        // mHandler receives the result codes. setData is called before the request, in the order
        // the service is used here.
        cloudDataService = new CloudDataService(getActivity(), mHandler);
        cloudDataService.setData();
        cloudDataService.getCloudSleepTotalData(startTime, endTime, "1");
        respondBody = cloudDataService.respondBody;
        // Logged only. Parsing happens later, in mHandler's case 0.
        Log.d(TAG, ">>respondBody:" + respondBody);
    }

    /**
     * Each call builds a new dialog through DialogUtil and replaces mProgressDialog. Later dismiss
     * calls reach only the most recent dialog.
     */
    public void showProgressDialog() {
        if (getActivity() != null) {
            String title = getActivity().getString(R.string.app_name),
                    message = getActivity().getString(R.string.login_loading);
            mProgressDialog = DialogUtil.comProDialog(getActivity(), title, message);
            if (null != getActivity()) {
                mProgressDialog.show();
            }
        }
    }

    /**
     * Background thread that builds the day's figures from the database. DB work runs off the main
     * thread, and the views are updated only inside runOnUiThread, because Android views must be
     * changed on the main thread.
     */
    private class CommonThreadGetDBData extends Thread {

        @Override
        public synchronized void run() {
            Log.d(TAG, ">>进入CommonThreadGetDBData：");
            // Reads rows for calendar from dbService and groups them with
            // getOneDaySleepTimeListlocal, replacing mMapOneDaySleepTime.
            List<SleepData> mSleepDataList = dbService.getSleepDataList(calendar);
            mMapOneDaySleepTime = DataService.getOneDaySleepTimeListlocal(mSleepDataList);
            long intLightSleep = DataService.totalLightSleep(mMapOneDaySleepTime)/1000;
            long intDeepSleep = DataService.totalDeepSleep(mMapOneDaySleepTime)/1000;
            // The same arithmetic as dealData, except that time to fall asleep is not included, so
            // awake time and time in bed are lower by that amount.
            slept_hours = (int) (intLightSleep + intDeepSleep) / 3600;
            slept_mins = (int) (intLightSleep + intDeepSleep) / 60 % 60;
            long intAwakeDayTime = DataService.totalAwakeTime(mMapOneDaySleepTime)/1000;
            int int_item = (int) ConfigHelper.getSharePref(getActivity(), "setting", "SLEEP_ITEM", ConfigHelper.DATA_INT);
            if (int_item == -1) {
                int_item = 8;
            }
            slept_goal = (int) Math.rint((intLightSleep + intDeepSleep) * 100.0f / 60.0f / ((int_item + 1) * 60));
            //小时计数
            light_sleep_hours = (int) intLightSleep / 3600;
            //分钟计数
            light_sleep_mins = (int) intLightSleep / 60 % 60;
            deep_sleep_hours = (int) intDeepSleep / 3600;
            deep_sleep_mins = (int) intDeepSleep / 60 % 60;
            awake_hours = (int) intAwakeDayTime / 3600;
            awake_mins = (int) intAwakeDayTime / 60 % 60;
            //总床时间=浅睡、深睡、清醒的总和。
            total_bed_hours = (int) (intLightSleep + intDeepSleep + intAwakeDayTime) / 3600;
            total_bed_mins = (int) (intLightSleep + intDeepSleep + intAwakeDayTime) / 60 % 60;
            // If the fragment is already detached, the results stay in the fields and nothing is
            // shown.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, ">>>>>>>>>>>>>>>>>>======commonShowType>" + commonShowType);

                        textview_slept_hours.setText(slept_hours + "");
                        textview_slept_mins.setText(slept_mins + "");
                        textview_sleep_goal.setText(slept_goal + "%");
                        textview_light_sleep.setText(light_sleep_hours + getString(R.string.sleeps_hint_hours) + light_sleep_mins
                                + getString(R.string.sleeps_hint_mins));
                        textview_light_sleep_h.setText(light_sleep_hours + "");
                        textview_light_sleep_m.setText(light_sleep_mins + "");
                        textview_deep_sleep.setText(deep_sleep_hours + getString(R.string.sleeps_hint_hours) + deep_sleep_mins
                                + getString(R.string.sleeps_hint_mins));
                        textview_deep_sleep_h.setText(deep_sleep_hours + "");
                        textview_deep_sleep_m.setText(deep_sleep_mins + "");
                        // Shows the awake_times field, which is last set by parseData, rather than
                        // a count from the database.
                        textview_awake_times.setText(awake_times + "");
                        textview_awake_times_h.setText(awake_times + "");
                        textview_awake_time.setText(awake_hours + getString(R.string.sleeps_hint_hours) + awake_mins
                                + getString(R.string.sleeps_hint_mins));
                        textview_awake_time_h.setText(awake_hours + "");
                        textview_awake_time_m.setText(awake_mins + "");
                        textview_sleep_time.setText(slept_hours + getString(R.string.sleeps_hint_hours) + slept_mins
                                + getString(R.string.sleeps_hint_mins));
                        // Here the sleep-time hour and minute views show time slept, whereas
                        // dealData puts time to fall asleep in them.
                        textview_sleep_time_h.setText(slept_hours + "");
                        textview_sleep_time_m.setText(slept_mins + "");
                        textview_total_bed_time.setText(total_bed_hours + getString(R.string.sleeps_hint_hours) + total_bed_mins
                                + getString(R.string.sleeps_hint_mins));
                        textview_total_bed_time_h.setText(total_bed_hours + "");
                        textview_total_bed_time_m.setText(total_bed_mins + "");
                    }
                });
            }
        }
    }

    /**
     * 解析数据
     */
    private void parseData(String respondBody) {
        try {
            Log.d(TAG, "recv.. respondBody:" + respondBody);
            // A plain substring check for the three keys runs before any JSON parsing. If one is
            // missing, HIDDEN_DIALOG is posted and no view changes.
            if (respondBody.indexOf("\"result\"") == -1 || respondBody.indexOf("\"message\"") == -1 || respondBody.indexOf("\"data\"") == -1) {
                Log.d(TAG, "==>>HIDDEN_DIALOG!");
                mHandler.obtainMessage(HIDDEN_DIALOG, "HIDDEN_DIALOG").sendToTarget();
            } else {
                JSONObject jsonObj = new JSONObject(respondBody);
                String result = jsonObj.getString("result");
                // Only result "0" updates the views. Any other result is ignored, and mHandler
                // still closes the dialog afterwards.
                if ("0".equals(result)) {
                    JSONArray jsonArray = jsonObj.getJSONArray("data");
                    Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());
                    double sleepDuration = 0;
                    double awakeDuration = 0;
                    double lightDuration = 0;
                    double deepDuration = 0;
                    double totalDuration = 0;
                    int awakeCount = 0;
                    // Only the first element is read. An empty array leaves every duration at
                    // zero, so the views show 0 h 0 min.
                    if (jsonArray != null && !"".equals(jsonArray) && jsonArray.length() > 0) {
                        JSONObject json = jsonArray.getJSONObject(0);
                        sleepDuration = json.getDouble("sleepDuration");
                        awakeDuration = json.getDouble("awakeDuration");
                        lightDuration = json.getDouble("lightDuration");
                        deepDuration = json.getDouble("deepDuration");
                        // Durations are in hours. Time to fall asleep is added into the awake
                        // figure, and time in bed is awake plus light plus deep, matching
                        // dealData's definition.
                        awakeDuration = awakeDuration + sleepDuration;
                        totalDuration = awakeDuration + lightDuration + deepDuration;
                        // getInt and getDouble throw JSONException when a key is missing, and the
                        // catch below then skips the remaining view updates.
                        awakeCount = json.getInt("awakeCount");
                    }
                    awake_times = awakeCount;
                    Log.d(TAG, ">>>>>awakeCount:" + awakeCount);
                    // The cast applies to hours × 60, so the minutes are whole numbers before
                    // being split. For example, 5.5 h gives 330, shown as 5 h and 30 min.
                    textview_light_sleep_h.setText((int) (60.0 * lightDuration) / 60 + "");
                    textview_light_sleep_m.setText((int) (60.0 * lightDuration) % 60 + "");
                    textview_deep_sleep_h.setText((int) (60.0 * deepDuration) / 60 + "");
                    textview_deep_sleep_m.setText((int) (60.0 * deepDuration) % 60 + "");
                    // Only the hour and minute views and the awake count are set. The combined
                    // light, deep, awake, sleep and time-in-bed labels keep their earlier text.
                    textview_awake_times.setText(awakeCount + "");
                    textview_awake_times_h.setText(awakeCount + "");
                    textview_awake_time_h.setText((int) (60.0 * awakeDuration) / 60 + "");
                    textview_awake_time_m.setText((int) (60.0 * awakeDuration) % 60 + "");
                    textview_sleep_time_h.setText((int) (60.0 * sleepDuration) / 60 + "");
                    textview_sleep_time_m.setText((int) (60.0 * sleepDuration) % 60 + "");
                    textview_total_bed_time_h.setText((int) (60.0 * totalDuration) / 60 + "");
                    textview_total_bed_time_m.setText((int) (60.0 * totalDuration) % 60 + "");
                    int int_item = (int) ConfigHelper.getSharePref(getActivity(), "setting", "SLEEP_ITEM", ConfigHelper.DATA_INT);
                    if (int_item == -1) {
                        int_item = 8;
                    }
                    // Time slept is light plus deep sleep. For example, 7.25 h gives 435 minutes,
                    // shown as 7 h 15 min.
                    slept_hours = (int) (60.0 * (lightDuration + deepDuration)) / 60;
                    slept_mins = (int) (60.0 * (lightDuration + deepDuration)) % 60;
                    // In hours this is the same ratio as dealData: 7.5 h with SLEEP_ITEM 8 gives
                    // 750 / 9 = 83.33, which rounds to 83%.
                    slept_goal = (int) Math.rint((lightDuration + deepDuration) * 100.0 / (int_item + 1));
                    textview_slept_hours.setText(slept_hours + "");
                    textview_slept_mins.setText(slept_mins + "");
                    textview_sleep_goal.setText(slept_goal + "%");
                }
            }
        } catch (JSONException e) {
            // A malformed body is only logged. Views updated before the failure keep their new
            // values.
            e.printStackTrace();
        }
    }

    public void updateInfo() {
    }

    public void setSleep(View view) {
        // Any open popup is dismissed and dropped, so the check below always builds a new one with
        // fresh listeners.
        if (this.newSleepPop != null) {
            this.newSleepPop.dismiss();
            this.newSleepPop = null;
        }
        if (this.newSleepPop == null) {
            this.newSleepPop = new NewSleepPop(getActivity(), new View.OnClickListener() {
                public void onClick(View arg0) {
                    switch (arg0.getId()) {
                        case R.id.sleepWheelStart://睡眠
                            // While sport data is syncing (PublicData.isSynningSportData),
                            // starting sleep mode is refused with an alert, and the popup stays
                            // open.
                            if (PublicData.isSynningSportData) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(R.string.tips);
                                builder.setMessage(R.string.setting_failed);
                                builder.setPositiveButton(getString(android.R.string.ok), null);
                                builder.show();
                            } else {
                                System.out.println(">>>11");
                                final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
                                BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
                                // Checks if Bluetooth is supported on the device.
                                if (mBluetoothAdapter == null) {
                                    Toast.makeText(getActivity(), R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
                                } else if (!mBluetoothAdapter.isEnabled()) {
                                    final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                    startActivity(enableBtIntent);
                                } else {
                                    // The popup closes only when StartSleepActivity actually
                                    // starts. The host activity stays alive in this path.
                                    Intent mIntent = new Intent(getActivity(), StartSleepActivity.class);
                                    getActivity().startActivity(mIntent);
                                    getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                                    newSleepPop.dismiss();
                                }
                            }
                            break;
                        case R.id.sleepWheelAdd://添加
                            System.out.println(">>>22");
                            Intent mIntent1 = new Intent(getActivity(), MainActivity.class);
                            //2.取得数据包对象
                            Bundle bundle1 = new Bundle();
                            // "4404" is the dateType this popup's add button sends to
                            // MainActivity. The host is finished, as in the other jumps.
                            bundle1.putString("dateType", "4404");
                            mIntent1.putExtras(bundle1);
                            getActivity().startActivity(mIntent1);
                            getActivity().finish();
                            getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                            newSleepPop.dismiss();
                            break;
                        case R.id.sleepWheelCancel://取消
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
        // Anchors the popup to the host activity's R.id.main view at the bottom center, so that
        // view must exist in the host's layout.
        newSleepPop.showAtLocation((View) getActivity().findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    //滑动屏幕
    private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {
        @Override
        public void onTouchEvent(MotionEvent event) {
            // This first ACTION_UP check has an empty body. The real release handling is in the
            // second ACTION_UP block below.
            if (event.getAction() == MotionEvent.ACTION_UP) { // 当手指离开的时候
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The press point is kept in fields so that the release event can measure the
                // swipe.
                x1 = event.getX();
                y1 = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                x2 = event.getX();
                y2 = event.getY();
                Log.d(TAG, ">>>>y1:" + y1 + "|y2:" + y2);
                // Vertical movement is checked before horizontal. A release more than 200 px above
                // the press point, such as from y 900 to y 600, counts as a swipe up.
                if (y1 - y2 > 200) {
                    if ("440101".equals(commonShowType)) {//睡眠天详情到睡眠周：
                        // Changing commonShowType before finishing also blocks a second switch
                        // from later events on this instance.
                        commonShowType = "4402";
                        //切换时把当前日期重新设置一次，防止没有记住当前日期。
                        Log.d(TAG, ">>睡眠从天汇总上滑显示到睡眠天的详细：" + commonShowType);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String curDay = sdf.format(calendar.getTime());
                        if (app != null) {
                            app.setCalendar(calendar);
                            app.setCurDate(calendar.getTime());
                            app.setCurDateStr(curDay);
                        }
                        Intent mIntent = new Intent(getActivity(), MainActivity.class);
                        //2.取得数据包对象
                        Bundle bundle = new Bundle();
                        //3.添加数据
                        bundle.putString("dateType", "4402");
                        //4.数据包对象添加Bundle
                        mIntent.putExtras(bundle);
                        //开始跳转。
                        getActivity().startActivity(mIntent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    }
                } else if (y2 - y1 > 200) {
                    if ("440101".equals(commonShowType)) {//睡眠日详情到睡眠天
                        commonShowType = "4401";
                        Log.d(TAG, ">>睡眠从天汇总上滑显示到睡眠天的详细：" + commonShowType);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String curDay = sdf.format(calendar.getTime());
                        if (app != null) {
                            app.setCalendar(calendar);
                            app.setCurDate(calendar.getTime());
                            app.setCurDateStr(curDay);
                        }
                        Intent mIntent = new Intent(getActivity(), MainActivity.class);
                        //2.取得数据包对象
                        Bundle bundle = new Bundle();
                        //3.添加数据
                        bundle.putString("dateType", "4401");
                        //4.数据包对象添加Bundle
                        mIntent.putExtras(bundle);
                        //开始跳转。
                        getActivity().startActivity(mIntent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
                    }
                } else if (x1 - x2 > 50) {

                } else if (x2 - x1 > 50) {

                }
            }
        }
    };

    /**
     * The Handler has no explicit looper, so it uses the looper of the thread that creates the
     * fragment. Every case casts msg.obj to String, so senders must put a String there.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Code 0 is the only success path. It parses the reply and then closes the dialog,
                // even if parsing changed nothing.
                case 0://请求成功
                    Log.d(TAG, (String) msg.obj);
                    // Reads the reply from the most recently created cloudDataService, not from
                    // the message.
                    respondBody = cloudDataService.respondBody;
                    Log.d(TAG, ">>结果：" + respondBody);
                    parseData(respondBody);
                    updateInfo();
                    if (getActivity() != null && mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                // Each of the other listed codes only logs its message and closes the dialog. No
                // error is shown to the user.
                case -1:
                    Log.d(TAG, (String) msg.obj);
                    if (null != getActivity() && mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case -2:
                case -3:
                case 1:
                case 2:
                case 3:
                    Log.d(TAG, (String) msg.obj);
                    if (null != getActivity() && mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case -4:
                case 4:
                    Log.d(TAG, (String) msg.obj);
                    if (null != getActivity() && mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };
}
