/*
 * Shows one week of walking distance as a bar chart, with a label for the week's date range, and
 * lets the user step between weeks or jump to the day or month view. onCreateView builds the view
 * once and caches it. Each onResume reloads the goals from settings, anchors the calendar on the
 * application's current date, writes the week label and asks CloudDataService for that week's
 * data. The answer comes back through mHandler, where parseData turns the response into seven
 * Monday-to-Sunday entries in mDatas that feed the chart. A broadcast receiver, registered in
 * onActivityCreated and removed in onDestroy, requests the week again after a download finishes
 * and shows a toast if it fails; leaving for the day or month view restarts MainActivity with a
 * dateType code and finishes the host activity.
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

import cn.selnorex.pedometer.UI.DistanceRecordWeekView;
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

public class TabSportsNewDistanceWeekActivity extends Fragment {
    private static final String TAG = "TabSportsNewDistanceWeekActivity";
    /**
     * Kept across onCreateView calls so the layout is inflated, looked up and wired only once;
     * later calls return the same view with its earlier state and listeners.
     */
    private View rootView; // 缓存Fragment view
    /**
     * 屏幕的宽度
     */
    private int screenWidth;
    /**
     * 屏幕的高度
     */
    private int screenHeight;
    /**
     * Static, so the density set by the most recent init() is shared by every instance; it turns
     * the chart's unit sizes into pixels.
     */
    public static float scale = 1f;// 屏幕的相对密度

    private LinearLayout layout_top_title;//周上下滑动的切换图层
    private TextView tv_day;//天
    private TextView tv_week;//周
    private TextView tv_months;//月
    private LinearLayout common_layout;
    private LinearLayout common_day_layout;
    private RelativeLayout common_weekAndMonth_layout;
    private LinearLayout common_show_layout;
    private ImageView common_show_split01;// 分割线
    private ImageView common_show_split02;// 分割线
    private TextView common_day_tv_left01;
    private TextView common_day_tv_left02;// 卡路里
    private TextView common_day_tv_right01;// 运动总距离值
    private TextView common_day_tv_right02;// 当天距离目标值
    /**************************************************  周和月  ******************************************************/


    /**
     * 整个界面上三个上下布局的layout
     */
    private TextView common_weekAndMonth_tv_center01;//公里
    private TextView common_weekAndMonth_tv_center02;//数字
    private TextView common_weekAndMonth_tv_center03;//千米


    /**
     * 周和月的上下切换
     */
    private ImageView common_preAndNext_up;
    private ImageView common_preAndNext_up_down;
    private ImageView common_preAndNext_down;
    /**
     * Gate read by MyLoadCallBack: a chart load request starts a database thread only while this
     * is true, and the callback clears it before starting the thread.
     */
    public boolean loadFinish;
    /**
     * Start of the shown week as returned by CommonUtil.getFirstDayOfWeek. It is set in onResume
     * and replaced by showWeekCalendar, and both the cloud query and the local cache query take
     * their date range from it.
     */
    private Date firstDayOfWeek;
    /**
     * The selected day; navigation moves it by days, and the week shown is the one containing it.
     * A new instance is created in each onResume, so it is null until the first resume.
     */
    private Calendar calendar;
    private SimpleDateFormat df1;
    private SimpleDateFormat df2;
    private SimpleDateFormat df3;
    private int dayEner;
    private int daySteps;
    private int dayTime;
    private TextView title; // 头部标题
    private TextView textview_top; // 上面的文字
    private TextView textview_bottom; // 下面的文字
    private ImageButton btn_left;
    private ImageButton btn_share;
    private ImageButton imagebutton_sub; // 向左按钮
    private ImageButton imagebutton_add; // 向右按钮
    private GlobalApp app;
    private UIHelper uiHelper;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getActivity() is null while the fragment is detached, so app may stay null; onResume
        // then falls back to the current date.
        if (getActivity() != null) {
            app = (GlobalApp) getActivity().getApplication();
        }
        // When the view is requested again, the cached view is returned as is, without inflating
        // or wiring it a second time.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.sports_view_new_step_day, container, false);
            uiHelper = new UIHelper(getActivity());
            // Order matters: findView needs uiHelper for its scaled sizes, and init and
            // setListeners use the views that findView fills in.
            findView();
            init();
            setListeners();
        }
        return rootView;
    }

    /**
     * 找view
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
        btn_share = (ImageButton) rootView.findViewById(R.id.btn_right_share);
        imagebutton_sub = (ImageButton) rootView.findViewById(R.id.imagebutton_sub);
        imagebutton_add = (ImageButton) rootView.findViewById(R.id.imagebutton_add);
        common_layout = (LinearLayout) rootView.findViewById(R.id.common_layout);//公共的layout

        /**
         * 公用的Layout
         */
        common_day_layout = (LinearLayout) rootView.findViewById(R.id.common_day_layout);//天
        common_day_tv_left01 = (TextView) rootView.findViewById(R.id.common_day_tv_left01);
        common_day_tv_left02 = (TextView) rootView.findViewById(R.id.common_day_tv_left02);
        common_day_tv_right01 = (TextView) rootView.findViewById(R.id.common_day_tv_right01);
        common_day_tv_right02 = (TextView) rootView.findViewById(R.id.common_day_tv_right02);

        common_weekAndMonth_layout = (RelativeLayout) rootView.findViewById(R.id.common_weekAndMonth_layout);//周和月
        /**
         * 在所有layout页面中界面布局中横向布局
         */
        common_weekAndMonth_tv_center01 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center01);
        common_weekAndMonth_tv_center02 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center02);
        common_weekAndMonth_tv_center03 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center03);
        // The check runs on the text set in the layout XML before any code changes it, so only a
        // static label of 15 or more characters is shrunk to size 15.
        if (common_weekAndMonth_tv_center01.getText().length()>=15){
            common_weekAndMonth_tv_center01.setTextSize(15);
        }
        common_show_layout = (LinearLayout) rootView.findViewById(R.id.common_show_layout);//显示View的布局
        common_show_split01 = (ImageView) rootView.findViewById(R.id.common_show_split01); // 分割线
        common_show_split02 = (ImageView) rootView.findViewById(R.id.common_show_split02); // 分割线
        common_preAndNext_up = (ImageView) rootView.findViewById(R.id.common_preAndNext_up);//天的双向的箭头
        common_preAndNext_up_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_up_down);//周和月的双向的箭头
        common_preAndNext_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_down);

        // Places the lower divider 360 scaled units down, the same offset the chart later gets
        // from setMarginTop, so the divider and the chart line up.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, uiHelper.computeHeightScale(360), 0, 0);
        common_show_split02.setLayoutParams(lp);

        // The cast requires the chart container's parent to be a FrameLayout, otherwise a
        // ClassCastException is thrown here. Height and side margins are changed on the existing
        // params object, and the horizontal margins also use the height scale.
        FrameLayout.LayoutParams Llp = (FrameLayout.LayoutParams) common_show_layout.getLayoutParams();
        common_show_layout.getLayoutParams().height = uiHelper.computeHeightScale(390);
        Llp.setMargins(uiHelper.computeHeightScale(15), 0,uiHelper.computeHeightScale(15) , 0);
    }

    /**
     * 获取运动数据
     */
    private void getSportData() {
        // The dialog is closed by mHandler when the cloud request reports back, or by the
        // broadcast receiver.
        showProgressDialog();
        // The requested range comes from firstDayOfWeek, so onResume or showWeekCalendar must
        // update that field before this runs.
        getCloudSportData(calendar);
    }

    /**
     * Writes dis into the first entry of mDatas whose label equals week, one of the localized
     * weekday strings. It does nothing if mDatas is null or no label matches, and a second record
     * for the same weekday overwrites the first.
     */
    private void updatePerDayData(String week, float dis) {
        if (mDatas != null) {
            for (AllRecordData ad : mDatas) {
                if (ad.date.equals(week)) {
                    ad.dist = dis;
                    break;
                }
            }
        }
    }

    /**
     * 获取 该周的数据
     *
     */
    private void getDataFromLocal() {


        // Reads the cached daily totals for the week from firstDayOfWeek to
        // CommonUtil.getLastDayOfWeek of it, both formatted as yyyy-MM-dd, and fills mDatas with
        // seven Monday-to-Sunday entries whose distances come from the cache.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String str = sdf.format(calendar.getTime());
        List<SportDataCache> tmps = new ArrayList<SportDataCache>();


        Date w_begin = firstDayOfWeek;// 先得到(带了详细日期和时间(每天的时间是00:00:00))
        Date w_end = CommonUtil.getLastDayOfWeek(w_begin);// 得到本周最后一天

        // 得到开始时间和结束时间的字符串
        String date1 = sdf.format(w_begin);
        String date2 = sdf.format(w_end);

        // One-element array used as an out parameter: getCacheDataByDay writes its status code
        // into re[0].
        int re[] = {0};

        List<SportDataCache> mSportDataCaches;

        mSportDataCaches = dbService.getCacheDataByDay(date1, date2, re);

        // Status 2000 stops here: only a progress dialog is shown, and mDatas is not rebuilt.
        if (re[0] == 2000) {// 需要重新读取数据

            showProgressDialog();

            return;
        }

        Log.d(TAG, "return value: " + re[0]);

        // Seven placeholders in Monday-first order with zero distance. Their labels are the same
        // localized strings used in the switch below, which is how updatePerDayData finds the slot
        // for each cached day.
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
                float dis = mSportDataCache.sportDataDis;

                int cal = mSportDataCache.sportDataCal;

                // sportDataDate counts days: times 86400 gives seconds, and the next line's times
                // 1000 gives milliseconds in long arithmetic. Example: day 2 becomes 172800 s,
                // then 172800000 ms.
                long mdate = mSportDataCache.sportDataDate * 3600L * 24L;// 天数转成秒

                Calendar cal1 = Calendar.getInstance();
                // Calendar uses the default time zone, so the weekday is taken in local time. Day
                // 0 is epoch millisecond 0, which is a Thursday (5) in UTC but a Wednesday in
                // zones behind UTC.
                cal1.setTimeInMillis(1000 * mdate);

                String tmp = "";

                // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and each case picks the
                // matching localized label. When getActivity() is null, tmp stays empty and
                // matches no entry.
                switch (cal1.get(Calendar.DAY_OF_WEEK)) {

                    case 1: {// sunday
                        if (getActivity() != null) {
                            tmp = getActivity().getString(R.string.reminder_sun);
                        }
                        updatePerDayData(tmp, dis);
                    }
                    break;
                    case 2: {// monday
                        if (getActivity() != null) {
                            tmp = getActivity().getString(R.string.reminder_mon);
                        }
                        updatePerDayData(tmp, dis);
                    }
                    break;
                    case 3: {// tuesday
                        if (getActivity() != null) {
                            tmp = getActivity().getString(R.string.reminder_tues);
                        }
                        updatePerDayData(tmp, dis);
                    }
                    break;
                    case 4: {
                        if (getActivity() != null) {
                            tmp = getActivity().getString(R.string.reminder_wed);
                        }
                        updatePerDayData(tmp, dis);
                    }
                    break;
                    case 5: {
                        if (getActivity() != null) {
                            tmp = getActivity().getString(R.string.reminder_thu);
                        }
                        updatePerDayData(tmp, dis);
                    }
                    break;
                    case 6: {
                        if (getActivity() != null) {
                            tmp = getActivity().getString(R.string.reminder_fri);
                        }
                        updatePerDayData(tmp, dis);
                    }
                    break;
                    case 7: {
                        if (getActivity() != null) {
                            tmp = getActivity().getString(R.string.reminder_sat);
                        }
                        updatePerDayData(tmp, dis);
                    }
                    break;

                }

            }
        }

    }

    private void init() {

        // Sets up the shared day/week/month layout for the week view: hides the plain title, the
        // top text and the day panel, shows the week/month panel and the lower divider, marks the
        // week tab and reads the length unit setting.
        title.setVisibility(View.GONE);
        layout_top_title.setVisibility(View.VISIBLE);
        tv_week.setBackgroundResource(R.drawable.top_week_off_pressed);//周背景
        textview_top.setVisibility(View.GONE);
        // A stored value of "0" selects lengthunit 0 and any other value selects 1; if the setting
        // is absent (null), the field keeps its default of 0.
        String sunit = (String) ConfigHelper.getSharePref(getActivity(), "setting", "heightunit", ConfigHelper.DATA_STRING);
        if (sunit != null) {
            if (sunit.equals("0")) {
                lengthunit = 0;// ft/mi
            } else {
                lengthunit = 1;// m
            }
        }
        // Marks this screen as the week view (2202); the swipe handler and the chart thread act
        // only while this value is set.
        commonShowType = "2202";
        //获取屏幕的大小
        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Log.d("TabSportsNewDistanceWeekActivity", ">>width:" + screenWidth + "|height:" + screenHeight);
        // Density is pixels per unit, e.g. 3.0 on a 480 dpi screen, which turns the chart's 20-
        // and 18-unit sizes into 60 and 54 pixels.
        scale = dm.density;//屏幕的相对密度

        common_show_split01.setVisibility(View.GONE);
        common_show_split02.setVisibility(View.VISIBLE);

        common_day_layout.setVisibility(View.GONE);
        common_weekAndMonth_layout.setVisibility(View.VISIBLE);
        common_preAndNext_up_down.setVisibility(View.GONE);//周和月的双向的箭头
        common_preAndNext_up.setVisibility(View.GONE);
        common_preAndNext_down.setVisibility(View.GONE);
        // The services are created here, so any code that uses dbService or dbService2 must run
        // after onCreateView.
        mSportsEveryDate = new SportsEveryDate();
        dbService = new DBService(getActivity());
        dbService2 = new DBService2(getActivity());
    }

    /**
     * tv_week gets no listener, since it is the view already shown.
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
     * One listener serves all header buttons and tabs, dispatched by view id.
     */
    View.OnClickListener clickLister = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_left:
                    // Back restarts MainActivity with an empty dateType and finishes the host
                    // activity, instead of popping the back stack.
                    Intent mIntent = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dateType", "");
                    mIntent.putExtras(bundle);
                    getActivity().startActivity(mIntent);
                    getActivity().finish();
                    break;
                case R.id.btn_right_share://分享
                    CommonUtil.showShareView(getActivity());
                    break;
                case R.id.imagebutton_sub:// 向左
                    // The result is not checked, so the week is reloaded after every backward
                    // step.
                    showWeekCalendar(-7);
                    getSportData();
                    break;
                case R.id.imagebutton_add:// 向右
                    // A forward step reloads only if showWeekCalendar kept the move; a refused
                    // step shows a toast and leaves the label unchanged.
                    if (showWeekCalendar(7)) {
                        getSportData();
                    }
                    break;
                case R.id.tv_day:
                    /**
                     * 从周跳到天
                     */
                    commonShowType = "2201";
                    Log.d(TAG, ">>从周下滑到天：" + commonShowType);
                    // 2201 asks MainActivity for the day view through the dateType extra, with the
                    // slide animation running downward, the same as the down-swipe path in
                    // mTouchListener.
                    Intent mIntent1 = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("dateType", "2201");
                    mIntent1.putExtras(bundle1);
                    getActivity().startActivity(mIntent1);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
                    break;

                case R.id.tv_months:
                    /**
                     * 从周跳到月
                     */
                    commonShowType = "2203";
                    Log.d(TAG, ">>从周上滑到月：" + commonShowType);
                    // 2203 asks MainActivity for the month view, with the slide animation running
                    // upward, the same as the up-swipe path in mTouchListener.
                    Intent mIntent2 = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("dateType", "2203");
                    mIntent2.putExtras(bundle2);
                    getActivity().startActivity(mIntent2);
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
        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * Pixel coordinates from the last ACTION_DOWN (x1, y1) and ACTION_UP (x2, y2), relative to the
     * view that received the event.
     */
    private float x1;
    private float y1;
    private float x2;
    private float y2;

    // 触摸事件
    private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {

        // A vertical swipe of more than 200 pixels changes the view while in week mode: up goes to
        // month (2203) and down goes to day (2201). Example: down at y = 900 and up at y = 600
        // gives y1 - y2 = 300, an up swipe. Moves of 200 pixels or less change nothing, and the
        // horizontal branches take no action.
        @Override
        public void onTouchEvent(MotionEvent event) {
            // 处理手势事件
            if (event.getAction() == MotionEvent.ACTION_UP) {
            }
            // 获取第一个点的坐标
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                x1 = event.getX();
                y1 = event.getY();
            }
            // Only the start and end points are compared; moves in between are ignored.
            if (event.getAction() == MotionEvent.ACTION_UP) {

                // 获取第二个点的坐标
                x2 = event.getX();
                y2 = event.getY();

                Log.d(TAG, ">>>>y1:" + y1 + "|y2:" + y2);
                if ((y1 - y2) > 200) {// y值变小，上划
                    if ("2202".equals(commonShowType)) {// 如果是显示的周
                        commonShowType = "2203";
                        Log.d(TAG, ">>从周上滑到月：" + commonShowType);
                        Intent mIntent = new Intent(getActivity(), MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("dateType", "2203");
                        mIntent.putExtras(bundle);
                        getActivity().startActivity(mIntent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);

                    }

                } else if ((y2 - y1) > 200) {// y值变大，下滑
                    if ("2202".equals(commonShowType)) {// 如果是显示的周
                        commonShowType = "2201";
                        Log.d(TAG, ">>从周下滑到天：" + commonShowType);
                        Intent mIntent = new Intent(getActivity(), MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("dateType", "2201");
                        mIntent.putExtras(bundle);
                        getActivity().startActivity(mIntent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);

                    }
                }
                if ((x1 - x2) > 50) {

                } else if ((x2 - x1) > 50) {
                }
            }
        }

    };

    @Override
    public void onResume() {
        Logger.w(TAG, "onResume()-->");
        //初始化获取目标步数
        targetSteps = 7000;
        int total_step = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_steps_key", ConfigHelper.DATA_INT);
		if (total_step > 0) {
			targetSteps = total_step;
		}
        //初始化获取目标步距离
        targetDistance = 5;
        int shpDistance = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_distance_key", ConfigHelper.DATA_INT);
        if (shpDistance > 0) {
            targetDistance = shpDistance;
        }
        title.setText(R.string.sports_title);
        if (getActivity() != null) {
            textview_top.setText(getString(R.string.week));
        }
        Log.d(TAG, "<<==Global App:" + app);
        // Uses the date held by the application, so the shown week follows the application-wide
        // date; falls back to now when the application or its date is null.
        Date curDate = new Date();
        if (app != null) {
            Log.d(TAG, "<<==Global App is not null");
            curDate = app.getCurDate();
            if (curDate == null) {
                curDate = new Date();
            }
        } else {
            Log.d(TAG, "<<==Global App is null");
        }
        // A new Calendar on each resume discards any week navigation done before pausing.
        calendar = Calendar.getInstance();
        calendar.setTime(curDate);
        Log.d(TAG, "<<==date:" + new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));

        // Must be set before getSportData at the end of this method, because the cloud request
        // reads its range from this field.
        firstDayOfWeek = CommonUtil.getFirstDayOfWeek(calendar.getTime());// 先得到(带了详细日期和时间(每天的时间是00:00:00))
        Log.d(TAG, "<<==firstDayOfWeek:" + new SimpleDateFormat("yyyy-MM-dd").format(firstDayOfWeek));
        Date w_begin = firstDayOfWeek;// 先得到(带了详细日期和时间(每天的时间是00:00:00))
        Date w_end = CommonUtil.getLastDayOfWeek(w_begin);// 得到本周最后一天


        // 对于语言的判断显示不同的风格
        Resources res = getResources();
        // The week label depends on the UI language. English gets full month names with ordinal
        // days, Chinese and Japanese get year, month and day joined with 年, 月 and 日 (Chinese
        // zero-pads, Japanese does not), and any other language gets day month - day month year in
        // the default locale. In all four forms the year comes from calendar, so a week that spans
        // the new year shows the selected day's year.
        Configuration conf = res.getConfiguration();
        String language = conf.locale.getLanguage();
        Log.d(TAG, "--------language:" + language);
        if ("en".equals(language)) {
            String month_b = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(w_begin);
            String month_e = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(w_end);

            String day_b = new SimpleDateFormat("dd").format(w_begin);
            String day_e = new SimpleDateFormat("dd").format(w_end);
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            int d_b = Integer.parseInt(day_b);
            int d_e = Integer.parseInt(day_e);
            String day1 = "";
            String day2 = "";
            // English ordinal suffix: 1, 21 and 31 take st; 2 and 22 take nd; 3 and 23 take rd;
            // all others take th, so 11, 12 and 13 get th. The number keeps its zero padding, so
            // day 4 prints as 04th.
            switch (d_b) {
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

            switch (d_e) {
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
            // Example for a week running from day 29 to day 4 of the next month: "<month> 29th -
            // <next month> 04th <year>".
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
        // The calendar, firstDayOfWeek and label are all ready before the request goes out;
        // super.onResume() runs after the request is sent.
        getSportData();
        super.onResume();
    }

    ;

    @Override
    public void onPause() {
        Logger.w(TAG, "onPause()-->");
        super.onPause();
    }

    ;
    private DBService dbService;

    /**
     * Filled by CommonThreadGetDBData on a worker thread and read on the UI thread afterwards; it
     * is cleared at the start of each run.
     */
    private List<AllRecordData> mAllRecordDataList = new LinkedList<AllRecordData>();
    private SportsEveryDate mSportsEveryDate;
    /**
     * Day offset handed to getAllRecordDataList2; reset to 0 before each query and advanced by 7
     * after it.
     */
    private int currentDaySetpsDay = 0;// 当前所表示的记录的步数天数

    /**
     * Replaces whatever is in the container with a new chart for allDatas, so repeated loads leave
     * only one chart. Width is the screen minus 20 density units: on a 1080 px screen at density 3
     * that is 1080 - 60 = 1020 px. Height and top margin use the same scaled 380 and 360 as the
     * layout set up in findView.
     */
    private void initCommonDistanceWeekView(List<AllRecordData> allDatas) {
        common_show_layout.removeAllViews();
        DistanceRecordWeekView allView = new DistanceRecordWeekView(rootView.getContext());
        allView.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth - 20 * scale), uiHelper.computeHeightScale(380)));//设置（柱状图）背景布局
        allView.setContentSize((int) (screenWidth - 20 * scale), uiHelper.computeHeightScale(380));
        allView.setMarginTop(uiHelper.computeHeightScale(360));
        allView.setSpace((int) (18 * scale));
        // targetDistance is the raw setting value and is used both with the data and as the
        // standard line; lengthunit does not change it.
        allView.setData(allDatas, targetDistance);
        allView.setStandard(targetDistance);
        // The chart calls back through this object when it wants data reloaded from the database.
        allView.setLoadCallBack(new MyLoadCallBack());
        common_show_layout.addView(allView);
    }

    /**
     * Starts a database reload only when loadFinish is true, and clears the flag first, so a
     * second call before something sets the flag again does nothing.
     */
    private class MyLoadCallBack implements DistanceRecordWeekView.LoadCallBack {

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
     * Loads seven records starting at firstDayOfWeek through DBService2 off the UI thread, then
     * moves to the UI thread to refresh the goal text and, if still in week mode, rebuild the
     * chart from a copy of the list.
     */
    private class CommonThreadGetDBData extends Thread {
        @Override
        public synchronized void run() {
            Log.d(TAG, ">>进入CommonThreadGetDBData：");
            mAllRecordDataList.clear();
            currentDaySetpsDay = 0;
            mAllRecordDataList.addAll(0, dbService2.getAllRecordDataList2(currentDaySetpsDay, 7, firstDayOfWeek));
            Logger.i(TAG, "currentDaySetpsDay=" + currentDaySetpsDay + " size=" + mAllRecordDataList.size());
            currentDaySetpsDay += 7;
            // getActivity() must be non-null when this runs; views may only be changed on the main
            // thread, hence the hand-off.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    showRealAndGoalData();
                    Log.d(TAG, ">>commonShowType:" + commonShowType);
                    if ("2202".equals(commonShowType)) {
                        // Copying into an ArrayList gives the chart its own list, independent of
                        // later clears of mAllRecordDataList.
                        ArrayList<AllRecordData> allDatas = new ArrayList<AllRecordData>();
                        for (int i = 0; i < mAllRecordDataList.size(); i++) {
                            allDatas.add(mAllRecordDataList.get(i));
                        }
                        initCommonDistanceWeekView(allDatas);
                    }
                }
            });
        }
    }


    /**
     * 目标
     */
    private int targetSteps;//目标步数
    /**
     * 目标里程
     */
    private int targetDistance;

    // 选日历
    private View.OnClickListener dateClick = new View.OnClickListener() {
        // Opens a date picker seeded with calendar's current day; choosing a date moves the shown
        // week to the week containing that date.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textview_top:
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(calendar.getTime());
                    DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                            if (view.isShown()) {

                                SimpleDateFormat s1 = new SimpleDateFormat("yyyyMMdd");
                                s1.setTimeZone(TimeZone.getDefault());
                                Date date1 = null;
                                try {
                                    // monthOfYear is zero-based, so 1 is added, and both parts are
                                    // padded to two digits to fit yyyyMMdd; e.g. month index 2 and
                                    // day 5 end in "0305".
                                    date1 = s1.parse(year + String.format("%02d", monthOfYear + 1) + String.format("%02d", dayOfMonth));
                                } catch (ParseException e1) {
                                    e1.printStackTrace();
                                }
                                // A positive difference between the TimesrUtils.getUnixDate values
                                // means the chosen date is later than now, and it is refused with
                                // a toast.
                                int offset = (int) (TimesrUtils.getUnixDate((date1.getTime() / 1000)) - TimesrUtils.getUnixDate(System.currentTimeMillis() / 1000));
                                if (offset > 0) {// 大于当前日期，不请求数据
                                    Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                } else {
                                    offset = (int) (TimesrUtils.getUnixDate((date1.getTime() / 1000)) - TimesrUtils.getUnixDate(System.currentTimeMillis() / 1000));
                                    if (offset > 0) {
                                        offset = (int) (TimesrUtils.getUnixDate(System.currentTimeMillis() / 1000) - TimesrUtils.getUnixDate(calendar.getTimeInMillis() / 1000));
                                    } else {
                                        // The offset applied is the getUnixDate difference between
                                        // the chosen date and calendar, which showWeekCalendar
                                        // adds to calendar as a number of days.
                                        offset = (int) (TimesrUtils.getUnixDate((date1.getTime() / 1000)) - TimesrUtils.getUnixDate(calendar.getTimeInMillis() / 1000));
                                    }
                                    showWeekCalendar(offset);
                                    getSportData();
                                }
                            }
                        }
                    }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

                    dialog.show();

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Moves calendar by addWeek days and refuses a move that lands too far in the future;
     * otherwise it rewrites the week label and firstDayOfWeek. Returns whether the move was kept,
     * and callers must reload data themselves.
     */
    public boolean showWeekCalendar(int addWeek) {

        calendar.add(Calendar.DATE, addWeek);

        // 3600 * 24 * 7 * 1000 = 604800000 still fits in an int. A move is refused only when the
        // new date minus seven days is later than the current time; e.g. a date 10 days from now
        // is still 3 days ahead after the subtraction, so it is refused.
        if (calendar.getTime().getTime() - 3600 * 24 * 7 * 1000 > new Date().getTime()) {
            Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();

            // Moves back seven days and snaps to Monday of that week by Calendar's week rules. The
            // label and firstDayOfWeek stay as they were.
            calendar.add(Calendar.DATE, -7);
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

            return false;
        }

        textview_top.setText(getString(R.string.week));

        // The label and the data both use the week containing the moved date.
        Date w_begin = CommonUtil.getFirstDayOfWeek(calendar.getTime());

        Date w_end = CommonUtil.getLastDayOfWeek(w_begin);


        // 对于语言的判断显示不同的风格
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        String language = conf.locale.getLanguage();
        Log.d(TAG, "--------language:" + language);
        // Same four language formats as in onResume.
        if ("en".equals(language)) {
            String month_b = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(w_begin);
            String month_e = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(w_end);

            String day_b = new SimpleDateFormat("dd").format(w_begin);
            String day_e = new SimpleDateFormat("dd").format(w_end);
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            int d_b = Integer.parseInt(day_b);
            int d_e = Integer.parseInt(day_e);
            String day1 = "";
            String day2 = "";
            switch (d_b) {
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

            switch (d_e) {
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
        // Stored only after the label is written, so a refused move above leaves the previous week
        // in place.
        firstDayOfWeek = w_begin;

        return true;

    }

    ;
    /**
     * Set to 0 or 1 by init from the heightunit setting; showRealAndGoalData reads it to pick the
     * unit label.
     */
    private int lengthunit = 0; //运动距离单位

    /**
     * Switches the panel to week/month mode and shows the distance goal with the unit chosen by
     * lengthunit. The number is targetDistance in both cases; only the unit text differs, and
     * nothing is written while detached.
     */
    public void showRealAndGoalData() {
        common_day_layout.setVisibility(View.GONE);
        common_weekAndMonth_layout.setVisibility(View.VISIBLE);

        // All three parts of the goal line get the same dark text colour.
        common_weekAndMonth_tv_center01.setTextColor(getResources().getColor(R.color.text_color_dack_black));// 公里
        common_weekAndMonth_tv_center02.setTextColor(getResources().getColor(R.color.text_color_dack_black));// 中间数字
        common_weekAndMonth_tv_center03.setTextColor(getResources().getColor(R.color.text_color_dack_black));// 单位
        if (getActivity() != null) {
            if (lengthunit == 0) {
                common_weekAndMonth_tv_center03.setText(getString(R.string.feetmiles).toLowerCase());//单位
                common_weekAndMonth_tv_center02.setText(targetDistance + "");//目标距离
            } else {
                common_weekAndMonth_tv_center03.setText(getString(R.string.km).toLowerCase());
                common_weekAndMonth_tv_center02.setText(targetDistance + "");//目标距离
            }
        }
        common_show_layout.setVisibility(View.VISIBLE);
    }

    private CloudDataService cloudDataService; //云同步服务
    /**
     * Raw text of the last cloud response. It is read right after the request and again by
     * mHandler on code 0, and parseData uses the second read.
     */
    public String respondBody = "";//默认值为空
    /**
     * Replaced on every showProgressDialog call; the handler and the receiver dismiss only the
     * latest instance.
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * Asks the cloud service for the whole week, from firstDayOfWeek at 00:00:00 to the week's
     * last day at 23:59:59. The result arrives through mHandler, which is handed to the service
     * here.
     */
    public void getCloudSportData(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date w_begin = firstDayOfWeek;// 先得到(带了详细日期和时间(每天的时间是00:00:00))
        Date w_end = CommonUtil.getLastDayOfWeek(w_begin);// 得到本周最后一天
        // 得到开始时间和结束时间的字符串

        String startTime = sdf.format(w_begin) + " 00:00:00";
        String endTime = sdf.format(w_end) + " 23:59:59";
        // A new service object is made per request, and mHandler reads respondBody from the one
        // created most recently.
        cloudDataService = new CloudDataService(getActivity(), mHandler);
        cloudDataService.setData();
        cloudDataService.getCloudSportData(startTime, endTime, "3");//获取运动数据
        respondBody = cloudDataService.respondBody;
        Log.d(TAG, ">>respondBody:" + respondBody);
    }

    /**
     * 显示进度提示框
     */
    public void showProgressDialog() {
        // Does nothing while detached. Touching outside the dialog does not close it, so it stays
        // until a handler result or a broadcast dismisses it.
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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registered with the host activity, not the fragment, so it must be unregistered in
        // onDestroy; the two calls pair one to one.
        getActivity().registerReceiver(mRecData, DownloadSportDataService.makeGattUpdateIntentFilter());
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        // Matches the registration in onActivityCreated; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(mRecData);
        super.onDestroy();
    }

    /**
     * Listens for the download service's finished and failed actions. On success it closes the
     * dialog and requests the week again, which opens a new dialog; on failure it closes the
     * dialog and shows a toast.
     */
    private final BroadcastReceiver mRecData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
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
     * 处理云端数据请求的结果，0 为成功
     */
    public Handler mHandler = new Handler() {
        // Runs on the thread whose Looper created the handler. Every listed code closes the
        // progress dialog, and only code 0 parses and shows data; each branch casts msg.obj to
        // String for logging.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Negative codes and codes 1 to 4 are handled the same way: the message text is
                // logged and the dialog closed, with nothing shown to the user.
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
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 0:
                    if (getActivity() == null) {
                        break; // the page was left before the answer came
                    }
                    Log.d(TAG, (String) msg.obj);
                    // Takes the response text from the service as it stands when the success
                    // message arrives.
                    respondBody = cloudDataService.respondBody;
                    Log.d(TAG, ">>结果：" + respondBody);
                    // parseData replaces mDatas with a new list, and the chart below is built from
                    // it.
                    parseData(respondBody);
                    /**
                     * 显示
                     */
                    showRealAndGoalData();
                    initCommonDistanceWeekView(mDatas);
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
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Turns the cloud JSON into seven Monday-to-Sunday AllRecordData entries in mDatas, keyed by
     * each record's lower-cased weeks name and holding its dist; days without a record get 0. If
     * the text lacks any of the quoted keys result, message or data, or result is not "0", mDatas
     * is left as a new empty list.
     */
    private void parseData(String respondBody) {
        try {
            mDatas = new ArrayList<AllRecordData>();
            // A plain text check before parsing; it finds the quoted key names anywhere in the
            // text, not only at the top level.
            if (respondBody.indexOf("\"result\"") != -1 && respondBody.indexOf("\"message\"") != -1 && respondBody.indexOf("\"data\"") != -1) {
                JSONObject jsonObj = null;
                jsonObj = new JSONObject(respondBody);
                String result = jsonObj.getString("result");
                mDatas.clear();
                if ("0".equals(result)) {
                    JSONArray jsonArray = jsonObj.getJSONArray("data");
                    Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());
                    Map<String, Double> map = new HashMap<String, Double>();
                    if (jsonArray != null && !"".equals(jsonArray) && jsonArray.length() > 0) {
                        JSONObject json;
                        // A record that lacks steps, cal, dist or weeks throws a JSONException,
                        // which is caught below; mDatas then stays empty, because the seven
                        // entries are added only after this loop. When two records share a weekday
                        // name, the later dist wins.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            json = jsonArray.getJSONObject(i);
                            int steps = json.getInt("steps");
                            int cal = json.getInt("cal");
                            double dist = json.getDouble("dist");
                            String weeks = json.getString("weeks");
                            map.put(weeks.toLowerCase(), dist);
                        }
                    }

                    // Slots are built in the fixed order Monday to Sunday, whatever order the
                    // records came in. Example: data holding only {weeks: "Friday", dist: 2.5}
                    // yields six zeros and 2.5 in slot 4.
                    for (int i = 0; i < 7; i++) {

                        String tmp = "";

                        if (i == 0) {
                            if (getActivity() != null) {
                                tmp = getActivity().getString(R.string.reminder_mon);
                            }

                            if (map.containsKey("monday")) {
                                AllRecordData mData = new AllRecordData(0, tmp, map.get("monday").doubleValue());
                                mDatas.add(mData);
                            } else {
                                AllRecordData mData = new AllRecordData(0, tmp, 0d);
                                mDatas.add(mData);
                            }
                        }
                        if (i == 1) {
                            if (getActivity() != null) {
                                tmp = getActivity().getString(R.string.reminder_tues);
                            }

                            if (map.containsKey("tuesday")) {
                                AllRecordData mData = new AllRecordData(0, tmp, map.get("tuesday").doubleValue());
                                mDatas.add(mData);
                            } else {
                                AllRecordData mData = new AllRecordData(0, tmp, 0d);
                                mDatas.add(mData);
                            }
                        }
                        if (i == 2) {
                            if (getActivity() != null) {
                                tmp = getActivity().getString(R.string.reminder_wed);
                            }

                            if (map.containsKey("wednesday")) {
                                AllRecordData mData = new AllRecordData(0, tmp, map.get("wednesday").doubleValue());
                                mDatas.add(mData);
                            } else {
                                AllRecordData mData = new AllRecordData(0, tmp, 0d);
                                mDatas.add(mData);
                            }
                        }
                        if (i == 3) {
                            if (getActivity() != null) {
                                tmp = getActivity().getString(R.string.reminder_thu);
                            }

                            if (map.containsKey("thursday")) {
                                AllRecordData mData = new AllRecordData(0, tmp, map.get("thursday").doubleValue());
                                mDatas.add(mData);
                            } else {
                                AllRecordData mData = new AllRecordData(0, tmp, 0d);
                                mDatas.add(mData);
                            }
                        }
                        if (i == 4) {
                            if (getActivity() != null) {
                                tmp = getActivity().getString(R.string.reminder_fri);
                            }

                            if (map.containsKey("friday")) {
                                AllRecordData mData = new AllRecordData(0, tmp, map.get("friday").doubleValue());
                                mDatas.add(mData);
                            } else {
                                AllRecordData mData = new AllRecordData(0, tmp, 0d);
                                mDatas.add(mData);
                            }
                        }
                        if (i == 5) {
                            if (getActivity() != null) {
                                tmp = getActivity().getString(R.string.reminder_sat);
                            }

                            if (map.containsKey("saturday")) {
                                AllRecordData mData = new AllRecordData(0, tmp, map.get("saturday").doubleValue());
                                mDatas.add(mData);
                            } else {
                                AllRecordData mData = new AllRecordData(0, tmp, 0d);
                                mDatas.add(mData);
                            }
                        }
                        if (i == 6) {
                            if (getActivity() != null) {
                                tmp = getActivity().getString(R.string.reminder_sun);
                            }

                            if (map.containsKey("sunday")) {
                                AllRecordData mData = new AllRecordData(0, tmp, map.get("sunday").doubleValue());
                                mDatas.add(mData);
                            } else {
                                AllRecordData mData = new AllRecordData(0, tmp, 0d);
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

    private DBService2 dbService2;

    /********************************公用部分（天，周，月）*********************************************************/
    private List<AllRecordData> mDatas;
    /**
     * init sets this to 2202; the click and swipe handlers change it just before leaving for
     * another view.
     */
    private String commonShowType = "";//显示的是天（2201）还是周（2202）还是月（2203）

}
