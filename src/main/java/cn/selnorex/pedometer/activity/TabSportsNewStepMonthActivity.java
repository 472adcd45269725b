/*
 * Shows a month of daily step counts as a chart, fetched from the cloud for the month held in
 * calendar. onResume moves calendar to the first day of the current month, sets firstDayOfMonth
 * and days, writes the month label and calls getSportData. getSportData shows a progress dialog
 * and asks CloudDataService for that date range, handing it mHandler. When mHandler gets what 0 it
 * parses respondBody into mDatas, shows the goal text and rebuilds the chart. The previous and
 * next buttons move calendar and fetch again, while the day and week tabs and a downward swipe
 * restart MainActivity with a dateType extra.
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

import cn.selnorex.pedometer.UI.AllMonthStepRecordView;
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
 * The Android fragment lifecycle drives the calls in this order: onCreateView builds the views
 * once, onActivityCreated registers mRecData, and each onResume starts a fresh fetch for the
 * current month.
 */
public class TabSportsNewStepMonthActivity extends Fragment
{

    /**
     * Kept for the life of the fragment, so onCreateView inflates and wires the layout only the
     * first time and returns the same view after that.
     */
    private View rootView;
    private DBService dbService;
    private DBService2 dbService2;
    private SportsEveryDate mSportsEveryDate;
    private static final String TAG = "TabSportsNewStepMonthActivity";
    private TextView title;
    private ImageButton btn_left;
    private LinearLayout layout_top_title;
    private TextView tv_day, tv_week, tv_months;
    private TextView textview_top, textview_bottom;
    private ImageButton imagebutton_sub, imagebutton_add;
    private ProgressDialog mProgressDialog = null;
    /**
     * Filled only by CommonThreadGetDBData from dbService2, and copied from there on the UI thread
     * before it reaches the chart.
     */
    private List<AllRecordData> mAllRecordDataList = new LinkedList<AllRecordData>();
    /**
     * Marks the month being shown and is created in onResume. The navigation methods keep it on
     * day 1 of a month whose start is not later than now.
     */
    private Calendar calendar;
    /**
     * Copy of calendar's time at the last accepted month change. Together with days it sets the
     * start and end of every requested range.
     */
    private Date firstDayOfMonth;
    //当月天数
    private int days = 28;
    /**
     * Set to true only by CommonThreadGetDBData after it has built the month chart.
     */
    public boolean loadFinish;
    private CloudDataService cloudDataService;
    /**
     * Copied from cloudDataService right after the request and again in mHandler case 0. parseData
     * works on that second copy.
     */
    public String respondBody = "";
    /**
     * One entry per day of the shown month for the chart. parseData replaces it with a new list,
     * and so does the local loader.
     */
    private List<AllRecordData> mDatas;

    private LinearLayout common_layout;
    private LinearLayout common_day_layout;
    private RelativeLayout common_weekAndMonth_layout;
    private ImageView common_show_split01;
    private ImageView common_show_split02;
    private ImageView common_preAndNext_up;
    private ImageView common_preAndNext_up_down;
    private ImageView common_preAndNext_down;
    private LinearLayout common_show_layout;
    private UIHelper uiHelper;

    private TextView common_day_tv_left01;
    private TextView common_day_tv_left02;
    private TextView common_day_tv_right01;
    private TextView common_day_tv_right02;
    private TextView common_weekAndMonth_tv_center01;
    private TextView common_weekAndMonth_tv_center02;
    private TextView common_weekAndMonth_tv_center03;

