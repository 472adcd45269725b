/*
 * Shows one week of calorie values as a chart and lets the user step between weeks or leave for
 * the day or month view. onCreateView builds the view once. onResume loads goal values, fixes
 * calendar and firstDayOfWeek on a date, writes the week label and calls getSportData, which shows
 * a progress dialog and asks CloudDataService for the week. The answer reaches mHandler, whose
 * case 0 parses respondBody into seven Monday-to-Sunday entries in mDatas and redraws.
 * showWeekCalendar must move firstDayOfWeek before each fetch, because the request range is read
 * from it.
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

import cn.selnorex.pedometer.UI.AllRecordView;
import cn.selnorex.pedometer.UI.CaloriesRecordWeekView;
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
 * Support-library Fragment; each navigation path here restarts MainActivity with a dateType extra
 * and finishes the hosting activity rather than swapping fragments itself.
 */
public class TabSportsNewCaloriesWeekActivity extends Fragment {
    private TextView title;
    private ImageButton btn_left, btn_share;
    private TextView textview_top, textview_bottom;
    private ImageButton imagebutton_sub, imagebutton_add;
    private RelativeLayout common_weekAndMonth_layout;
    private TextView common_weekAndMonth_tv_center01, common_weekAndMonth_tv_center02, common_weekAndMonth_tv_center03;
    private LinearLayout common_show_layout;
    private ImageView common_show_split01, common_show_split02;
    private LinearLayout common_day_layout;
    private TextView common_day_tv_left01, common_day_tv_left02, common_day_tv_right01, common_day_tv_right02;
    private LinearLayout layout_top_title;
    private TextView tv_day, tv_week, tv_months;
    private LinearLayout common_layout;
    private ImageView common_preAndNext_up, common_preAndNext_up_down, common_preAndNext_down;
    /**
     * Moved in day steps by showWeekCalendar; any day inside the shown week works, because the
     * week bounds are derived from it through CommonUtil.getFirstDayOfWeek.
     */
    private Calendar calendar;// 用来装日期的
    private SimpleDateFormat df1;
    private SimpleDateFormat df2;
    private SimpleDateFormat df3;
    /**
     * Start of the shown week; getCloudSportData and getDataFromLocal build their date range from
     * it, so it must be updated before any fetch.
     */
    private Date firstDayOfWeek; // 本周的第一天
    /**
     * Filled by CommonThreadGetDBData on a worker thread and read back on the UI thread, where it
     * is copied into a fresh list before charting.
     */
    private List<AllRecordData> mAllRecordDataList = new LinkedList<AllRecordData>();
    private DBService dbService;
    private DBService2 dbService2;
    /**
     * Seven entries, Monday first, from which the chart is drawn; parseData and getDataFromLocal
     * each replace the list, and updatePerDayData edits its entries in place.
     */
    private List<AllRecordData> mDatas;
    /**
     * Offset handed to the DB query; reset to 0 before each query and advanced by 7 after it.
     */
    private int currentDaySetpsDay = 0;
    /**
     * Gate for MyLoadCallBack: a load starts only while this is true, and the callback clears it
     * before starting the thread.
     */
    public boolean loadFinish;
    /**
     * Static, so every instance shares the density last written by init; pixel sizes such as 20 *
     * scale are converted with it.
     */
    public static float scale = 1; // 窗体密度放大系数，实际宽度=放大系数*定义宽度
    private int screenWidth;// 屏幕宽度
    private int screenHeight;// 屏幕高度
    /**
     * Holds "3302" while this week view is active; the click and swipe handlers overwrite it
     * before leaving, and the swipe handler acts only while it still equals "3302".
     */
    private String commonShowType = "";
    /**
     * Latest dialog from showProgressDialog; every result path dismisses whatever this field holds
     * at that moment.
     */
    private ProgressDialog mProgressDialog = null;
    private CloudDataService cloudDataService;
    private GlobalApp app;
    /**
     * Raw server answer copied from cloudDataService; the handler's case 0 copies it again before
     * parsing.
     */
    public String respondBody = "";
    /**
     * Goal values set in onResume: defaults 7000 and 350, replaced by stored settings only when
     * those are above zero.
     */
    private int targetSteps, targetCalories;
    private int dayEner, daySteps, dayTime;
    /**
     * Kept across onCreateView calls so the layout is inflated and wired only once per fragment
     * instance.
     */
    private View rootView;
    private static final String TAG = "TabSportsNewCaloriesWeekActivity";

