/*
 * Shows one week of sleep totals as a bar chart with a localized date-range heading, and lets the
 * user step between weeks or switch to the day and month views by restarting MainActivity with a
 * dateType extra. The calendar field holds the date being shown; showWeekCalendar moves it and
 * derives firstDayOfWeek, which getCloudSleepData turns into a millisecond window for a
 * CloudDataService request. The reply comes back through mHandler: on message 0, parseData fills
 * mDatas with seven per-weekday entries, then showRealAndGoalData and initAllSleepView redraw
 * against targetSleep. A receiver registered in onActivityCreated and removed in onDestroy
 * requests the data again after a download succeeds. Each request opens a progress dialog that the
 * handler or the receiver dismisses.
 */
package cn.selnorex.pedometer.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import cn.selnorex.pedometer.UI.AllSleepRecordView;
import cn.selnorex.pedometer.application.GlobalApp;
import cn.selnorex.pedometer.model.AllSleepRecordData;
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
 * Fragment showing the weekly sleep data
 *
 */
public class TabSportsNewSleepWeekActivity extends Fragment {
    /**
     * Tag passed to every Log and Logger call in this fragment.
     */
    private final static String TAG = "TabSportsNewSleepWeekActivity";

    private UIHelper uiHelper;
    private TextView title;
    private ImageButton btn_left;
    private ImageButton btn_right_share;

    private LinearLayout layout_top_title;
    private TextView tv_day;
    private TextView tv_week;
    private TextView tv_months;
    private TextView textview_top;
    private TextView textview_bottom;
    private ImageButton imagebutton_sub;
    private ImageButton imagebutton_add;
    /**
     * Date the view is centred on. Only its week matters for the data, but the year in the heading
     * is taken from this date rather than from the week start.
     */
    private Calendar calendar;
    private GlobalApp app;
    private SportsEveryDate mSportsEveryDate;
    /**
     * Week start returned by CommonUtil.getFirstDayOfWeek. getCloudSleepData, getDataFromLocal and
     * CommonThreadGetDBData all read it, so onResume, showWeekCalendar or the picker must set it
     * before any of them run.
     */
    private Date firstDayOfWeek;

    private View rootView;
    /**
     * x1/y1 are captured on ACTION_DOWN and x2/y2 on ACTION_UP. mTouchListener compares the pairs
     * to classify a swipe.
     */
    private float x1;
    private float x2;
    private float y1;
    private float y2;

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

    /**
     * Written by CommonThreadGetDBData on a worker thread and read in the Runnable it posts to the
     * UI thread. It is cleared before each fill and again after each redraw.
     */
    private List<AllSleepRecordData> mAllSleepRecordDataList = new LinkedList<AllSleepRecordData>();
    /**
     * Row offset passed to getAllSleepRecordDataList. It grows by 7 after every load, so
     * successive loads ask for successive pages.
     */
    private int currentDaySleepsDay = 0;
    //公共的
    private String commonShowType = "";

    /**
     * Database instance.
     */
    private DBService dbService;
    private DBService2 dbService2;

    /**
     * Display size in pixels, read in init. screenWidth sets the chart width in initAllSleepView.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Display density copied in init and used to turn fixed dp-style values into pixels. For
     * example, 20 * scale at density 3.0 is 60 px. The field is static, so every instance shares
     * the value last written.
     */
    public static float scale = 1;

    /**
     * Holds the dialog from the most recent showProgressDialog call. Each call replaces the
     * reference, and mHandler and mRecData dismiss only the dialog stored here.
     */
    private ProgressDialog mProgressDialog = null;

    /**日标睡眠值*/
    private int targetSleep;
    /**每天数据*/
    private List<AllSleepRecordData> mDatas;
    /**是否加载完成*/
    public boolean loadFinish;
    /**是否加载完成*/
    public boolean loadSleepFinish;

    /**
     * Reply text from CloudDataService. mHandler reads it again when message 0 arrives, so the
     * text that gets parsed is whatever the service holds at that moment.
     */
    public String respondBody = "";
    /**
     * A new instance is created for every getCloudSleepData call. mHandler reads respondBody from
     * whichever instance is current when its message is handled.
     */
    private CloudDataService cloudDataService;

