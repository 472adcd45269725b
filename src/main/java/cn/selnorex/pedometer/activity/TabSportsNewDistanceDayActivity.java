/*
 * Shows one day's walking distance as a 24-hour chart plus a total and a goal percentage, and lets
 * the user move between days or jump to the week or month views. onResume loads the targets and
 * the selected date, shows that date, then asks CloudDataService for that day's records. The
 * answer comes back through mHandler, which fills current24HDistance and dayDistance in parseData
 * before showRealAndGoalData and initCommonDistanceView redraw the screen. The selected day is
 * held in calendar, is moved in place by showDayCalendar, and is written back to GlobalApp so the
 * other views open on the same date.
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

import cn.selnorex.pedometer.UI.DistanceRecordDayView;
import cn.selnorex.pedometer.application.GlobalApp;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.selnorex.pedometer.model.SportDataCache;
import cn.selnorex.pedometer.model.SportsEveryDate;
import cn.selnorex.pedometer.service.CloudDataService;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.DBService2;
import cn.selnorex.pedometer.service.DataService;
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
 * A Fragment (named as an activity) for the day view of distance. It is hosted by MainActivity,
 * which it restarts with a "dateType" extra to switch to the week ("2202") or month ("2203")
 * views, or to the default view ("").
 */
public class TabSportsNewDistanceDayActivity extends Fragment {
    private static final String TAG = "TabSportsNewDistanceDayActivity";
    /**
     * The application object, set in onCreateView only when the fragment is attached; every use
     * checks it for null, so the fragment still works with its own Calendar when it is missing.
     */
    private GlobalApp app;
    private View rootView;
    //---------------顶部-------------
    private ImageButton btn_left;
    private ImageButton btn_share;
    private TextView title;
    private LinearLayout layout_top_title;
    private TextView tv_day;
    private TextView tv_week;
    private TextView tv_months;
    private TextView textview_top;
    private TextView textview_bottom;
    /**
     * The day being shown. It comes from GlobalApp or is set to now in onResume, and
     * showDayCalendar changes it in place before any day-based load reads it.
     */
    private Calendar calendar;
    private ImageButton imagebutton_sub, imagebutton_add;

    private LinearLayout common_layout;
    private LinearLayout common_day_layout;
    private TextView common_day_tv_left01, common_day_tv_left02, common_day_tv_right01, common_day_tv_right02;
    /**
     * Filled by CommonThreadGetDBData from DBService2; it can be null there, which resets the step
     * and calorie totals to zero.
     */
    private SportsEveryDate mSportsEveryDate = null;
    /**
     * Total distance for the shown day: the sum of the 24 hourly values after each is divided by
     * 1000. showDayCalendar and parseData reset it to 0 before summing again.
     */
    private double dayDistance;
    private int daySteps = 0;
    private int dayEner = 0, dayTime = 0;
    private RelativeLayout common_weekAndMonth_layout;
    private TextView common_weekAndMonth_tv_center01, common_weekAndMonth_tv_center02, common_weekAndMonth_tv_center03;
    private ImageView common_show_split01, common_show_split02;
    private LinearLayout common_show_layout;
    private ImageView common_preAndNext_up, common_preAndNext_up_down, common_preAndNext_down;
    /**
     * Screen density, set in init; chart widths are screenWidth minus 40 * scale pixels.
     */
    public static float scale = 1f;

    private DBService dbService;
    private DBService2 dbService2;
    private UIHelper uiHelper;

    /**
     * Holds the rows read in pages of 7 by CommonThreadGetDBData; currentDaySetpsDay is the offset
     * of the next page.
     */
    private List<AllRecordData> mAllRecordDataList = new LinkedList<AllRecordData>();
    private int currentDaySetpsDay = 0;
    private int marginTop = 0;
    /**
     * Display mode code: "1101" after init, "2201" once showRealAndGoalData has run, "2202" and
     * "2203" just before switching to the week or month view. The background thread and the swipe
     * handler act only while it is "2201".
     */
    private String commonShowType = "";
    private int screenWidth;
    private int screenHeight;


    /**
     * The latest loading dialog; showProgressDialog replaces it on each call, and every dismiss
     * path checks it and the host activity for null.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Raw body of the last cloud response, read from cloudDataService once right after the request
     * and again when mHandler gets message 0.
     */
    public String respondBody = "";
    /**
     * 0 shows distances in miles with the feetmiles label and 1 in kilometres; it stays 0 when the
     * "heightunit" setting is missing.
     */
    private int lengthunit = 0;