    /**
     * Caches GlobalApp for onResume, then inflates and wires the layout only on the first call;
     * later calls return the same rootView. uiHelper must exist before findView, which scales
     * margins with it, and findView must run before init and setListeners, which use the views it
     * looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without an attached activity app is left unset, and onResume then falls back to the
        // current time.
        if (getActivity() != null) {
            app = (GlobalApp) getActivity().getApplication();
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sports_view_new_step_day, container, false);
            uiHelper = new UIHelper(getActivity());
            findView();
            init();
            setListeners();
        }
        return rootView;
    }

    // 获取数据
    private void getSportData() {
        // Entry point for every refresh: the dialog is shown first, then the server is asked;
        // mHandler or mRecData dismisses it once an answer arrives. The chart itself is redrawn
        // only from mHandler case 0.
        showProgressDialog();
        // 从服务器获取数据
        getCloudSportData(calendar);
    }

    /**
     * Builds mDatas from the local cache for firstDayOfWeek through the end of that week.
     * dbService writes a status into re[0]; when it is 2000 only the dialog is shown and mDatas is
     * left as it was. Otherwise seven zero entries labelled Monday to Sunday are made and each
     * cache row overwrites its weekday's entry through updatePerDayData.
     */
    private void getDataFromLocal() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.format(calendar.getTime());
        List<SportDataCache> list = new ArrayList<SportDataCache>();
        Date w_begin = firstDayOfWeek; // 本周的第一天
        Date w_end = CommonUtil.getLastDayOfWeek(w_begin);// 本周的最后一天
        String startTime = sdf.format(w_begin);
        String endTime = sdf.format(w_end);
        // One-element array used as an out-parameter so the query can report a status code
        // alongside the returned list.
        int[] re = new int[]{0};
        List<SportDataCache> mSportDataCaches = dbService.getCacheDataByDay(startTime, endTime, re);
        if (re[0] == 2000) {
            showProgressDialog();
        } else {
            System.out.println("TabSportsNewCaloriesWeekActivityreturn value: " + re[0]);
            // Same Monday-to-Sunday order and labels as parseData, so the chart gets the same
            // layout from either source.
            mDatas = new ArrayList<AllRecordData>();
            mDatas.clear();
            mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_mon)));
            mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_tues)));
            mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_wed)));
            mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_thu)));
            mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_fri)));
            mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_sat)));
            mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_sun)));
            if (mSportDataCaches != null) {
                for (SportDataCache mSportDataCache : mSportDataCaches) {
                    // Integer division drops the remainder: a stored 350500 becomes 350.
                    int cal = mSportDataCache.sportDataCal / 1000;
                    // sportDataDate counts whole days; times 86400 gives seconds and the next line
                    // multiplies by 1000 for milliseconds, e.g. 2 days gives 172800 s and
                    // 172800000 ms. The long arithmetic matters: in int, 25 days already exceeds
                    // the int range once in milliseconds.
                    long mdate = mSportDataCache.sportDataDate * 3600L * 24L;
                    // Calendar.getInstance uses the device's default time zone, so the weekday is
                    // read in local time.
                    Calendar cal1 = Calendar.getInstance();
                    cal1.setTimeInMillis(mdate * 1000);
                    String tmp = "";
                    switch (cal1.get(Calendar.DAY_OF_WEEK)) {
                        case Calendar.MONDAY:
                            // Without an activity the label stays empty, and unless some entry is
                            // labelled "" nothing matches, so that row changes nothing.
                            if (getActivity() != null) {
                                tmp = getActivity().getString(R.string.reminder_mon);
                            }
                            updatePerDayData(tmp, cal);
                            break;
                        case Calendar.TUESDAY:
                            if (getActivity() != null) {
                                tmp = getActivity().getString(R.string.reminder_tues);
                            }
                            updatePerDayData(tmp, cal);
                            break;
                        case Calendar.WEDNESDAY:
                            if (getActivity() != null) {
                                tmp = getActivity().getString(R.string.reminder_wed);
                            }
                            updatePerDayData(tmp, cal);
                            break;
                        case Calendar.THURSDAY:
                            if (getActivity() != null) {
                                tmp = getActivity().getString(R.string.reminder_thu);
                            }
                            updatePerDayData(tmp, cal);
                            break;
                        case Calendar.FRIDAY:
                            if (getActivity() != null) {
                                tmp = getActivity().getString(R.string.reminder_fri);
                            }
                            updatePerDayData(tmp, cal);
                            break;
                        case Calendar.SATURDAY:
                            if (getActivity() != null) {
                                tmp = getActivity().getString(R.string.reminder_sat);
                            }
                            updatePerDayData(tmp, cal);
                            break;
                        case Calendar.SUNDAY:
                            if (getActivity() != null) {
                                tmp = getActivity().getString(R.string.reminder_sun);
                            }
                            updatePerDayData(tmp, cal);
                            break;
                    }
                }
            }

        }
    }

    /**
     * Finds the first entry whose label equals week and stores cal in its steps field; with no
     * match or a null list nothing changes. Labels are compared as exact strings, so week must
     * come from the same string resources used to build mDatas.
     */
    private void updatePerDayData(String week, int cal) {
        if (mDatas != null) {
            for (AllRecordData ad1 : mDatas) {
                if (ad1.date.equals(week)) {
                    ad1.steps = cal;
                    break;
                }
            }
        }
    }


    /**
     * Looks up every view this fragment uses from rootView and sizes the chart area with
     * uiHelper's height scaling: split02 gets a top margin of computeHeightScale(360), the show
     * layout a height of computeHeightScale(390) with side margins of computeHeightScale(15).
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
        // A centre label of 15 characters or more is shrunk to text size 15 so it fits; only the
        // layout's initial text is checked.
        if (common_weekAndMonth_tv_center01.getText().length() >= 15) {
            common_weekAndMonth_tv_center01.setTextSize(15);
        }
        common_show_layout = (LinearLayout) rootView.findViewById(R.id.common_show_layout);
        common_show_split01 = (ImageView) rootView.findViewById(R.id.common_show_split01);
        common_show_split02 = (ImageView) rootView.findViewById(R.id.common_show_split02);
        common_preAndNext_up = (ImageView) rootView.findViewById(R.id.common_preAndNext_up);
        common_preAndNext_up_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_up_down);
        common_preAndNext_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_down);
        // Fresh params replace the existing ones, so only the width, height and top margin set
        // here apply to split02.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, uiHelper.computeHeightScale(360), 0, 0);
        common_show_split02.setLayoutParams(lp);

        // These params are edited in place on the object the layout already holds.
        FrameLayout.LayoutParams Llp = (FrameLayout.LayoutParams) common_show_layout.getLayoutParams();
        Llp.height = uiHelper.computeHeightScale(390);
        Llp.setMargins(uiHelper.computeHeightScale(15), 0, uiHelper.computeHeightScale(15), 0);

    }

    /**
     * Puts the shared layout into week mode: shows the day/week/month tab bar with the week tab
     * highlighted, hides the day-only panel and the arrow images, and records "3302" in
     * commonShowType. It also caches the screen size and density used by
     * initCommonCaloriesWeekView and creates the two database services.
     */
    private void init() {
        title.setVisibility(View.GONE);
        layout_top_title.setVisibility(View.VISIBLE);
        // Only tv_week gets the pressed background, and setListeners gives it no click handler,
        // because this fragment is the week view.
        tv_week.setBackgroundResource(R.drawable.top_week_off_pressed);

        textview_top.setVisibility(View.GONE);
        commonShowType = "3302";

        DisplayMetrics dm = new DisplayMetrics();
        // Reads the resources' own metrics, so widthPixels follows the current orientation.
        dm = getResources().getDisplayMetrics();

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        System.out.println("TabSportsNewCaloriesWeekActivity>>width:" + screenWidth + "|height:" + screenHeight);
        // density turns layout units into pixels, e.g. 3.0 on a 480-dpi screen, so 20 * scale is
        // 60 px there.
        scale = dm.density;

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
     * All six views share clickLister, which dispatches on the view id.
     */
    public void setListeners() {
        btn_left.setOnClickListener(clickLister);
        imagebutton_sub.setOnClickListener(clickLister);
        imagebutton_add.setOnClickListener(clickLister);
        btn_share.setOnClickListener(clickLister);
        tv_day.setOnClickListener(clickLister);
        tv_months.setOnClickListener(clickLister);
    }

    /**
     * Handles back, share, week stepping and tab switches. The sub button refetches after every
     * step back, while the add button refetches only when showWeekCalendar accepts the move, so a
     * refused step makes no request.
     */
    View.OnClickListener clickLister = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_left:
                    // Back restarts MainActivity with an empty dateType and finishes the current
                    // activity.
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
                    showWeekCalendar(-7);
                    getSportData();
                    break;
                case R.id.imagebutton_add:
                    // showWeekCalendar returns true when the move was accepted and the label was
                    // rewritten.
                    if (showWeekCalendar(7)) {
                        getSportData();
                    }
                    break;
                case R.id.tv_day:
                    // Switch to the day view: MainActivity is restarted with dateType "3301", and
                    // overridePendingTransition right after finish replaces the default transition
                    // with a slide.
                    commonShowType = "3301";
                    System.out.println("TabSportsNewCaloriesWeekActivity>>从周下滑到天：" + commonShowType);
                    Intent mIntent1 = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("dateType", "3301");
                    mIntent1.putExtras(bundle1);
                    getActivity().startActivity(mIntent1);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
                    break;
                case R.id.tv_months:
                    // Same as the day tab but with "3303" and the opposite slide direction.
                    commonShowType = "3303";
                    System.out.println("TabSportsNewCaloriesWeekActivity>>从周上滑到月：" + commonShowType);
                    Intent mIntent2 = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("dateType", "3303");
                    mIntent2.putExtras(bundle2);
                    getActivity().startActivity(mIntent2);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Refreshes everything each time the fragment becomes visible: reads goals, resets calendar to
     * the app's current date or now, recomputes firstDayOfWeek, writes the week label and fetches
     * data. Because calendar is reset here, a week chosen with the arrows is replaced by the app's
     * date on every resume.
     */
    @Override
    public void onResume() {
        Logger.w(TAG, "onResume()-->");
        // The stored goal is used only when above zero, so 0 or a negative setting keeps 7000;
        // calories follow the same rule with 350.
        targetSteps = 7000;
        int total_step = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_steps_key", ConfigHelper.DATA_INT);
        if (total_step > 0) {
            targetSteps = total_step;
        }

        targetCalories = 350;
        int shpCalories = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_calories_key", ConfigHelper.DATA_INT);
        if (shpCalories > 0) {
            targetCalories = shpCalories;
        }
        title.setText(R.string.sports_title);
        textview_top.setText(getString(R.string.week));
        System.out.println("TabSportsNewCaloriesWeekActivity<<==Global App:" + app);
        Date curDate = new Date();
        // app.getCurDate may return null, in which case now is used; without app the current time
        // is used as well.
        if (app != null) {
            System.out.println("TabSportsNewCaloriesWeekActivity<<==Global App is not null");
            curDate = app.getCurDate();
            if (curDate == null) {
                curDate = new Date();
            }
        } else {
            System.out.println("TabSportsNewCaloriesWeekActivity<<==Global App is null");
        }
        calendar = Calendar.getInstance();
        calendar.setTime(curDate);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        System.out.println("TabSportsNewCaloriesWeekActivity<<==date:" + sdf.format(calendar.getTime()));

        // getCloudSportData reads this value, so it must be set before the getSportData call at
        // the end of this method.
        firstDayOfWeek = CommonUtil.getFirstDayOfWeek(calendar.getTime());// 本周的第一天

        System.out.println("TabSportsNewCaloriesWeekActivity<<==firstDayOfWeek:" + sdf.format(firstDayOfWeek));
        Date w_begin = firstDayOfWeek; // 本周的第一天
        Date w_end = CommonUtil.getLastDayOfWeek(w_begin);// 本周的最后一天
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        // Only the language code picks the label layout: en, zh and ja have their own branches and
        // every other language falls to the last one.
        String language = conf.locale.getLanguage();
        System.out.println("TabSportsNewCaloriesWeekActivity--------language:" + language);
        if ("en".equals(language)) {
            // English month names are forced with Locale.ENGLISH, while day numbers use the
            // default locale with two digits, e.g. "05".
            String month_b = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(w_begin);
            String month_e = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(w_end);
            String day_b = new SimpleDateFormat("dd").format(w_begin);
            String day_e = new SimpleDateFormat("dd").format(w_end);
            // The year comes from calendar, not from either end of the week, so a week spanning
            // two years shows calendar's year.
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            String day1, day2;
            // Ordinal suffix from the numeric day: 1, 21, 31 take st; 2, 22 take nd; 3, 23 take
            // rd; all others, including 11 to 13, take th. The zero padding stays in the text, so
            // the first of a month prints as "01st".
            switch (Integer.parseInt(day_b)) {
                case 1:
                case 21:
                case 31:
                    day1 = day_b + "st - ";
                    break;
                case 2:
                case 22:
                    day1 = day_b + "nd - ";
                    break;
                case 3:
                case 23:
                    day1 = day_b + "rd - ";
                    break;
                default:
                    day1 = day_b + "th - ";
                    break;
            }
            switch (Integer.parseInt(day_e)) {
                case 1:
                case 21:
                case 31:
                    day2 = day_e + "st ";
                    break;
                case 2:
                case 22:
                    day2 = day_e + "nd ";
                    break;
                case 3:
                case 23:
                    day2 = day_e + "rd ";
                    break;
                default:
                    day2 = day_e + "th ";
                    break;
            }
            // Example: a week from the 28th of one month to the 3rd of the next gives "<month>
            // 28th - <month> 03rd <year>".
            textview_bottom.setText(month_b + " " + day1 + month_e + " " + day2 + year);
        } else if ("zh".equals(language)) {
            // Two-digit month and day joined with the 年, 月 and 日 characters; the year appears
            // once, before the start date.
            String month_b = new SimpleDateFormat("MM").format(w_begin);
            String month_e = new SimpleDateFormat("MM").format(w_end);
            String day_b = new SimpleDateFormat("dd").format(w_begin);
            String day_e = new SimpleDateFormat("dd").format(w_end);
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(year + "年" + month_b + "月" + day_b + "日 - " + month_e + "月" + day_e + "日 ");
        } else if ("ja".equals(language)) {
            // Same layout as zh but without zero padding: the M and d patterns print 3 rather than
            // 03.
            String month_b = new SimpleDateFormat("M").format(w_begin);
            String month_e = new SimpleDateFormat("M").format(w_end);
            String day_b = new SimpleDateFormat("d").format(w_begin);
            String day_e = new SimpleDateFormat("d").format(w_end);
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(year + "年" + month_b + "月" + day_b + "日 - " + month_e + "月" + day_e + "日 ");
        } else {
            // Month names here follow the device's default locale, and the day comes before the
            // month.
            String month_b = new SimpleDateFormat("MMMM").format(w_begin);
            String month_e = new SimpleDateFormat("MMMM").format(w_end);
            String day_b = new SimpleDateFormat("dd").format(w_begin);
            String day_e = new SimpleDateFormat("dd").format(w_end);
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(day_b + " " + month_b + " - " + day_e + " " + month_e + " " + year);
        }
        // The fetch comes last, after firstDayOfWeek and the goals are set; super.onResume is
        // called at the very end.
        getSportData();
        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.w(TAG, "onPause()-->");
        super.onPause();

    }

    /**
     * Removes the receiver registered in onActivityCreated; the two calls must stay paired, since
     * Android throws IllegalArgumentException when unregistering a receiver that is not
     * registered.
     */
    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(mRecData);
        super.onDestroy();
    }

    /**
     * 初始化图表
     */
    private void initCommonCaloriesWeekView(List<AllRecordData> allDatas) {
        // Clears the old chart first so each call leaves one CaloriesRecordWeekView in the layout.
        // Its width is screenWidth minus 20 density units: 1080 px at density 3.0 gives 1080 - 60
        // = 1020 px, with a gap of 18 * 3.0 = 54 px. targetCalories is passed both with the data
        // and as the standard.
        common_show_layout.removeAllViews();
        CaloriesRecordWeekView allView = new CaloriesRecordWeekView(rootView.getContext());
        allView.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth - 20 * scale), uiHelper.computeHeightScale(380)));
        allView.setContentSize((int) (screenWidth - 20 * scale), uiHelper.computeHeightScale(380));
        allView.setMarginTop(uiHelper.computeHeightScale(360));
        allView.setSpace((int) (18 * scale));
        allView.setData(allDatas, targetCalories);
        allView.setStandard(targetCalories);
        System.out.println("TabSportsNewCaloriesWeekActivity------>>>CaloriesWeekView" + allDatas.toString());
        common_show_layout.addView(allView);
    }

    /**
     * Opens a date picker starting at calendar's date and jumps to the week containing the picked
     * date. A date later than today is refused with a toast; otherwise the difference between the
     * picked date and calendar is handed to showWeekCalendar and data is refetched.
     */
    private View.OnClickListener dateClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textview_top:
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(calendar.getTime());
                    new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        /**
                         * params：view：该事件关联的组件 params：myyear：当前选择的年 params：monthOfYear：当前选择的月
                         * params：dayOfMonth：当前选择的日
                         */
                        @Override
                        public void onDateSet(DatePicker view, int myyear, int monthOfYear, int dayOfMonth) {
                            // isShown filters out callbacks from a picker that is no longer on
                            // screen.
                            if (view.isShown()) {
                                SimpleDateFormat s1 = new SimpleDateFormat("yyyyMMdd");
                                s1.setTimeZone(TimeZone.getDefault());
                                Date date1 = null;
                                try {
                                    // monthOfYear from the picker is zero-based, hence the +1;
                                    // both parts are padded so the yyyyMMdd pattern parses, e.g.
                                    // month 2 and day 5 give "0305".
                                    date1 = s1.parse(myyear + String.format("%02d", monthOfYear + 1) + String.format("%02d", dayOfMonth));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // Difference of the TimesrUtils.getUnixDate values for the picked
                                // date and now, both passed in seconds; a positive result means
                                // the picked date is after today.
                                int offset1 = (int) (TimesrUtils.getUnixDate(date1.getTime() / 1000) - TimesrUtils.getUnixDate(System.currentTimeMillis() / 1000));
                                if (offset1 > 0) {
                                    Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                } else {
                                    int offset = (int) (TimesrUtils.getUnixDate(date1.getTime() / 1000) - TimesrUtils.getUnixDate(System.currentTimeMillis() / 1000));
                                    if (offset > 0) {
                                        offset = (int) (TimesrUtils.getUnixDate(System.currentTimeMillis() / 1000) - TimesrUtils.getUnixDate(calendar.getTimeInMillis() / 1000));
                                    } else {
                                        // Distance from calendar's date to the picked date, which
                                        // showWeekCalendar adds to calendar as a day count.
                                        offset = (int) (TimesrUtils.getUnixDate(date1.getTime() / 1000) - TimesrUtils.getUnixDate(calendar.getTimeInMillis() / 1000));
                                    }
                                    showWeekCalendar(offset);
                                    getSportData();
                                }
                            }
                        }
                    }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
                    break;
            }
        }
    };

    /**
     * Adds addWeek days to calendar and, if the result is not too far ahead, rewrites the week
     * label and sets firstDayOfWeek, returning true only then. A result more than seven days after
     * the present is refused: a toast shows, calendar goes back seven days onto Monday of its
     * week, and false is returned. Example: eight days ahead minus seven is still one day after
     * now, so it fails; six days ahead passes.
     */
    public boolean showWeekCalendar(int addWeek) {
        boolean isMaxDate = false;
        calendar.add(Calendar.DATE, addWeek);
        // 超过当前时间一周以上则不再前进
        if (calendar.getTime().getTime() - 604800000L > (new Date()).getTime()) {
            Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
            isMaxDate = false;
            calendar.add(Calendar.DATE, -7);
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        } else {
            textview_top.setText(getString(R.string.week));
            // Same label layouts as onResume, built from the new calendar date; the ordinal rules
            // and examples there apply here too.
            Date w_begin = CommonUtil.getFirstDayOfWeek(calendar.getTime());// 本周的第一天
            Date w_end = CommonUtil.getLastDayOfWeek(w_begin);// 本周的最后一天
            Resources res = getResources();
            Configuration conf = res.getConfiguration();
            String language = conf.locale.getLanguage();
            System.out.println("TabSportsNewCaloriesWeekActivity--------language:" + language);
            if ("en".equals(language)) {
                String month_b = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(w_begin);
                String month_e = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(w_end);
                String day_b = new SimpleDateFormat("dd").format(w_begin);
                String day_e = new SimpleDateFormat("dd").format(w_end);
                String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                String day1, day2;
                switch (Integer.parseInt(day_b)) {
                    case 1:
                    case 21:
                    case 31:
                        day1 = day_b + "st - ";
                        break;
                    case 2:
                    case 22:
                        day1 = day_b + "nd - ";
                        break;
                    case 3:
                    case 23:
                        day1 = day_b + "rd - ";
                        break;
                    default:
                        day1 = day_b + "th - ";
                        break;
                }
                switch (Integer.parseInt(day_e)) {
                    case 1:
                    case 21:
                    case 31:
                        day2 = day_e + "st ";
                        break;
                    case 2:
                    case 22:
                        day2 = day_e + "nd ";
                        break;
                    case 3:
                    case 23:
                        day2 = day_e + "rd ";
                        break;
                    default:
                        day2 = day_e + "th ";
                        break;
                }
                textview_bottom.setText(month_b + " " + day1 + month_e + " " + day2 + year);
            } else if ("zh".equals(language)) {
                String month_b = new SimpleDateFormat("MM").format(w_begin);
                String month_e = new SimpleDateFormat("MM").format(w_end);
                String day_b = new SimpleDateFormat("dd").format(w_begin);
                String day_e = new SimpleDateFormat("dd").format(w_end);
                String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                textview_bottom.setText(year + "年" + month_b + "月" + day_b + "日 - " + month_e + "月" + day_e + "日 ");
            } else if ("ja".equals(language)) {
                String month_b = new SimpleDateFormat("M").format(w_begin);
                String month_e = new SimpleDateFormat("M").format(w_end);
                String day_b = new SimpleDateFormat("d").format(w_begin);
                String day_e = new SimpleDateFormat("d").format(w_end);
                String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                textview_bottom.setText(year + "年" + month_b + "月" + day_b + "日 - " + month_e + "月" + day_e + "日 ");
            } else {
                String month_b = new SimpleDateFormat("MMMM").format(w_begin);
                String month_e = new SimpleDateFormat("MMMM").format(w_end);
                String day_b = new SimpleDateFormat("dd").format(w_begin);
                String day_e = new SimpleDateFormat("dd").format(w_end);
                String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                textview_bottom.setText(day_b + " " + month_b + " - " + day_e + " " + month_e + " " + year);
            }
            // Set only on an accepted move, so a refused move keeps the previous week for the next
            // fetch.
            firstDayOfWeek = w_begin;
            isMaxDate = true;
        }
        return isMaxDate;
    }

    /**
     * Shows the week/month panel in place of the day panel, puts targetCalories with the kcal unit
     * in the centre texts and makes the chart area visible; it runs before each chart redraw.
     */
    public void showRealAndGoalData() {
        common_day_layout.setVisibility(View.GONE);
        common_weekAndMonth_layout.setVisibility(View.VISIBLE);
        common_weekAndMonth_tv_center02.setTextColor(getResources().getColor(R.color.text_color_dack_black));
        common_weekAndMonth_tv_center02.setTextColor(getResources().getColor(R.color.text_color_dack_black));
        // The centre text shows the goal, not a measured total.
        common_weekAndMonth_tv_center02.setText("" + targetCalories);
        if (getActivity() != null) {
            common_weekAndMonth_tv_center03.setText(getString(R.string.kcal));
        }
        common_show_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Requests the whole week from its first day at 00:00:00 to its last day at 23:59:59 as
     * "yyyy-MM-dd HH:mm:ss" strings. The range comes from firstDayOfWeek, not from the calendar
     * argument. A new CloudDataService bound to mHandler is made per call, so the handler reads
     * respondBody from the service of the latest request.
     */
    public void getCloudSportData(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date w_begin = firstDayOfWeek; // 本周的第一天
        Date w_end = CommonUtil.getLastDayOfWeek(w_begin);// 本周的最后一天
        String startTime = sdf.format(w_begin) + " 00:00:00";
        String endTime = sdf.format(w_end) + " 23:59:59";
        cloudDataService = new CloudDataService(getActivity(), mHandler);
        cloudDataService.setData();
        cloudDataService.getCloudSportData(startTime, endTime, "3");// 从云端下载数据
        // This copy is taken right after the call; the handler's case 0 copies it again, and that
        // later copy is what gets parsed.
        respondBody = cloudDataService.respondBody;
        System.out.println("TabSportsNewCaloriesWeekActivity>>respondBody:" + respondBody);
    }

    /**
     * Builds a new dialog each call that outside touches cannot cancel, and stores it in
     * mProgressDialog, replacing the previous reference; without an attached activity nothing is
     * built or shown.
     */
    public void showProgressDialog() {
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
     * Receives results posted by CloudDataService. Only what == 0 parses and redraws; codes -4 to
     * -1 and 1 to 4 just log msg.obj and dismiss the dialog, and other codes reach only super. The
     * no-argument Handler constructor binds to the looper of the thread that creates the fragment.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -4:
                    System.out.println("TabSportsNewCaloriesWeekActivity" + (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case -3:
                    System.out.println("TabSportsNewCaloriesWeekActivity" + (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case -2:
                    System.out.println("TabSportsNewCaloriesWeekActivity" + (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case -1:
                    System.out.println("TabSportsNewCaloriesWeekActivity" + (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 0:
                    if (getActivity() == null) {
                        break; // the page was left before the answer came
                    }
                    System.out.println("TabSportsNewCaloriesWeekActivity" + (String) msg.obj);
                    // Parsing must come before initCommonCaloriesWeekView because parseData
                    // replaces mDatas, which is what gets charted. If the body lacks the expected
                    // keys or result is not "0", mDatas is empty and an empty chart is drawn.
                    respondBody = cloudDataService.respondBody;
                    System.out.println("TabSportsNewCaloriesWeekActivity>>结果：" + respondBody);
                    parseData(respondBody);
                    showRealAndGoalData();
                    initCommonCaloriesWeekView(mDatas);
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 1:
                    System.out.println("TabSportsNewCaloriesWeekActivity" + (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 2:
                    System.out.println("TabSportsNewCaloriesWeekActivity" + (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 3:
                    System.out.println("TabSportsNewCaloriesWeekActivity" + (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 4:
                    System.out.println("TabSportsNewCaloriesWeekActivity" + (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Turns a vertical swipe into a view switch: from ACTION_DOWN to ACTION_UP, a rise of more
     * than 200 px opens the month view with "3303" and a drop of more than 200 px the day view
     * with "3301". Vertical checks come first, so a diagonal swipe large in both directions counts
     * as vertical. Example: y1 = 900, y2 = 650 gives 250 > 200, so the month view opens.
     */
    private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {
        @Override
        public void onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
            }
            // 当手指按下的时候
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                x1 = event.getX();
                y1 = event.getY();
            }
            // 当手指离开的时候
            if (event.getAction() == MotionEvent.ACTION_UP) {
                x2 = event.getX();
                y2 = event.getY();
                System.out.println("TabSportsNewCaloriesWeekActivity>>>>y1:" + y1 + "|y2:" + y2);
                if (y1 - y2 > 200) {
                    // Checking and then changing commonShowType turns a repeated ACTION_UP before
                    // the activity finishes into a no-op.
                    if ("3302".equals(commonShowType)) {
                        commonShowType = "3303";
                        System.out.println("TabSportsNewCaloriesWeekActivity>>从周上滑到月：" + commonShowType);
                        Intent mIntent = new Intent(getActivity(), MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("dateType", "3303");
                        mIntent.putExtras(bundle);
                        getActivity().startActivity(mIntent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    }
                } else if (y2 - y1 > 200) {
                    if ("3302".equals(commonShowType)) {
                        commonShowType = "3301";
                        Log.d(TAG, ">>从周下滑到天：" + commonShowType);
                        Intent mIntent = new Intent(getActivity(), MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("dateType", "3301");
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

    /**
     * 运动数据
     */
    private class CommonThreadGetDBData extends Thread {
        /**
         * Reads seven days of calorie records from firstDayOfWeek through DBService2 off the UI
         * thread, then redraws on the UI thread. getActivity is called from the worker, so the
         * fragment must still be attached when the query finishes.
         */
        @Override
        public synchronized void run() {

            System.out.println("TabSportsNewCaloriesWeekActivity>>进入CommonThreadGetDBData：");
            mAllRecordDataList.clear();
            currentDaySetpsDay = 0;
            // Inserting at index 0 of a just-cleared list is the same as appending.
            mAllRecordDataList.addAll(0, dbService2
                    .getAllRecordDataList2_Calories(currentDaySetpsDay, 7, firstDayOfWeek));
            Logger.i(TAG, "currentDaySetpsDay=" + currentDaySetpsDay + " size=" + mAllRecordDataList.size());
            currentDaySetpsDay = currentDaySetpsDay + 7;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRealAndGoalData();
                    System.out.println("TabSportsNewCaloriesWeekActivity>>commonShowType:" + commonShowType);
                    // Charts only while the week view is active; the shared list is copied first
                    // so the chart gets its own list.
                    if ("3302".equals(commonShowType)) {
                        ArrayList<AllRecordData> allDatas = new ArrayList<AllRecordData>();
                        for (int i = 0; i < mAllRecordDataList.size(); i++) {
                            allDatas.add(mAllRecordDataList.get(i));
                        }
                        initCommonCaloriesWeekView(allDatas);
                    }
                }
            });
        }
    }

    /**
     * AllRecordView.LoadCallBack that starts a background DB load when loadFinish is true,
     * clearing it first so further callbacks do nothing until something sets it back.
     */
    private class MyLoadCallBack implements AllRecordView.LoadCallBack {
        @Override
        public void load() {
            if (loadFinish) {
                Logger.i(TAG, "MyLoadCallBack-->");
                loadFinish = false;
                new CommonThreadGetDBData().start();
            }
        }
    }

    /**
     * Touch coordinates kept between ACTION_DOWN and ACTION_UP by mTouchListener.
     */
    private float x1;
    private float x2;
    private float y1;
    private float y2;
    private SportsEveryDate mSportsEveryDate;
    private UIHelper uiHelper;
    /**
     * 从广播接收下载数据的命令
     */
    private final BroadcastReceiver mRecData = new BroadcastReceiver() {
        // On the OK action the dialog is dismissed and getSportData refetches, which shows a new
        // dialog; on the FAIL action the dialog is dismissed and a long toast reports the failure.
        // Other actions accepted by the filter are only logged.
        @Override
        public void onReceive(Context context, Intent intent) {
            // 接收下载数据的结果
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
                Toast.makeText(getActivity(), R.string.download_sportdata_fail, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Registers mRecData on the host activity with DownloadSportDataService's intent filter;
     * onDestroy removes it, so the fragment hears download results for its whole life.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        getActivity().registerReceiver(mRecData,
                DownloadSportDataService.makeGattUpdateIntentFilter());
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Turns a JSON answer into seven Monday-to-Sunday entries in a fresh mDatas. The body must
     * contain the quoted keys result, message and data and have result "0"; otherwise mDatas stays
     * empty. Each data item maps its lower-cased weeks name to its cal value, a later item for the
     * same day replacing an earlier one. Example: [{"weeks":"Monday","cal":120.5}] gives Monday
     * 120.5 and 0 for the other six.
     */
    private void parseData(String respondBody) {
        try {
            mDatas = new ArrayList<AllRecordData>();
            // A substring check skips building a JSONObject for bodies that cannot contain the
            // needed fields.
            if (respondBody.indexOf("\"result\"") == -1 || respondBody.indexOf("\"message\"") == -1 || respondBody.indexOf("\"data\"") == -1) {

            } else {
                JSONObject jsonObj = new JSONObject(respondBody);
                String result = jsonObj.getString("result");
                mDatas.clear();
                if ("0".equals(result)) {
                    JSONArray jsonArray = jsonObj.getJSONArray("data");
                    System.out.println("TabSportsNewCaloriesWeekActivity>>jsonArray Length:" + jsonArray.length());
                    Map<String, Float> map = new HashMap<>();
                    if (jsonArray != null && !"".equals(jsonArray) && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            float f = json.getInt("steps");
                            float cal1 = (float) json.getDouble("cal");
                            float cal = cal1;
                            String weeks = json.getString("weeks");
                            // Lower-casing lets "Monday" and "MONDAY" both match the fixed keys
                            // looked up below.
                            map.put(weeks.toLowerCase(), cal);
                        }
                    }
                    // Fixed order, index 0 Monday to 6 Sunday, so the chart's columns do not
                    // depend on the order of items in the answer; days absent from the map get 0.
                    for (int i = 0; i < 7; i++) {
                        String tmp = "";
                        if (i == 0) {
                            // Without an activity the label is empty but the value is still added,
                            // keeping seven entries.
                            if (getActivity() != null) {
                                tmp = getActivity().getString(R.string.reminder_mon);
                            }
                            if (map.containsKey("monday")) {

                                AllRecordData mData = new AllRecordData(map.get("monday"), tmp);
                                mDatas.add(mData);
                            } else {
                                AllRecordData mData = new AllRecordData(0, tmp);
                                mDatas.add(mData);
                            }

                        }
                        if (i == 1) {
                            if (getActivity() != null) {
                                tmp = getActivity().getString(R.string.reminder_tues);
                            }
                            if (map.containsKey("tuesday")) {

                                AllRecordData mData = new AllRecordData(map.get("tuesday"), tmp);
                                mDatas.add(mData);
                            } else {
                                AllRecordData mData = new AllRecordData(0, tmp);
                                mDatas.add(mData);
                            }

                        }
                        if (i == 2) {
                            if (getActivity() != null) {
                                tmp = getActivity().getString(R.string.reminder_wed);
                            }
                            if (map.containsKey("wednesday")) {

                                AllRecordData mData = new AllRecordData(map.get("wednesday"), tmp);
                                mDatas.add(mData);
                            } else {
                                AllRecordData mData = new AllRecordData(0, tmp);
                                mDatas.add(mData);
                            }
                        }
                        if (i == 3) {
                            if (getActivity() != null) {
                                tmp = getActivity().getString(R.string.reminder_thu);
                            }
                            if (map.containsKey("thursday")) {

                                AllRecordData mData = new AllRecordData(map.get("thursday"), tmp);
                                mDatas.add(mData);
                            } else {
                                AllRecordData mData = new AllRecordData(0, tmp);
                                mDatas.add(mData);
                            }

                        }
                        if (i == 4) {
                            if (getActivity() != null) {
                                tmp = getActivity().getString(R.string.reminder_fri);
                            }
                            if (map.containsKey("friday")) {

                                AllRecordData mData = new AllRecordData(map.get("friday"), tmp);
                                mDatas.add(mData);
                            } else {
                                AllRecordData mData = new AllRecordData(0, tmp);
                                mDatas.add(mData);
                            }
                        }
                        if (i == 5) {
                            if (getActivity() != null) {
                                tmp = getActivity().getString(R.string.reminder_sat);
                            }
                            if (map.containsKey("saturday")) {

                                AllRecordData mData = new AllRecordData(map.get("saturday"), tmp);
                                mDatas.add(mData);
                            } else {
                                AllRecordData mData = new AllRecordData(0, tmp);
                                mDatas.add(mData);
                            }
                        }
                        if (i == 6) {
                            if (getActivity() != null) {
                                tmp = getActivity().getString(R.string.reminder_sun);
                            }
                            if (map.containsKey("sunday")) {

                                AllRecordData mData = new AllRecordData(map.get("sunday"), tmp);
                                mDatas.add(mData);
                            } else {
                                AllRecordData mData = new AllRecordData(0, tmp);
                                mDatas.add(mData);
                            }
                        }
                    }
                }

            }
        } catch (JSONException e) {
            // Every JSON call that can throw runs before the seven entries are added, so after an
            // error mDatas is left empty and the handler draws an empty chart.
            e.printStackTrace();
        }
    }
}