    /**
     * Inflates the layout once and caches it in rootView, so later calls return the same view
     * without looking up widgets again. findView must run before init and setListeners, because
     * both use the widgets it looks up. uiHelper is created first because findView uses its
     * scaling.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Whenever the fragment is attached, calendar is reset to the current time here. Every new
        // view therefore opens on the present week, whatever week was shown before.
        if (getActivity() != null) {
            app = (GlobalApp) getActivity().getApplication();
            calendar = Calendar.getInstance();
        }

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sports_view_new_step_day, container, false);
            calendar = Calendar.getInstance();
            uiHelper = new UIHelper(getActivity());
            findView();
            init();
            setListeners();
        }
        return rootView;
    }

    /**
     * 查找界面控件
     */
    private void findView() {
        // Every later method dereferences these fields without null checks, so the inflated layout
        // must contain each of these ids.
        title = (TextView) rootView.findViewById(R.id.title);
        btn_left = (ImageButton) rootView.findViewById(R.id.btn_left);
        btn_right_share = (ImageButton) rootView.findViewById(R.id.btn_right_share);

        layout_top_title = (LinearLayout) rootView.findViewById(R.id.layout_top_title);
        tv_day = (TextView) rootView.findViewById(R.id.tv_day);
        tv_week = (TextView) rootView.findViewById(R.id.tv_week);
        tv_months = (TextView) rootView.findViewById(R.id.tv_months);
        textview_top = (TextView) rootView.findViewById(R.id.textview_top);
        textview_bottom = (TextView) rootView.findViewById(R.id.textview_bottom);

        imagebutton_sub = (ImageButton) rootView.findViewById(R.id.imagebutton_sub);
        imagebutton_add = (ImageButton) rootView.findViewById(R.id.imagebutton_add);

        common_layout = (LinearLayout) rootView.findViewById(R.id.common_layout);

        common_day_layout = (LinearLayout) rootView
                .findViewById(R.id.common_day_layout);
        common_day_tv_left01 = (TextView) rootView
                .findViewById(R.id.common_day_tv_left01);
        common_day_tv_left02 = (TextView) rootView
                .findViewById(R.id.common_day_tv_left02);
        common_day_tv_right01 = (TextView) rootView
                .findViewById(R.id.common_day_tv_right01);
        common_day_tv_right02 = (TextView) rootView
                .findViewById(R.id.common_day_tv_right02);

        common_weekAndMonth_layout = (RelativeLayout) rootView
                .findViewById(R.id.common_weekAndMonth_layout);
        common_weekAndMonth_tv_center01 = (TextView) rootView
                .findViewById(R.id.common_weekAndMonth_tv_center01);
        common_weekAndMonth_tv_center02 = (TextView) rootView
                .findViewById(R.id.common_weekAndMonth_tv_center02);
        common_weekAndMonth_tv_center03 = (TextView) rootView
                .findViewById(R.id.common_weekAndMonth_tv_center03);
        // Runs before any text is assigned, so it measures the layout's initial text. Text of 15
        // characters or more is shrunk to 15sp.
        if (common_weekAndMonth_tv_center01.getText().length() >= 15) {// 根据长度来设置合适的字体
            common_weekAndMonth_tv_center01.setTextSize(15);
        }

        common_show_layout = (LinearLayout) rootView.findViewById(R.id.common_show_layout);
        common_show_split01 = (ImageView) rootView.findViewById(R.id.common_show_split01);
        common_show_split02 = (ImageView) rootView.findViewById(R.id.common_show_split02);

        common_preAndNext_up = (ImageView) rootView.findViewById(R.id.common_preAndNext_up);
        common_preAndNext_up_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_up_down);
        common_preAndNext_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_down);

        // Moves the second divider down by 360 units scaled through UIHelper. This is the same
        // value initAllSleepView uses as the chart's top margin, so the two stay aligned.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, uiHelper.computeHeightScale(360), 0, 0);
        common_show_split02.setLayoutParams(lp);

        // The cast requires the chart container's parent to be a FrameLayout. The height (390
        // scaled units) and side margins (15 units) are changed on the existing params object
        // before the first layout pass, so no new params need to be set.
        FrameLayout.LayoutParams Llp = (FrameLayout.LayoutParams)common_show_layout.getLayoutParams();
        common_show_layout.getLayoutParams().height = uiHelper.computeHeightScale(390);
        Llp.setMargins(uiHelper.computeHeightScale(15), 0, uiHelper.computeHeightScale(15), 0);

    }


    /**
     * 初始化界面
     */
    private void init() {
        // Puts the shared day-view layout into week mode. It hides the plain title and the day
        // widgets, highlights the week tab, and shows the centred summary block.
        title.setVisibility(View.GONE);
        layout_top_title.setVisibility(View.VISIBLE);
        tv_week.setBackgroundResource(R.drawable.top_week_off_pressed);
        textview_top.setVisibility(View.GONE);
        // mTouchListener acts on swipes only while commonShowType equals this value. A tab tap or
        // swipe changes it just before the host activity is finished.
        commonShowType = "4402";

        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        // Screen size and density are read once per view creation. initAllSleepView sizes the
        // chart from these values.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Log.d(TAG, ">>width:" + screenWidth + "|height:" + screenHeight);
        scale = dm.density;

        common_show_split01.setVisibility(View.GONE);
        common_show_split02.setVisibility(View.VISIBLE);
        common_day_layout.setVisibility(View.GONE);
        common_weekAndMonth_layout.setVisibility(View.VISIBLE);
        common_preAndNext_up_down.setVisibility(View.GONE);
        common_preAndNext_up.setVisibility(View.GONE);
        common_preAndNext_down.setVisibility(View.GONE);
        mSportsEveryDate = new SportsEveryDate();
        // dbService backs getDataFromLocal and CommonThreadGetDBData. Both helpers are bound to
        // the host activity, which is attached while onCreateView calls init.
        dbService = new DBService(getActivity());
        dbService2 = new DBService2(getActivity());
    }

    /**
     * 设置监听器
     */
    public void setListeners() {
        // All six controls share clickLister, which branches on the clicked view's id.
        btn_left.setOnClickListener(clickLister);
        imagebutton_sub.setOnClickListener(clickLister);
        imagebutton_add.setOnClickListener(clickLister);
        btn_right_share.setOnClickListener(clickLister);
        tv_day.setOnClickListener(clickLister);
        tv_months.setOnClickListener(clickLister);
    }

    /**
     * 日历表的监听
     */
    private View.OnClickListener dateClick = new View.OnClickListener() {
        // Opens a date picker seeded with the shown date. A pick judged to be in the future only
        // shows a toast. Otherwise calendar moves to the picked day, the week heading is rebuilt
        // and data for that week is requested.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textview_top:// 点击头部日历表这一块
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(calendar.getTime());
                    DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    // The body runs only while the picker view is on screen.
                                    if (view.isShown()) {
                                        // The picked parts are joined as zero-padded yyyyMMdd.
                                        // DatePicker months start at 0, so monthOfYear 0 and day 5
                                        // become year + "0105".
                                        SimpleDateFormat s1 = new SimpleDateFormat(
                                                "yyyyMMdd");
                                        s1.setTimeZone(TimeZone.getDefault());
                                        Date date1 = null;
                                        try {
                                            date1 = s1.parse(year + ""
                                                    + String.format("%02d", (monthOfYear + 1))
                                                    + "" + String.format("%02d", dayOfMonth));

                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        // 传入最新的时间date1.getTime()/1000与当前的时间进行比较(判断是否是将来的时间
                                        if ((int) (TimesrUtils.getUnixDate(date1.getTime() / 1000) - TimesrUtils
                                                .getUnixDate(System.currentTimeMillis() / 1000)) > 0) {// 属于将来的时间
                                            // A positive difference between the getUnixDate values
                                            // of the picked and current second counts counts as a
                                            // future pick. In that case the calendar, the heading
                                            // and the data are left as they were.
                                            Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();

                                        } else {// 属于以前的时间
                                            if ((int) (TimesrUtils.getUnixDate(date1.getTime() / 1000) - TimesrUtils.getUnixDate(System.currentTimeMillis() / 1000)) > 0) {
                                                calendar.setTimeInMillis(System.currentTimeMillis());
                                            } else {
                                                calendar.set(year, monthOfYear, dayOfMonth);
                                            }
                                            // The week start is recomputed from the new date
                                            // before the heading is built. getSleepData below then
                                            // reads that field to build its request window.
                                            firstDayOfWeek = CommonUtil
                                                    .getFirstDayOfWeek(calendar.getTime());
                                            Log.d(TAG, "<<==firstDayOfWeek:" + String.valueOf(firstDayOfWeek));
                                            Date w_begin = firstDayOfWeek;

                                            Date w_end = CommonUtil.getLastDayOfWeek(w_begin);
                                            // 开始通过语言判断设置应该显示的为多少
                                            String month_b;
                                            String month_e;
                                            String year2;
                                            String day_b;
                                            String day_e;

                                            // This handler has dedicated formats only for en and
                                            // zh. Every other language, Japanese included, uses
                                            // the day-month branch.
                                            Resources res = getResources();
                                            Configuration conf = res.getConfiguration();
                                            String language = conf.locale.getLanguage();
                                            Log.d(TAG, "--------language:" + language);

                                            if ("en".equals(language)) {// 显示英语的
                                                month_b = new SimpleDateFormat("MMMM",
                                                        Locale.ENGLISH).format(w_begin);
                                                month_e = new SimpleDateFormat("MMMM",
                                                        Locale.ENGLISH).format(w_end);
                                                day_b = new SimpleDateFormat("dd").format(w_begin);
                                                day_e = new SimpleDateFormat("dd").format(w_end);
                                                year2 = new SimpleDateFormat("yyyy").format(calendar.getTime());

                                                String day1;
                                                // Ordinal suffix chosen by the numeric day. 1, 21
                                                // and 31 take "st", 2 and 22 take "nd", 3 and 23
                                                // take "rd", and all others take "th", so 11 to 13
                                                // read "th". The suffix is added to the zero-padded
                                                // text, so day 1 becomes "01st - ".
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
                                                String day2;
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

                                                textview_bottom.setText(month_b + " " + day1 + month_e + " " + day2 + year2);
                                            } else if ("zh".equals(language)) {
                                                month_b = new SimpleDateFormat("MM").format(w_begin);
                                                month_e = new SimpleDateFormat("MM").format(w_end);
                                                day_b = new SimpleDateFormat("dd").format(w_begin);
                                                day_e = new SimpleDateFormat("dd").format(w_end);
                                                year2 = new SimpleDateFormat("yyyy").format(calendar.getTime());
                                                textview_bottom.setText(year2 + "年"
                                                        + month_b + "月" + day_b + "日 - "
                                                        + month_e + "月" + day_e + "日 ");
                                            } else {
                                                month_b = new SimpleDateFormat("MMMM").format(w_begin);
                                                month_e = new SimpleDateFormat("MMMM").format(w_end);
                                                day_b = new SimpleDateFormat("dd").format(w_begin);
                                                day_e = new SimpleDateFormat("dd").format(w_end);
                                                year2 = new SimpleDateFormat("yyyy").format(calendar.getTime());
                                                textview_bottom.setText(day_b + " " + month_b
                                                        + " - " + day_e + " " + month_e + " "
                                                        + year2);
                                            }
                                            // The fetch happens only in this branch, after
                                            // firstDayOfWeek has been updated to the picked week.
                                            getSleepData();
                                        }
                                    }
                                }
                            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH));
                    // show() returns at once. Everything above runs later, from onDateSet.
                    dialog.show();
                    break;
            }
        }
    };

    /**响应左侧，右侧，日，月，加减，调用*/
    View.OnClickListener clickLister = new View.OnClickListener() {
        // Tab and home buttons start MainActivity with a dateType extra and finish the host
        // activity, so this screen is rebuilt from scratch if the user returns. The two step
        // buttons change the week in place.
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btn_left:// 点击主页这个按钮
                    // The home button sends an empty dateType.
                    Intent mIntent3 = new Intent(getActivity(), MainActivity.class);

                    Bundle bundle3 = new Bundle();
                    bundle3.putString("dateType", "");
                    mIntent3.putExtras(bundle3);
                    getActivity().startActivity(mIntent3);
                    getActivity().finish();
                    break;
                // 运动记录这个界面就启动手机分享的功能
                case R.id.btn_right_share:
                    CommonUtil.showShareView(getActivity());
                    break;
                // The result of the backward step is not checked, so data for the new week is
                // always requested.
                case R.id.imagebutton_sub:
                    showWeekCalendar(-7);//这里显示减的校准
                    getSleepData();
                    break;
                // A forward step is kept only if calendar minus 7 days is not after now. From
                // today, one step to today+7 is allowed and fetched. A second step to today+14 is
                // refused, calendar is moved back, and no fetch happens.
                case R.id.imagebutton_add:
                    if (showWeekCalendar(7)) {//这里显示加的校准
                        getSleepData();
                    }
                    break;
                // 点击年月日周这个标题上面的日这个字
                case R.id.tv_day:
                    // The same code is stored locally and sent as dateType.
                    // overridePendingTransition is called right after startActivity and finish,
                    // where Android applies the named enter and exit animations instead of the
                    // default ones.
                    commonShowType = "4401";
                    Log.d(TAG, ">>从周下滑到天：" + commonShowType);
                    Intent mIntent = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dateType", "4401");
                    mIntent.putExtras(bundle);
                    getActivity().startActivity(mIntent);
                    getActivity().finish();

                    getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);

                    break;
                // 点击年月日周这个标题上面的月这个字
                case R.id.tv_months:
                    // Same pattern as the day tab, but with dateType 4403 and the opposite
                    // animation pair.
                    commonShowType = "4403";
                    Log.d(TAG, ">>从周上滑到月：" + commonShowType);
                    Intent mIntent1 = new Intent(getActivity(), MainActivity.class);

                    Bundle bundle1 = new Bundle();
                    bundle1.putString("dateType", "4403");
                    mIntent1.putExtras(bundle1);
                    getActivity().startActivity(mIntent1);
                    getActivity().finish();

                    //动画效果
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    break;
            }
        }

    };


    /**滑动监听*/
    private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {

        // Classifies a gesture by comparing the ACTION_DOWN and ACTION_UP positions. Vertical
        // travel over 200 px is tested first, so a diagonal swipe that is large on both axes
        // counts as vertical. Horizontal travel over 50 px matches branches that do nothing.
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
                // Upward swipe: y shrinks. For example, down at y=900 and up at y=600 gives 300 >
                // 200. It opens MainActivity with dateType 4403, but only while commonShowType
                // still holds the week value from init.
                if (y1 - y2 > 200) {
                    if ("4402".equals(commonShowType)) {
                        commonShowType = "4403";
                        Log.d(TAG, ">>从周上滑到月：" + commonShowType);
                        Intent mIntent = new Intent(getActivity(),
                                MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("dateType", "4403");
                        mIntent.putExtras(bundle);
                        getActivity().startActivity(mIntent);
                        getActivity().finish();

                        // 动画效果
                        getActivity().overridePendingTransition(
                                R.anim.slide_in_from_bottom,
                                R.anim.slide_out_to_top);
                    }
                } else if (y2 - y1 > 200) {

                    // Downward swipe, for example y=300 to y=650 (350 > 200). calendar is reset to
                    // now before the check, then MainActivity is opened with dateType 440101 and
                    // the host activity finishes.
                    calendar.setTime(new Date());
                    if ("4402".equals(commonShowType)) {
                        commonShowType = "440101";
                        Log.d(TAG, ">>从周下滑到天的详细：" + commonShowType);
                        // 跳转到天数据界面
                        Intent mIntent = new Intent(getActivity(),
                                MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("dateType", "440101");
                        mIntent.putExtras(bundle);
                        getActivity().startActivity(mIntent);
                        getActivity().finish();

                        getActivity().overridePendingTransition(
                                R.anim.slide_in_from_top,
                                R.anim.slide_out_to_bottom);
                    }

                } else if (x1 - x2 > 50) {
                } else if (x2 - x1 > 50) {
                }
            }

        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the sleep target, shows the current week and requests its sleep data.
     */
    @Override
    public void onResume() {
        Logger.w(TAG, "onResume()-->");
        /**
         *	初始化睡眠目标
         */
        targetSleep = 8;
        // The stored target replaces the default 8 only when it is positive, so a stored 0 or
        // negative value keeps 8. The Integer cast requires getSharePref to return a boxed int for
        // DATA_INT.
        int shpSleep = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_sleep_key", ConfigHelper.DATA_INT);
        if(shpSleep > 0){
            targetSleep = shpSleep;
        }

        title.setText(R.string.sports_title);

        textview_top.setText(getString(R.string.week));
        Log.d(TAG,"<<==Global App:"+app);
        Log.d(TAG,"<<==date:"+(new SimpleDateFormat("yyyy-MM-dd")).format(calendar.getTime()));
        // On first resume calendar is the creation time. On later resumes it is the week last
        // reached with the step buttons, unless a new onCreateView reset it to now.
        firstDayOfWeek = CommonUtil.getFirstDayOfWeek(calendar.getTime());
        Log.d(TAG,"<<==firstDayOfWeek:"+firstDayOfWeek);
        Date w_begin = firstDayOfWeek;
        Date w_end = CommonUtil.getLastDayOfWeek(w_begin);

        String month_b;
        String month_e;
        String year;
        String day_b;
        String day_e;

        // showWeekCalendar(0) below builds this same heading and sets it again. Any format change
        // must be made in both places, and in the picker handler too.
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        String language = conf.locale.getLanguage();
        Log.d(TAG, "--------language:" + language);

        if("en".equals(language)){// 显示英语的
            month_b = new SimpleDateFormat("MMMM", java.util.Locale.ENGLISH).format(w_begin);
            month_e = new SimpleDateFormat("MMMM", java.util.Locale.ENGLISH).format(w_end);
            day_b = new SimpleDateFormat("dd").format(w_begin);
            day_e = new SimpleDateFormat("dd").format(w_end);
            year = new SimpleDateFormat("yyyy").format(calendar.getTime());

            String day1;
            // Same ordinal rule as the picker: "st" for 1, 21 and 31, "nd" for 2 and 22, "rd" for
            // 3 and 23, and "th" otherwise, added to the zero-padded day text.
            switch (Integer.parseInt(day_b)) {
                case 1:
                case 21:
                case 31:
                    day1 = day_b+"st - ";
                    break;
                case 2:
                case 22:
                    day1 = day_b+"nd - ";
                    break;
                case 3:
                case 23:
                    day1 = day_b+"rd - ";
                    break;
                default:
                    day1 = day_b+"th - ";
                    break;
            }
            String day2;
            switch (Integer.parseInt(day_e)) {
                case 1:
                case 21:
                case 31:
                    day2 = day_e+"st ";
                    break;
                case 2:
                case 22:
                    day2 = day_e+"nd ";
                    break;
                case 3:
                case 23:
                    day2 = day_e+"rd ";
                    break;
                default:
                    day2 = day_e+"th ";
                    break;
            }

            // English result has the shape "<Month> 28th - <Month> 04th <yyyy>". The year is
            // calendar's year.
            textview_bottom.setText(month_b + " " + day1 + month_e + " "+day2 + year);
        } else {
            if("zh".equals(language)){
                month_b = new SimpleDateFormat("MM").format(w_begin);
                month_e = new SimpleDateFormat("MM").format(w_end);
                day_b = new SimpleDateFormat("dd").format(w_begin);
                day_e = new SimpleDateFormat("dd").format(w_end);
                year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                textview_bottom.setText(year+"年"+month_b + "月" + day_b+"日 - " + month_e + "月"+ day_e+"日 ");
            }else if("ja".equals(language)){// 日本的
                // Japanese uses unpadded M and d, so day five prints as 5, while the zh branch
                // prints 05.
                month_b = new SimpleDateFormat("M").format(w_begin);
                month_e = new SimpleDateFormat("M").format(w_end);
                day_b = new SimpleDateFormat("d").format(w_begin);
                day_e = new SimpleDateFormat("d").format(w_end);
                year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                textview_bottom.setText(year+"年"+month_b + "月" + day_b+"日 - " + month_e + "月"+ day_e+"日 ");
            }else{
                month_b = new SimpleDateFormat("MMMM").format(w_begin);
                month_e = new SimpleDateFormat("MMMM").format(w_end);
                day_b = new SimpleDateFormat("dd").format(w_begin);
                day_e = new SimpleDateFormat("dd").format(w_end);
                year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                textview_bottom.setText(day_b + " " + month_b + " - " + day_e + " "+ month_e + " " + year);
            }
        }
        // An offset of 0 leaves calendar where it is. The future check still runs: if calendar is
        // more than 7 days ahead, it goes back a week and snaps to Monday. The return value is not
        // used here.
        showWeekCalendar(0);

        // Requested after showWeekCalendar so the fetch window matches the heading just drawn.
        getSleepData();
        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.w(TAG, "onPause()-->");
        super.onPause();
    }

    /**
     * 初始化睡眠数据
     * @param allDatas
     */
    private void initAllSleepView(List<AllSleepRecordData> allDatas) {
        // The old chart is removed and a new AllSleepRecordView is built each time; it is never
        // updated in place.
        common_show_layout.removeAllViews();
        AllSleepRecordView allView = new AllSleepRecordView(rootView.getContext());
        // Width is the screen width minus 20 density units. At 1080 px and density 3.0 that is
        // 1080 - 60 = 1020 px. The content size uses the same 2 x 10 inset, and the height and top
        // margin come from UIHelper scaling of 380 and 360.
        allView.setLayoutParams(new ViewGroup.LayoutParams((int)(screenWidth - 20 * scale),uiHelper.computeHeightScale(380)));
        allView.setContentSize((int) (screenWidth-2*10* scale), uiHelper.computeHeightScale(380));
        allView.setMarginTop(uiHelper.computeHeightScale(360));
        allView.setSpace((int) (18 * scale));
        // targetSleep is passed with the data and again as the standard line.
        allView.setData(allDatas, targetSleep);
        allView.setStandard(targetSleep);
        common_show_layout.addView(allView);
    }

    /**
     * show real sleep data
     */
    public  void showRealAndGoalData() {
        // The centre block shows targetSleep (for example "8") followed by the hours unit string,
        // not a measured total. The chart container is then made visible.
        common_day_layout.setVisibility(View.GONE);
        common_weekAndMonth_layout.setVisibility(View.VISIBLE);
        common_weekAndMonth_tv_center02.setText("" + targetSleep);
        common_weekAndMonth_tv_center02.setTextColor(getResources().getColor(R.color.text_color_dack_black));
        // getString needs an attached fragment, so the unit text is set only while attached.
        if(getActivity() != null){
            common_weekAndMonth_tv_center03.setText(getString(R.string.sleeps_hint_hours));// h 时间单位
        }
        common_weekAndMonth_tv_center03.setTextColor(getResources().getColor(R.color.text_color_dack_black));

        common_show_layout.setVisibility(View.VISIBLE);
    }

    /**
     * 显示周数据校准
     */
    public  boolean showWeekCalendar(int addWeek) {

        // Shifts calendar by addWeek days; callers pass -7, 0 or 7. The heading and firstDayOfWeek
        // are then rebuilt from the new date.
        calendar.add(Calendar.DATE, addWeek);
        // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which fits in an int. The move is refused when
        // the new date minus that span is after now: now+7d passes, now+14d fails. On refusal
        // calendar goes back 7 days whatever addWeek was, is snapped to Monday, and false is
        // returned without redrawing.
        if (calendar.getTime().getTime() - 7 * 24 * 60 * 60 * 1000 > new Date().getTime()) {
            if(getActivity() != null){
                Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
            }
            calendar.add(Calendar.DATE, -7);
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            return false;
        }

        // The end of the week is derived from its start, so both bounds follow CommonUtil's idea
        // of where a week begins.
        textview_top.setText(getString(R.string.week));
        Date w_begin = CommonUtil.getFirstDayOfWeek(calendar.getTime());
        Date w_end = CommonUtil.getLastDayOfWeek(w_begin);

        String month_b;
        String month_e;
        String year;
        String day_b;
        String day_e;


        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        String language = conf.locale.getLanguage();
        Log.d(TAG, "--------language:" + language);

        if("en".equals(language)){// 显示英语的
            month_b = new SimpleDateFormat("MMMM", java.util.Locale.ENGLISH).format(w_begin);
            month_e = new SimpleDateFormat("MMMM", java.util.Locale.ENGLISH).format(w_end);
            day_b = new SimpleDateFormat("dd").format(w_begin);
            day_e = new SimpleDateFormat("dd").format(w_end);
            // The printed year comes from calendar, not from the week start. A week that spans New
            // Year shows the year of the shown date.
            year = new SimpleDateFormat("yyyy").format(calendar.getTime());

            String day1;
            // Ordinal suffix by numeric day, so 11, 12 and 13 fall to "th". The zero-padded text
            // is kept, so day 3 reads "03rd - ".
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
            String day2;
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

            // Produces "<Month> <dd><suffix> - <Month> <dd><suffix> <yyyy>". Both month names are
            // printed even when they are the same.
            textview_bottom.setText(month_b + " " + day1 + month_e + " "+day2 + year);
        } else {
            if("zh".equals(language)){
                month_b = new SimpleDateFormat("MM").format(w_begin);
                month_e = new SimpleDateFormat("MM").format(w_end);
                day_b = new SimpleDateFormat("dd").format(w_begin);
                day_e = new SimpleDateFormat("dd").format(w_end);
                year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                // Chinese form: "yyyy年MM月dd日 - MM月dd日", with zero-padded month and day. Only the
                // start carries the year.
                textview_bottom.setText(year+"年"+month_b + "月" + day_b+"日 - " + month_e + "月"+ day_e+"日 ");
            }else if("ja".equals(language)){// 日本的
                month_b = new SimpleDateFormat("M").format(w_begin);
                month_e = new SimpleDateFormat("M").format(w_end);
                day_b = new SimpleDateFormat("d").format(w_begin);
                day_e = new SimpleDateFormat("d").format(w_end);
                year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                textview_bottom.setText(year+"年"+month_b + "月" + day_b+"日 - " + month_e + "月"+ day_e+"日 ");
            }else{
                month_b = new SimpleDateFormat("MMMM").format(w_begin);
                month_e = new SimpleDateFormat("MMMM").format(w_end);
                day_b = new SimpleDateFormat("dd").format(w_begin);
                day_e = new SimpleDateFormat("dd").format(w_end);
                year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                // Fallback form: "dd Month - dd Month yyyy", with month names in the device's
                // default locale.
                textview_bottom.setText(day_b + " " + month_b + " - " + day_e + " "+ month_e + " " + year);
            }
        }
        // firstDayOfWeek changes only on success. After a refusal it keeps the previous week, even
        // though calendar was moved back and snapped.
        firstDayOfWeek = w_begin;
        return true;
    }

    /**
     * 更新当前数据
     *
     * @param day
     * @param sleep
     */
    private void updatePerDayData(int day, double sleep) {
        // day is 1-based, so 1 is the first entry of mDatas. Values above the list size are
        // ignored, and day must be at least 1.
        if(mDatas != null && day <= mDatas.size()){
            mDatas.get(day - 1).dsleeps = mDatas.get(day - 1).dsleeps + sleep;
            // The sum is rounded to two decimals by formatting and parsing again. For example,
            // 7.333 + 0.5 = 7.833 is stored as 7.83.
            mDatas.get(day - 1).dsleeps = Double.parseDouble(String.format("%.2f", mDatas.get(day - 1).dsleeps));
        }

    }


    /**
     * Opens the progress dialog, then requests cloud data for firstDayOfWeek; mHandler or mRecData
     * closes the dialog later. When detached, neither step runs.
     */
    private void getSleepData() {
        showProgressDialog();
        if(getActivity() != null){
            getCloudSleepData(calendar);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // mRecData is registered here and unregistered in onDestroy. The two calls must stay
        // paired, because unregistering a receiver that was never registered throws.
        IntentFilter filter = DownloadSleepDataService.makeGattUpdateIntentFilter();
        getActivity().registerReceiver(mRecData, filter);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(mRecData);
        super.onDestroy();
    }

    /**
     * On the download-success action, dismisses the dialog and requests the data again. On the
     * failure action, dismisses it and shows a long toast. Any other action is only logged.
     */
    private final BroadcastReceiver mRecData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.i(TAG,	"BroadcastReceiver.action=" + action);
            if ("cn.avitor.pedometer.service.DOWNLOADSLEEP_DATA_OK".equals(action)) {
                if(mProgressDialog != null && getActivity() != null){
                    mProgressDialog.dismiss();
                }
                // getSleepData opens a new dialog, so the one dismissed just above is replaced,
                // not reused.
                getSleepData();
            } else if ("cn.avitor.pedometer.service.DOWNLOADSLEEP_DATA_FAIL".equals(action)) {
                if(mProgressDialog != null && getActivity() != null){
                    mProgressDialog.dismiss();
                }
                Toast.makeText(getActivity(), R.string.download_sportdata_fail, Toast.LENGTH_LONG).show();
            }

        }
    };

    /**
     * 从本地获取周睡眠数据
     */
    private void getDataFromLocal() {
        // Builds mDatas from the local cache instead of the cloud. It starts with seven zero
        // entries, Monday to Sunday, then adds each day's light plus deep sleep, in hours, to the
        // slot for the weekday of that day's first segment end time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date w_begin = firstDayOfWeek;
        Date w_end = CommonUtil.getLastDayOfWeek(w_begin);

        String startDate = sdf.format(w_begin);
        String endDate = sdf.format(w_end);
        Log.d(TAG, "get Week region is :" + startDate + "--" + endDate);

        // re is an out-parameter filled by getSleepCacheDataList. A code of 2000 only opens the
        // progress dialog and leaves mDatas unchanged.
        int[] re = new int[1];
        List<SleepData> list1 = dbService.getSleepCacheDataList(startDate, endDate, re);
        if (re[0] == 2000) {
           showProgressDialog();
        } else {
            Log.d(TAG, "return value: " + re[0]);
            mDatas = new ArrayList<AllSleepRecordData>();
            String[] weeks = new String[7];
            weeks[0] = getActivity().getString(R.string.reminder_mon);
            weeks[1] = getActivity().getString(R.string.reminder_tues);
            weeks[2] = getActivity().getString(R.string.reminder_wed);
            weeks[3] = getActivity().getString(R.string.reminder_thu);
            weeks[4] = getActivity().getString(R.string.reminder_fri);
            weeks[5] = getActivity().getString(R.string.reminder_sat);
            weeks[6] = getActivity().getString(R.string.reminder_sun);
            for (int i = 0; i < 7; i++) {
                mDatas.add(new AllSleepRecordData(0, weeks[i]));
            }

            List<HashMap<String, List<SleepTime>>> listDayResult = DataService.getOneDaySleepTimeListByDate2(list1);
            if (listDayResult == null) {
                Log.d(TAG, "GetDayResult is Null");
            } else {
                for (HashMap<String, List<SleepTime>> li : listDayResult) {
                    if (li.get("datetime") != null) {
                        // DataService totals are divided by 1000, then twice by 60, taking them
                        // from ms to hours. 27,000,000 ms light plus 1,800,000 ms deep gives
                        // 28,800 s, then 480 min, then 8.0 h. The division to minutes is integer
                        // division, so leftover seconds are dropped.
                        long time1 = li.get("datetime").get(0).endTime;
                        long intLightSleep = DataService.totalLightSleep(li) / 1000;
                        long intDeepSleep = DataService.totalDeepSleep(li) / 1000;
                        long totalSleep = (intLightSleep + intDeepSleep) / 60;
                        // The weekday is read in GMT. DAY_OF_WEEK is 1 for Sunday through 7 for
                        // Saturday, whatever setFirstDayOfWeek says, so subtracting 1 maps Monday
                        // to 1 and Saturday to 6, matching the 1-based slots in updatePerDayData.
                        Calendar cal1 = Calendar.getInstance();
                        cal1.setTimeZone(TimeZone.getTimeZone("GMT"));
                        cal1.setTimeInMillis(time1);
                        cal1.setFirstDayOfWeek(Calendar.MONDAY);
                        int days = (cal1.get(Calendar.DAY_OF_WEEK)) - 1;
                        updatePerDayData(days, (totalSleep / (float) 60));
                    }
                }
            }
        }
    }

    /**
     * Turns the shown week into a millisecond window and asks CloudDataService for sleep totals
     * with type "2"; the reply arrives through mHandler. The window is built from firstDayOfWeek,
     * not from the calendar argument.
     */
    public void getCloudSleepData(Calendar calendar){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.format(calendar.getTime());
        TimeZone tz = TimeZone.getDefault();
        // getRawOffset is the zone's standard offset, without daylight saving. It is added to both
        // ends of the window; at UTC+8 it is 28,800,000 ms.
        int offset= tz.getRawOffset();
        Date w_begin = firstDayOfWeek;
        Date w_end = CommonUtil.getLastDayOfWeek(w_begin);
        Calendar c = Calendar.getInstance();
        c.setTime(w_begin);
        // getTimesMorning's value is treated as seconds: multiplied by the long 1000L, so large
        // values cannot overflow int, then shifted by the offset.
        long startTime = TimesrUtils.getTimesMorning(c)*1000L+offset;
        Log.d(TAG, ">>>>>>>>>>>>>转前开始时间:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(TimesrUtils.getTimesMorning(c)*1000L)));
        Log.d(TAG, ">>>>>>>>>>>>>转后开始时间:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(startTime)));
        c = Calendar.getInstance();
        c.setTime(w_end);
        // The end is 86,400 s after the morning of the last week day, so the whole last day is
        // covered. With a start morning S and an end-day morning S + 518,400, the end is S +
        // 604,800 s, exactly seven days later.
        long endTime = (TimesrUtils.getTimesMorning(c)+86400)*1000L+offset;
        Log.d(TAG, ">>>>>>>>>>>>>转前结束时间:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date((TimesrUtils.getTimesMorning(c)+86400)*1000L)));
        Log.d(TAG, ">>>>>>>>>>>>>转后结束时间:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(endTime)));
        // Each request gets a new service bound to mHandler, and setData is called before the
        // request is sent.
        cloudDataService = new CloudDataService(getActivity(),mHandler);
        cloudDataService.setData();
        cloudDataService.getCloudSleepTotalData(startTime, endTime, "2");
        // This copy is taken right after the request call returns. mHandler reads respondBody
        // again when message 0 arrives.
        respondBody = cloudDataService.respondBody;
        Log.d(TAG, ">>respondBody:" + respondBody);
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * fragment, so handleMessage runs there. Message 0 means a reply to parse and draw. Every
     * other listed code only logs and dismisses the dialog.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (getActivity() == null) {
                        break; // the page was left before the answer came
                    }
                    // msg.obj is cast to String here and in every other case, so each message sent
                    // to this handler must carry a String.
                    Log.d(TAG, (String) msg.obj);
                    respondBody = cloudDataService.respondBody;
                    Log.d(TAG, ">>结果：" + respondBody);
                    // The order matters: parseData replaces mDatas before initAllSleepView draws
                    // it. When the reply does not parse, mDatas is an empty list and an empty
                    // chart is drawn.
                    parseData(respondBody);
                    showRealAndGoalData();
                    initAllSleepView(mDatas);
                    if(mProgressDialog != null && getActivity() != null){
                        mProgressDialog.dismiss();
                    }
                    break;
                // Codes 1 to 4 and -1 to -4 behave alike: they log msg.obj and dismiss the dialog,
                // with no message shown to the user.
                case 1:
                    Log.d(TAG, (String) msg.obj);
                    if(mProgressDialog != null && getActivity() != null){
                        mProgressDialog.dismiss();
                    }
                    break;
                case 2:
                    Log.d(TAG, (String) msg.obj);
                    if(mProgressDialog != null && getActivity() != null){
                        mProgressDialog.dismiss();
                    }
                    break;
                case 3:
                    Log.d(TAG, (String) msg.obj);
                    if(mProgressDialog != null && getActivity() != null){
                        mProgressDialog.dismiss();
                    }
                    break;
                case 4:
                    Log.d(TAG, (String) msg.obj);
                    if(mProgressDialog != null && getActivity() != null){
                        mProgressDialog.dismiss();
                    }
                    break;
                case -1:
                    Log.d(TAG, (String) msg.obj);
                    if(mProgressDialog != null && getActivity() != null){
                        mProgressDialog.dismiss();
                    }
                    break;
                case -2:
                    Log.d(TAG, (String) msg.obj);
                    if(mProgressDialog != null && getActivity() != null){
                        mProgressDialog.dismiss();
                    }
                    break;
                case -3:
                    Log.d(TAG, (String) msg.obj);
                    if(mProgressDialog != null && getActivity() != null){
                        mProgressDialog.dismiss();
                    }
                    break;
                case -4:
                    Log.d(TAG, (String) msg.obj);
                    if(mProgressDialog != null && getActivity() != null){
                        mProgressDialog.dismiss();
                    }
                    break;

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds a new dialog on every call and stores it in mProgressDialog, replacing the earlier
     * reference. Nothing happens when the fragment is detached.
     */
    public void showProgressDialog() {
        if(getActivity() != null) {
            String title = getString(R.string.app_name);
            String message = getString(R.string.login_loading);
            mProgressDialog = DialogUtil.comProDialog(getActivity(), title, message);
            if(getActivity() != null){
                mProgressDialog.show();
            }
        }
    }

    /**解析json的总的数据*/
    private void parseData(String respondBody){
        // A new list is assigned first, so mDatas is never null after this call, even when the
        // reply is rejected or a JSONException is caught below.
        try {
            mDatas = new ArrayList<AllSleepRecordData>();
            // A substring check done before parsing. If the body lacks any of the quoted keys
            // "result", "message" or "data", mDatas stays empty without touching the JSON parser.
            if(respondBody.indexOf("\"result\"") != -1 && respondBody.indexOf("\"message\"") != -1
                    && respondBody.indexOf("\"data\"") != -1){
                // getString and getJSONArray throw JSONException when their key is missing. The
                // catch below then leaves mDatas as it stands, which is empty at this point.
                JSONObject jsonObj = new JSONObject(respondBody);
                String result = jsonObj.getString("result");
                mDatas.clear();
                if ("0".equals(result)) {// 开始解析数据
                    JSONArray jsonArray = jsonObj.getJSONArray("data");
                    Log.d(TAG, ">>jsonArray Length:"+jsonArray.length());
                    // Keyed by the lower-cased weeks value. When two items name the same day, the
                    // later total replaces the earlier one.
                    Map<String, Double> map  = new HashMap<String, Double>();
                    if(jsonArray!=null && !"".equals(jsonArray) && jsonArray.length()>0){
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            double lightDuration = json.getDouble("lightDuration");
                            double deepDuration = json.getDouble("deepDuration");
                            // Durations are summed as received, with no unit conversion.
                            // getDataFromLocal, by contrast, converts to hours itself.
                            double total = lightDuration+deepDuration;
                            String weeks = json.getString("weeks");
                            map.put(weeks.toLowerCase(), total);
                        }
                    }

                    // Adds exactly seven entries, Monday to Sunday, looked up by lower-case
                    // English day names. An item whose weeks is "Monday" lands in slot 0, and days
                    // absent from the map get 0. Labels come from the reminder strings, or stay
                    // empty when detached.
                    for (int i = 0; i < 7; i++) {
                        String tmp = "";
                        if (i == 0) {
                            if(getActivity() != null){
                                tmp = getActivity().getString(R.string.reminder_mon);
                            }
                            if(map.containsKey("monday")){
                                AllSleepRecordData mData = new AllSleepRecordData(map.get("monday"),tmp);
                                mDatas.add(mData);
                            } else {
                                AllSleepRecordData mData = new AllSleepRecordData(0,tmp);
                                mDatas.add(mData);
                            }
                        }
                        if (i == 1) {
                            if(getActivity() != null){
                                tmp = getActivity().getString(R.string.reminder_tues);
                            }
                            if(map.containsKey("tuesday")){
                                AllSleepRecordData mData = new AllSleepRecordData(map.get("tuesday"),tmp);
                                mDatas.add(mData);
                            } else {
                                AllSleepRecordData mData = new AllSleepRecordData(0,tmp);
                                mDatas.add(mData);
                            }
                        }
                        if (i == 2) {
                            if(getActivity() != null){
                                tmp = getActivity().getString(R.string.reminder_wed);
                            }
                            if(map.containsKey("wednesday")){
                                AllSleepRecordData mData = new AllSleepRecordData(map.get("wednesday"),tmp);
                                mDatas.add(mData);
                            } else {
                                AllSleepRecordData mData = new AllSleepRecordData(0,tmp);
                                mDatas.add(mData);
                            }
                        }
                        if (i == 3) {
                            if(getActivity() != null){
                                tmp = getActivity().getString(R.string.reminder_thu);
                            }
                            if(map.containsKey("thursday")){
                                AllSleepRecordData mData = new AllSleepRecordData(map.get("thursday"),tmp);
                                mDatas.add(mData);
                            } else {
                                AllSleepRecordData mData = new AllSleepRecordData(0,tmp);
                                mDatas.add(mData);
                            }
                        }
                        if (i == 4) {
                            if(getActivity() != null){
                                tmp = getActivity().getString(R.string.reminder_fri);
                            }
                            if(map.containsKey("friday")){
                                AllSleepRecordData mData = new AllSleepRecordData(map.get("friday"),tmp);
                                mDatas.add(mData);
                            } else {
                                AllSleepRecordData mData = new AllSleepRecordData(0,tmp);
                                mDatas.add(mData);
                            }
                        }
                        if (i == 5) {
                            if(getActivity() != null){
                                tmp = getActivity().getString(R.string.reminder_sat);
                            }
                            if(map.containsKey("saturday")){
                                AllSleepRecordData mData = new AllSleepRecordData(map.get("saturday"),tmp);
                                mDatas.add(mData);
                            } else {
                                AllSleepRecordData mData = new AllSleepRecordData(0,tmp);
                                mDatas.add(mData);
                            }
                        }
                        if (i == 6) {
                            if(getActivity() != null){
                                tmp = getActivity().getString(R.string.reminder_sun);
                            }
                            if(map.containsKey("sunday")){
                                AllSleepRecordData mData = new AllSleepRecordData(map.get("sunday"),tmp);
                                mDatas.add(mData);
                            } else {
                                AllSleepRecordData mData = new AllSleepRecordData(0,tmp);
                                mDatas.add(mData);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载所有每天数据
     */
    private class MySleepLoadCallBack implements AllSleepRecordView.LoadCallBack {
        /**
         * loadSleepFinish blocks overlapping loads. It must be true for a thread to start, is
         * cleared at once, and is set again only after the UI update. As a field it starts false.
         */
        @Override
        public void load() {
            if (loadSleepFinish) {
                Logger.i(TAG, "MySleepLoadCallBack-->");
                loadSleepFinish = false;
                new CommonThreadGetDBData().start();
            }
        }
    }

    /**
     * Reads 7 records at offset currentDaySleepsDay for firstDayOfWeek off the UI thread, advances
     * the offset, then redraws on the UI thread. synchronized on run locks only this thread
     * object, so separate threads do not wait for each other.
     */
    private class CommonThreadGetDBData extends Thread{
        @Override
        public  synchronized void run() {
            Log.d(TAG, ">>进入CommonThreadGetDBData：");
            // Cleared and refilled here on the worker thread; the posted Runnable reads it and
            // clears it again.
            mAllSleepRecordDataList.clear();
            mAllSleepRecordDataList.addAll(0,dbService.
                    getAllSleepRecordDataList(currentDaySleepsDay, 7, firstDayOfWeek));
            Logger.i(TAG, "currentDaySleepsDay=" + currentDaySleepsDay+
                    " mAllSleepRecordDataList=" + mAllSleepRecordDataList.size());
            // The offset steps 0, 7, 14 and so on, so each load requests the next seven records.
            currentDaySleepsDay = currentDaySleepsDay + 7;

            //更新ui
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The records are copied into a new ArrayList before drawing, because the
                    // shared list is cleared right after initAllSleepView returns.
                    showRealAndGoalData();
                    ArrayList<AllSleepRecordData> allDatas = new ArrayList<AllSleepRecordData>();
                    for (int i = 0; i < mAllSleepRecordDataList.size(); i++){
                        allDatas.add(mAllSleepRecordDataList.get(i));
                    }
                    initAllSleepView(allDatas);
                    // Re-arms MySleepLoadCallBack only once the chart has been rebuilt.
                    loadSleepFinish = true;
                    mAllSleepRecordDataList.clear();

                }
            });
        }
    }


}