    private CloudDataService cloudDataService;
    private int targetSteps;
    /**
     * Daily distance goal, used as the divisor of the goal percentage. onResume sets it to 5 and
     * replaces it only with a stored value above 0, so the division never sees zero once onResume
     * has run.
     */
    private int targetDistance;
    /**
     * Distance per hour of the day; index 0 is 00:00–00:59 and index 23 is 23:00–23:59. Several
     * methods replace this array with a new one, so the chart has to be rebuilt with
     * initCommonDistanceView after each replacement or it keeps the old values.
     */
    private float[] current24HDistance = new float[24];


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { //核心方法
        if (null != getActivity()) {
            app = (GlobalApp) getActivity().getApplication();
        }
        // The view is inflated and wired only once. Later calls return the cached rootView, so the
        // fields and listeners set the first time stay valid.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.sports_view_new_step_day, container, false);
            uiHelper = new UIHelper(getActivity());

            // This order is needed: findView uses uiHelper, made just above, and init and
            // setListeners use the views that findView looks up.
            findView();
            init();
            setListeners();
        }

        return rootView;
    }


    public void setMarginTop(int value) {
        marginTop = value;
    }

    private void findView() {
        //-------顶部----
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

        // Sizes are scaled with computeHeightScale. The divider is pushed down by the scaled 360,
        // which is the same top margin handed to the chart in initCommonDistanceView.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) common_show_split01.getLayoutParams();
        lp.setMargins(0, uiHelper.computeHeightScale(360), 0, 0);

        FrameLayout.LayoutParams Llp = (FrameLayout.LayoutParams) common_show_layout.getLayoutParams();
        // The chart container is the scaled 390 high, a little more than the scaled 380 chart
        // placed inside it, and has scaled 15 side margins.
        common_show_layout.getLayoutParams().height = uiHelper.computeHeightScale(390);
        Llp.setMargins(uiHelper.computeHeightScale(15), 0, uiHelper.computeHeightScale(15), 0);
    }

    /**
     * 进行初始化操作
     */
    private void init() {
        // Hides the plain title and shows the day/week/month tab strip, with the day tab drawn as
        // the selected one.
        title.setVisibility(View.GONE);
        layout_top_title.setVisibility(View.VISIBLE);
        tv_day.setBackgroundResource(R.drawable.top_day_off_pressed);
        textview_top.setVisibility(View.VISIBLE);
        //-----单位
        String sunit = (String) ConfigHelper.getSharePref(getActivity(), "setting", "heightunit", ConfigHelper.DATA_STRING);
        if (sunit != null) {
            if (sunit.equals("0")) {
                lengthunit = 0;
            } else {
                lengthunit = 1;
            }
        }

        // Starting mode, before any data has been shown; showRealAndGoalData later changes it to
        // "2201".
        commonShowType = "1101";
        DisplayMetrics metric = new DisplayMetrics();
        if (null != getActivity()) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            Log.d(TAG, ">>width:" + screenWidth + "|height:" + screenHeight);
            // Stored in the static scale field, so every instance of the fragment shares the last
            // density read.
            scale = dm.density;


            if (null != getActivity()) {
                if (lengthunit == 0) {
                    common_day_tv_left02.setText(getString(R.string.feetmiles).toLowerCase());
                } else {
                    common_day_tv_left02.setText(getString(R.string.km).toLowerCase());
                }
            }

            if (null != getActivity()) {

                common_day_tv_right02.setText(getString(R.string.sleep_goal).toLowerCase());
            }
        }

        // Draws an empty chart at once; the array is still all zero until data arrives.
        initCommonDistanceView(current24HDistance);

        common_show_split01.setVisibility(View.VISIBLE);
        common_show_split02.setVisibility(View.GONE);
        common_preAndNext_up_down.setVisibility(View.GONE);
        common_preAndNext_up.setVisibility(View.GONE);
        common_preAndNext_down.setVisibility(View.GONE);

        // The database services are made here, after the views, so they exist before onResume
        // first runs.
        mSportsEveryDate = new SportsEveryDate();
        dbService = new DBService(getActivity());
        dbService2 = new DBService2(getActivity());

    }


    /**
     * 对各控件设置监听事件
     */
    public void setListeners() {
        btn_left.setOnClickListener(clickLister);
        imagebutton_sub.setOnClickListener(clickLister);
        imagebutton_add.setOnClickListener(clickLister);
        tv_week.setOnClickListener(clickLister);
        tv_months.setOnClickListener(clickLister);
        btn_share.setOnClickListener(clickLister);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        Logger.w(TAG, "onResume()-->");
        //目标步数

        targetSteps = 7000;
        // The step goal is 7000 unless the stored setting is above 0.
        int total_step = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_steps_key", ConfigHelper.DATA_INT);
        if (total_step > 0) {
            targetSteps = total_step;
        }

        targetDistance = 5;
        int shpDistance = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_distance_key", ConfigHelper.DATA_INT);
        if (shpDistance > 0) {
            targetDistance = shpDistance;
        }

        // The formatters are made here, before showDayCalendar is called below, because
        // showDayCalendar reads df2 and df3. df2 compares days as text and df3 gives the full
        // weekday name.
        df1 = new SimpleDateFormat("E,MM-dd-yyyy");
        df2 = new SimpleDateFormat("MM-dd-yyyy");
        df3 = new SimpleDateFormat("EEEE");
        Log.d(TAG, "<<==Global App:" + app);
        // Reuses the date shown last in any view, held by GlobalApp, so moving between views keeps
        // the same day; otherwise today is used.
        if (null != app) {
            Log.d(TAG, "<<==Global App is not null");
            calendar = app.getCalendar();
            if (null == calendar) {
                calendar = Calendar.getInstance();
            }
        } else {
            Log.d(TAG, "<<==Global App is null");
            calendar = Calendar.getInstance();
        }

        title.setText(R.string.sports_title);
        //判断是哪种显示
        textview_top.setText(getString(R.string.today) + " , ");
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        String language = conf.locale.getLanguage();
        Log.d(TAG, "--------language:" + language);


        // English uses the English month name with an ordinal suffix on the day; other languages
        // use the default locale's month name.
        if ("en".equals(language)) {
            String week = df3.format(calendar.getTime());
            String month = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calendar.getTime());
            String day = new SimpleDateFormat("dd").format(calendar.getTime());
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());

            // The day is read from a two-digit string, so "02" gives 2 and the suffix "nd", giving
            // text such as "02nd". Days 11 to 13 fall to the default and get "th".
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

        } else if ("zh".equals(language)) {
            // Chinese uses numeric year, month and day with the 年/月/日 characters.
            String month = new SimpleDateFormat("MM").format(calendar.getTime());
            String day = new SimpleDateFormat("dd").format(calendar.getTime());
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());

            textview_bottom.setText(year + "年" + month + "月" + day + "日");
        } else {
            // Any other language gets "weekday day month year" from the default locale.
            String week = df3.format(calendar.getTime());
            String month = new SimpleDateFormat("MMMM").format(calendar.getTime());
            String day = new SimpleDateFormat("dd").format(calendar.getTime());
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());

            textview_bottom.setText(week + " " + day + " " + month + " " + year);
        }


        //读数据表
        showDayCalendar(0);
        // showDayCalendar(0) just above redraws the date text and clears the chart for the current
        // day, and this then starts the cloud load for that day.
        getSportData();
        super.onResume();
    }


    @Override
    public void onPause() {
        Logger.w(TAG, "onPause()-->");
        super.onPause();
    }

    /**
     * Shows the loading dialog, then asks the cloud for the selected day. The dialog is dismissed
     * by mHandler or by the broadcast receiver.
     */
    private void getSportData() {
        //测试从云端拉下数据到手机
        showProgressDialog();
        if (null != getActivity()) {
            getCloudSportData(calendar);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The receiver is registered here and removed in onDestroy, so the two must stay paired,
        // or the unregister call meets a receiver that was never registered.
        getActivity().registerReceiver(mRecData, DownloadSportDataService.makeGattUpdateIntentFilter());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(mRecData); //取消广播
        super.onDestroy();
    }

    /**
     * Listens for the download service's result. On success it fetches the day again so the new
     * data is shown; on failure it shows a toast.
     */
    private final BroadcastReceiver mRecData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + action);
            // Action strings are matched exactly as the download service sends them.
            if ("cn.avitor.pedometer.service.DOWNLOAD_SPORTDATA_OK".equals(action)) {
                if ((null != mProgressDialog) && (null != getActivity())) {
                    mProgressDialog.dismiss();
                }
                // getSportData opens a new dialog, so the one just dismissed is not reused.
                getSportData();
            } else if ("cn.avitor.pedometer.service.DOWNLOAD_SPORTDATA_FAIL".equals(action)) {
                if ((null != mProgressDialog) && (null != getActivity())) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(getActivity(), R.string.download_sportdata_fail, Toast.LENGTH_LONG).show();
            }
        }
    };


    /**
     * 获取本地用户本地步数数据
     */
    private void getDataFromLocal() {
        // Builds the hourly chart and day total from the local cache for the selected day, using
        // the same hour-map method as parseData.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String curDay = sdf.format(calendar.getTime());

        new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            current24HDistance[i] = 0;
        }

        // One-element array used as an output slot; getCacheDataByHours writes a status code into
        // re[0].
        int[] re = new int[]{0};
        List<SportDataCache> mSportDataCaches = dbService.getCacheDataByHours(curDay, curDay, re);

        // Status 2000 shows the loading dialog and leaves the chart and totals untouched; any
        // other status goes on to use the returned list.
        if (re[0] == 2000) {
            showProgressDialog();
        } else {
            Log.d(TAG, "return value: " + re[0]);
            if (null != mSportDataCaches) {
                daySteps = 0;
                int sportDataSteps = 0;
                daySteps = 0;
                float dis = 0;
                Map<String, Float> map = new HashMap<String, Float>();
                dayDistance = 0;
                // Only the distance of each row is kept; steps and calories are read but do not
                // change the result.
                for (SportDataCache mSportDataCache : mSportDataCaches) {
                    sportDataSteps = mSportDataCache.sportDataSteps;
                    int sportDataCal = mSportDataCache.sportDataCal;
                    dis = mSportDataCache.sportDataDis;

                    //格式化小时
                    String hours = String.format("%02d", mSportDataCache.sportDataHour);
                    // Keys are two-digit hours such as "07". A later row for the same hour
                    // replaces an earlier one, so only one value per hour counts.
                    map.put(hours + "", dis);
                }
                String key = "";
                // Every hour slot is written, with 0 for hours that have no row, so no value is
                // left over from a previous day.
                for (int j = 0; j < 24; j++) {
                    if (j < 10) {
                        key = "0" + j;
                    } else {
                        key = j + "";
                    }
                    float distance = 0;
                    if (map.containsKey(key)) {
                        // Values are divided by 1000 before use: a cached 1500 becomes 1.5 in its
                        // hour slot and adds 1.5 to dayDistance.
                        distance = map.get(key) / 1000.0f;
                        dayDistance += distance;
                        current24HDistance[j] = distance;

                    } else {
                        current24HDistance[j] = 0;
                    }

                }

            }

        }
    }

    /**
     * A background thread that reads the day's totals and hourly distances from DBService2, then
     * posts the UI refresh to the main thread, because views may only be touched there.
     */
    private class CommonThreadGetDBData extends Thread {
        @Override
        public synchronized void run() {
            Log.d(TAG, ">>进入CommonThreadGetDBData：");
            // The query uses the shared calendar, so the selected day must be set before the
            // thread starts.
            mSportsEveryDate = dbService2.getSportsEveryDate(calendar);
            if (mSportsEveryDate != null) {
                dayEner = mSportsEveryDate.date_cal;
                daySteps = mSportsEveryDate.date_steps;
                Date date1 = new Date(mSportsEveryDate.date_time_stamp);
                Log.d(TAG, ">>>>>>>>>>>>>>>>22daySteps:" + daySteps + "|dayEner:" + dayEner + "|date:" + CommonUtil.formatDate1(date1));
            } else {
                dayEner = 0;
                daySteps = 0;
            }
            dayTime = 0;
            // Hourly distances come from DataService as a new array, which is why the chart is
            // rebuilt below.
            current24HDistance = DataService.get24HourSportsData2_Distance(mSportsEveryDate);

            // The list is cleared and the offset reset to 0, so each run loads the first 7 rows
            // again and then moves the offset to 7.
            mAllRecordDataList.clear();
            currentDaySetpsDay = 0;
            mAllRecordDataList.addAll(0, dbService2.getAllRecordDataList2(currentDaySetpsDay, 7));
            Logger.i(TAG, "currentDaySetpsDay=" + currentDaySetpsDay + " size=" + mAllRecordDataList.size());
            currentDaySetpsDay = currentDaySetpsDay + 7;
            if (null != getActivity()) {
                // Skipped when the fragment is detached, since getActivity() is then null and the
                // UI update has nowhere to run.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showRealAndGoalData();
                        Log.d(TAG, ">>>>>>>>>>>>>>>>>>======commonShowType>" + commonShowType);
                        // showRealAndGoalData, on the line just above, sets the mode to "2201", so
                        // this check passes and the chart is redrawn.
                        if ("2201".equals(commonShowType)) {
                            initCommonDistanceView(current24HDistance);
                        }

                    }
                });
            }
        }
    }

    /**
     * Replaces whatever chart is in the container with a new DistanceRecordDayView built from the
     * given 24 values. Old chart views are removed first so only one is shown.
     */
    private void initCommonDistanceView(float[] data) {
        common_show_layout.removeAllViews();

        DistanceRecordDayView stepView = new DistanceRecordDayView(rootView.getContext());
        // Width is the screen less 40dp in pixels: on a 1080-pixel-wide screen with density 3 this
        // is 1080 - 120 = 960. Height is the scaled 380.
        stepView
                .setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth - 40 * scale), uiHelper.computeHeightScale(380)));

        stepView.setContentSize((int) (screenWidth - 40 * scale), uiHelper.computeHeightScale(380));
        stepView.setMarginTop(uiHelper.computeHeightScale(360));
        // The gap between bars is 5dp turned into pixels (15 at density 3).
        stepView.setSpace((int) (5 * scale));

        // The chart is given the array itself, so a later reassignment of current24HDistance does
        // not reach it; only rebuilding the chart does.
        stepView.setData(data);
        common_show_layout.addView(stepView);
    }

    /**
     * Moves the selected day by addDay days and redraws the date text. It returns false when the
     * result would be after now; then it shows a toast, steps back one day and skips the redraw.
     * Both paths write the resulting day to GlobalApp.
     */
    public boolean showDayCalendar(int addDay) {
        dayDistance = 0;
        boolean flag = true;
        // The calendar is changed in place; the fields, GlobalApp and later loads all see the new
        // day.
        calendar.add(Calendar.DAY_OF_MONTH, addDay);
        // Compares full timestamps, not dates: with addDay 1 on today, the result is tomorrow at
        // the same time, which is later than now, so it is refused.
        if (calendar.getTime().getTime() > new Date().getTime()) {
            //没了
            Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
            // Undoes a move of one day; callers use +1 for the step forward.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String curDay = sdf.format(calendar.getTime());
            if (null != app) {
                app.setCalendar(calendar);
                app.setCurDate(calendar.getTime());
                app.setCurDateStr(curDay);
            }
            flag = false;
        } else {
            // Clears the chart at once, so the previous day's bars are not shown while the new day
            // loads.
            current24HDistance = new float[24];
            initCommonDistanceView(current24HDistance);
            // Both days are formatted with df2 ("MM-dd-yyyy") and compared as text, so only the
            // date decides the "today" header, not the time of day.
            String today = df2.format(new Date());
            String curDate = df2.format(calendar.getTime());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String curDay = sdf.format(calendar.getTime());
            if (null != app) {
                app.setCalendar(calendar);
                app.setCurDate(calendar.getTime());
                app.setCurDateStr(curDay);
            }

            Resources res = getResources();
            Configuration conf = res.getConfiguration();
            String language = conf.locale.getLanguage();
            Log.d(TAG, "--------language:" + language);

            // For today the top line reads "Today , " and the bottom line holds the date; for
            // other days the top line holds the weekday name.
            if (today.equals(curDate)) {
                //是今天
                textview_top.setText(getString(R.string.today) + " , ");
                if ("en".equals(language)) {
                    String week = df3.format(calendar.getTime());
                    String month = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calendar.getTime());
                    String day = new SimpleDateFormat("dd").format(calendar.getTime());
                    String year = new SimpleDateFormat("yyyy").format(calendar.getTime());

                    // Same ordinal rule as in onResume: 1, 21, 31 → "st"; 2, 22 → "nd"; 3, 23 →
                    // "rd"; everything else → "th".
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

                    textview_bottom.setText(year + "年" + month + "月" + day + "日 " + week);
                } else {
                    String week = df3.format(calendar.getTime());
                    String month = new SimpleDateFormat("MMMM").format(calendar.getTime());
                    String day = new SimpleDateFormat("dd").format(calendar.getTime());
                    String year = new SimpleDateFormat("yyyy").format(calendar.getTime());

                    textview_bottom.setText(week + " " + day + " " + month + " " + year);
                }

            } else {//不是今日
                // For a past day the top line shows the full weekday from df3, such as "Monday, ".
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
                    String week = df3.format(calendar.getTime());
                    String month = new SimpleDateFormat("M").format(calendar.getTime());
                    String day = new SimpleDateFormat("d").format(calendar.getTime());
                    String year = new SimpleDateFormat("yyyy").format(calendar.getTime());

                    textview_bottom.setText(year + "年" + month + "月" + day + "日");
                } else {
                    String month = new SimpleDateFormat("MMMM").format(calendar.getTime());
                    String day = new SimpleDateFormat("dd").format(calendar.getTime());
                    String year = new SimpleDateFormat("yyyy").format(calendar.getTime());

                    // For other languages the day comes first, then the month name and year, with
                    // no weekday because the top line already shows it.
                    textview_bottom.setText( day + " "+ month + " " + year);
                }

            }
        }
        return flag;
    }


    //日期选择：不允许选到今天之后
    private View.OnClickListener dateClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Click handler for textview_top that opens a date picker. It refuses days after today
            // and otherwise moves the shown day to the picked one.
            switch (v.getId()) {
                case R.id.textview_top:
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(calendar.getTime());
                    // The picker starts on the shown day. It works on a copy, cal, so the shared
                    // calendar is not changed until a date is accepted.
                    new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // The pick is acted on only while the picker view is on screen.
                            if (view.isShown()) {
                                SimpleDateFormat s1 = new SimpleDateFormat("yyyyMMdd");
                                s1.setTimeZone(TimeZone.getDefault());
                                Date date1 = null;
                                try {
                                    // The picked date is built as yyyyMMdd with two-digit month
                                    // and day; monthOfYear starts at 0, so March gives "03".
                                    date1 = s1.parse(year + String.format("%02d", monthOfYear + 1)
                                            + String.format("%02d", dayOfMonth));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // Difference between TimesrUtils.getUnixDate of the picked date
                                // and of now, both given in seconds; a positive value refuses the
                                // pick with a toast.
                                int offset1 = (int) (TimesrUtils.getUnixDate(date1.getTime() / 1000)
                                        - TimesrUtils.getUnixDate(System.currentTimeMillis() / 1000));
                                if (offset1 > 0) {
                                    Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                } else {
                                    // Otherwise the difference against the shown day becomes the
                                    // day offset for showDayCalendar, and the new day is then
                                    // fetched from the cloud.
                                    int offset = (int) (TimesrUtils.getUnixDate(date1.getTime() / 1000)
                                            - TimesrUtils.getUnixDate(calendar.getTimeInMillis() / 1000));
                                    showDayCalendar(offset);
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


    //点击事件
    View.OnClickListener clickLister = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Handles the top bar and the day arrows. The week, month and back actions restart
            // MainActivity with a "dateType" extra and close the current activity.
            switch (v.getId()) {
                case R.id.imagebutton_sub://减一天
                    // The step back is never refused, so data is fetched right away.
                    showDayCalendar(-1);
                    getSportData();
                    break;
                case R.id.imagebutton_add://加一天
                    // The step forward fetches only if showDayCalendar accepted it, so no request
                    // is made for a future day.
                    if (showDayCalendar(1)) {
                        getSportData();
                    }

                    break;
                case R.id.tv_week://点周
                    // Before leaving, the day is stored in GlobalApp so the week view opens on it.
                    commonShowType = "2202";
                    Log.d(TAG, ">>从天上滑到周：" + commonShowType);

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String curDay = sdf.format(calendar.getTime());
                    if (null != app) {
                        app.setCalendar(calendar);
                        app.setCurDate(calendar.getTime());
                        app.setCurDateStr(curDay);
                    }
                    // MainActivity is started again and this activity is finished, with a slide-up
                    // animation, so the back stack does not grow with each switch.
                    Intent mIntent = new Intent(getActivity(), MainActivity.class);
                    //传值
                    Bundle bundle = new Bundle();
                    bundle.putString("dateType", "2202");
                    //把Bundle传递到Intent当中
                    mIntent.putExtras(bundle);
                    getActivity().startActivity(mIntent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    break;
                // No date is written to GlobalApp here; each showDayCalendar call has already
                // stored the shown day there.
                case R.id.tv_months://点月
                    commonShowType = "2203";
                    Log.d(TAG, ">>从周上滑到月：" + commonShowType);
                    Intent mIntent1 = new Intent(getActivity(), MainActivity.class);
                    //传值
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("dateType", "2203");
                    //把Bundle传递到Intent当中
                    mIntent1.putExtras(bundle1);
                    getActivity().startActivity(mIntent1);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);

                    break;
                // Back returns to MainActivity with an empty dateType and no custom animation.
                case R.id.btn_left://返回键
                    Intent mIntent2 = new Intent(getActivity(), MainActivity.class);
                    //传值
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("dateType", "");
                    //把Bundle传递到Intent当中
                    mIntent2.putExtras(bundle2);
                    getActivity().startActivity(mIntent2);
                    getActivity().finish();
                    break;
                // Sharing is passed on to CommonUtil.
                case R.id.btn_right_share:
                    CommonUtil.showShareView(getActivity());
                    break;

            }
        }
    };


    /***********滑动监听************/
    private float y1, y2, x1, x2;
    /**
     * Swipe handler of MainActivity's touch-listener type. The touch-down point is stored, and on
     * release the vertical travel decides whether to change view, only while the mode is "2201".
     */
    private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {
        @Override
        public void onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
            }
            // The start point kept here is what the release step compares against.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                x1 = event.getX();
                y1 = event.getY();

            }
            if (event.getAction() == MotionEvent.ACTION_UP) {

                x2 = event.getX();
                y2 = event.getY();
                Log.d(TAG, ">>>>y1:" + y1 + "|y2:" + y2);

                // More than 200 pixels counts as a swipe: a touch down at y 800 and release at y
                // 500 gives 300, an upward swipe.
                if (y1 - y2 > 200) {
                    //向上滑动
                    if ("2201".equals(commonShowType)) {
                        // An upward swipe opens the week view, the same as tapping tv_week.
                        commonShowType = "2202";
                        Log.d(TAG, ">>从天上滑到周：" + commonShowType);

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String curDay = sdf.format(calendar.getTime());
                        if (null != app) {
                            app.setCalendar(calendar);
                            app.setCurDate(calendar.getTime());
                            app.setCurDateStr(curDay);
                        }
                        Intent mIntent = new Intent(getActivity(), MainActivity.class);
                        //传值
                        Bundle bundle = new Bundle();
                        bundle.putString("dateType", "2202");
                        //把Bundle传递到Intent当中
                        mIntent.putExtras(bundle);
                        getActivity().startActivity(mIntent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    }

                } else if (y2 - y1 > 200) {
                    //向下滑动
                    if ("2201".equals(commonShowType)) {
                        // A downward swipe of more than 200 pixels stores the day and returns to
                        // the default view, sliding sideways.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String curDay = sdf.format(calendar.getTime());
                        if (null != app) {
                            app.setCalendar(calendar);
                            app.setCurDate(calendar.getTime());
                            app.setCurDateStr(curDay);
                        }
                        Intent mIntent = new Intent(getActivity(), MainActivity.class);
                        //传值
                        Bundle bundle = new Bundle();
                        bundle.putString("dateType", "");
                        //把Bundle传递到Intent当中
                        mIntent.putExtras(bundle);
                        getActivity().startActivity(mIntent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    }

                } else if (x1 - x2 > 50) {

                } else if (x2 - x1 > 50) {
                }
            }
        }
    };

    /**
     * Made in onResume; methods that read them must run after it.
     */
    private SimpleDateFormat df1;
    private SimpleDateFormat df2;
    private SimpleDateFormat df3;


    /*************云端处理部分**************/
    /**
     * 取得云端数据
     *
     * @param calendar
     */
    public void getCloudSportData(Calendar calendar) {
        // Covers the whole selected day, from 00:00:00 to 23:59:59, in "yyyy-MM-dd HH:mm:ss" text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String curDay = sdf.format(calendar.getTime());
        String startTime = curDay + " 00:00:00";
        String endTime = curDay + " 23:59:59";

        // A new service is made for each request and reports back through mHandler, which mHandler
        // then reads for respondBody.
        cloudDataService = new CloudDataService(getActivity(), mHandler);
        cloudDataService.setData();
        cloudDataService.getCloudSportData(startTime, endTime, "2");
        // Read right after the call; the body used for display is read again in mHandler when
        // message 0 arrives.
        respondBody = cloudDataService.respondBody;
        Log.d(TAG, ">>respondBody:" + respondBody);
    }

    /**
     * Gets the results of CloudDataService on the main thread. Message 0 carries a usable
     * response; every other listed code only logs msg.obj as text and closes the dialog.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Parses the body into the hourly array and total, updates the numbers, then
                // rebuilds the chart, because parseData assigns a new array.
                case 0:
                    Log.d(TAG, (String) msg.obj);
                    respondBody = cloudDataService.respondBody;
                    Log.d(TAG, ">>结果：" + respondBody);
                    parseData(respondBody);
                    showRealAndGoalData();
                    initCommonDistanceView(current24HDistance);
                    if ((null != mProgressDialog) && (null != getActivity())) {
                        mProgressDialog.dismiss();
                    }

                    break;
                // For these codes nothing changes on screen beyond closing the dialog, so the
                // previous chart and totals stay.
                case 1:
                    Log.d(TAG, (String) msg.obj);
                    if ((null != mProgressDialog) && (null != getActivity())) {
                        mProgressDialog.dismiss();
                    }

                    break;
                case 2:
                    Log.d(TAG, (String) msg.obj);
                    if ((null != mProgressDialog) && (null != getActivity())) {
                        mProgressDialog.dismiss();
                    }

                    break;
                case 3:
                    Log.d(TAG, (String) msg.obj);
                    if ((null != mProgressDialog) && (null != getActivity())) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 4:
                    Log.d(TAG, (String) msg.obj);
                    if ((null != mProgressDialog) && (null != getActivity())) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case -1:
                    Log.d(TAG, (String) msg.obj);
                    if ((null != mProgressDialog) && (null != getActivity())) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case -2:
                    Log.d(TAG, (String) msg.obj);
                    if ((null != mProgressDialog) && (null != getActivity())) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case -3:
                    Log.d(TAG, (String) msg.obj);
                    if ((null != mProgressDialog) && (null != getActivity())) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case -4:
                    Log.d(TAG, (String) msg.obj);
                    if ((null != mProgressDialog) && (null != getActivity())) {
                        mProgressDialog.dismiss();
                    }
                    break;

                default:
                    break;
            }
            // Codes not listed fall through to the default and still reach the base handler.
            super.handleMessage(msg);
        }
    };

    /**
     * 显示加载框数据
     */
    public void showProgressDialog() {
        // A dialog can only be made while attached. It cannot be closed by tapping outside, so it
        // stays until a result or broadcast dismisses it.
        if (null != getActivity()) {
            String title;
            String message;
            title = getString(R.string.app_name);
            message = getString(R.string.login_loading);
            // Each call makes a new dialog and overwrites the field.
            mProgressDialog = DialogUtil.comProDialog(getActivity(), title, message);
            mProgressDialog.setCanceledOnTouchOutside(false);
            if (null != getActivity()) {
                mProgressDialog.show();
            }
        }
    }

    /**
     * 过滤用户数据
     *
     * @param respondBody
     */
    private void parseData(String respondBody) {
        // Turns a cloud response into per-hour distances and a day total. Nothing changes unless
        // the text contains "result", "message" and "data" keys and result is "0". A JSONException
        // stops parsing and leaves whatever was set so far.
        try {
            // A quick text check before parsing: bodies without all three quoted keys, including
            // an empty body, are skipped and the state is not touched.
            if (respondBody.indexOf("\"result\"") != -1 && respondBody.indexOf("\"message\"") != -1
                    && respondBody.indexOf("\"data\"") != -1) {
                JSONObject jsonObj = new JSONObject(respondBody);
                String result = jsonObj.getString("result");
                // Only result "0" updates the chart; any other result sets daySteps to 0 and
                // leaves the hourly data alone.
                if ("0".equals(result)) {
                    JSONArray jsonArray = jsonObj.getJSONArray("data");
                    Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());
                    // A new zero-filled array replaces the old one, so days with no data draw an
                    // empty chart once the handler rebuilds it.
                    current24HDistance = new float[24];
                    dayDistance = 0;
                    daySteps = 0;
                    //加上时区
                    TimeZone tz = TimeZone.getDefault();
                    int i = tz.getRawOffset();
                    i = i / (3600 * 1000);
                    int offset = 0;

                    int step = 0;
                    double dist = 0;
                    String hours = "";
                    JSONObject json = null;
                    // An empty data array leaves the new all-zero array and a total of 0.
                    if (null != jsonArray && !"".equals(jsonArray) && jsonArray.length() > 0) {
                        Map<String, Double> map = new HashMap<String, Double>();
                        for (int j = 0; j < jsonArray.length(); j++) {
                            json = jsonArray.getJSONObject(j);
                            step = json.getInt("steps");
                            int cal = json.getInt("cal");
                            dist = json.getDouble("dist");
                            hours = json.getString("hours");
                            //格式化小时
                            if (hours.length() == 10) {
                                hours = hours.substring(8);
                                Log.d(TAG, ">>>hours:" + hours);
                                int h = Integer.parseInt(hours);
                                int realHour = h + offset;
                                if (realHour >= 24) {
                                    h = realHour - 24;
                                }
                                // The key is the two-character text taken from "hours", so a later
                                // entry for the same hour replaces an earlier one.
                                map.put(hours + "", dist);
                            }
                        }
                        String key = "";
                        // Each of the 24 slots is filled from the map or set to 0.
                        for (int cs = 0; cs < 24; cs++) {
                            if (cs < 10) {
                                key = "0" + cs;
                            } else {
                                key = cs + "";
                            }
                            float distance = 0;
                            if (map.containsKey(key)) {
                                // An hour with "dist" 1200 becomes 1.2 in its slot and adds 1.2 to
                                // dayDistance.
                                distance = (float) (map.get(key) / 1000.0);
                                dayDistance += distance;
                                current24HDistance[cs] = distance;
                            } else {
                                current24HDistance[cs] = 0;
                            }
                        }
                    }
                } else {
                    // A non-"0" result only clears the step count.
                    daySteps = 0;

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the day total and how much of the distance goal it reaches. It also sets the mode to
     * "2201", which the swipe handler and the background thread check.
     */
    public void showRealAndGoalData() {
        commonShowType = "2201";
        common_layout.setVisibility(View.VISIBLE);
        common_day_layout.setVisibility(View.VISIBLE);
        common_weekAndMonth_layout.setVisibility(View.GONE);
        // Text is set to black on every call.
        common_day_tv_left01.setTextColor(Color.parseColor("#000000"));
        common_day_tv_left02.setTextColor(Color.parseColor("#000000"));

        common_day_tv_right01.setTextColor(Color.parseColor("#000000"));
        common_day_tv_right02.setTextColor(Color.parseColor("#000000"));

        float far = Math.round(daySteps * 0.75 / 1000.0 * 100.00) / 100.0f; //距离(千米)
        double achievementDay = 0;

        // The percentage is taken in the shown unit: with km, 3.2 / 5 * 100 gives 64.0; with
        // miles, the km total is converted first and divided by the same stored goal.
        if (lengthunit == 0) {
            achievementDay = CommonUtil.KM2Mile(dayDistance) * 100 / targetDistance;
        } else {
            achievementDay = (dayDistance) * 100 / targetDistance;
        }

        // Rounded to two decimal places before it is shown with a "%" sign.
        achievementDay = CommonUtil.roundDouble(achievementDay, 2);

        // The total is kept in km and turned into miles only for display, so dayDistance itself
        // never changes unit.
        double d3 = dayDistance;
        if (lengthunit == 0) {
            d3 = CommonUtil.KM2Mile(d3);

        }
        // The number shown is formatted by TimesrUtils.getFormatData from the plain text of the
        // double.
        String showDayDistance = TimesrUtils.getFormatData(String.valueOf(d3));
        common_day_tv_left01.setText("" + showDayDistance);
        if (null != getActivity()) {
            if (lengthunit == 0) {
                common_day_tv_left02.setText(getString(R.string.feetmiles));
            } else {
                common_day_tv_left02.setText(getString(R.string.km));
            }
        }
        // The goal percentage goes in the right-hand field, whose label init set from
        // R.string.sleep_goal.
        common_day_tv_right01.setText(achievementDay + "%");
    }


}