    /**
     * CommonThreadGetDBData resets it to 0 and then adds 7.
     */
    private int currentDaySetpsDay = 0;
    /**
     * Per the code's own comments, "1101" means day and "1102" means week. init sets "1103", and
     * the swipe handler only switches views while it still holds "1103".
     */
    private String commonShowType = "";
    private ImageButton btn_share;
    /**
     * targetSteps comes from preferences in onResume and falls back to 7000. It is drawn as the
     * goal line and shown as text.
     */
    private int targetSteps, daySteps, dayEner, dayTime;
    private int screenWidth, screenHeight;
    /**
     * Static, so every instance shares it. init sets it to the display density, and it turns dp
     * values into pixels when the chart is sized.
     */
    public static float scale = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // uiHelper has to exist before findView, because findView sizes views through
        // uiHelper.computeHeightScale. init then uses the views that findView has just found.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.sports_view_new_step_day, container, false);
            uiHelper = new UIHelper(getActivity());
            findView();
            init();
            setListeners();
        }
        return rootView;
    }

    private void findView()
    {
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
        common_day_layout = (LinearLayout) rootView.findViewById(R.id.common_day_layout);
        common_day_tv_left01 = (TextView) rootView.findViewById(R.id.common_day_tv_left01);
        common_day_tv_left02 = (TextView) rootView.findViewById(R.id.common_day_tv_left02);
        common_day_tv_right01 = (TextView) rootView.findViewById(R.id.common_day_tv_right01);
        common_day_tv_right02 = (TextView) rootView.findViewById(R.id.common_day_tv_right02);
        common_weekAndMonth_layout = (RelativeLayout) rootView.findViewById(R.id.common_weekAndMonth_layout);
        common_weekAndMonth_tv_center01 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center01);
        common_weekAndMonth_tv_center02 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center02);
        common_weekAndMonth_tv_center03 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center03);
        // Text of 15 or more characters in the inflated layout gets a size of 15 so it fits.
        if (common_weekAndMonth_tv_center01.getText().length() >= 15)
        {
            common_weekAndMonth_tv_center01.setTextSize(15);
        }
        common_show_layout = (LinearLayout) rootView.findViewById(R.id.common_show_layout);
        common_show_split01 = (ImageView) rootView.findViewById(R.id.common_show_split01);
        common_show_split02 = (ImageView) rootView.findViewById(R.id.common_show_split02);
        common_preAndNext_up = (ImageView) rootView.findViewById(R.id.common_preAndNext_up);
        common_preAndNext_up_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_up_down);
        common_preAndNext_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_down);
        // 设置分割线和显示区域的位置与高度
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The split line's top margin and the chart area's height and side margins all go through
        // uiHelper.computeHeightScale, so they scale with the screen instead of being fixed
        // pixels.
        lp.setMargins(0, uiHelper.computeHeightScale(360), 0, 0);
        common_show_split02.setLayoutParams(lp);
        // The existing layout params object is changed in place, for both the height and the
        // margins, and is not set back with setLayoutParams.
        FrameLayout.LayoutParams Llp = (FrameLayout.LayoutParams) common_show_layout.getLayoutParams();
        common_show_layout.getLayoutParams().height = uiHelper.computeHeightScale(390);
        Llp.setMargins(uiHelper.computeHeightScale(15), 0, uiHelper.computeHeightScale(15), 0);
    }

    /**
     * Sets up the month mode. The month tab is highlighted, day-only widgets and the previous/next
     * arrows are hidden, and the week/month summary block is shown. It also records the screen
     * size and density used later to size the chart, and creates both database services.
     */
    private void init()
    {
        title.setVisibility(View.GONE);
        layout_top_title.setVisibility(View.VISIBLE);
        tv_months.setBackgroundResource(R.drawable.top_months_off_pressed);
        textview_top.setVisibility(View.GONE);
        commonShowType = "1103";

        // 获得分辨率
        DisplayMetrics dm = new DisplayMetrics();
        // The object built on the line above is replaced by the resources' own metrics.
        dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Log.d(TAG, ">>width:" + screenWidth + "|height:" + screenHeight);
        scale = dm.density;
        //分享功能
        btn_share = (ImageButton) rootView.findViewById(R.id.btn_right_share);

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
     * tv_months gets no listener, so tapping the month tab while it is shown does nothing.
     * textview_top is not given dateClick here.
     */
    public void setListeners()
    {
        btn_left.setOnClickListener(clickLister);
        imagebutton_sub.setOnClickListener(clickLister);
        imagebutton_add.setOnClickListener(clickLister);
        tv_day.setOnClickListener(clickLister);
        tv_week.setOnClickListener(clickLister);

        btn_share.setOnClickListener(clickLister);

    }

    /**
     * Opens a date picker that starts on calendar's date. The chosen date is turned into a
     * yyyyMMdd string, for example month index 2 and day 5 give "03" and "05", because DatePicker
     * months start at zero. It is parsed in the default time zone and compared with today through
     * TimesrUtils.getUnixDate, so only dates up to today reload the month.
     */
    private View.OnClickListener dateClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.textview_top:
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(calendar.getTime());
                    new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener()
                    {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                        {
                            // Nothing is done unless the picker view is still on screen when the
                            // callback runs.
                            if (view.isShown())
                            {
                                SimpleDateFormat s1 = new SimpleDateFormat("yyyyMMdd");
                                s1.setTimeZone(TimeZone.getDefault());
                                Date date1 = null;
                                try
                                {
                                    date1 = s1.parse(year + String.format("%02d", monthOfYear + 1) + String.format("%02d", dayOfMonth));
                                }
                                catch (ParseException e)
                                {
                                    e.printStackTrace();
                                }
                                // Both values go into TimesrUtils.getUnixDate in seconds, the
                                // picked date and now. A positive difference means the chosen day
                                // comes after today.
                                int offset1 = (int) (TimesrUtils.getUnixDate(date1.getTime() / 1000L) - TimesrUtils.getUnixDate(System.currentTimeMillis() / 1000L));
                                // 选中的日期晚于今天则不加载
                                if (offset1 > 0)
                                {
                                    Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    // showMonthData has to update firstDayOfMonth and days before
                                    // getSportData, because the request range is built from those
                                    // two fields.
                                    showMonthData(date1);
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
     * Main click handler. Tab and back presses leave this screen by restarting MainActivity, and
     * the arrow buttons move between months in place.
     */
    View.OnClickListener clickLister = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            switch (v.getId())
            {
                // Back starts MainActivity with an empty dateType and finishes the current
                // activity.
                case R.id.btn_left:
                    Intent mIntent = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dateType", "");
                    mIntent.putExtras(bundle);
                    getActivity().startActivity(mIntent);
                    getActivity().finish();
                    break;
                case R.id.imagebutton_sub:
                    // The result is not checked here. Stepping back from a month that starts on or
                    // before now still gives a start before now, so the move is always accepted.
                    showMonthCalendar(-1);
                    getSportData();
                    break;
                case R.id.imagebutton_add:
                    // The next month is fetched only when showMonthCalendar accepts the move. A
                    // month that starts after now is refused and the current data stays on screen.
                    if (showMonthCalendar(1))
                    {
                        getSportData();
                    }
                    break;
                case R.id.tv_day:
                    // commonShowType is changed just before the host activity finishes. The new
                    // view is chosen by the dateType extra "1101", and the slide animation runs
                    // once the activity is finished.
                    commonShowType = "1101";  //日
                    Log.d(TAG, ">>从周下滑到天：" + commonShowType);
                    Intent mIntent1 = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("dateType", "1101");
                    mIntent1.putExtras(bundle1);
                    getActivity().startActivity(mIntent1);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
                    break;
                case R.id.tv_week:
                    // Same as the day tab but with dateType "1102" for the week view.
                    commonShowType = "1102";  //周
                    Log.d(TAG, ">>从月下滑到周：" + commonShowType);
                    Intent mIntent2 = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("dateType", "1102");
                    mIntent2.putExtras(bundle2);
                    getActivity().startActivity(mIntent2);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
                    break;
                case R.id.btn_right_share:
                    CommonUtil.showShareView(getActivity());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume()
    {
        // Every resume resets the view to the current month and fetches it again, so a month
        // reached with the arrows is not kept across pause and resume.
        Logger.w(TAG, "onResume()-->");
        //从Preferences读取目标步数
        targetSteps = 7000;
        // Reads an int preference through ConfigHelper and casts the returned object to Integer. A
        // value of zero or less keeps the 7000 default.
        int total_step = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_steps_key",
                ConfigHelper.DATA_INT);
        if (total_step > 0 && total_step != 0)
            targetSteps = total_step;
        // 显示月的结构
        title.setText(R.string.sports_title);
        textview_top.setText(getString(R.string.months));
        // calendar is pinned to day 1, so firstDayOfMonth is the month start and getActualMaximum
        // gives the month's length. For example, a 30-day month sets days to 30, and that 30
        // becomes the last day requested.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.DATE, 1);
        int maxDay = calendar.getActualMaximum(Calendar.DATE);
        days = maxDay;
        firstDayOfMonth = calendar.getTime();

        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        String language = conf.locale.getLanguage();
        Log.d(TAG, "--------language:" + language);
        // The label format depends on the UI language. "en" gives an English month abbreviation
        // before the year, and "zh" gives year 年 plus a two-digit month 月 such as "03". "ja" uses
        // the same characters with an unpadded month such as "3", and any other language gets the
        // default locale's month abbreviation.
        if ("en".equals(language))
        {
            String month = new SimpleDateFormat("MMM", Locale.ENGLISH).format(calendar.getTime());
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(month + " " + year);
        }
        else if ("zh".equals(language))
        {
            String month = new SimpleDateFormat("MM").format(calendar.getTime());
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(year + "年" + month + "月 ");
        }
        else if ("ja".equals(language))
        {
            String month = new SimpleDateFormat("M").format(calendar.getTime());
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            int tmp = calendar.getActualMaximum(Calendar.DATE);
            textview_bottom.setText(year + "年" + month + "月 ");
        }
        else
        {
            String month = new SimpleDateFormat("MMM").format(calendar.getTime());
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(month + " " + year);
        }
        // Called only after calendar, firstDayOfMonth and days describe the current month, because
        // the request range is built from them.
        getSportData();
        super.onResume();
    }

    /**
     * Shows the progress dialog and then starts the cloud request. The dialog is dismissed by
     * mHandler, or by mRecData when a download broadcast arrives.
     */
    private void getSportData()
    {
        {
            // get data from service
            showProgressDialog();

            // Passing calendar does not change the range. getCloudSportData builds it from
            // firstDayOfMonth and days.
            getCloudSportData(calendar);
        }
    }

    /**
     * Looks for the first entry whose date label equals day and sets its step count. It does
     * nothing when mDatas is null or no label matches.
     */
    private void updatePerDayData(String day, int steps)
    {
        if (mDatas != null)
        {
            for (AllRecordData ad : mDatas)
            {
                if (ad.date.equals(day))
                {
                    ad.steps = steps;
                    return;
                }
            }
        }
    }

    /**
     * Builds the month from the local cache through dbService.getCacheDataByDay, which reports a
     * status in re[0]. A status of 2000 only shows the progress dialog. Any other status rebuilds
     * mDatas with one zero-step entry per day labelled "1" to days, then writes each cached
     * record's steps onto the entry for its day of month.
     */
    private void getDataFromLocal()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat sdf2 = new SimpleDateFormat("yyyy-MM");

        String year_month = sdf2.format(firstDayOfMonth);
        Date w_begin = firstDayOfMonth;
        String startTime = sdf.format(w_begin);
        // The day is not zero-padded, but days is always at least 28. The end date therefore
        // always has a two-digit day, for example "-30" for a 30-day month.
        String endTime = year_month + "-" + days;
        List<SportDataCache> mSportDataCaches = new ArrayList<SportDataCache>();
        int[] re = new int[]
                { 0 };
        mSportDataCaches = dbService.getCacheDataByDay(startTime, endTime, re);
        if (re[0] == 2000)
        {
            showProgressDialog();
        }
        else
        {
            Log.d(TAG, "return value: " + re[0]);
            mDatas = new ArrayList<AllRecordData>();
            mDatas.clear();
            for (int i = 1; i <= days; i++)
            {
                mDatas.add(new AllRecordData(0, String.valueOf(i)));
            }
            if (mSportDataCaches != null)
            {
                Calendar cal1 = Calendar.getInstance();
                cal1.setTimeZone(TimeZone.getTimeZone("GMT"));
                for (SportDataCache mpData : mSportDataCaches)
                {

                    int steps = mpData.sportDataSteps;
                    int sportDataCal = mpData.sportDataCal;
                    // sportDataDate is used as a count of whole days since the epoch and
                    // multiplied by 86,400,000 ms. Reading it back in a GMT calendar stops the
                    // device time zone from moving it into a neighbouring day.
                    cal1.setTimeInMillis(mpData.sportDataDate * 3600L * 24L * 1000);
                    // This local String days hides the field days only inside this loop. Its
                    // value, for example "7", matches the unpadded labels created above.
                    String days = String.valueOf(cal1.get(Calendar.DAY_OF_MONTH));
                    // When several cached records fall on the same day, the last one's steps win.
                    updatePerDayData(days, steps);
                }
            }
        }
    }

    @Override
    public void onPause()
    {
        Logger.w(TAG, "onPause()-->");
        super.onPause();
    }

    /**
     * Replaces whatever chart was in common_show_layout with a new AllMonthStepRecordView for
     * allDatas. Its width is the screen width minus 40 dp, so a 1080 px screen at density 3 gives
     * 1080 − 120 = 960 px. The bar spacing is 5 dp, and the heights go through uiHelper.
     */
    private void initCommonStepMonthView(List<AllRecordData> allDatas)
    {
        common_show_layout.removeAllViews();
        AllMonthStepRecordView allView = new AllMonthStepRecordView(rootView.getContext());
        allView.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth - 40 * scale), uiHelper.computeHeightScale(380)));
        allView.setContentSize((int) (screenWidth - 40 * scale), uiHelper.computeHeightScale(380));
        allView.setMarginTop(uiHelper.computeHeightScale(360));
        allView.setSpace((int) (5 * scale));
        // The target is passed along with the data so the chart can draw bars against the goal.
        allView.setData(allDatas, targetSteps);
        common_show_layout.addView(allView);
    }

    /**
     * Saves the touch point on ACTION_DOWN and compares it with the point on ACTION_UP. Vertical
     * movement over 200 px is checked before horizontal movement over 50 px, so a diagonal swipe
     * counts as vertical. For example, down at y 100 and up at y 400 gives 300, which is a
     * downward swipe. Only the downward branch does anything.
     */
    private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener()
    {

        @Override
        public void onTouchEvent(MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_UP)
            {

            }
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                x1 = event.getX();
                y1 = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                x2 = event.getX();
                y2 = event.getY();
                Log.d(TAG, ">>>>y1:" + y1 + "|y2:" + y2);
                if (y1 - y2 > 200)
                {
                    // 向上滑动

                }
                else if (y2 - y1 > 200)
                {
                    // 向下滑动：从月切换到周
                    calendar.setTime(new Date());// 置日历为当前时间
                    if ("1103".equals(commonShowType))
                    {
                        commonShowType = "1102";
                        Log.d(TAG, ">>从月下滑到周：" + commonShowType);
                        Intent mIntent = new Intent(getActivity(), MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("dateType", "1102");
                        mIntent.putExtras(bundle);
                        getActivity().startActivity(mIntent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
                    }
                }
                else if (x1 - x2 > 50)
                {
                }
                else if (x2 - x1 > 50)
                {
                }
            }
        }
    };
    /**
     * These stay set between the DOWN and the UP event, so a swipe is measured from where it
     * started.
     */
    private float x1;
    private float y1;
    private float x2;
    private float y2;

    /**
     * 单位：-1月 上一个月 ； 1 对应月的下一个月
     *
     * @param x
     *            月份偏移量
     * @return true 下一个月数据显示正常 ；false 下一月超过了今天 不显示
     */
    public boolean showMonthCalendar(int x)
    {
        // Starts as true and becomes false only when the new month would start after now.
        boolean tmp = true;
        // calendar is set to day 1 before the months are added, so the check below compares the
        // new month's first day with now. For example, pressing next in the current month gives
        // the first of next month, which is after now, so the move is refused.
        calendar.set(Calendar.DATE, 1);
        calendar.add(Calendar.MONTH, x);
        // 超出了今天，则恢复到原来的月份
        if (calendar.getTime().getTime() > new Date().getTime())
        {
            Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
            calendar.set(Calendar.DATE, 1);
            // Steps calendar back one month, which undoes a move of +1.
            calendar.add(Calendar.MONTH, -1);
            tmp = false;
        }
        else
        {
            // The label rules match onResume for en, zh, ja and other languages.
            textview_top.setText(getString(R.string.months));

            Resources res = getResources();
            Configuration conf = res.getConfiguration();
            String language = conf.locale.getLanguage();
            Log.d(TAG, "--------language:" + language);
            if ("en".equals(language))
            {
                String month = new SimpleDateFormat("MMM", Locale.ENGLISH).format(calendar.getTime());
                String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                textview_bottom.setText(month + " " + year);
            }
            else if ("zh".equals(language))
            {
                String month = new SimpleDateFormat("MM").format(calendar.getTime());
                String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                int tmp_month = calendar.getActualMaximum(Calendar.DATE);
                textview_bottom.setText(year + "年" + month + "月 ");
            }
            else if ("ja".equals(language))
            {
                String month = new SimpleDateFormat("M").format(calendar.getTime());
                String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                int tmp_month = calendar.getActualMaximum(Calendar.DATE);
                textview_bottom.setText(year + "年" + month + "月 ");
            }
            else
            {
                String month = new SimpleDateFormat("MMM").format(calendar.getTime());
                String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                textview_bottom.setText(month + " " + year);
            }
            // firstDayOfMonth and days change only when the move is accepted. After a refused move
            // they still describe the month on screen.
            firstDayOfMonth = calendar.getTime();
            int maxDay = calendar.getActualMaximum(Calendar.DATE);
            days = maxDay;
            Log.d(TAG, ">>>>>>>>>>>>>>>>days:" + days);
        }

        return tmp;
    }

    /**
     * 显示指定日期所在月的数据
     *
     * @param date
     *            要显示的日期
     * @return true 显示正常 ；false 超过了今天 不显示
     */
    public boolean showMonthData(Date date)
    {
        // Moves calendar to day 1 of the month containing date and applies the same not-after-now
        // check as showMonthCalendar.
        boolean tmp = true;
        calendar.setTime(date);
        calendar.set(Calendar.DATE, 1);
        // 超出了今天，则退回一个月
        if (calendar.getTime().getTime() > new Date().getTime())
        {
            Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
            // On refusal calendar ends one month before the chosen month, and firstDayOfMonth and
            // days are left as they were.
            calendar.set(Calendar.DATE, 1);
            calendar.add(Calendar.MONTH, -1);
            tmp = false;
        }
        else
        {
            // Unlike showMonthCalendar, the zh label here shows the whole day range. For a 30-day
            // month it reads year 年 month 月01日 - year 年 month 月30日. There is no ja branch, so
            // Japanese falls through to the default format.
            textview_top.setText(getString(R.string.months));

            Resources res = getResources();
            Configuration conf = res.getConfiguration();
            String language = conf.locale.getLanguage();
            Log.d(TAG, "--------language:" + language);
            if ("en".equals(language))
            {
                String month = new SimpleDateFormat("MMM", Locale.ENGLISH).format(calendar.getTime());
                String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                textview_bottom.setText(month + " " + year);
            }
            else if ("zh".equals(language))
            {
                String month = new SimpleDateFormat("MM").format(calendar.getTime());
                String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                int tmp_month = calendar.getActualMaximum(Calendar.DATE);
                textview_bottom.setText(year + "年" + month + "月" + "01日 - " + year + "年" + month + "月" + tmp_month + "日 ");
            }
            else
            {
                String month = new SimpleDateFormat("MMM").format(calendar.getTime());
                String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                textview_bottom.setText(month + " " + year);
            }

            firstDayOfMonth = calendar.getTime();
            int maxDay = calendar.getActualMaximum(Calendar.DATE);
            days = maxDay;
            Log.d(TAG, ">>>>>>>>>>>>>>>>days:" + days);
        }

        return tmp;
    }

    /**
     * 显示真实数据与目标数据
     */
    public void showRealAndGoalData()
    {
        // Switches to the week/month summary block and writes the target steps into it. getString
        // needs an attached activity, so that text is set only while getActivity is not null.
        common_day_layout.setVisibility(View.GONE);
        common_weekAndMonth_layout.setVisibility(View.VISIBLE);
        common_weekAndMonth_tv_center02.setTextColor(Color.parseColor("#000000"));
        common_weekAndMonth_tv_center03.setTextColor(Color.parseColor("#000000"));
        common_weekAndMonth_tv_center02.setText(targetSteps + "");
        if (getActivity() != null)
            common_weekAndMonth_tv_center03.setText(getString(R.string.my_daily_steps));

        common_show_layout.setVisibility(View.VISIBLE);
    }

    /**
     * 通过接口获取对应月的数据
     *
     * @param c
     */
    public void getCloudSportData(Calendar c)
    {
        // Requests from 00:00:00 on the first day to 23:59:59 on day days. For a 30-day month the
        // end is "yyyy-MM-30 23:59:59".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat sdf2 = new SimpleDateFormat("yyyy-MM");

        String year_month = sdf2.format(firstDayOfMonth);
        Date w_begin = firstDayOfMonth;
        String startTime = sdf.format(w_begin) + " 00:00:00";
        // 获取结束时间
        String endTime = year_month + "-" + days + " 23:59:59";

        // A new CloudDataService is made for every request and given mHandler to report back on.
        // setData is called before getCloudSportData.
        cloudDataService = new CloudDataService(getActivity(), mHandler);
        cloudDataService.setData();
        cloudDataService.getCloudSportData(startTime, endTime, "1");
        // This copy is only logged. The chart is built from the copy mHandler reads in case 0.
        respondBody = cloudDataService.respondBody;
        Log.d(TAG, ">>respondBody:" + respondBody);
    }

    /**
     * Creates a new dialog on every call and keeps it in mProgressDialog, which is the one later
     * dismissals reach. The dialog cannot be closed by touching outside it. Nothing happens while
     * the fragment has no activity.
     */
    public void showProgressDialog()
    {
        if (getActivity() != null)
        {
            String title = getString(R.string.app_name);
            String message = getString(R.string.login_loading);
            mProgressDialog = DialogUtil.comProDialog(getActivity(), title, message);
            mProgressDialog.setCanceledOnTouchOutside(false);
            if (getActivity() != null)
            {
                mProgressDialog.show();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // The receiver is registered on the activity here and unregistered in onDestroy, so these
        // two calls must stay paired. The filter comes from DownloadSportDataService.
        getActivity().registerReceiver(mRecData, DownloadSportDataService.makeGattUpdateIntentFilter());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        getActivity().unregisterReceiver(mRecData);
        super.onDestroy();
    }

    /* 下载运动数据结果的广播 */
    private final BroadcastReceiver mRecData = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + action);
            if ("cn.avitor.pedometer.service.DOWNLOAD_SPORTDATA_OK".equals(action))
            {
                if (mProgressDialog != null && getActivity() != null)
                {
                    mProgressDialog.dismiss();
                }
                getSportData();
            }
            else if ("cn.avitor.pedometer.service.DOWNLOAD_SPORTDATA_FAIL".equals(action))
            {
                if (mProgressDialog != null && getActivity() != null)
                {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(getActivity(), R.string.download_sportdata_fail, Toast.LENGTH_LONG).show();
            }
        }

    };

    /**
     * 解析接口返回的月数据到 mDatas
     *
     * @param respondBody
     */
    private void parseData(String respondBody)
    {
        // Any JSONException is printed and parsing stops, leaving whatever entries mDatas has so
        // far. The chart is still built from that list.
        try
        {
            mDatas = new ArrayList<AllRecordData>();
            // All three quoted keys must appear in the text before JSON parsing is tried. If any
            // is missing, mDatas stays empty and the chart gets no days.
            if (respondBody.indexOf("\"result\"") != -1 && respondBody.indexOf("\"message\"") != -1 && respondBody.indexOf("\"data\"") != -1)
            {
                JSONObject jsonObj = new JSONObject(respondBody);
                String result = jsonObj.getString("result");

                /**
                 * 格式： {"result":"0","message":"","data":[{ "days":"yyyyMMdd", "steps":100, "cal":27 },...]}
                 */
                //如果原来存在重复的值，则置空
                mDatas.clear();
                // Only a result of "0" fills mDatas. Any other result leaves it empty.
                if ("0".equals(result))
                {
                    JSONArray jsonArray = jsonObj.getJSONArray("data");
                    Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());
                    Map<String, Integer> map = new HashMap<String, Integer>();
                    if (jsonArray != null && !"".equals(jsonArray) && jsonArray.length() > 0)
                    {
                        // 获取每天的数据
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject json = jsonArray.getJSONObject(i);
                            int steps = json.getInt("steps");
                            int calories = json.getInt("cal");
                            // 取日期中的日(dd)
                            String days = json.getString("days").substring(6);
                            map.put(days, steps);
                        }
                    }
                    // 按天生成数据，只标注部分日期
                    for (int i = 1; i <= days; i++)
                    {
                        String day = "";
                        if (i == 1 || i == 7 || i == 13 || i == 19 || i == 25 || i == 30)
                        {
                            day = i + "";
                        }
                        String key = "";
                        // Days below 10 are zero-padded to match the map keys. For example, i 5
                        // looks up "05" and i 12 looks up "12". Days not in the map get 0 steps.
                        if (i < 10)
                        {
                            key = 0 + "" + i;
                        }
                        else
                        {
                            key = i + "";
                        }
                        if (map.containsKey(key))
                        {
                            AllRecordData mData = new AllRecordData(map.get(key), day);
                            Log.d(TAG, ">>month" + i + ":" + String.valueOf(map.get(key)));
                            mDatas.add(mData);
                        }
                        else
                        {
                            AllRecordData mData = new AllRecordData(0, day);
                            mDatas.add(mData);
                        }
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Gets CloudDataService's result codes. Every code logs msg.obj as a String and dismisses the
     * dialog. Only code 0, success per the code's comment, parses the response and redraws.
     */
    public Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case -4:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null)
                    {
                        mProgressDialog.dismiss();
                    }
                    break;
                case -3:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null)
                    {
                        mProgressDialog.dismiss();
                    }
                    break;
                case -2:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null)
                    {
                        mProgressDialog.dismiss();
                    }
                    break;
                case -1:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null)
                    {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 0:// 从云端获取运动数据成功
                    Log.d(TAG, (String) msg.obj);
                    //获得respondBody后，解析数据->mDatas.add(mData);
                    respondBody = cloudDataService.respondBody;
                    Log.d(TAG, ">>结果：" + respondBody);
                    parseData(respondBody);
                    showRealAndGoalData();
                    initCommonStepMonthView(mDatas);
                    if (mProgressDialog != null && getActivity() != null)
                    {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 1:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null)
                    {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 2:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null)
                    {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 3:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null)
                    {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 4:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null)
                    {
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
     * 每个月为一页统计
     */
    private class CommonThreadGetDBData extends Thread
    {
        @Override
        public synchronized void run()
        {
            Log.d(TAG, ">>进入CommonThreadGetDBData：");

            mAllRecordDataList.clear();
            currentDaySetpsDay = 0;
            // The list is cleared and refilled inside this thread. The UI-thread block below reads
            // it afterwards.
            mAllRecordDataList.addAll(0, dbService2.getAllRecordDataList(days, firstDayOfMonth));
            Logger.i(TAG, "currentDaySetpsDay=" + currentDaySetpsDay + " size=" + mAllRecordDataList.size());

            currentDaySetpsDay = currentDaySetpsDay + 7;

            getActivity().runOnUiThread(new Runnable() // 使用其它线程的数据需要使用的 activity的runUIThread
                    {
                        @Override
                        public void run()
                        {

                            // 目标数据与实际数据
                            showRealAndGoalData();
                            Log.d(TAG, ">>commonShowType:" + commonShowType);
                            if ("1103".equals(commonShowType))
                            {
                                // The entries are copied into a new ArrayList, so the chart gets
                                // its own list instead of the shared field.
                                ArrayList<AllRecordData> allDatas = new ArrayList<AllRecordData>();
                                for (int i = 0; i < mAllRecordDataList.size(); i++)
                                {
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
