/*
 * Shows one day's step data as an hourly bar chart plus a steps-versus-goal summary, with buttons
 * and swipes that move between days or switch to week and month views by restarting MainActivity
 * with a "dateType" extra. On each resume and each day change it formats the header for the
 * current locale. getSportData then shows a progress dialog and asks CloudDataService for that
 * day's records. The reply comes back through mHandler, where parseData fills current24HSteps and
 * daySteps before the summary and chart are redrawn. The selected day lives in the calendar field
 * and is copied into GlobalApp so other screens open on the same date.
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

import cn.selnorex.pedometer.UI.StepRecordView;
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
 * 当天所有数据
 */
public class TabSportsNewStepDayActivity extends Fragment {
    private static final String TAG = "TabSportsNewStepDayActivity";
    private View rootView;
    private UIHelper mUiHelper;

    private TextView title;
    private ImageButton btn_left;
    private LinearLayout layout_top_title;
    private TextView tv_day, tv_week, tv_months;
    private TextView textview_top;
    private TextView textview_bottom;
    private ImageButton imagebutton_sub;
    private ImageButton imagebutton_add;

    private LinearLayout common_layout;
    private LinearLayout common_day_layout;//天的布局
    private TextView common_day_tv_left01, common_day_tv_left02;
    private TextView common_day_tv_right01, common_day_tv_right02;

    private RelativeLayout common_weekAndMonth_layout;
    private TextView common_weekAndMonth_tv_center01, common_weekAndMonth_tv_center02, common_weekAndMonth_tv_center03;

    private LinearLayout common_show_layout;
    private ImageView common_show_split01, common_show_split02;
    private ImageView common_preAndNext_up, common_preAndNext_up_down, common_preAndNext_down;

    /**
     * daySteps is the day total shown in the summary; each loader resets it before summing the
     * hourly values into it.
     */
    private int dayEner, daySteps, dayTime;
    private Calendar calendar;
    private SportsEveryDate mSportsEveryDate;
    private DBService dbService;
    private DBService2 dbService2;
    /**
     * Index is the hour of day (0 to 23) and each slot holds that hour's steps; the array is
     * handed to StepRecordView as chart data. Some loaders refill it in place and others replace
     * the reference, so read it through the field rather than keeping an old copy.
     */
    private int[] current24HSteps = new int[24];//每小時的步數
    /**
     * Day records from dbService2, emptied and refilled seven at a time by CommonThreadGetDBData.
     */
    private List<AllRecordData> mAllRecordDataList = new LinkedList<AllRecordData>();
    /**
     * Paging cursor into dbService2's record list: reset to 0 before a load and advanced by 7
     * after seven records are fetched.
     */
    private int currentDaySetpsDay = 0;
    /**
     * Four-character view code: the first two characters select the activity type and the last two
     * the period. "1101" is the day view, and the week and month tabs set "1102" and "1103";
     * showRealAndGoalData splits the code this way.
     */
    private String commonShowType = "";
    /**
     * Created in onResume. df2 compares days while ignoring the time, and df3 yields the weekday
     * name, so showDayCalendar relies on onResume having run first.
     */
    private SimpleDateFormat df1, df2, df3;
    private GlobalApp app; //全局应用程序类
    private ProgressDialog mProgressDialog = null;
    private CloudDataService cloudDataService;
    /**
     * Last raw JSON body taken from CloudDataService; handler case 0 passes it to parseData.
     */
    public String respondBody = "";
    private static final int GET_LOCALDATA_OK = 6998;

    /**
     * Touch coordinates: x1 and y1 are recorded on ACTION_DOWN and x2 and y2 on ACTION_UP, so
     * mTouchListener can classify the swipe.
     */
    private float x1 = 0;
    private float x2 = 0;
    private float y1 = 0;
    private float y2 = 0;
    /**
     * Screen density from DisplayMetrics, set in init. Multiplying a dp count by it gives pixels,
     * e.g. 40 * 2.0 = 80 px. It is static, so every instance shares it.
     */
    public static float scale = 1;

