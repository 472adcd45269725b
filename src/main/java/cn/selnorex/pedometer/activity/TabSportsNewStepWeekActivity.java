/*
 * Fragment that shows one week of step counts as a bar chart beside the daily step target, and
 * lets the user move between weeks or switch to the day or month screen. onCreateView inflates and
 * wires the layout once. onResume resets the week from the application's current date, writes the
 * localized range label and calls getSportData, which shows a progress dialog and starts a
 * CloudDataService request with mHandler. When message 0 reaches mHandler, the response is parsed
 * into seven Monday-first entries and the chart is redrawn. The previous and next buttons move the
 * week through showWeekCalendar before reloading, and day or month switches restart MainActivity
 * with a dateType extra.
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
import cn.selnorex.pedometer.UI.StepRecordWeekView;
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

public class TabSportsNewStepWeekActivity extends Fragment {
    final private static String TAG = "TabSportsNewStepWeekActivity";
    private GlobalApp app;
    private View rootView;
    private TextView title;
    private ImageButton btn_left;
    private LinearLayout layout_top_title;
    private TextView tv_day, tv_week, tv_months;

    private TextView textview_top;
    private TextView textview_bottom;
    private ImageButton imagebutton_sub, imagebutton_add;

    private Calendar calendar;
    private SimpleDateFormat df1;// 日期格式
    private SimpleDateFormat df2;
    private SimpleDateFormat df3;

    private CloudDataService cloudDataService;
    private SportsEveryDate mSportsEveryDate;
    private DBService dbService;
    private DBService2 dbService2;

    /**
     * Pointer positions recorded by mTouchListener: x1 and y1 on ACTION_DOWN, x2 and y2 on
     * ACTION_UP; only their differences are used.
     */
    private float x1, x2, y1, y2;
    private LinearLayout common_layout;
    private LinearLayout common_day_layout;
    private TextView common_day_tv_left01, common_day_tv_left02;
    private TextView common_day_tv_right01, common_day_tv_right02;
    private ImageButton btn_share;
    private RelativeLayout common_weekAndMonth_layout;
    private TextView common_weekAndMonth_tv_center01, common_weekAndMonth_tv_center02, common_weekAndMonth_tv_center03;
    private LinearLayout common_show_layout;
    private ImageView common_show_split01, common_show_split02;
    private ImageView common_preAndNext_up;
    private ImageView common_preAndNext_up_down;
    private ImageView common_preAndNext_down;

    private int daySteps, targetSteps, dayEner, dayTime;
    private UIHelper uiHelper;

    private int screenWidth;
    private int screenHeight;

    /**
     * Filled by CommonThreadGetDBData on a worker thread and read in the Runnable it posts to the
     * UI thread; it is cleared at the start of every run.
     */
    private List<AllRecordData> mAllRecordDataList = new LinkedList<AllRecordData>();
    /**
     * Gate for MyLoadCallBack: a load starts only while this is true, and the callback clears it
     * before starting the thread.
     */
    public boolean loadFinish;
    /**
     * Record offset handed to DBService2; each run resets it to 0 before the query and adds 7
     * afterwards.
     */
    private int currentDaySetpsDay = 0;

    /**
     * Holds the view this fragment treats as current. init sets "1102", and the week chart and the
     * swipe handler act only while it still holds that value.
     */
    private String commonShowType = "";
    /**
     * Holds only the dialog created by the latest showProgressDialog call, and every dismiss in
     * this class targets that one.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Start of the displayed week, as returned by CommonUtil.getFirstDayOfWeek. onResume and
     * showWeekCalendar set it, and the cloud request, the local cache read and the DB thread all
     * take their date range from it rather than from calendar.
     */
    private Date firstDayOfWeek;

    /**
     * Seven entries labeled with the weekday strings in Monday-to-Sunday order, built by parseData
     * or getDataFromLocal and handed to the chart. It is null until one of them runs.
     */
    private List<AllRecordData> mDatas;

    /**
     * Screen density written by init. It is static, so all instances share the last value written.
     * It turns dp sizes into pixels: 20 dp at density 3 gives 60 px.
     */
    public static float scale = 1f;
    public String respondBody = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // app is refreshed on every call; when it stays null, onResume falls back to the current
        // time.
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

    private void findView() {
        // Each cast must match the widget type in the layout, or a ClassCastException is thrown
        // here.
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
        btn_share = (ImageButton) rootView.findViewById(R.id.btn_right_share);

        common_weekAndMonth_layout = (RelativeLayout) rootView.findViewById(R.id.common_weekAndMonth_layout);
        common_weekAndMonth_tv_center01 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center01);
        common_weekAndMonth_tv_center02 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center02);
        common_weekAndMonth_tv_center03 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center03);

        // This check runs once, on the layout's initial text, so text set later is not resized by
        // it.
        if (common_weekAndMonth_tv_center01.getText().length() >= 15) {
            common_weekAndMonth_tv_center01.setTextSize(15F);
        }

        common_show_layout = (LinearLayout) rootView.findViewById(R.id.common_show_layout);

        common_show_split01 = (ImageView) rootView.findViewById(R.id.common_show_split01);
        common_show_split02 = (ImageView) rootView.findViewById(R.id.common_show_split02);
        common_preAndNext_up = (ImageView) rootView.findViewById(R.id.common_preAndNext_up);
        common_preAndNext_up_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_up_down);
        common_preAndNext_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_down);

        // The divider gets fresh RelativeLayout params that replace any from the layout. Its top
        // margin of computeHeightScale(360) matches the chart's setMarginTop in
        // initCommonStepWeekView.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, uiHelper.computeHeightScale(360), 0, 0);
        common_show_split02.setLayoutParams(lp);

        // The chart container's existing params are changed in place: height 390 and side margins
        // 15, all through computeHeightScale so they follow the screen height. The cast requires
        // the container's parent to be a FrameLayout.
        FrameLayout.LayoutParams Llp = (FrameLayout.LayoutParams) common_show_layout.getLayoutParams();
        common_show_layout.getLayoutParams().height = uiHelper.computeHeightScale(390);
        Llp.setMargins(uiHelper.computeHeightScale(15), 0, uiHelper.computeHeightScale(15), 0);
    }

    private void init() {
        // init sets up the shared layout for the week: the title, the top label, the day panel and
        // every previous/next arrow are hidden, and the week/month panel and second divider are
        // shown.
        title.setVisibility(View.GONE);
        layout_top_title.setVisibility(View.VISIBLE);
        tv_week.setBackgroundResource(R.drawable.top_week_off_pressed);
        textview_top.setVisibility(View.GONE);
        commonShowType = "1102";

        // The new DisplayMetrics is replaced at once by the resources' own instance; only its
        // width, height and density are read.
        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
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
        // Both DB services take the activity as context, so init has to run while the fragment is
        // attached.
        dbService = new DBService(getActivity());
        dbService2 = new DBService2(getActivity());
    }

    public void setListeners() {
        // Every button shares clickLister, which tells them apart by view id.
        btn_left.setOnClickListener(clickLister);
        imagebutton_sub.setOnClickListener(clickLister);
        imagebutton_add.setOnClickListener(clickLister);
        tv_day.setOnClickListener(clickLister);
        tv_months.setOnClickListener(clickLister);
        btn_share.setOnClickListener(clickLister);

    }

    /**
     * Date-picker handler for the top label. The dialog opens on calendar's current date.
     */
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
                            // The chosen date is handled only if the picker view is still
                            // displayed.
                            if (view.isShown()) {
                                SimpleDateFormat s1 = new SimpleDateFormat("yyyyMMdd");
                                s1.setTimeZone(TimeZone.getDefault());
                                Date date1 = null;
                                try {
                                    // The date is rebuilt as yyyyMMdd with zero-padded month and
                                    // day. DatePicker months start at 0, hence the +1: month index
                                    // 0 and day 5 become "01" and "05".
                                    date1 = s1.parse(year + String.format("%02d", (1 + monthOfYear)) + String.format("%02d", (dayOfMonth)));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // A positive difference between the TimesrUtils.getUnixDate values
                                // of the picked date and now means a day after today, and it is
                                // refused with a toast.
                                int offset1 = (int) (TimesrUtils.getUnixDate(date1.getTime() / 1000) - TimesrUtils.getUnixDate(new Date().getTime() / 1000));

                                if (offset1 > 0) {
                                    Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                } else {

                                    int offset = (int) (TimesrUtils.getUnixDate(date1.getTime() / 1000) - TimesrUtils.getUnixDate(new Date().getTime() / 1000));
                                    if (offset > 0) {
                                        offset = (int) (TimesrUtils.getUnixDate(new Date().getTime() / 1000) - TimesrUtils.getUnixDate(calendar.getTimeInMillis() / 1000));
                                    } else {
                                        // The difference between the picked date and calendar goes
                                        // to showWeekCalendar, which adds it as days, so calendar
                                        // lands on the picked date before the reload.
                                        offset = (int) (TimesrUtils.getUnixDate(date1.getTime() / 1000) - TimesrUtils.getUnixDate(calendar.getTimeInMillis() / 1000));
                                    }
                                    showWeekCalendar(offset);
                                    getSportData();
                                }

                            }
                        }
                    }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE)).show();
                    break;
            }
        }
    };

    View.OnClickListener clickLister = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_left:
                    // Back restarts MainActivity with an empty dateType and finishes the host
                    // activity.
                    Intent mIntent = new Intent(TabSportsNewStepWeekActivity.this.getActivity(), MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dateType", "");
                    mIntent.putExtras(bundle);
                    TabSportsNewStepWeekActivity.this.getActivity().startActivity(mIntent);
                    TabSportsNewStepWeekActivity.this.getActivity().finish();
                    break;
                case R.id.btn_right_share:
                    CommonUtil.showShareView(TabSportsNewStepWeekActivity.this.getActivity());
                    break;
                case R.id.imagebutton_sub:
                    // Stepping back is never refused by showWeekCalendar, so the reload always
                    // follows.
                    showWeekCalendar(-7);
                    getSportData();
                    break;
                case R.id.imagebutton_add:
                    // Stepping forward can be refused. In that case showWeekCalendar restores
                    // calendar itself, and no request is made.
                    if (showWeekCalendar(7)) {
                        getSportData();
                    }
                    break;
                case R.id.tv_day:
                    // The day and month tabs restart MainActivity with the dateType of the target
                    // view. overridePendingTransition comes right after startActivity and finish,
                    // so the slide animation applies to this switch.
                    commonShowType = "1101";
                    Log.d(TAG, ">>从周下滑到天：" + commonShowType);
                    Intent mIntent3 = new Intent(TabSportsNewStepWeekActivity.this.getActivity(), MainActivity.class);
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("dateType", "1101");
                    mIntent3.putExtras(bundle3);
                    TabSportsNewStepWeekActivity.this.getActivity().startActivity(mIntent3);
                    TabSportsNewStepWeekActivity.this.getActivity().finish();
                    TabSportsNewStepWeekActivity.this.getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
                    break;
                case R.id.tv_months:
                    commonShowType = "1103";
                    Log.d(TAG, ">>从周上滑到月：" + commonShowType);
                    Intent mIntent2 = new Intent(TabSportsNewStepWeekActivity.this.getActivity(), MainActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("dateType", "1103");
                    mIntent2.putExtras(bundle2);
                    TabSportsNewStepWeekActivity.this.getActivity().startActivity(mIntent2);
                    TabSportsNewStepWeekActivity.this.getActivity().finish();
                    TabSportsNewStepWeekActivity.this.getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    break;
                default:
                    break;
            }
        }
    };

    // Vertical swipes switch between the day, week and month views
    private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {
        @Override
        public void onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
            }
            // The down position is kept in fields so that the ACTION_UP event, which arrives in a
            // separate call, can be compared against it.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                x1 = event.getX();
                y1 = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                x2 = event.getX();
                y2 = event.getY();
                Log.d(TAG, ">>>>y1:" + y1 + "|y2:" + y2);
                // Vertical travel of more than 200 px decides the direction. A finger moving up
                // from y 800 to y 550 gives y1 - y2 = 250 and opens the month view, and an equal
                // downward move opens the day view. Smaller moves trigger nothing.
                if (y1 - y2 > 200F) {
                    if ("1102".equals(commonShowType)) {
                        // commonShowType changes before the restart, so a second gesture that
                        // arrives before the activity finishes fails the "1102" check and does not
                        // start it again.
                        commonShowType = "1103";
                        Log.d(TAG, ">>从周上滑到月：" + commonShowType);
                        Intent mIntent = new Intent(TabSportsNewStepWeekActivity.this.getActivity(), MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("dateType", "1103");
                        mIntent.putExtras(bundle);
                        TabSportsNewStepWeekActivity.this.getActivity().startActivity(mIntent);
                        TabSportsNewStepWeekActivity.this.getActivity().finish();
                        TabSportsNewStepWeekActivity.this.getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    }
                } else if (y2 - y1 > 200F) {
                    if ("1102".equals(commonShowType)) {
                        commonShowType = "1101";
                        Log.d(TAG, ">>从周下滑到天：" + commonShowType);
                        Intent mIntent = new Intent(TabSportsNewStepWeekActivity.this.getActivity(), MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("dateType", "1101");
                        mIntent.putExtras(bundle);
                        TabSportsNewStepWeekActivity.this.getActivity().startActivity(mIntent);
                        TabSportsNewStepWeekActivity.this.getActivity().finish();
                        TabSportsNewStepWeekActivity.this.getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
                    }
                } else if (!(x1 - x2 > 50F) && x2 - x1 > 50F) {
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        Logger.w(TAG, "onResume()-->");

        // 7000 is the fallback target, and a stored value replaces it only if it is above zero.
        // The cast expects getSharePref to return an Integer for DATA_INT.
        targetSteps = 7000;
        int total_step = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_steps_key", ConfigHelper.DATA_INT);
        if (total_step > 0) {
            targetSteps = total_step;
        }
        title.setText(R.string.sports_title);
        textview_top.setText(getString(R.string.week));

        Log.d(TAG, "<<==Global App:" + app);
        Date curDate = new Date();
        // If the application object is missing, or it has no current date, the week containing the
        // present moment is shown.
        if (app != null) {
            Log.d(TAG, "<<==Global App is not null");
            curDate = app.getCurDate();
            if (curDate == null) {
                curDate = new Date();
            }
        } else {
            Log.d(TAG, "<<==Global App is null");
        }


        this.calendar = Calendar.getInstance();
        this.calendar.setTime(curDate);

        Log.d(TAG, "<<==date:" + new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));

        // firstDayOfWeek must be set here before getSportData, which builds the request range from
        // it.
        firstDayOfWeek = CommonUtil.getFirstDayOfWeek(calendar.getTime());
        Log.d(TAG, "<<==firstDayOfWeek:" + new SimpleDateFormat("yyyy-MM-dd").format(firstDayOfWeek));
        Date w_begin = firstDayOfWeek;
        Date w_end = CommonUtil.getLastDayOfWeek(w_begin);
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        // 语言
        String language = conf.locale.getLanguage();
        Log.d(TAG, "--------language:" + language);
        // The label format depends on the UI language. The year always comes from calendar, not
        // from either end of the week.
        if ("en".equals(language)) {
            String month_b = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(w_begin);
            String month_e = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(w_end);
            String day_b = new SimpleDateFormat("dd").format(w_begin);
            String day_e = new SimpleDateFormat("dd").format(w_end);
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            String day1;
            String day2;
            // English ordinal suffix from the numeric day: 1, 21 and 31 get st, 2 and 22 get nd, 3
            // and 23 get rd, and every other day, including 11, 12 and 13, gets th. The
            // zero-padded text is kept, so day 01 reads 01st.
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
        // super.onResume runs only after the request has been issued.
        getSportData();
        super.onResume();
    }


    @Override
    public void onPause() {
        Logger.w(TAG, "onPause()-->");
        super.onPause();
    }


    private void getSportData() {
        // Every reload goes through the cloud request. The dialog shown here stays up until
        // mHandler or mRecData dismisses it, and the request range comes from firstDayOfWeek.
        showProgressDialog();
        getCloudSportData(calendar);
    }


    /**
     * Sets the steps of the first entry whose label equals week. A null mDatas or an unmatched
     * label leaves every entry unchanged.
     */
    private void updatePerDayData(String week, int steps) {

        if (null == mDatas) {
            return;
        } else {
            for (AllRecordData ad : mDatas) {
                if (ad.date.equals(week)) {
                    ad.steps = steps;
                    return;
                }
            }
        }
    }

    /**
     * Builds mDatas from the local cache for firstDayOfWeek through the week's last day, both
     * formatted yyyy-MM-dd.
     */
    private void getDataFromLocal() {


        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.format(calendar.getTime());

        List<SportDataCache> mSportDataCaches = new ArrayList<SportDataCache>();
        Date w_begin = firstDayOfWeek;
        Date w_end = CommonUtil.getLastDayOfWeek(w_begin);
        String startTime = sdf.format(w_begin);
        String endTime = sdf.format(w_end);
        int[] re = new int[]{0};
        mSportDataCaches = dbService.getCacheDataByDay(startTime, endTime, re);
        // When DBService reports 2000 in re[0], the method shows the progress dialog and returns,
        // leaving mDatas as it was.
        if (re[0] == 2000) {
            showProgressDialog();
            return;
        }
        Log.d(TAG, "return value: " + re[0]);

        // Seven zero entries in Monday-to-Sunday order, labeled with the same strings parseData
        // uses, so the chart gets the same layout from either source.
        mDatas = new ArrayList<>();
        mDatas.clear();
        mDatas.add(new AllRecordData(0.0f, getActivity().getString(R.string.reminder_mon)));
        mDatas.add(new AllRecordData(0.0f, getActivity().getString(R.string.reminder_tues)));
        mDatas.add(new AllRecordData(0.0f, getActivity().getString(R.string.reminder_wed)));
        mDatas.add(new AllRecordData(0.0f, getActivity().getString(R.string.reminder_thu)));
        mDatas.add(new AllRecordData(0.0f, getActivity().getString(R.string.reminder_fri)));
        mDatas.add(new AllRecordData(0.0f, getActivity().getString(R.string.reminder_sat)));
        mDatas.add(new AllRecordData(0.0f, getActivity().getString(R.string.reminder_sun)));


        if (mSportDataCaches != null) {
            for (SportDataCache mSportDataCache : mSportDataCaches) {
                int steps = mSportDataCache.sportDataSteps;
                int sportDataCal = mSportDataCache.sportDataCal;
                // sportDataDate is a day count. Times 86400 gives seconds and times 1000 gives
                // milliseconds, so day 2 becomes 172800 s. The weekday is then read in the
                // device's default time zone.
                long mdate = mSportDataCache.sportDataDate * (60 * 60 * 24L);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(mdate * 1000L);
                String tmp = "";
                // Calendar numbers days from Sunday = 1 to Saturday = 7, and each number maps to
                // the label that updatePerDayData matches. The label stays empty if the fragment
                // is detached.
                switch (cal.get(Calendar.DAY_OF_WEEK)) {
                    case 1:
                        if (getActivity() != null)
                            tmp = getActivity().getString(R.string.reminder_sun);
                        updatePerDayData(tmp, steps);
                        break;
                    case 2:
                        if (getActivity() != null)
                            tmp = getActivity().getString(R.string.reminder_mon);
                        updatePerDayData(tmp, steps);
                        break;
                    case 3:
                        if (getActivity() != null)
                            tmp = getActivity().getString(R.string.reminder_tues);
                        updatePerDayData(tmp, steps);
                        break;
                    case 4:
                        if (getActivity() != null)
                            tmp = getActivity().getString(R.string.reminder_wed);
                        updatePerDayData(tmp, steps);
                        break;
                    case 5:
                        if (getActivity() != null)
                            tmp = getActivity().getString(R.string.reminder_thu);
                        updatePerDayData(tmp, steps);
                        break;
                    case 6:
                        if (getActivity() != null)
                            tmp = getActivity().getString(R.string.reminder_fri);
                        updatePerDayData(tmp, steps);
                        break;
                    case 7:
                        if (getActivity() != null)
                            tmp = getActivity().getString(R.string.reminder_sat);
                        updatePerDayData(tmp, steps);
                        break;
                    default:
                        break;
                }

            }
        }

    }

    private void initCommonStepWeekView(List<AllRecordData> allDatas) {
        // Whatever chart the container held is removed first, so only one is shown. The width is
        // the screen width less 20 dp, so 1080 px at density 3 gives 1020 px. The height is 380
        // scaled units, and bars are spaced 18 dp apart.
        common_show_layout.removeAllViews();
        StepRecordWeekView stepView = new StepRecordWeekView(rootView.getContext());
        stepView.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth - scale * 20), uiHelper.computeHeightScale(380)));
        stepView.setContentSize((int) (screenWidth - scale * 20), uiHelper.computeHeightScale(380));
        stepView.setMarginTop(uiHelper.computeHeightScale(360));
        stepView.setSpace((int) (18 * scale));
        stepView.setData2(allDatas, targetSteps);
        common_show_layout.addView(stepView);
    }

    /**
     * Moves calendar by addWeek days. Unless the result is too far ahead, it then updates the
     * range label and firstDayOfWeek; it returns whether the move was kept.
     */
    public boolean showWeekCalendar(int addWeek) {
        calendar.add(Calendar.DAY_OF_MONTH, addWeek);
        boolean b = true;

        // The move is refused only when the new date minus seven days still lies after the current
        // time, that is, more than a week ahead of now. The product 604800000 ms fits in an int.
        if ((calendar.getTime().getTime() - (7 * 24 * 60 * 60 * 1000)) > new Date().getTime()) {
            Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
            // On refusal, calendar goes back seven days and is set to Monday of its week, while
            // firstDayOfWeek and the label stay unchanged.
            calendar.add(Calendar.DAY_OF_MONTH, -7);

            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            b = false;
        } else {
            textview_top.setText(getString(R.string.week));

            // The label is computed from the week containing the new calendar date, with the same
            // per-language formats as onResume.
            Date w_begin = CommonUtil.getFirstDayOfWeek(calendar.getTime());
            Date w_end = CommonUtil.getLastDayOfWeek(w_begin);

            Resources res = getResources();
            Configuration conf = res.getConfiguration();
            // 语言
            String language = conf.locale.getLanguage();
            Log.d(TAG, "--------language:" + language);
            if ("en".equals(language)) {
                String month_b = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(w_begin);
                String month_e = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(w_end);
                String day_b = new SimpleDateFormat("dd").format(w_begin);
                String day_e = new SimpleDateFormat("dd").format(w_end);
                String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                String day1;
                String day2;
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
            // firstDayOfWeek is stored only after a kept move, so later requests follow the label
            // on screen.
            firstDayOfWeek = w_begin;
            b = true;
        }
        return b;
    }

    public void showRealAndGoalData() {
        // Shows the target steps in the week/month panel and resets its text colors each time.
        common_day_layout.setVisibility(View.GONE);
        common_weekAndMonth_layout.setVisibility(View.VISIBLE);
        common_weekAndMonth_tv_center02.setTextColor(getResources().getColor(R.color.text_color_dack_black));
        common_weekAndMonth_tv_center03.setTextColor(getResources().getColor(R.color.text_color_dack_black));
        common_weekAndMonth_tv_center02.setText("" + targetSteps);
        // The caption is set only while attached, because Fragment.getString throws when there is
        // no host activity.
        if (getActivity() != null)
            common_weekAndMonth_tv_center03.setText(getString(R.string.my_daily_steps));
        common_show_layout.setVisibility(View.VISIBLE);

    }

    /**
     * Requests cloud records from 00:00:00 on the first day to 23:59:59 on the last day of the
     * week at firstDayOfWeek. Each call stores a new CloudDataService built with mHandler, and the
     * handler reads respondBody from whichever service the field holds when message 0 arrives.
     */
    public void getCloudSportData(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Date w_begin = firstDayOfWeek;
        Date w_end = CommonUtil.getLastDayOfWeek(w_begin);

        String startTime = sdf.format(w_begin) + " 00:00:00";
        String endTime = sdf.format(w_end) + " 23:59:59";
        cloudDataService = new CloudDataService(getActivity(), mHandler);
        cloudDataService.setData();
        cloudDataService.getCloudSportData(startTime, endTime, "3");
        // This copy is used only for logging; the body that gets parsed is read again in mHandler.
        respondBody = cloudDataService.respondBody;
        Log.d(TAG, ">>respondBody:" + respondBody);
    }

    /**
     * Worker that reloads the week from DBService2 off the UI thread and then posts the chart
     * update back to it. run is synchronized on the thread object itself.
     */
    private class CommonThreadGetDBData extends Thread {
        @Override
        public synchronized void run() {
            Log.d(TAG, ">>进入CommonThreadGetDBData：" + "");
            mAllRecordDataList.clear();
            currentDaySetpsDay = 0;
            // Seven records from offset 0, starting at firstDayOfWeek, go into the emptied list.
            mAllRecordDataList.addAll(0, dbService2.getAllRecordDataList2(currentDaySetpsDay, 7, firstDayOfWeek));

            Logger.i(TAG, "currentDaySetpsDay=" + currentDaySetpsDay + " size=" + mAllRecordDataList.size());
            currentDaySetpsDay = currentDaySetpsDay + 7;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRealAndGoalData();

                    Log.d(TAG, ">>commonShowType:" + commonShowType);
                    // The posted update draws the chart only while commonShowType still names the
                    // week view.
                    if ("1102".equals(commonShowType)) {
                        // 显示周的布局，星期几分别代表多少
                        ArrayList<AllRecordData> allDatas = new ArrayList<AllRecordData>();
                        // The records are copied, so the chart keeps its own list separate from
                        // the one the next run clears.
                        for (int i = 0; i < mAllRecordDataList.size(); i++) {
                            allDatas.add(mAllRecordDataList.get(i));
                        }
                        initCommonStepWeekView(allDatas);
                    }
                }
            });
        }
    }

    public void showProgressDialog() {
        // Each call creates and shows a new dialog that ignores outside touches and replaces
        // mProgressDialog. It does nothing when detached, because getString needs the activity.
        if (getActivity() != null) {
            String title = getString(R.string.app_name);
            String message = getString(R.string.login_loading);
            mProgressDialog = DialogUtil.comProDialog(getActivity(),
                    title, message);
            mProgressDialog.setCanceledOnTouchOutside(false);
            if (getActivity() != null)
                mProgressDialog.show();
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment. Only message 0 parses data and redraws; every other listed code logs
     * msg.obj and closes the dialog.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -4:
                    // msg.obj is cast to String for logging, so senders must put a String there.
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
                    // parseData starts by assigning a new empty list to mDatas, so a response it
                    // cannot use redraws the chart with no entries before the dialog closes.
                    respondBody = cloudDataService.respondBody;
                    Log.d(TAG, ">>结果：" + respondBody);
                    parseData(respondBody);
                    showRealAndGoalData();
                    initCommonStepWeekView(mDatas);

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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The receiver is registered here and unregistered in onDestroy. The two calls must stay
        // paired, since unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        getActivity().registerReceiver(mRecData,
                DownloadSportDataService.makeGattUpdateIntentFilter());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(mRecData);
        super.onDestroy();
    }

    /**
     * On the OK action, the current dialog closes and a new request starts for the shown week. On
     * the FAIL action, the dialog closes and a long toast is shown. Any other action is ignored.
     */
    private final BroadcastReceiver mRecData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + action);
            if ("cn.avitor.pedometer.service.DOWNLOAD_SPORTDATA_OK"
                    .equals(action)) {
                if (mProgressDialog != null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }
                getSportData();
            } else if ("cn.avitor.pedometer.service.DOWNLOAD_SPORTDATA_FAIL"
                    .equals(action)) {
                if (mProgressDialog != null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(getActivity(),
                        R.string.download_sportdata_fail, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Expects an object with result, message and data. When result is "0", data is an array of
     * objects with integer steps and cal and a weekday name in weeks.
     */
    private void parseData(String respondBody) {
        try {
            mDatas = new ArrayList<>();
            // A body that lacks any of the three quoted keys leaves mDatas empty, and so does a
            // result other than "0".
            if (respondBody.indexOf("\"result\"") == -1
                    || respondBody.indexOf("\"message\"") == -1
                    || respondBody.indexOf("\"data\"") == -1) {
                return;
            }
            JSONObject jsonObj = new JSONObject(respondBody);
            String result = jsonObj.getString("result");

            mDatas.clear();
            if ("0".equals(result)) {
                JSONArray jsonArray = jsonObj.getJSONArray("data");
                Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());
                Map<String, Integer> map = new HashMap<>();
                // Weekday names are lower-cased, so "Monday" and "MONDAY" both match, and a
                // repeated weekday keeps the steps of its last occurrence. Each element must carry
                // steps, cal and weeks; otherwise getInt or getString throws, and the catch leaves
                // mDatas empty because nothing has been added yet.
                if (jsonArray != null && !"".equals(jsonArray) && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        int steps = json.getInt("steps");
                        json.getInt("cal");
                        String weeks = json.getString("weeks");
                        map.put(weeks.toLowerCase(), steps);
                    }
                }
                // The loop emits seven entries from Monday to Sunday, with 0 for any day not in
                // the map. For example, data holding only {steps 4200, cal 120, weeks "Monday"}
                // yields 4200 for Monday and 0 for the other six days.
                for (int i = 0; i < 7; i++) {
                    String tmp = "";
                    if (i == 0) {
                        if (getActivity() != null)
                            tmp = getActivity().getString(R.string.reminder_mon);
                        if(map.containsKey("monday"))    {
                            AllRecordData mData = new AllRecordData(map.get("monday").intValue(), tmp);
                            mDatas.add(mData);
                        } else    {
                            AllRecordData mData = new AllRecordData(0.0f, tmp);
                            mDatas.add(mData);
                        }
                    }
                    if (i == 1) {
                        if (getActivity() != null)
                            tmp = getActivity().getString(R.string.reminder_tues);
                        if(map.containsKey("tuesday"))    {
                            AllRecordData mData = new AllRecordData(map.get("tuesday").intValue(), tmp);
                            mDatas.add(mData);
                        } else    {
                            AllRecordData mData = new AllRecordData(0.0f, tmp);
                            mDatas.add(mData);
                        }
                    }
                    if (i == 2) {
                        if (getActivity() != null)
                            tmp = getActivity().getString(R.string.reminder_wed);
                        if(map.containsKey("wednesday"))    {
                            AllRecordData mData = new AllRecordData(map.get("wednesday").intValue(), tmp);
                            mDatas.add(mData);
                        } else    {
                            AllRecordData mData = new AllRecordData(0.0f, tmp);
                            mDatas.add(mData);
                        }
                    }
                    if (i == 3) {
                        if (getActivity() != null)
                            tmp = getActivity().getString(R.string.reminder_thu);
                        if(map.containsKey("thursday"))    {
                            AllRecordData mData = new AllRecordData(map.get("thursday").intValue(), tmp);
                            mDatas.add(mData);
                        } else    {
                            AllRecordData mData = new AllRecordData(0.0f, tmp);
                            mDatas.add(mData);
                        }
                    }
                    if (i == 4) {
                        if (getActivity() != null)
                            tmp = getActivity().getString(R.string.reminder_fri);
                        if(map.containsKey("friday"))    {
                            AllRecordData mData = new AllRecordData(map.get("friday").intValue(), tmp);
                            mDatas.add(mData);
                        } else    {
                            AllRecordData mData = new AllRecordData(0.0f, tmp);
                            mDatas.add(mData);
                        }
                    }
                    if (i == 5) {
                        if (getActivity() != null)
                            tmp = getActivity().getString(R.string.reminder_sat);
                        if(map.containsKey("saturday"))    {
                            AllRecordData mData = new AllRecordData(map.get("saturday").intValue(), tmp);
                            mDatas.add(mData);
                        } else    {
                            AllRecordData mData = new AllRecordData(0.0f, tmp);
                            mDatas.add(mData);
                        }
                    }
                    if (i == 6) {
                        if (getActivity() != null)
                            tmp = getActivity().getString(R.string.reminder_sun);
                        if(map.containsKey("sunday"))    {
                            AllRecordData mData = new AllRecordData(map.get("sunday").intValue(), tmp);
                            mDatas.add(mData);
                        } else    {
                            AllRecordData mData = new AllRecordData(0.0f, tmp);
                            mDatas.add(mData);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Load callback for AllRecordView. loadFinish must be true for a load to start, and it is
     * cleared first, so repeated calls start at most one thread until something sets it again.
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
}