    private int screenWidth;
    private int screenHeight;// 屏幕高度
    /**
     * Daily step goal. onResume sets it to 7000 unless the stored setting is positive; after that
     * it is positive when showRealAndGoalData divides by it.
     */
    private int targetSteps;
    /**
     * Reacts to the two download actions. Both dismiss the progress dialog; success refetches the
     * current day through getSportData, and failure shows a long toast.
     */
    private final BroadcastReceiver mRecData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + action);

            if ("cn.avitor.pedometer.service.DOWNLOAD_SPORTDATA_OK".equals(action)) {
                // Dismisses only while the fragment is attached to an activity.
                if (mProgressDialog != null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }
                getSportData();
            } else if ("cn.avitor.pedometer.service.DOWNLOAD_SPORTDATA_FAIL".equals(action)) {
                if (mProgressDialog != null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(getActivity(), R.string.download_sportdata_fail, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, which must stay paired. The filter comes
        // from DownloadSportDataService, which defines the actions it matches.
        getActivity().registerReceiver(mRecData, DownloadSportDataService.makeGattUpdateIntentFilter());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // app stays null if the fragment is detached; later code checks app before each use and
        // falls back to a fresh Calendar.
        if (getActivity() != null)
            app = (GlobalApp) getActivity().getApplication();

        // The inflated view is cached, so findView, init and setListeners run only on the first
        // onCreateView; later calls return the same view with its state intact.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sports_view_new_step_day, container, false);// 关联布局文件

            mUiHelper = new UIHelper(getActivity());

            findView();

            init();

            setListeners();
        }
        return rootView;
    }


    /**
     * Looks up the widgets from rootView, then sizes the chart area. It pushes the first split
     * line down and sets the chart container's height and side margins, all through
     * computeHeightScale.
     */
    private void findView() {
        title = (TextView) rootView.findViewById(R.id.title);
        btn_left = (ImageButton) rootView.findViewById(R.id.btn_left);
        layout_top_title = (LinearLayout) rootView.findViewById(R.id.layout_top_title);
        tv_day = (TextView) rootView.findViewById(R.id.tv_day);
        tv_week = (TextView) rootView.findViewById(R.id.tv_week);
        tv_months = (TextView) rootView.findViewById(R.id.tv_months);
        textview_top = (TextView) rootView.findViewById(R.id.textview_top);
        textview_bottom = (TextView) rootView.findViewById(R.id.textview_bottom);
        imagebutton_sub = (ImageButton) rootView.findViewById(R.id.imagebutton_sub);
        imagebutton_add = (ImageButton) rootView.findViewById(R.id.imagebutton_add);

        common_layout = (LinearLayout) rootView.findViewById(R.id.common_layout);
        common_day_layout = (LinearLayout) (rootView.findViewById(R.id.common_day_layout));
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
        // These casts assume common_show_split01 sits in a RelativeLayout and common_show_layout
        // in a FrameLayout; other parent types in the layout would throw ClassCastException here.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) common_show_split01.getLayoutParams();
        lp.setMargins(0, mUiHelper.computeHeightScale(360), 0, 0);
        FrameLayout.LayoutParams Llp = (FrameLayout.LayoutParams) common_show_layout.getLayoutParams();
        common_show_layout.getLayoutParams().height = mUiHelper.computeHeightScale(390);
        Llp.setMargins(mUiHelper.computeHeightScale(15), 0, mUiHelper.computeHeightScale(15), 0);
    }

    /**
     * Puts the screen into its starting day state ("1101") and reads the screen size and density.
     * It then draws a chart from the all-zero current24HSteps, hides the second split and the
     * previous/next markers, and creates the two database helpers.
     */
    private void init() {
        commonShowType = "1101";
        title.setVisibility(View.GONE);
        layout_top_title.setVisibility(View.VISIBLE);
        tv_day.setBackgroundResource(R.drawable.top_day_off_pressed);
        textview_top.setVisibility(View.VISIBLE);

        DisplayMetrics dm = new DisplayMetrics();
        // Metrics are read only while attached; otherwise screenWidth stays 0 and scale keeps its
        // current value, and initCommonStepDayView sizes the chart from those.
        if (getActivity() != null) {
            dm = getResources().getDisplayMetrics();

            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            Log.d(TAG, ">>width:" + screenWidth + "|height:" + screenHeight);

            scale = dm.density;                    //當前屏幕的密度

            common_day_tv_left02.setText(getString(R.string.steps).toLowerCase());
            common_day_tv_right02.setText(getString(R.string.sleep_goal).toLowerCase());
        }
        // Draws an empty chart right away, so the area is filled before any data arrives.
        initCommonStepDayView(current24HSteps);

        common_show_split01.setVisibility(View.VISIBLE);
        common_show_split02.setVisibility(View.GONE);

        common_preAndNext_up_down.setVisibility(View.GONE);
        common_preAndNext_up.setVisibility(View.GONE);
        common_preAndNext_down.setVisibility(View.GONE);

        mSportsEveryDate = new SportsEveryDate();

        // Both helpers are built from getActivity(). dbService serves getDataFromLocal and
        // dbService2 serves CommonThreadGetDBData.
        dbService = new DBService(getActivity());
        dbService2 = new DBService2(getActivity());
    }

    /**
     * Routes the back button, the previous/next day buttons and the week and month tabs to
     * clickLister.
     */
    public void setListeners() {
        btn_left.setOnClickListener(clickLister);
        imagebutton_sub.setOnClickListener(clickLister);
        imagebutton_add.setOnClickListener(clickLister);
        tv_week.setOnClickListener(clickLister);
        tv_months.setOnClickListener(clickLister);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i(TAG, "requestCode=" + requestCode + " resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        Logger.w(TAG, "onResume()-->");
        // Default goal, used when the stored setting is zero or negative; a stored 10000, for
        // example, replaces it.
        targetSteps = 7000;
        // The cast assumes ConfigHelper returns an Integer for DATA_INT; if it returned null,
        // unboxing would throw NullPointerException.
        int total_step = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_steps_key", ConfigHelper.DATA_INT);
        if (total_step > 0) {
            targetSteps = total_step;
        }

        // The formatters are rebuilt on every resume with the default locale, so weekday names
        // follow the current device language.
        df1 = new SimpleDateFormat("E,MM-dd-yyyy");
        df2 = new SimpleDateFormat("MM-dd-yyyy");
        df3 = new SimpleDateFormat("EEEE");

        Log.d(TAG, "<<==Global App:" + app);
        if (app != null) {
            Log.d(TAG, "<<==Global App is not null");
            // Reuses a date chosen elsewhere in the app when GlobalApp holds one; otherwise it
            // starts from now.
            calendar = app.getCalendar();
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
        } else {
            Log.d(TAG, "<<==Global App is null");
            calendar = Calendar.getInstance();
        }

        title.setText(R.string.sports_title);
        textview_top.setText(getString(R.string.today) + " , ");

        Resources res = getResources();
        Configuration conf = res.getConfiguration();

        String language = conf.locale.getLanguage();
        Log.d(TAG, "--------language:" + language);
        // English header: weekday, month name, day with an ordinal suffix, and year. The switch
        // lists only 1, 21 and 31 (st), 2 and 22 (nd), and 3 and 23 (rd); every other day,
        // including 11, 12 and 13, falls to "th", so day 22 reads "22nd" and day 12 "12th".
        // parseInt strips the zero padding only for the switch, so the text keeps "01st".
        if ("en".equals(language)) {
            String week = df3.format(calendar.getTime());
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
                    break;
            }
        } else if ("zh".equals(language)) {
            String month = new SimpleDateFormat("MM").format(calendar.getTime());
            String day = new SimpleDateFormat("dd").format(calendar.getTime());
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(year + "年" + month + "月" + day + "日");
        } else {
            // Other languages show weekday, day, month name and year, with the month name in the
            // default locale.
            String week = df3.format(calendar.getTime());
            String month = new SimpleDateFormat("MMMM").format(calendar.getTime());
            String day = new SimpleDateFormat("dd").format(calendar.getTime());
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(week + " " + day + " " + month + " " + year);
        }

        // A zero offset keeps the date but still runs the future-date check, pushes the calendar
        // into GlobalApp and rewrites both header lines, replacing the text set above. The day's
        // data is then requested.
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
        // Pairs with the registration in onActivityCreated; getActivity() must still be non-null
        // at this point.
        getActivity().unregisterReceiver(mRecData);
        super.onDestroy();
    }

    // 获取运动数据
    private void getSportData() {
        // The dialog is shown before the request and is dismissed by mHandler, or by mRecData when
        // a download result arrives.
        showProgressDialog();

        if (getActivity() != null) {
            // The request is skipped when detached; getCloudSportData reports back through
            // mHandler.
            getCloudSportData(calendar);
        }
    }

    // 获取数据库的数据
    private void getDataFromLocal() {
        // Builds the hourly array and day total from the local cache for the calendar's day. Start
        // and end are the same "yyyy-MM-dd" string, so exactly one day is queried.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String curDay = sdf.format(calendar.getTime());

        {
            List<SportDataCache> mSportDataCaches = new ArrayList<SportDataCache>();
            for (int i = 0; i < 24; i++) {
                // Clears all 24 slots first, so hours without cache rows end at 0 whatever the
                // query returns.
                current24HSteps[i] = 0;
            }
            // One-element array used as an out parameter; dbService writes a status code into
            // re[0].
            int[] re = {0};
            mSportDataCaches = dbService.getCacheDataByHours(curDay, curDay, re);
            // Status 2000 only shows the progress dialog and leaves the array zeroed. Any other
            // status uses the returned list if it is not null.
            if (re[0] == 2000) {
                showProgressDialog();
            } else {
                Log.d(TAG, "return value: " + re[0]);
                if (mSportDataCaches != null) {
                    int steps = 0;
                    int sportDataCal = 0;
                    float sportDataDis = 0.0f;
                    daySteps = 0;
                    dayEner = 0;
                    Map<String, Integer> map = new HashMap<String, Integer>();
                    for (SportDataCache mSportDataCache : mSportDataCaches) {
                        steps = mSportDataCache.sportDataSteps;
                        sportDataCal = mSportDataCache.sportDataCal;
                        sportDataDis = mSportDataCache.sportDataDis;
                        // Keys are two-digit hours such as "07", matching the keys built in the
                        // loop below. A second row for the same hour overwrites the first instead
                        // of adding to it.
                        String hours = String.format("%02d", mSportDataCache.sportDataHour);
                        map.put("" + hours, steps);
                    }

                    // Walks hours 0 to 23 in order, building the keys "00" to "23"; map keys
                    // outside that range are ignored. Example: rows for hour 7 (300 steps) and
                    // hour 8 (500 steps) give current24HSteps[7] = 300, current24HSteps[8] = 500
                    // and daySteps = 800.
                    for (int j = 0; j < 24; j++) {
                        String key;
                        if (j < 10) {
                            key = "0" + j;
                        } else {
                            key = j + "";
                        }

                        if (map.containsKey(key)) {
                            daySteps += map.get(key);
                            current24HSteps[j] = map.get(key);
                        } else {
                            current24HSteps[j] = 0;
                        }
                    }
                }
            }

        }
    }

    /**
     * Loads the day from dbService2 on a background thread, then posts the redraw to the UI
     * thread, because views may only be changed there.
     */
    private class CommonThreadGetDBData extends Thread {
        @Override
        public synchronized void run() {
            Log.d(TAG, ">>进入CommonThreadGetDBData：");
            // A null result means no stored record for the day, so the totals become zero.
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
            // DataService turns the day record into 24 hourly values; it receives mSportsEveryDate
            // even when that is null.
            current24HSteps = DataService.get24HourSportsData2(mSportsEveryDate);
            mAllRecordDataList.clear();
            currentDaySetpsDay = 0;
            // Loads the first seven records, starting at offset 0, into the emptied list, then
            // moves the cursor to 7 for the next page.
            mAllRecordDataList.addAll(0, dbService2.getAllRecordDataList2(currentDaySetpsDay, 7));
            Logger.i(TAG, "currentDaySetpsDay=" + currentDaySetpsDay + " size=" + mAllRecordDataList.size());
            currentDaySetpsDay += 7;

            // Skips the UI work if the fragment was detached while loading.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showRealAndGoalData();
                        Log.d(TAG, ">>>>>>>>>>>>>>>>>>======commonShowType>" + commonShowType);
                        // The chart is redrawn only in the day view; other view codes get only the
                        // summary text.
                        if ("1101".equals(commonShowType)) {
                            initCommonStepDayView(current24HSteps);
                        }
                    }
                });
            }
        }
    }

    /**
     * 初始化每天的数据--显示条形图
     *
     * @param data
     */

    private void initCommonStepDayView(int[] data) {
        // Removes the previous chart, so each call leaves exactly one StepRecordView in the
        // container.
        common_show_layout.removeAllViews();
        StepRecordView stepView = new StepRecordView(rootView.getContext());
        // Width is the screen width minus 40 dp; on a 1080 px screen with density 3.0 that is 1080
        // - 120 = 960 px. Height comes from computeHeightScale(380), and the same size is passed
        // to setContentSize.
        stepView.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth - 40 * scale), mUiHelper.computeHeightScale(380)));
        stepView.setContentSize((int) (screenWidth - 40 * scale), mUiHelper.computeHeightScale(380));

        stepView.setMarginTop(mUiHelper.computeHeightScale(360));
        stepView.setSpace((int) (5 * scale));

        stepView.setData(data);
        common_show_layout.addView(stepView);
    }

    /**
     * //显示界面中时间信息,修改后的时间以addDay增加
     *
     * @param addDay
     * @return false-点击时间大于系统时间
     */
    public boolean showDayCalendar(int addDay) {
        // Moves the calendar by addDay days, then either refuses a future date or updates
        // GlobalApp and both header lines for the new day. It returns false only when it refuses,
        // and imagebutton_add uses that to skip the data request.
        boolean hasNext = true;
        calendar.add(Calendar.DATE, addDay);
        SimpleDateFormat sdf;
        String curDay;
        String language;
        Resources res;
        Configuration conf;
        // Compares full timestamps with now, so moving today forward by 1 exceeds now and is
        // refused. The calendar then steps back one day and GlobalApp is updated, while the header
        // text is left as it was.
        if (calendar.getTime().getTime() > new Date().getTime()) {
            hasNext = false;
            Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
            calendar.add(Calendar.DATE, -1);
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            curDay = sdf.format(calendar.getTime());
            if (app != null) {
                app.setCalendar(calendar);
                app.setCurDate(calendar.getTime());
                app.setCurDateStr(curDay);
            }
            return hasNext;
        }

        // df2 drops the time, so the calendar counts as "today" at any hour of the current date.
        String today = df2.format(new Date());
        String curDate = df2.format(calendar.getTime());
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        curDay = sdf.format(calendar.getTime());
        if (app != null) {
            app.setCalendar(calendar);
            app.setCurDate(calendar.getTime());
            app.setCurDateStr(curDay);
        }

        res = getResources();
        conf = res.getConfiguration();

        language = conf.locale.getLanguage();
        Log.d(TAG, "--------language:" + language);
        // For today the top line is the "today" string, and the bottom line carries the weekday
        // only for Japanese and the fallback languages. For other days the weekday moves to the
        // top line and no bottom-line variant repeats it.
        if (today.equals(curDate)) {
            textview_top.setText(getString(R.string.today) + " , ");
            if ("en".equals(language)) {
                String week = df3.format(calendar.getTime());
                String month = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calendar.getTime());
                String day = new SimpleDateFormat("dd").format(calendar.getTime());
                String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                // Same ordinal rule as onResume: 1, 21 and 31 get "st", 2 and 22 get "nd", 3 and
                // 23 get "rd", and every other day gets "th".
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
        } else {
            String week = df3.format(calendar.getTime());
            textview_top.setText(week + ", ");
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

        return hasNext;
    }

    //显示过去第几天的数据或者显示计划目标
    public void showRealAndGoalData() {
        // Splits commonShowType into the activity type (first two characters) and the period (last
        // two); empty or shorter codes fall back to "11" and "01". Example: "1102" gives
        // activityType "11" and dateType "02", which selects the week/month layout.
        String dateType = "";
        String activityType = "";
        if (!"".equals(commonShowType) && commonShowType.length() >= 4) {
            dateType = commonShowType.substring(2, 4);
            activityType = commonShowType.substring(0, 2);
        } else {
            dateType = "01";
            activityType = "11";
        }

        int cur_steps_total = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "cur_steps_total", ConfigHelper.DATA_INT);
        int cur_calories_total = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "cur_calories_total", ConfigHelper.DATA_INT);

        SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy-MM-dd");
        String str0 = sdf0.format(new Date());
        String str1 = sdf0.format(calendar.getTime());
        Log.i(TAG, "<<===========str0:" + str0 + "|str1:" + str1);

        // Only activity type "11" updates the screen. commonShowType is set back to "1101" here,
        // but dateType was already taken from the previous value, so this call still follows that
        // value's layout.
        if ("11".equals(activityType)) {
            commonShowType = "1101";
            common_layout.setVisibility(View.VISIBLE);
            if ("01".equals(dateType)) {
                common_day_layout.setVisibility(View.VISIBLE);
                common_weekAndMonth_layout.setVisibility(View.GONE);

                // Resets the four labels to black before the new values are written.
                common_day_tv_left01.setTextColor(Color.parseColor("#000000"));
                common_day_tv_left02.setTextColor(Color.parseColor("#000000"));
                common_day_tv_right01.setTextColor(Color.parseColor("#000000"));
                common_day_tv_right02.setTextColor(Color.parseColor("#000000"));

                common_day_tv_left01.setText("" + daySteps);
                if (getActivity() != null) {
                    common_day_tv_left02.setText(getActivity().getString(R.string.my_daily_steps).toLowerCase());
                }
                // Percent of the goal by integer division, truncated. Example: 3500 steps against
                // a 7000 goal gives 50%, and 6999 gives 99%; steps beyond the goal give values
                // over 100.
                common_day_tv_right01.setText(daySteps * 100 / targetSteps + "%");
                if (getActivity() != null) {
                    common_day_tv_right02.setText(getActivity().getString(R.string.sleep_goal).toLowerCase());
                }
            } else {
                common_day_layout.setVisibility(View.GONE);
                common_weekAndMonth_layout.setVisibility(View.VISIBLE);

                common_weekAndMonth_tv_center02.setText("" + targetSteps);
                if (getActivity() != null) {
                    common_weekAndMonth_tv_center03.setText(getActivity().getString(R.string.my_daily_steps));
                }
            }
            common_show_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back and the week/month tabs leave by starting MainActivity with a "dateType" extra ("" for
     * the default screen, "1102" or "1103") and finishing the current activity. The arrow buttons
     * move one day back or forward and reload the data.
     */
    View.OnClickListener clickLister = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mIntent;
            Bundle bundle;
            SimpleDateFormat sdf;
            String curDay;
            switch (v.getId()) {
                //返回今天界面
                case R.id.btn_left:
                    mIntent = new Intent(getActivity(), MainActivity.class);
                    bundle = new Bundle();
                    bundle.putString("dateType", "");
                    mIntent.putExtras(bundle);
                    getActivity().startActivity(mIntent);
                    getActivity().finish();
                    break;
                case R.id.imagebutton_sub:
                    // Moving back has no lower bound and always reloads.
                    showDayCalendar(-1);
                    getSportData();
                    break;
                case R.id.imagebutton_add:
                    // Forward reloads only when showDayCalendar accepted the new date; a refused
                    // move has already stepped the calendar back to where it was.
                    boolean addRe = showDayCalendar(1);
                    if (addRe) {
                        getSportData();
                    }
                    break;
                case R.id.tv_week:
                    commonShowType = "1102";
                    Log.d(TAG, ">>从天上滑到周：" + commonShowType);
                    // The selected date is written to GlobalApp before restarting, so the week
                    // view opens on the same day.
                    sdf = new SimpleDateFormat("yyyy-MM-dd");
                    curDay = sdf.format(calendar.getTime());
                    if (app != null) {
                        app.setCalendar(calendar);
                        app.setCurDate(calendar.getTime());
                        app.setCurDateStr(curDay);
                    }

                    mIntent = new Intent(getActivity(), MainActivity.class);
                    bundle = new Bundle();
                    bundle.putString("dateType", commonShowType);
                    mIntent.putExtras(bundle);
                    getActivity().startActivity(mIntent);
                    getActivity().finish();
                    // Called right after startActivity and finish, so the switch slides in from
                    // the bottom.
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    break;
                case R.id.tv_months:
                    commonShowType = "1103";
                    Log.d(TAG, ">>从周上滑到月：" + commonShowType);
                    mIntent = new Intent(getActivity(), MainActivity.class);
                    bundle = new Bundle();
                    bundle.putString("dateType", commonShowType);
                    mIntent.putExtras(bundle);
                    getActivity().startActivity(mIntent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Opens a DatePickerDialog at the calendar's current day. A picked date after today shows the
     * "no more data" toast; otherwise the calendar moves by the difference and that day is
     * reloaded.
     */
    private View.OnClickListener dateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textview_top:
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(calendar.getTime());
                    DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                            // isShown filters out callbacks from a picker that is no longer on
                            // screen.
                            if (view.isShown()) {
                                SimpleDateFormat s1 = new SimpleDateFormat("yyyyMMdd");
                                s1.setTimeZone(TimeZone.getDefault());
                                Date date1 = null;
                                try {
                                    // DatePicker months are zero-based, hence the +1. Month and
                                    // day are zero-padded, so the string always has the "yyyyMMdd"
                                    // shape, e.g. month index 0 becomes "01".
                                    date1 = s1.parse(year + String.format("%02d", (monthOfYear + 1)) + String.format("%02d", dayOfMonth));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // Difference between the TimesrUtils.getUnixDate values of the
                                // picked date and the current time; a positive value means the
                                // picked day is after today.
                                int offset1 = (int) (TimesrUtils.getUnixDate(date1.getTime() / 1000L) - TimesrUtils.getUnixDate(System.currentTimeMillis() / 1000L));
                                if (offset1 > 0) {
                                    Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                } else {
                                    // The same difference measured against the calendar is passed
                                    // to showDayCalendar as the day offset.
                                    int offset = (int) (TimesrUtils.getUnixDate(date1.getTime() / 1000L) - TimesrUtils.getUnixDate(calendar.getTimeInMillis() / 1000L));

                                    showDayCalendar(offset);
                                    getSportData();
                                }

                            }
                        }
                    };
                    new DatePickerDialog(getActivity(), listener, cal
                            .get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
                            .get(Calendar.DAY_OF_MONTH)).show();
                    break;
            }
        }
    };

    /**
     * Classifies a gesture from its down and up points. Vertical moves over 200 px are tested
     * before horizontal moves over 50 px, so a diagonal swipe counts as vertical. Only the day
     * view reacts: up opens the week view and down returns to the default screen, and both first
     * save the date into GlobalApp.
     */
    private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {
        @Override
        public void onTouchEvent(MotionEvent event) {
            //滑屏动作处理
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
                // Screen y grows downward, so a smaller y on release (y1 - y2 > 200) is an upward
                // swipe.
                if (y1 - y2 > 200) { //上滑
                    if ("1101".equals(commonShowType)) {
                        commonShowType = "1102";
                        Log.d(TAG, ">>从天上滑到周：" + commonShowType);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String curDay = sdf.format(calendar.getTime());
                        if (app != null) {
                            app.setCalendar(calendar);
                            app.setCurDate(calendar.getTime());
                            app.setCurDateStr(curDay);
                        }

                        Intent mIntent = new Intent(getActivity(), MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("dateType", commonShowType);
                        mIntent.putExtras(bundle);
                        getActivity().startActivity(mIntent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    }

                } else if (y2 - y1 > 200) { //下滑
                    if ("1101".equals(commonShowType)) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String curDay = sdf.format(calendar.getTime());
                        if (app != null) {
                            app.setCalendar(calendar);
                            app.setCurDate(calendar.getTime());
                            app.setCurDateStr(curDay);
                        }

                        Intent mIntent = new Intent(getActivity(), MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("dateType", "");
                        mIntent.putExtras(bundle);
                        getActivity().startActivity(mIntent);
                        getActivity().finish();
                        // Returning to the default screen uses a sideways slide instead of the
                        // vertical slide used for the week view.
                        getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    }

                } else if (x1 - x2 > 50) { //左滑

                } else if (x2 - x1 > 50) { //右滑

                }
            }
        }
    };

    /**
     * Receives results from CloudDataService keyed by msg.what. Every listed case logs msg.obj
     * cast to String, so senders must put a String there. Code 0 is success and redraws from the
     * response; every other listed code only dismisses the progress dialog.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -4:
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
                case -2:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case -1:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    break;

                case 0://获取云数据成功
                    Log.d(TAG, (String) msg.obj);
                    // Reads the body from the service object rather than the message;
                    // cloudDataService is the instance created by the latest getCloudSportData
                    // call.
                    respondBody = cloudDataService.respondBody;
                    Log.d(TAG, ">>结果：" + respondBody);

                    String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    Log.d(TAG, "<<==结束时间：" + currentDate);

                    // Order matters: parseData refreshes daySteps and current24HSteps, and the
                    // summary and chart then read them.
                    parseData(respondBody);
                    showRealAndGoalData();//显示数据
                    initCommonStepDayView(current24HSteps);

                    if (mProgressDialog != null) {
                        if (getActivity() != null) {
                            mProgressDialog.dismiss();
                        }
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
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 3:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 4:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null) {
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
     * Requests the whole local day of the given calendar, from "00:00:00" to "23:59:59". It hands
     * mHandler to a new CloudDataService so the reply reaches handleMessage; the "2" argument is
     * passed to the service unchanged.
     */
    public void getCloudSportData(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String curDay = sdf.format(calendar.getTime());
        String startTime = curDay + " 00:00:00";
        String endTime = curDay + " 23:59:59";
        cloudDataService = new CloudDataService(getActivity(), mHandler);
        cloudDataService.setData();
        cloudDataService.getCloudSportData(startTime, endTime, "2");
        // Holds whatever body the service has at this moment; handler case 0 reads it again before
        // parsing.
        respondBody = cloudDataService.respondBody;
        Log.d(TAG, ">>respondBody:" + respondBody);
    }

    /* --------------------------------------以下是辅助界面的参数和方法------------------------------------------ */

    public void showProgressDialog() {
        // Each call builds a new dialog that ignores outside touches and stores it in
        // mProgressDialog, so later dismiss calls act on the most recent dialog.
        if (getActivity() != null) {
            String title = getString(R.string.app_name);
            String message = getString(R.string.login_loading);
            mProgressDialog = DialogUtil.comProDialog(getActivity(), title, message);
            mProgressDialog.setCanceledOnTouchOutside(false);
            if (getActivity() != null)
                mProgressDialog.show();
        }
    }

    /**
     * Resets the hourly array and total, then fills them only when the body contains "result",
     * "message" and "data" and result is "0". Each item with a 10-character "hours" value
     * contributes its last two characters as the hour key; items of other lengths are skipped. A
     * JSONException is thrown only in the first loop, before the array is written, so it leaves
     * the zeroed values.
     */
    private void parseData(String respondBody) {
        JSONArray jsonArray;
        int steps;
        int cal;
        int h;
        int realHour;
        int offset;
        current24HSteps = new int[24];
        daySteps = 0;
        try {
            // The substring check runs before parsing, so a body missing any of these keys, such
            // as an empty string, keeps the zeroed values without reaching the JSON parser.
            // respondBody must be non-null, since indexOf is called on it.
            if (respondBody.indexOf("\"result\"") != -1 && respondBody.indexOf("\"message\"") != -1 && respondBody.indexOf("\"data\"") != -1) {
                JSONObject jsonObj = new JSONObject(respondBody);
                String result = jsonObj.getString("result");
                if ("0".equals(result)) {
                    jsonArray = jsonObj.getJSONArray("data");
                    Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());
                    current24HSteps = new int[24];
                    daySteps = 0;//先初始化才取值
                    TimeZone tz = TimeZone.getDefault();
                    int i = tz.getRawOffset() / 1000 / 3600;
                    offset = 0;
                    Map<String, Integer> map = new HashMap<String, Integer>();
                    if (jsonArray != null && !"".equals(jsonArray) && jsonArray.length()>0) {
                        JSONObject json = null;
                        String hours;
                        for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                            json = jsonArray.getJSONObject(i1);
                            steps = json.getInt("steps");
                            cal = json.getInt("cal");
                            hours = json.getString("hours");
                            if (hours.length() == 10) {
                                // The characters at index 8 and 9 become the hour key. Non-digit
                                // characters there make parseInt throw NumberFormatException,
                                // which the JSONException handler does not catch.
                                hours = hours.substring(8);
                                Log.d(TAG, ">>>hours:" + hours);
                                h = Integer.parseInt(hours);
                                realHour = h + offset;
                                if (realHour >= 24) {
                                    realHour = realHour - 24;
                                }
                                // A later item for the same hour replaces the earlier value rather
                                // than adding to it.
                                map.put("" + hours, steps);
                            }
                        }
                        // Builds the keys "00" to "23" and copies matches into current24HSteps.
                        // Example: an item ending in "14" with 250 steps sets current24HSteps[14]
                        // = 250 and adds 250 to daySteps.
                        for (int j = 0; j < 24; j++) {
                            String key;
                            if (j < 10) {
                                key = "0" + j;
                            } else {
                                key = j + "";
                            }
                            if (map.containsKey(key)) {
                                daySteps += map.get(key);
                                current24HSteps[j] = map.get(key);
                            } else {
                                current24HSteps[j] = 0;
                            }
                        }
                    }
                } else {
                    // A nonzero result code leaves the day total at zero, with the hourly array
                    // still empty from the reset above.
                    daySteps = 0;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
