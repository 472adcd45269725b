package cn.selnorex.pedometer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.HttpResDataService;
import cn.selnorex.pedometer.service.SynBlueToothDataService;
import cn.selnorex.pedometer.utils.CommonUtil;
import cn.selnorex.pedometer.utils.ConfigHelper;
import cn.selnorex.pedometer.utils.DialogUtil;
import cn.selnorex.pedometer.utils.HttpUtil;
import cn.selnorex.pedometer.utils.Logger;
import cn.selnorex.pedometer.utils.NumberUtils;
import cn.selnorex.pedometer.utils.PropertiesUtil;
import cn.selnorex.pedometer.utils.PublicData;
import cn.lbb.w00x.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * @ClassName: AdvancedActivity
 * @Description: AdvancedActivity为高级设置类，用于个性化提醒，单位，使用帮助
 */
public class AdvancedActivity extends Fragment {

    /**
     * Inflated on the first onCreateView call and returned again on later calls, so findView, init
     * and setListeners run for the first creation only.
     */
    private View rootView;
    private final String TAG = "AdvancedActivity";
    private TextView tv_title, tv_sleepsw,top_title_time,top_title_battery;
    private CheckBox cbxSleepSW;
    private RelativeLayout layout_sleep_bedtime, layout_sleep_awakeTime;
    private ScrollView sv_sleepSet;
    private TextView tv_awakeTime, tv_bedTime;
    private ImageButton btn_left1, btn_left2;
    private ScrollView sv_advanced, sv_lengthunits, sv_weightunits, sv_scrollpushView, sv_dateformat;
    private RelativeLayout sv_notifications, layout_country;
    private ScrollView sv_timeformat;
    private RelativeLayout layout_timeformat, layout_dateform;
    private RelativeLayout layout_timeformat_12, layout_timeformat_24, layout_timeformat_24_date,
            layout_timeformat_24_date_battery, layout_timeformat_24_vertical, layout_timeformat_12_vertical,
            layout_timeformat_12_date, layout_timeformat_12_date_battery;
    private ToggleButton tog_callpush, tog_smspush;
    private EditText reset_email;

    // 时间格式
    private ImageView iv_timeformat_12, iv_timeformat_24, iv_timeformat_24_date, iv_timeformat_24_date_battery,
            iv_timeformat_24_vertical, iv_timeformat_12_vertical, iv_timeformat_12_date, iv_timeformat_12_date_battery;
    private ImageView iv_12_battery_vertical, iv_24_battery_vertical;
    private ImageView iv_lengthunits1, iv_lengthunits2;
    private ImageView iv_weightunits1, iv_weightunits2;
    private ImageView iv_datetype_dd, iv_datetype_mm, iv_datetype_yy;

    private RelativeLayout layout_date_dd, layout_date_mm, layout_date_yy;
    private RelativeLayout layout_sleepsetup;

    /**
     * The clock layout being chosen: 24-hour, date shown, battery shown, vertical.
     * getTimeorderBytes turns the first three into flag bits, and the SynTimeTypeOK branch of
     * mhander maps all four back to the "time_format_key" string, so that branch and
     * initTimeFormat must stay in agreement.
     */
    private boolean is24H, isShowDate, isShowBattery, mIsvertical;
    /**
     * Static code of the pending clock layout change, set by setTimeFormat: 12, 24 and 13 to 18
     * come from the layout rows, and 2, 3 and 4 from the date rows; the other sync starts reset it
     * to 0. The services-discovered branch and parseBytesArray translate 12, 24 and 13 to 20 into
     * an orderType; other values, 0 included, match none of them.
     */
    private static int ATimeType = 0;
    /**
     * Static brightness level 1 to 3 set by synBrightness. init loads it from
     * "BRIGHTNESS_ITEM_KEY" and skips painting when it is 0 or below, and sendOrderToDevice sends
     * it minus one, so level 3 goes out as 2.
     */
    private static int brinessValue = 0;
    /**
     * Static auto-sleep bedtime and wake-up time, held as separate hours and minutes.
     * initPresetSleepStatus falls back to 23:00 and 07:00, the pickers change them, and both the
     * order-9 frame and the server upload read them.
     */
    private static int sleep_bedTimeH, sleep_bedTimeM, sleep_awakeTimeH, sleep_awakeTimeM;

    private ImageView img_bri01, img_bri02, img_bri03;

    // 不活动提醒相关
    private RelativeLayout layout_inactivity;
    private ScrollView sv_inactivity;
    private CheckBox cbx_inactivitysw;
    private RelativeLayout layout_inactivity_interval, layout_inactivity_start, layout_inactivity_end;
    private TextView tv_interval, tv_start, tv_end;
    private ToggleButton togglebutton_time1, togglebutton_time2, togglebutton_time3, togglebutton_time4,
            togglebutton_time5, togglebutton_time6, togglebutton_time7;

    private TimePickerDialog tmPicker;

    private ArrayAdapter<String> inActInterAdapter;
    private Spinner inActInterSpn;
    private List<String> inActInterList;

    private TextView tv_save;

    /**
     * is_callpush and is_smspush hold the last saved alert states, not the toggles;
     * IsNeedSynDevice_PushCall compares them with the toggle that was just flipped.
     * isInactivitySwON mirrors the reminder switch when loaded and when order 10 is built.
     */
    private boolean isInactivitySwON, is_callpush = false, is_smspush = false, isSetPush = false;
    /**
     * synPushType chooses the payload byte of the alert order (1 gives 0x09, other values 0x00).
     * gpush_type records whether the call (1) or SMS (2) toggle started the sync, so the result
     * branch saves or reverts that toggle. The inactivity values are minutes: the interval in
     * steps of 15, and start and end counted from midnight, e.g. 600 is 10:00.
     */
    private int synPushType = 1, gpush_type = 1, inactivity_interval, inactivity_start, inactivity_end;
    /**
     * Seven characters of '0' or '1', one per day toggle in the order togglebutton_time1 to
     * togglebutton_time7; rebuilt from the toggles whenever order 10 is built and saved after the
     * server accepts it.
     */
    private String inactivity_weeks = "0000000";

    /**
     * Becomes 1 when a date-bearing or vertical clock layout is picked through initDateTypes; the
     * second back button then reopens the clock layout panel and resets it to 0 instead of going
     * back to the menu.
     */
    private int setupType;
    /**
     * These two flags are raised around programmatic setChecked calls so the checkbox listeners
     * return at once instead of opening the confirm dialog; see set_inactivitysw and
     * setAutoSleepSw.
     */
    private boolean isSkip_inactivitysw = false;
    private boolean skipSleepSw = false;
    // 是否同步自动睡眠参数
    private boolean isSynAutoSleepSW = false;
    // 当前设置页：1 不活动提醒，2 自动睡眠
    private int setPageMode = 0;

    /**
     * Message codes for mhander, which branches on msg.what, so they must stay distinct. The
     * TIMEOUT codes are posted delayed with the request token in arg1; the others are posted by
     * parseBytesArray or by the upload runnables once a reply arrives.
     */
    final int SynTimeTypeOK = 4641;
    final int SYnTimeTypeError = 4642;
    final int SynTimeTIMEOUT = 4643;

    final int SynInactivityTIMEOUT = 4661;
    final int SynInactivityERROR = 4662;
    final int SynInactivityOK = 4663;

    final int SynPushTypeOK = 4644;
    final int SynPushTypeERROR = 4645;
    final int SynPushTypeTIMEOUT = 4646;
    final int SynBrightnessOK = 4648;
    final int SYNSleepTime_SUCCESS = 4649;
    final int SynAutoSleepTIMEOUT = 4657;
    final int SynAutoSleepFAIL = 4659;
    final int SynAutoSleepToDevOK = 4658;

    private Boolean isSynTimeFormatSuccess = false;

    /**
     * Date order picked on the date panel: 0, 1 or 2. getTimeorderBytes adds bit 0x08 for 1, 0x10
     * for 2 and nothing for 0. It is saved to "DATE_TYPE_ITEM_KEY" only after a successful sync of
     * a layout that shows the date, and the plain 12- or 24-hour rows reset it to 0.
     */
    private int showdateType;

    /**
     * Values used here: 1 clock sync, 2, 3, 19 to 25 and 32 clock layout, 4 alerts, 8 brightness,
     * 9 auto sleep, 10 inactivity reminder.
     */
    private int orderType = 1;         //发送的命令类型
    /**
     * Stays 0 until the device's first reply to a clock-sync order (byte 3 equal to 0x15) is
     * handled; parseBytesArray then sets it to 1 and sends the pending order. The
     * services-discovered branch resets it and leaves it at 0 only when orderType is 2.
     */
    private int retValue = 0;

    private Handler mhander;

    /**
     * Seeded with 25 in onCreateView, so each fragment instance draws the same sequence; a token
     * only has to differ from the one before it for a stale timeout to be recognised.
     */
    private Random rand;
    /**
     * Token of the latest request. A sync start with a connected service draws a new value from 0
     * to 9999, and the timeout branches act only when msg.arg1 still equals it.
     */
    private int Randomcode = 0;

    /**
     * Set true by the Yes buttons and the sync starts, and set false in onPause; while it is false
     * mGattUpdateReceiver ignores broadcasts.
     */
    private boolean Needresponse;        //是否需要响应

    /**
     * True from bindLeService until onPause; it keeps unbind and unregister paired with one bind,
     * and mhander ignores messages while it is false.
     */
    private boolean mIsBind = false;
    private int firmWareMainVersion;           //固件主版本
    private int firmWareSubVersion;           //固件次版本
    /**
     * While true, sendOrderToDevice replaces the chosen frame with the version query. Each sync
     * start clears it when the service is connected, and a version reply clears it too.
     */
    private boolean isNeedGetVersion = true;           //是否需要发送获取版本的命令

    private String mDeviceAddress;

    private ProgressDialog mProgressDialog = null;
    private BluetoothLeService mBluetoothLeService;

    /**
     * Reused by mhander for the result dialogs; each result branch replaces it with a new builder.
     */
    private AlertDialog.Builder builder = null;
    private final static int REQUEST_ENABLE_BT = 1111;

    private BluetoothGattService mGattPedometerService;
    /**
     * Set by the sync starts when the service is connected, and no method here sets it back to
     * false; the services-discovered broadcast sends the first order only while it is true.
     */
    private boolean isNeedConnect = false;
    private Context mContext;
    /**
     * Cleared when a request starts and set by the result branches, so a timeout that fires after
     * the answer does nothing. The push, clock and brightness timeouts check it but do not set it.
     */
    private boolean isAlreadyReturn = false;   //是否已经处理过了

    /**
     * httpReq returns the status code and leaves the body in httpResponseResult, which the upload
     * runnables read right after the call.
     */
    private HttpUtil mHttpUtil;

    private boolean mConnected = false;

    /**
     * Delay in milliseconds (15 s) before a request's timeout message is delivered to mhander.
     */
    private static final long MAXSYNTIME = 15000;

    private boolean needSynUnit = false;

    /**
     * True while an alert order is pending; the services-discovered branch then forces orderType
     * 4. Most result branches clear it.
     */
    private Boolean isSynPushData = false;

    public AdvancedActivity() {

    }

    /**
     * Used by the clock layout rows other than plain 12 and 24 hours. It keeps the clock layout
     * panel shown and sets setupType to 1, so the second back button reopens this panel.
     */
    private void initDateTypes() {
        setupType = 1;
        btn_left2.setVisibility(View.VISIBLE);
        btn_left1.setVisibility(View.GONE);
        setTitleName(getString(R.string.adseting_clocktype_title));
        sv_advanced.setVisibility(View.GONE);
        sv_timeformat.setVisibility(View.VISIBLE);
        sv_lengthunits.setVisibility(View.GONE);
        sv_weightunits.setVisibility(View.GONE);
        sv_scrollpushView.setVisibility(View.GONE);
        sv_dateformat.setVisibility(View.GONE);
    }

    /**
     * Binds the widget fields from rootView. It must run before init and setListeners, which
     * dereference these fields.
     */
    private void findView() {
        tv_title = (TextView) rootView.findViewById(R.id.title);
        tv_sleepsw = (TextView) rootView.findViewById(R.id.tv_sleepsw);
        cbxSleepSW = (CheckBox) rootView.findViewById(R.id.btn_sleepsw);

        top_title_time = (TextView) rootView.findViewById(R.id.top_title_time);
        top_title_battery = (TextView) rootView.findViewById(R.id.top_title_battery);

        img_bri01 = (ImageView) rootView.findViewById(R.id.img_bri01);
        img_bri02 = (ImageView) rootView.findViewById(R.id.img_bri02);
        img_bri03 = (ImageView) rootView.findViewById(R.id.img_bri03);

        tv_awakeTime = (TextView) rootView.findViewById(R.id.tv_awakeTime);
        tv_bedTime = (TextView) rootView.findViewById(R.id.tv_bedtime);
        layout_sleep_bedtime = (RelativeLayout) rootView.findViewById(R.id.layout_sleep_bedtime);
        layout_sleep_awakeTime = (RelativeLayout) rootView.findViewById(R.id.layout_sleep_wakeuptime);

        sv_sleepSet = (ScrollView) rootView.findViewById(R.id.sv_sleepSet);

        btn_left1 = (ImageButton) rootView.findViewById(R.id.btn_left1);
        btn_left2 = (ImageButton) rootView.findViewById(R.id.btn_left2);

        sv_advanced = (ScrollView) rootView.findViewById(R.id.sv_advanced);
        sv_lengthunits = (ScrollView) rootView.findViewById(R.id.sv_lengthunits);
        sv_weightunits = (ScrollView) rootView.findViewById(R.id.sv_weightunits);
        sv_scrollpushView = (ScrollView) rootView.findViewById(R.id.scroll_pushView);
        sv_notifications = (RelativeLayout) rootView.findViewById(R.id.layout_pushset);
        layout_country = (RelativeLayout) rootView.findViewById(R.id.layout_country);
        sv_timeformat = (ScrollView) rootView.findViewById(R.id.sv_timeformat);
        sv_dateformat = (ScrollView) rootView.findViewById(R.id.sv_DateForm);
        layout_timeformat = (RelativeLayout) rootView.findViewById(R.id.layout_timeformat);
        layout_dateform = (RelativeLayout) rootView.findViewById(R.id.layout_dateform);

        layout_timeformat_12 = (RelativeLayout) rootView.findViewById(R.id.layout_timeformat_12);
        layout_timeformat_24 = (RelativeLayout) rootView.findViewById(R.id.layout_timeformat_24);
        layout_timeformat_24_date = (RelativeLayout) rootView.findViewById(R.id.layout_timeformat_24_date);
        layout_timeformat_24_date_battery = (RelativeLayout) rootView
                .findViewById(R.id.layout_timeformat_24_date_battery);
        layout_timeformat_24_vertical = (RelativeLayout) rootView.findViewById(R.id.layout_timeformat_24_vertical);
        layout_timeformat_12_vertical = (RelativeLayout) rootView.findViewById(R.id.layout_timeformat_12_vertical);
        layout_timeformat_12_date = (RelativeLayout) rootView.findViewById(R.id.layout_timeformat_12_date);
        layout_timeformat_12_date_battery = (RelativeLayout) rootView
                .findViewById(R.id.layout_timeformat_12_date_battery);

        tog_callpush = (ToggleButton) rootView.findViewById(R.id.togCall);

        tog_smspush = (ToggleButton) rootView.findViewById(R.id.togSMS);

        iv_timeformat_12 = (ImageView) rootView.findViewById(R.id.iv_timeformat_12);
        iv_timeformat_24 = (ImageView) rootView.findViewById(R.id.iv_timeformat_24);
        iv_timeformat_24_date = (ImageView) rootView.findViewById(R.id.iv_timeformat_24_date);
        iv_timeformat_24_date_battery = (ImageView) rootView.findViewById(R.id.iv_timeformat_24_date_battery);
        iv_timeformat_24_vertical = (ImageView) rootView.findViewById(R.id.iv_timeformat_24_vertical);
        iv_timeformat_12_vertical = (ImageView) rootView.findViewById(R.id.iv_timeformat_12_vertical);
        iv_timeformat_12_date = (ImageView) rootView.findViewById(R.id.iv_timeformat_12_date);
        iv_timeformat_12_date_battery = (ImageView) rootView.findViewById(R.id.iv_timeformat_12_date_battery);

        iv_lengthunits1 = (ImageView) rootView.findViewById(R.id.iv_lengthunits1);
        iv_lengthunits2 = (ImageView) rootView.findViewById(R.id.iv_lengthunits2);
        iv_weightunits1 = (ImageView) rootView.findViewById(R.id.iv_weightunits1);
        iv_weightunits2 = (ImageView) rootView.findViewById(R.id.iv_weightunits2);

        iv_datetype_dd = (ImageView) rootView.findViewById(R.id.imgdd);
        iv_datetype_mm = (ImageView) rootView.findViewById(R.id.imgmm);
        iv_datetype_yy = (ImageView) rootView.findViewById(R.id.imgyy);

        layout_date_dd = (RelativeLayout) rootView.findViewById(R.id.layout_date_dd);
        layout_date_mm = (RelativeLayout) rootView.findViewById(R.id.layout_date_mm);
        layout_date_yy = (RelativeLayout) rootView.findViewById(R.id.layout_date_yy);

        layout_sleepsetup = (RelativeLayout) rootView.findViewById(R.id.layout_presetsleep);

        layout_inactivity = (RelativeLayout) rootView.findViewById(R.id.layout_inactivity);
        sv_inactivity = (ScrollView) rootView.findViewById(R.id.sv_inactivity);

        cbx_inactivitysw = (CheckBox) rootView.findViewById(R.id.cbx_inactivitysw);
        layout_inactivity_interval = (RelativeLayout) rootView.findViewById(R.id.layout_inactivity_interval);
        layout_inactivity_start = (RelativeLayout) rootView.findViewById(R.id.layout_inactivity_start);
        layout_inactivity_end = (RelativeLayout) rootView.findViewById(R.id.layout_inactivity_end);

        tv_interval = (TextView) rootView.findViewById(R.id.tv_interval);
        tv_start = (TextView) rootView.findViewById(R.id.tv_start);
        tv_end = (TextView) rootView.findViewById(R.id.tv_end);

        togglebutton_time1 = (ToggleButton) rootView.findViewById(R.id.togglebutton_time1);
        togglebutton_time2 = (ToggleButton) rootView.findViewById(R.id.togglebutton_time2);
        togglebutton_time3 = (ToggleButton) rootView.findViewById(R.id.togglebutton_time3);
        togglebutton_time4 = (ToggleButton) rootView.findViewById(R.id.togglebutton_time4);
        togglebutton_time5 = (ToggleButton) rootView.findViewById(R.id.togglebutton_time5);
        togglebutton_time6 = (ToggleButton) rootView.findViewById(R.id.togglebutton_time6);
        togglebutton_time7 = (ToggleButton) rootView.findViewById(R.id.togglebutton_time7);

        inActInterSpn = (Spinner) rootView.findViewById(R.id.intervalSpn);
        tv_save = (TextView) rootView.findViewById(R.id.tv_save);
    }

    /**
     * Level 2 switches the middle segment to briness_mf, and level 3 also switches the right
     * segment to briness_rf; the left segment uses briness_lf at every level. Any other level
     * leaves the images as they are.
     */
    private void setBrightnessStaus(int level) {
        switch (level) {

            case 1:
                img_bri01.setImageResource(R.drawable.briness_lf);
                img_bri02.setImageResource(R.drawable.briness_me);
                img_bri03.setImageResource(R.drawable.briness_re);
                break;

            case 2:
                img_bri01.setImageResource(R.drawable.briness_lf);
                img_bri02.setImageResource(R.drawable.briness_mf);
                img_bri03.setImageResource(R.drawable.briness_re);
                break;

            case 3:

                img_bri01.setImageResource(R.drawable.briness_lf);
                img_bri02.setImageResource(R.drawable.briness_mf);
                img_bri03.setImageResource(R.drawable.briness_rf);
                break;

            default:
                break;

        }

    }

    /**
     * Opens the fragment on the auto-sleep panel, then restores the brightness segments from the
     * stored level. Both steps need findView to have run first.
     */
    private void init() {
        initPresetSleepStatus();
        brinessValue = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "BRIGHTNESS_ITEM_KEY", ConfigHelper.DATA_INT);
        if (brinessValue > 0)
            setBrightnessStaus(brinessValue);
    }

    /**
     * Restores the clock layout check mark and the four layout flags from "time_format_key", and
     * the date order from "DATE_TYPE_ITEM_KEY". An empty or unknown string matches no branch, so
     * the flags and check marks keep their previous values. A new interval adapter is built on
     * every call.
     */
    private void initTimeFormat() {
        String time_format = (String) ConfigHelper.getSharePref(getActivity(), "setting", "time_format_key", ConfigHelper.DATA_STRING);
        // A missing value becomes "", which matches none of the layout strings below.
        if (time_format == null || time_format.equals("")) {
            time_format = "";
        }
        Log.d(TAG, "timeformat read :" + time_format);

        int date_type = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "DATE_TYPE_ITEM_KEY", ConfigHelper.DATA_INT);
        showdateType = date_type;

        if ("12".equals(time_format)) {

            showSelectImageView(iv_timeformat_12);
            is24H = false;
            isShowDate = false;
            isShowBattery = false;
            mIsvertical = false;

        } else if ("24".equals(time_format)) {
            showSelectImageView(iv_timeformat_24);
            is24H = true;
            isShowDate = false;
            isShowBattery = false;
            mIsvertical = false;

        } else if ("24_d".equals(time_format)) {
            showSelectImageView(iv_timeformat_24_date);
            is24H = true;
            isShowDate = true;
            isShowBattery = false;
            mIsvertical = false;
        } else if ("24_d_b".equals(time_format)) {
            showSelectImageView(iv_timeformat_24_date_battery);
            is24H = true;
            isShowDate = true;
            isShowBattery = true;
            mIsvertical = false;

        } else if ("12_v".equals(time_format)) {

            showSelectImageView(iv_timeformat_12_vertical);
            is24H = false;
            isShowDate = false;
            isShowBattery = false;
            mIsvertical = true;

        } else if ("24_v".equals(time_format)) {

            showSelectImageView(iv_timeformat_24_vertical);
            is24H = true;
            isShowDate = false;
            isShowBattery = false;
            mIsvertical = true;
        } else if ("12_d_b_v".equals(time_format)) {

            showSelectImageView(iv_12_battery_vertical);
            is24H = true;
            isShowDate = false;
            isShowBattery = false;
            mIsvertical = true;

        } else if ("24_d_b_v".equals(time_format)) {

            showSelectImageView(iv_24_battery_vertical);
            is24H = true;
            isShowDate = false;
            isShowBattery = false;
            mIsvertical = true;

        } else if ("12_d".equals(time_format)) {

            showSelectImageView(iv_timeformat_12_date);
            is24H = false;
            isShowDate = true;
            isShowBattery = false;
            mIsvertical = false;

        } else if ("12_d_b".equals(time_format)) {

            showSelectImageView(iv_timeformat_12_date_battery);
            is24H = false;
            isShowDate = true;
            isShowBattery = true;
            mIsvertical = false;
        }

        inActInterList = getIntervalData();
        inActInterAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, inActInterList);
        inActInterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        inActInterSpn.setAdapter(inActInterAdapter);
    }

    /**
     * Sixteen labels in 15-minute steps from 15 minutes to 4 hours. Index p stands for (p + 1) *
     * 15 minutes, which both the spinner listener and initInActivityStatus rely on; e.g. index 5
     * is "1h 30 min", 90 minutes. Adding or reordering labels breaks that mapping.
     */
    private List<String> getIntervalData() {
        List<String> list = new ArrayList<String>();
        list.add("15 minutes");          //15分钟
        list.add("30 minutes");          //30   min
        list.add("45 minutes");          //45   min
        list.add("1 hour");       //1h
        list.add("1h 15 min");      //1h15min
        list.add("1h 30 min");      //1h30min
        list.add("1h 45 min");      //1h45min
        list.add("2 hours");         //2h
        list.add("2h 15 min");          //2h15min
        list.add("2h 30 min");          //2h30min
        list.add("2h 45 min");          //2h45min
        list.add("3  hours");          //3h
        list.add("3h 15 min");         //3h15min
        list.add("3h 30 min");          //3h30min
        list.add("3h 45 min");          //3h45min
        list.add("4  hours");         //4h
        return list;
    }

    /**
     * Registers a new ClickListener on each clickable view. They all dispatch on the view id, so a
     * new clickable view needs both a line here and a case in ClickListener.onClick.
     */
    public void setListeners() {
        btn_left2.setOnClickListener(new ClickListener());
        layout_country.setOnClickListener(new ClickListener());
        layout_timeformat.setOnClickListener(new ClickListener());
        layout_dateform.setOnClickListener(new ClickListener());

        sv_notifications.setOnClickListener(new ClickListener());
        tog_callpush.setOnClickListener(new ClickListener());
        tog_smspush.setOnClickListener(new ClickListener());

        layout_timeformat_12.setOnClickListener(new ClickListener());
        layout_timeformat_24.setOnClickListener(new ClickListener());
        layout_timeformat_24_date.setOnClickListener(new ClickListener());
        layout_timeformat_24_date_battery.setOnClickListener(new ClickListener());
        layout_timeformat_24_vertical.setOnClickListener(new ClickListener());
        layout_timeformat_12_vertical.setOnClickListener(new ClickListener());
        layout_timeformat_12_date.setOnClickListener(new ClickListener());
        layout_timeformat_12_date_battery.setOnClickListener(new ClickListener());

        layout_date_dd.setOnClickListener(new ClickListener());
        layout_date_mm.setOnClickListener(new ClickListener());
        layout_date_yy.setOnClickListener(new ClickListener());

        img_bri01.setOnClickListener(new ClickListener());
        img_bri02.setOnClickListener(new ClickListener());
        img_bri03.setOnClickListener(new ClickListener());

        layout_sleep_awakeTime.setOnClickListener(new ClickListener());
        layout_sleep_bedtime.setOnClickListener(new ClickListener());
        layout_sleepsetup.setOnClickListener(new ClickListener());

        /*************不活动提醒相关*/
        layout_inactivity.setOnClickListener(new ClickListener());
        layout_inactivity_end.setOnClickListener(new ClickListener());
        layout_inactivity_interval.setOnClickListener(new ClickListener());
        layout_inactivity_start.setOnClickListener(new ClickListener());
        tv_save.setOnClickListener(new ClickListener());
        cbx_inactivitysw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Raised while set_inactivitysw changes the box from code, so restoring the saved
                // state does not prompt.
                if (isSkip_inactivitysw) {
                    return;
                }
                // Only switching the reminder off asks to sync at once; switching it on waits for
                // Save. Yes sends order 10 with the box unchecked, and No checks the box again
                // without a second prompt.
                if (!isChecked) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Syn_InactivityToDevice();
                        }
                    });
                    builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            set_inactivitysw(!cbx_inactivitysw.isChecked());
                        }
                    });
                    builder.setMessage(getString(R.string.synPedometer)).setTitle(getString(R.string.tips));
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
        //interval spinner listener
        inActInterSpn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Turns the spinner position into minutes, e.g. position 3 ("1 hour") gives 60.
                inactivity_interval = (position + 1) * 15;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        cbxSleepSW.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Raised by setAutoSleepSw while it restores the box, so that change does not
                // prompt.
                if (skipSleepSw) {
                    return;
                }

                // Any change, on or off, asks whether to sync now. Yes sends order 9 with the new
                // state; No puts the box back to its previous state.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setAutoSleepToDevice(cbxSleepSW.isChecked());
                    }
                });
                builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setAutoSleepSw(!cbxSleepSW.isChecked());
                    }
                });
                builder.setMessage(getString(R.string.synPedometer)).setTitle(getString(R.string.tips));
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * Checks or unchecks the reminder switch without running its listener by raising
     * isSkip_inactivitysw around setChecked.
     */
    private void set_inactivitysw(boolean isChecked) {
        isSkip_inactivitysw = true;
        cbx_inactivitysw.setChecked(isChecked);
        isSkip_inactivitysw = false;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "-------->Start");
        super.onStart();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "-------->Pause");
        // Clearing Needresponse first makes the receiver ignore broadcasts still arriving. The
        // mIsBind check pairs unbind and unregister with one bindLeService call, because
        // unregistering a receiver that is not registered throws.
        Needresponse = false;
        if (mIsBind) {
            Log.d(TAG, "STOP bind servcie / unreg recver");
            getActivity().unbindService(mServiceConnection);
            getActivity().unregisterReceiver(mGattUpdateReceiver);
            if (mBluetoothLeService != null) {
                mBluetoothLeService.close();
            }
            mBluetoothLeService = null;
            mIsBind = false;
        }
        Log.d(TAG, "--NeedResponse is false");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "----------->Destroy");
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "----------->Create_View");

        // The view, listeners and handler are created on the first call only; later calls return
        // the cached view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.advanced_view, container, false);

            mHttpUtil = new HttpUtil(getActivity());
            mContext = getActivity();
            findView();
            init();

            setupType = 0;
            rand = new Random(25);

            // Created in onCreateView, so it handles messages on the main thread; the upload
            // runnables on worker threads and the GATT receiver both reach the UI by posting here.
            mhander = new Handler() {
                public void handleMessage(Message msg) {

                    // Drops messages after onPause, timeouts posted earlier included, so no dialog
                    // opens on a paused screen; onResume then closes the progress dialog and marks
                    // the request as answered.
                    if (!mIsBind) {
                        return;
                    }
                    Log.d(TAG, "msg.what:" + msg.what);
                    switch (msg.what) {

                        // Last step of an auto-sleep change, posted by SetSleepTimeRunnable after
                        // the server accepted it. The times and the switch are saved only here, so
                        // a failure leaves the stored values unchanged.
                        case SYNSleepTime_SUCCESS:
                            isSynPushData = false;

                            if (mBluetoothLeService != null) {
                                mBluetoothLeService.close();
                            }
                            isAlreadyReturn = true;
                            IsSyning = false;
                            isSynTimeFormatSuccess = true;

                            tv_awakeTime.setText(String.format("%02d", sleep_awakeTimeH) + ":"
                                    + String.format("%02d", sleep_awakeTimeM));
                            tv_bedTime.setText(String.format("%02d", sleep_bedTimeH) + ":"
                                    + String.format("%02d", sleep_bedTimeM));

                            ConfigHelper.setSharePref(getActivity(), "setting",
                                    "SLEEP_AWAKETIMEH_KEY", sleep_awakeTimeH);
                            ConfigHelper.setSharePref(getActivity(), "setting",
                                    "SLEEP_AWAKETIMEM_KEY", sleep_awakeTimeM);
                            ConfigHelper.setSharePref(getActivity(), "setting",
                                    "SLEEP_BEDTIMEH_KEY", sleep_bedTimeH);
                            ConfigHelper.setSharePref(getActivity(), "setting",
                                    "SLEEP_BEDTIMEM_KEY", sleep_bedTimeM);

                            ConfigHelper.setSharePref(getActivity(), "setting",
                                    "AUTOSLEEP_SW_ITEM_KEY", cbxSleepSW.isChecked());

                            closeProgressDiag();
                            builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.tips);
                            builder.setMessage(R.string.success);
                            builder.setPositiveButton(getString(android.R.string.ok), null);
                            builder.show();
                            break;

                        // The toggle the user flipped already shows its new state; success saves
                        // that state for the toggle named by gpush_type.
                        case SynPushTypeOK:
                            isSynPushData = false;
                            if (gpush_type == 1) {
                                is_callpush = tog_callpush.isChecked();
                                ConfigHelper.setSharePref(getActivity(), "setting",
                                        "is_call_push", is_callpush);
                            } else {
                                is_smspush = tog_smspush.isChecked();
                                ConfigHelper.setSharePref(getActivity(), "setting",
                                        "is_sms_push", is_smspush);
                            }

                            if (mBluetoothLeService != null) {
                                mBluetoothLeService.close();
                            }

                            isAlreadyReturn = true; // 已经成功返回过了
                            IsSyning = false;
                            isSynTimeFormatSuccess = true;

                            closeProgressDiag();
                            builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.tips);
                            builder.setMessage(R.string.success);
                            builder.setPositiveButton(getString(android.R.string.ok), null);
                            builder.show();
                            break;

                        // The device refused the alert order, so the same toggle is flipped back
                        // to match the saved state.
                        case SynPushTypeERROR:
                            isSynPushData = false;
                            if (gpush_type == 1) {
                                tog_callpush.setChecked(!tog_callpush.isChecked());
                            } else {
                                tog_smspush.setChecked(!tog_smspush.isChecked());
                            }

                            if (mBluetoothLeService != null) {
                                mBluetoothLeService.close();
                            }

                            isAlreadyReturn = true; // 已经返回过了
                            IsSyning = false;
                            isSynTimeFormatSuccess = false;

                            closeProgressDiag();
                            builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.tips);
                            builder.setMessage(R.string.setting_failed);
                            builder.setPositiveButton(getString(android.R.string.ok), null);
                            builder.show();
                            break;

                        // Acts only if no reply arrived and this timeout belongs to the latest
                        // request. Example: a first request draws token 4123 and a second one
                        // draws 877; when the first timeout arrives with arg1 4123 it is ignored.
                        case SynPushTypeTIMEOUT:
                            if (msg.arg1 == Randomcode && !isAlreadyReturn) {
                                isSynPushData = false;
                                if (gpush_type == 1) {
                                    tog_callpush.setChecked(tog_callpush.isChecked() ? false : true);
                                } else {
                                    tog_smspush.setChecked(tog_smspush.isChecked() ? false : true);
                                }

                                if (mBluetoothLeService != null) {
                                    mBluetoothLeService.close();
                                }
                                IsSyning = false;
                                isSynTimeFormatSuccess = false;
                                closeProgressDiag();
                                builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(R.string.tips);
                                builder.setMessage(R.string.setting_failed);
                                builder.setPositiveButton(getString(android.R.string.ok), null);
                                builder.show();
                            }
                            break;

                        // Maps the flags back to the stored string, the reverse of initTimeFormat.
                        // Without a date, vertical picks "24_v" or "12_v", otherwise "24" or "12".
                        // With a date, battery plus vertical picks the "_d_b_v" forms, battery
                        // alone "_d_b", and no battery "_d".
                        case SynTimeTypeOK:
                            isSynPushData = false;
                            // 保存当前选择的时间格式
                            if (!isShowDate) {
                                if (mIsvertical) {
                                    if (is24H) {
                                        // layout_timeformat_24_vertical
                                        ConfigHelper.setSharePref(getActivity(), "setting",
                                                "time_format_key", "24_v");
                                    } else {
                                        ConfigHelper.setSharePref(getActivity(), "setting",
                                                "time_format_key", "12_v");
                                    }
                                } else {
                                    if (is24H) {
                                        ConfigHelper.setSharePref(getActivity(), "setting",
                                                "time_format_key", "24");
                                    } else {
                                        ConfigHelper.setSharePref(getActivity(), "setting",
                                                "time_format_key", "12");
                                    }
                                }
                            } else {
                                if (is24H) {
                                    if (isShowBattery) {
                                        if (mIsvertical) {
                                            ConfigHelper.setSharePref(getActivity(), "setting",
                                                    "time_format_key", "24_d_b_v");

                                        } else {
                                            // 24h_date .24_D_b
                                            ConfigHelper.setSharePref(getActivity(), "setting",
                                                    "time_format_key", "24_d_b");

                                        }
                                    } else {
                                        // 24h_date 24_D
                                        ConfigHelper.setSharePref(getActivity(), "setting",
                                                "time_format_key", "24_d");
                                    }
                                } else {
                                    if (isShowBattery) {
                                        if (mIsvertical) {
                                            ConfigHelper.setSharePref(getActivity(), "setting",
                                                    "time_format_key", "12_d_b_v");
                                        } else {
                                            // 12h_date .12_D_b
                                            ConfigHelper.setSharePref(getActivity(), "setting",
                                                    "time_format_key", "12_d_b");
                                        }
                                    } else {
                                        // 12h_date 12_D
                                        ConfigHelper.setSharePref(getActivity(), "setting",
                                                "time_format_key", "12_d");
                                    }
                                }
                                // 成功后保存当前的日期状态
                                ConfigHelper.setSharePref(getActivity(), "setting",
                                        "DATE_TYPE_ITEM_KEY", showdateType);
                            }

                            if (mBluetoothLeService != null) {
                                mBluetoothLeService.close();
                            }
                            isAlreadyReturn = true;
                            IsSyning = false;
                            isSynTimeFormatSuccess = true;
                            closeProgressDiag();
                            builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.tips);
                            builder.setMessage(R.string.success);
                            builder.setPositiveButton(getString(android.R.string.ok), null);
                            builder.show();
                            break;

                        // initTimeFormat puts the check mark back on the stored layout, undoing
                        // the selection the click made. parseBytesArray also posts this code for
                        // refused brightness and for some refused sleep orders, so those reset the
                        // clock panel's marks as well.
                        case SYnTimeTypeError:
                            isSynPushData = false;
                            if (mBluetoothLeService != null) {
                                mBluetoothLeService.close();
                            }
                            isAlreadyReturn = true;
                            IsSyning = false;
                            isSynTimeFormatSuccess = false;
                            closeProgressDiag();
                            builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.tips);
                            builder.setMessage(R.string.setting_failed);
                            builder.setPositiveButton(getString(android.R.string.ok), null);
                            builder.show();
                            initTimeFormat();
                            break;

                        // Same restore as an explicit refusal, but guarded by the token and
                        // isAlreadyReturn. synBrightness and synSleepTime also use this code as
                        // their timeout.
                        case SynTimeTIMEOUT:
                            if (msg.arg1 == Randomcode && !isAlreadyReturn) {
                                isSynPushData = false;
                                if (mBluetoothLeService != null) {
                                    mBluetoothLeService.close();
                                }
                                IsSyning = false;
                                isSynTimeFormatSuccess = false;
                                closeProgressDiag();
                                builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(R.string.tips);
                                builder.setMessage(R.string.setting_failed);
                                builder.setPositiveButton(getString(android.R.string.ok), null);
                                builder.show();
                                initTimeFormat();
                            }
                            break;

                        // synBrightness already stored the level in brinessValue; it is painted
                        // and saved only once the device accepts it.
                        case SynBrightnessOK:
                            isSynPushData = false;
                            if (mBluetoothLeService != null) {
                                mBluetoothLeService.close();
                            }
                            isAlreadyReturn = true; // 已经成功返回过了
                            IsSyning = false;
                            isSynTimeFormatSuccess = true;
                            setBrightnessStaus(brinessValue);
                            ConfigHelper.setSharePref(getActivity(), "setting",
                                    "BRIGHTNESS_ITEM_KEY", brinessValue);
                            closeProgressDiag();
                            builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.tips);
                            builder.setMessage(R.string.success);
                            builder.setPositiveButton(getString(android.R.string.ok), null);
                            builder.show();
                            break;

                        /***************** 不活动相关设置 */
                        case SynInactivityTIMEOUT:
                        case SynInactivityERROR:
                            // Both inactivity failures share this branch and set isAlreadyReturn
                            // so a later timeout is skipped. Nothing is saved, so the stored
                            // reminder settings keep their old values.
                            if (msg.arg1 == Randomcode && !isAlreadyReturn) {
                                if (mBluetoothLeService != null) {
                                    mBluetoothLeService.close();
                                }
                                IsSyning = false;
                                isAlreadyReturn = true;
                                closeProgressDiag();
                                builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(R.string.tips);
                                builder.setMessage(R.string.setting_failed);
                                builder.setPositiveButton(getString(android.R.string.ok), null);
                                builder.show();
                            }
                            break;

                        // Posted by SetInactivityTimeRunnable after the server accepted values the
                        // device already took. setClickAble(false) then locks the panel until it
                        // is opened again from the menu, which unlocks it.
                        case SynInactivityOK:
                            isAlreadyReturn = true;
                            IsSyning = false;
                            ConfigHelper.setSharePref(getActivity(), "setting", "INACTIVITY_SW_KEY",
                                    cbx_inactivitysw.isChecked());
                            ConfigHelper.setSharePref(getActivity(), "setting",
                                    "INACTIVITY_INTERVAL_KEY", inactivity_interval);
                            ConfigHelper.setSharePref(getActivity(), "setting",
                                    "INACTIVITY_START_KEY", inactivity_start);
                            ConfigHelper.setSharePref(getActivity(), "setting",
                                    "INACTIVITY_END_KEY", inactivity_end);
                            ConfigHelper.setSharePref(getActivity(), "setting",
                                    "INACTIVITY_WEEKS_KEY", inactivity_weeks);
                            closeProgressDiag();
                            builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.tips);
                            builder.setMessage(R.string.success);
                            builder.setPositiveButton(getString(android.R.string.ok), null);
                            builder.show();
                            setClickAble(false);
                            break;
                        // Covers a device or server rejection and a timeout: the switch goes back
                        // to the saved state. Only a message whose arg1 equals the current
                        // Randomcode gets through the check.
                        case SynAutoSleepTIMEOUT:
                        case SynAutoSleepFAIL:

                            if (msg.arg1 == Randomcode && !isAlreadyReturn) {

                                if (mBluetoothLeService != null) {
                                    mBluetoothLeService.close();
                                }
                                IsSyning = false;
                                isAlreadyReturn = true;

                                boolean isAutoSleep = (Boolean) ConfigHelper.getSharePref(getActivity(),
                                        "setting", "AUTOSLEEP_SW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
                                setAutoSleepSw(isAutoSleep);

                                closeProgressDiag();
                                builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(R.string.tips);
                                builder.setMessage(R.string.setting_failed);
                                builder.setPositiveButton(getString(android.R.string.ok), null);
                                builder.show();

                            }
                            break;

                        // The device took the sleep order. The server upload runs on a new thread
                        // and reports back here with SYNSleepTime_SUCCESS or SynAutoSleepFAIL.
                        case SynAutoSleepToDevOK:
                            new Thread(SetSleepTimeRunnable).start();
                            break;

                        default:
                            break;
                    }
                }
            };

            // Address of the paired pedometer; each sync start reads it again before connecting.
            mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting",
                    "MAC_KEY", ConfigHelper.DATA_STRING);
            setListeners();

        }

        return rootView;
    }

    /**
     * Builds the five-byte clock layout order 0x6e 0x01 0x34 flags 0x8f. The flag byte gets 0x01
     * for 12-hour, 0x02 when isCentunit is false, 0x04 for date, 0x20 for battery, and 0x08 or
     * 0x10 for date type 1 or 2. Example: 12-hour, isCentunit false, date, battery, type 1 gives
     * 0x01|0x02|0x04|0x20|0x08 = 0x2F. ctx is not read.
     */
    public static byte[] getTimeorderBytesWithUnit(Context ctx, boolean is24hourFormat, boolean showDate,
                                                   boolean showBattery, int datetype, boolean isCentunit) {

        byte tims_type = 0;
        if (!is24hourFormat)
            tims_type = 0x1;

        if (!isCentunit) {
            tims_type = (byte) (tims_type | 0x2);
        }

        if (showDate)
            tims_type = (byte) (tims_type | 0x4);

        if (showBattery)
            tims_type = (byte) (tims_type | 0x20);
        switch (datetype) {
            case 1:
                tims_type = (byte) (tims_type | 0x08);
                break;
            case 2:
                tims_type = (byte) (tims_type | 0x10);
                break;
        }

        byte timem[] = {0x6e, 0x01, 0x34, tims_type, (byte) 0x8f};
        return timem;
    }

    /**
     * Same frame as getTimeorderBytesWithUnit, with isCentunit taken from "heightunit": "0" makes
     * it false, any other non-empty value true, and a missing or empty value keeps the default
     * true. Example: 24-hour, "heightunit" "0", no date, no battery, type 0 gives a flag byte of
     * 0x02.
     */
    public static byte[] getTimeorderBytes(Context ctx, boolean is24hourFormat, boolean showDate, boolean showBattery,
                                           int datetype) {

        boolean isCentunit = true;

        String height_unit = (String) ConfigHelper.getSharePref(ctx, "setting", "heightunit", ConfigHelper.DATA_STRING);
        if (height_unit != null && height_unit.length() > 0) {
            if ("0".equals(height_unit)) {
                isCentunit = false;
            } else {
                isCentunit = true;
            }
        }

        byte tims_type = 0;
        if (!is24hourFormat)
            tims_type = 0x1;

        if (!isCentunit) {
            tims_type = (byte) (tims_type | 0x2);
        }

        if (showDate)
            tims_type = (byte) (tims_type | 0x4);

        if (showBattery)
            tims_type = (byte) (tims_type | 0x20);
        switch (datetype) {
            case 1:
                tims_type = (byte) (tims_type | 0x08);
                break;
            case 2:
                tims_type = (byte) (tims_type | 0x10);
                break;
        }

        byte timem[] = {0x6e, 0x01, 0x34, tims_type, (byte) 0x8f};
        return timem;
    }

    /**
     * Handles clicks for the views setListeners registers it on: it switches panels by visibility,
     * opens time pickers and starts device syncs. The panel switches repeat their own lists of
     * visibility calls, so a new panel needs a GONE line in each of them.
     */
    class ClickListener implements View.OnClickListener {

        public void onClick(final View view) {
            switch (view.getId()) {

                // Leaves the screen: starts MainActivity with "dateType" set to
                // "settings_item_key", finishes the host activity and plays a slide transition.
                case R.id.btn_left1: // 返回设置界面
                    Log.d(TAG, "---------onclick return1");

                    Intent mIntent = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dateType", "settings_item_key");
                    mIntent.putExtras(bundle);
                    getActivity().startActivity(mIntent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    break;

                case R.id.btn_left2:
                    Log.d(TAG, "left2 click...");
                    // After a date-bearing or vertical clock layout was picked, back returns to
                    // the clock layout panel instead of the menu.
                    if (setupType == 1) {
                        timeFormatClick();
                        setupType = 0;
                        return;
                    }
                    // 左边第2个按钮，返回高级设置界面
                    btn_left1.setVisibility(View.VISIBLE);
                    btn_left2.setVisibility(View.GONE);
                    setTitleName(getString(R.string.advanced_setting1));
                    sv_advanced.setVisibility(View.VISIBLE);
                    sv_timeformat.setVisibility(View.GONE);
                    sv_lengthunits.setVisibility(View.GONE);
                    sv_weightunits.setVisibility(View.GONE);
                    sv_scrollpushView.setVisibility(View.GONE);
                    sv_dateformat.setVisibility(View.GONE);
                    sv_sleepSet.setVisibility(View.GONE);

                    sv_inactivity.setVisibility(View.GONE);
                    tv_save.setVisibility(View.INVISIBLE);

                    break;

                // Save asks for confirmation, then sends the inactivity settings (setPageMode 1)
                // or the auto-sleep settings (2); No does nothing.
                case R.id.tv_save:

                    Log.d(TAG, "now setpageMode :" + setPageMode);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            if (setPageMode == 1) {
                                Syn_InactivityToDevice();
                            } else if (setPageMode == 2) {
                                setAutoSleepToDevice(cbxSleepSW.isChecked());
                            }

                        }
                    });
                    builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    builder.setMessage(getString(R.string.synPedometer)).setTitle(getString(R.string.tips));
                    AlertDialog alert = builder.create();
                    alert.show();

                    break;

                // The date rows send codes 3, 2 and 4, which match none of the ATimeType mappings,
                // so on service discovery the layout order (orderType 2 from
                // Syn_TimeFormatToDevice) goes out directly with no clock sync first. The flags
                // from the last layout choice fill the rest of the flag byte.
                case R.id.layout_date_dd:
                    iv_datetype_dd.setVisibility(View.VISIBLE);
                    iv_datetype_mm.setVisibility(View.INVISIBLE);
                    iv_datetype_yy.setVisibility(View.INVISIBLE);
                    showdateType = 0;
                    setTimeFormat(3);
                    break;
                case R.id.layout_date_mm:
                    iv_datetype_dd.setVisibility(View.INVISIBLE);
                    iv_datetype_mm.setVisibility(View.VISIBLE);
                    iv_datetype_yy.setVisibility(View.INVISIBLE);
                    showdateType = 1;
                    setTimeFormat(2);
                    break;
                case R.id.layout_date_yy:
                    iv_datetype_dd.setVisibility(View.INVISIBLE);
                    iv_datetype_mm.setVisibility(View.INVISIBLE);
                    iv_datetype_yy.setVisibility(View.VISIBLE);
                    showdateType = 2;
                    setTimeFormat(4);
                    break;

                case R.id.layout_sleep_bedtime:

                    // The bedtime picker opens only while auto sleep is on. The new time is shown
                    // at once but reaches the device only through Save or the switch prompt.
                    boolean isShowTimePicker = cbxSleepSW.isChecked();
                    if (isShowTimePicker) {
                        tmPicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                if (view.isShown()) {
                                    isSynAutoSleepSW = false;
                                    sleep_bedTimeH = hourOfDay;
                                    sleep_bedTimeM = minute;
                                    tv_bedTime.setText(String.format("%02d", sleep_bedTimeH) + ":"
                                            + String.format("%02d", sleep_bedTimeM));
                                }
                            }
                        }, sleep_bedTimeH, sleep_bedTimeM, true) {
                            // Clears focus from the dialog's views before the base class handles
                            // the button, so a value still being typed into the picker is taken in
                            // before onTimeSet reads it.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog instanceof TimePickerDialog) {
                                    ((TimePickerDialog) dialog).getWindow().getDecorView().clearFocus();
                                }
                                super.onClick(dialog, which);
                            }
                        };
                        tmPicker.show();
                    }
                    break;

                case R.id.layout_sleep_wakeuptime:
                    boolean isShowTimePicker2 = cbxSleepSW.isChecked();
                    if (isShowTimePicker2) {
                        tmPicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                if (view.isShown()) {
                                    // setAutoSleepToDevice sets isSynAutoSleepSW again when the
                                    // change is sent, so clearing it here matters only for the
                                    // order-9 path through synSleepTime.
                                    isSynAutoSleepSW = false;
                                    sleep_awakeTimeH = hourOfDay;
                                    sleep_awakeTimeM = minute;
                                    tv_awakeTime.setText(String.format("%02d", sleep_awakeTimeH) + ":"
                                            + String.format("%02d", sleep_awakeTimeM));
                                }
                            }
                        }, sleep_awakeTimeH, sleep_awakeTimeM, true) {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog instanceof TimePickerDialog) {
                                    ((TimePickerDialog) dialog).getWindow().getDecorView().clearFocus();
                                }
                                super.onClick(dialog, which);
                            }
                        };
                        tmPicker.show();
                    }
                    break;

                case R.id.layout_country:
                    isSetPush = false;
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CountryActivity.class);
                    startActivity(intent);
                    break;

                case R.id.layout_dateform:
                    isSetPush = false;
                    setTitleName(getString(R.string.timeformat));
                    btn_left1.setVisibility(View.GONE);
                    btn_left2.setVisibility(View.VISIBLE);
                    sv_advanced.setVisibility(View.GONE);
                    sv_timeformat.setVisibility(View.GONE);
                    sv_lengthunits.setVisibility(View.GONE);
                    sv_weightunits.setVisibility(View.GONE);
                    sv_scrollpushView.setVisibility(View.GONE);
                    sv_dateformat.setVisibility(View.VISIBLE);
                    sv_inactivity.setVisibility(View.GONE);
                    break;

                // Each segment click sends its level to the device at once, with no confirm
                // dialog.
                case R.id.img_bri01:
                    //实现与设备同步
                    synBrightness(1);
                    break;
                case R.id.img_bri02:
                    synBrightness(2);
                    break;

                case R.id.img_bri03:
                    synBrightness(3);
                    break;

                case R.id.layout_timeformat:
                    timeFormatClick();
                    break;

                // Opens the reminder panel with its controls unlocked, undoing the lock applied
                // after a successful save, then loads the stored values into it.
                case R.id.layout_inactivity: // 不活动设置
                    tv_save.setText(getResources().getString(R.string.reminder_save));
                    setClickAble(true);
                    btn_left1.setVisibility(View.GONE);
                    btn_left2.setVisibility(View.VISIBLE);
                    sv_advanced.setVisibility(View.GONE);
                    sv_timeformat.setVisibility(View.GONE);
                    sv_lengthunits.setVisibility(View.GONE);
                    sv_weightunits.setVisibility(View.GONE);
                    sv_dateformat.setVisibility(View.GONE);
                    sv_sleepSet.setVisibility(View.GONE);
                    sv_inactivity.setVisibility(View.VISIBLE);
                    tv_save.setVisibility(View.VISIBLE);
                    setPageMode = 1;
                    initTimeFormat(); // it fills the interval spinner, empty until then
                    initInActivityStatus();
                    break;

                // Opens the auto-sleep panel with the box restored from preferences without
                // prompting.
                case R.id.layout_presetsleep:
                    // 高级--》自动睡眠
                    setTitleName(getString(R.string.adseting_presetsleep_title));
                    btn_left1.setVisibility(View.GONE);
                    btn_left2.setVisibility(View.VISIBLE);
                    sv_advanced.setVisibility(View.GONE);
                    sv_timeformat.setVisibility(View.GONE);
                    sv_lengthunits.setVisibility(View.GONE);
                    sv_weightunits.setVisibility(View.GONE);
                    sv_dateformat.setVisibility(View.GONE);
                    sv_sleepSet.setVisibility(View.VISIBLE);
                    sv_inactivity.setVisibility(View.GONE);
                    tv_save.setVisibility(View.VISIBLE);
                    setPageMode = 2;
                    boolean isAutoSleep = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting",
                            "AUTOSLEEP_SW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);

                    setAutoSleepSw(isAutoSleep);
                    break;

                case R.id.layout_pushset: // 跳转到推送设置

                    tv_title.setText(getString(R.string.push_callAndSms2));
                    btn_left1.setVisibility(View.GONE);
                    btn_left2.setVisibility(View.VISIBLE);
                    sv_advanced.setVisibility(View.GONE);
                    sv_timeformat.setVisibility(View.GONE);
                    sv_lengthunits.setVisibility(View.GONE);
                    sv_weightunits.setVisibility(View.GONE);
                    sv_scrollpushView.setVisibility(View.VISIBLE);
                    sv_dateformat.setVisibility(View.GONE);

                    break;
                // A click anywhere on the interval row opens the spinner's drop-down.
                case R.id.layout_inactivity_interval:
                    inActInterSpn.performClick();
                    break;
                case R.id.layout_inactivity_start:
                    // The start time is kept as minutes since midnight, e.g. 9:30 becomes 570, and
                    // the picker opens at 570 / 60 = 9 and 570 % 60 = 30.
                    tmPicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            if (view.isShown()) {
                                // 显示设置的时间
                                inactivity_start = hourOfDay * 60 + minute;
                                tv_start.setText(String.format("%02d", inactivity_start / 60) + ":"
                                        + String.format("%02d", inactivity_start % 60));
                            }
                        }
                    }, inactivity_start / 60, inactivity_start % 60, true);
                    tmPicker.show();
                    break;
                // Same scheme for the end time, e.g. 20:00 is stored as 1200.
                case R.id.layout_inactivity_end:
                    tmPicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            if (view.isShown()) {
                                // 显示设置的时间
                                inactivity_end = hourOfDay * 60 + minute;
                                tv_end.setText(String.format("%02d", inactivity_end / 60) + ":"
                                        + String.format("%02d", inactivity_end % 60));
                            }
                        }
                    }, inactivity_end / 60, inactivity_end % 60, true);
                    tmPicker.show();
                    break;
                // When the click arrives the toggle already shows its new state; set_callPush
                // decides whether the device has to be told.
                case R.id.togCall:
                    Log.d(TAG, "<<==enter tb_push");
                    set_callPush(1);
                    break;
                case R.id.togSMS:
                    set_callPush(2);
                    break;

                // Plain 24-hour also resets the date order to 0 and does not call initDateTypes,
                // so back still goes to the menu. Code 24 maps to orderType 3.
                case R.id.layout_timeformat_24:
                    isSetPush = false;
                    showSelectImageView(iv_timeformat_24);
                    is24H = true;
                    isShowDate = false;
                    isShowBattery = false;
                    mIsvertical = false;
                    showdateType = 0;
                    setTimeFormat(24);
                    break;

                case R.id.layout_timeformat_12:
                    isSetPush = false;
                    showSelectImageView(iv_timeformat_12);
                    is24H = false;
                    isShowDate = false;
                    isShowBattery = false;
                    mIsvertical = false;
                    showdateType = 0;
                    setTimeFormat(12);
                    break;

                // These rows call initDateTypes and keep showdateType from the date panel. Their
                // codes map to orderTypes 13 to 19, 14 to 20, 15 to 21, 16 to 22, 17 to 23 and 18
                // to 24.
                case R.id.layout_timeformat_24_date:
                    isSetPush = false;
                    showSelectImageView(iv_timeformat_24_date);
                    initDateTypes();
                    is24H = true;
                    isShowDate = true;
                    isShowBattery = false;
                    mIsvertical = false;
                    setTimeFormat(15);
                    break;

                case R.id.layout_timeformat_12_date:
                    isSetPush = false;
                    showSelectImageView(iv_timeformat_12_date);
                    initDateTypes();
                    is24H = false;
                    isShowDate = true;
                    isShowBattery = false;
                    mIsvertical = false;
                    setTimeFormat(18);
                    break;
                case R.id.layout_timeformat_24_date_battery:
                    isSetPush = false;
                    showSelectImageView(iv_timeformat_24_date_battery);
                    initDateTypes();
                    is24H = true;
                    isShowDate = true;
                    isShowBattery = true;
                    mIsvertical = false;
                    setTimeFormat(16);
                    break;

                case R.id.layout_timeformat_12_date_battery:
                    isSetPush = false;
                    showSelectImageView(iv_timeformat_12_date_battery);
                    initDateTypes();
                    is24H = false;
                    isShowDate = true;
                    isShowBattery = true;
                    mIsvertical = false;
                    setTimeFormat(17);
                    break;
                case R.id.layout_timeformat_24_vertical:
                    isSetPush = false;
                    showSelectImageView(iv_timeformat_24_vertical);
                    initDateTypes();
                    is24H = true;
                    isShowDate = false;
                    isShowBattery = false;
                    mIsvertical = true;
                    setTimeFormat(14);
                    break;
                case R.id.layout_timeformat_12_vertical:
                    isSetPush = false;
                    showSelectImageView(iv_timeformat_12_vertical);
                    initDateTypes();
                    is24H = false;
                    isShowDate = false;
                    isShowBattery = false;
                    mIsvertical = true;
                    setTimeFormat(13);
                    break;
            }
        }

        /**
         * Shows the clock layout panel and reloads its check mark from preferences, which discards
         * a selection that was never confirmed.
         */
        private void timeFormatClick() {
            isSetPush = false;
            setTitleName(getString(R.string.adseting_clocktype_title));
            btn_left1.setVisibility(View.GONE);
            btn_left2.setVisibility(View.VISIBLE);
            sv_advanced.setVisibility(View.GONE);
            sv_timeformat.setVisibility(View.VISIBLE);
            sv_lengthunits.setVisibility(View.GONE);
            sv_weightunits.setVisibility(View.GONE);
            sv_scrollpushView.setVisibility(View.GONE);
            sv_dateformat.setVisibility(View.GONE);
            initTimeFormat();
        }
    }

   /*************************** 按钮事件 START *******************************/

    public void btn_return1_clicked(View view) {
        Log.d(TAG, ">>>>>>>>>>>return1");
        getActivity().finish();
    }

    public void btn_return2_clicked(View view) {

        // 返回上一级界面
        btn_left1.setVisibility(View.VISIBLE);
        btn_left2.setVisibility(View.GONE);
        sv_advanced.setVisibility(View.VISIBLE);
        sv_timeformat.setVisibility(View.GONE);
        sv_lengthunits.setVisibility(View.GONE);
        sv_weightunits.setVisibility(View.GONE);

        sv_sleepSet.setVisibility(View.GONE);
    }

    // 国家，等待国家界面
    public void layout_country_clicked(View view) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), CountryActivity.class);
        startActivity(intent);

    }


    // 修改时间格式
    public void layout_timeformat_clicked(View view) {

        setTitleName(getString(R.string.adseting_clocktype_title));
        btn_left1.setVisibility(View.GONE);
        btn_left2.setVisibility(View.VISIBLE);
        sv_scrollpushView.setVisibility(View.GONE);
        sv_advanced.setVisibility(View.GONE);
        sv_timeformat.setVisibility(View.VISIBLE);
        sv_lengthunits.setVisibility(View.GONE);
        sv_weightunits.setVisibility(View.GONE);

    }

    // 通知
    public void layout_pushset_clicked(View view) {
        tv_title.setText(getString(R.string.push_callAndSms2));
        btn_left1.setVisibility(View.GONE);
        btn_left2.setVisibility(View.VISIBLE);
        sv_advanced.setVisibility(View.GONE);
        sv_timeformat.setVisibility(View.GONE);
        sv_lengthunits.setVisibility(View.GONE);
        sv_weightunits.setVisibility(View.GONE);
        sv_scrollpushView.setVisibility(View.VISIBLE);

    }

    // 修改单位--长度
    public void layout_lengthunits_clicked(View view) {
        btn_left1.setVisibility(View.GONE);
        btn_left2.setVisibility(View.VISIBLE);
        sv_advanced.setVisibility(View.GONE);
        sv_timeformat.setVisibility(View.GONE);
        sv_lengthunits.setVisibility(View.VISIBLE);
        sv_weightunits.setVisibility(View.GONE);

    }

    // 修改单位--体重
    public void layout_weightunits_clicked(View view) {
        btn_left1.setVisibility(View.GONE);
        btn_left2.setVisibility(View.VISIBLE);
        sv_advanced.setVisibility(View.GONE);
        sv_timeformat.setVisibility(View.GONE);
        sv_lengthunits.setVisibility(View.GONE);
        sv_weightunits.setVisibility(View.VISIBLE);
    }

    public void layout_timeformat_12_clicked(View view) {
        Log.d(TAG, "-------------layout_timeformat_12_clicked");
        iv_timeformat_12.setVisibility(View.VISIBLE);
        iv_timeformat_24.setVisibility(View.GONE);

    }

    public void layout_timeformat_24_clicked(View view) {
        Log.d(TAG, "-------------layout_timeformat_24_clicked");
        iv_timeformat_12.setVisibility(View.GONE);
        iv_timeformat_24.setVisibility(View.VISIBLE);
    }

    // 公里
    public void layout_lengthunits1_clicked(View view) {
        // Each unit handler writes three keys together: two opposite booleans and the display
        // label, so these keys must be kept in step when one changes.
        Log.d(TAG, "-------------layout_lengthunits1_clicked");
        iv_lengthunits1.setVisibility(View.VISIBLE);
        iv_lengthunits2.setVisibility(View.GONE);
        ConfigHelper.setSharePref(getActivity(), "setting", "is_cent_kilometers_key", true);
        ConfigHelper.setSharePref(getActivity(), "setting", "is_feetmiles_key", false);
        ConfigHelper.setSharePref(getActivity(), "setting", "length_unit_key",
                getString(R.string.cent_kilometers));

    }

    // 英里
    public void layout_lengthunits2_clicked(View view) {
        Log.d(TAG, "-------------layout_lengthunits2_clicked");
        iv_lengthunits1.setVisibility(View.GONE);
        iv_lengthunits2.setVisibility(View.VISIBLE);
        ConfigHelper.setSharePref(getActivity(), "setting", "is_cent_kilometers_key", false);
        ConfigHelper.setSharePref(getActivity(), "setting", "is_feetmiles_key", true);
        ConfigHelper.setSharePref(getActivity(), "setting", "length_unit_key",
                getString(R.string.feetmiles));
    }

    // 千克
    public void layout_weightunits1_clicked(View view) {
        Log.d(TAG, "-------------layout_weightunits1_clicked");
        iv_weightunits1.setVisibility(View.VISIBLE);
        iv_weightunits2.setVisibility(View.GONE);
        ConfigHelper.setSharePref(getActivity(), "setting", "is_kilograms_key", true);
        ConfigHelper.setSharePref(getActivity(), "setting", "is_pounds_key", false);
        ConfigHelper.setSharePref(getActivity(), "setting", "weight_unit_key",
                getString(R.string.kilograms));
    }

    // 磅
    public void layout_weightunits2_clicked(View view) {
        Log.d(TAG, "-------------layout_weightunits2_clicked");
        iv_weightunits1.setVisibility(View.GONE);
        iv_weightunits2.setVisibility(View.VISIBLE);
        ConfigHelper.setSharePref(getActivity(), "setting", "is_kilograms_key", false);
        ConfigHelper.setSharePref(getActivity(), "setting", "is_pounds_key", true);
        ConfigHelper.setSharePref(getActivity(), "setting", "weight_unit_key",
                getString(R.string.pounds));
    }

    /**************************** 按钮事件 END ********************************/

    private boolean check() {

        // Returns true only when reset_email holds non-empty text that CommonUtil.emailFormat
        // accepts; otherwise it shows the matching error dialog and returns false.
        if ("".equals(reset_email.getText().toString())) {
            DialogUtil.commonDialog(getActivity(), getString(R.string.app_name),
                    getString(R.string.reg_email_null));
        } else if (!CommonUtil.emailFormat(reset_email.getText().toString())) {
            DialogUtil.commonDialog(getActivity(), getString(R.string.app_name),
                    getString(R.string.reg_email_wrong));
        } else {
            return true;
        }
        return false;
    }

    /**
     * Titles longer than 12 characters drop to 16sp; shorter ones use 22sp.
     */
    private void setTitleName(String name) {
        tv_title.setText(name);
        if(name.length()>12){
            tv_title.setTextSize(16.0f);
        } else {
            tv_title.setTextSize(22.0f);
        }
    }

    /**
     * Locks or unlocks the reminder switch, the interval, start and end rows, the spinner and the
     * seven day toggles together; the Save text is not touched.
     */
    public void setClickAble(boolean isClickable) {

        if (isClickable) {
            cbx_inactivitysw.setClickable(true);
            layout_inactivity_interval.setClickable(true);
            layout_inactivity_start.setClickable(true);
            layout_inactivity_end.setClickable(true);
            inActInterSpn.setClickable(true);
            togglebutton_time1.setClickable(true);
            togglebutton_time2.setClickable(true);
            togglebutton_time3.setClickable(true);
            togglebutton_time4.setClickable(true);
            togglebutton_time5.setClickable(true);
            togglebutton_time6.setClickable(true);
            togglebutton_time7.setClickable(true);
        } else {
            cbx_inactivitysw.setClickable(false);
            layout_inactivity_interval.setClickable(false);
            layout_inactivity_start.setClickable(false);
            layout_inactivity_end.setClickable(false);
            inActInterSpn.setClickable(false);
            togglebutton_time1.setClickable(false);
            togglebutton_time2.setClickable(false);
            togglebutton_time3.setClickable(false);
            togglebutton_time4.setClickable(false);
            togglebutton_time5.setClickable(false);
            togglebutton_time6.setClickable(false);
            togglebutton_time7.setClickable(false);
        }

    }

    /**
     * Hides every clock layout check mark, then shows iv. The two vertical battery marks are
     * skipped when null.
     */
    public void showSelectImageView(ImageView iv) {
        iv_timeformat_12.setVisibility(View.GONE);
        iv_timeformat_24.setVisibility(View.GONE);
        iv_timeformat_12_vertical.setVisibility(View.GONE);
        iv_timeformat_24_vertical.setVisibility(View.GONE);

        iv_timeformat_24_date.setVisibility(View.GONE);
        iv_timeformat_24_date_battery.setVisibility(View.GONE);
        iv_timeformat_12_date.setVisibility(View.GONE);
        iv_timeformat_12_date_battery.setVisibility(View.GONE);

        if (iv_12_battery_vertical != null)
            iv_12_battery_vertical.setVisibility(View.GONE);
        if (iv_24_battery_vertical != null)
            iv_24_battery_vertical.setVisibility(View.GONE);
        iv.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the fragment on the auto-sleep panel with the first back button shown, so back leaves
     * the screen instead of returning to the menu. setPageMode 2 makes Save send sleep settings.
     */
    private void initPresetSleepStatus() {
        setTitleName(getString(R.string.adseting_presetsleep_title));
        setPageMode = 2;
        btn_left1.setVisibility(View.VISIBLE);
        btn_left2.setVisibility(View.GONE);
        tv_save.setVisibility(View.VISIBLE);
        sv_advanced.setVisibility(View.GONE);
        sv_timeformat.setVisibility(View.GONE);
        sv_lengthunits.setVisibility(View.GONE);
        sv_weightunits.setVisibility(View.GONE);
        sv_dateformat.setVisibility(View.GONE);
        sv_sleepSet.setVisibility(View.VISIBLE);
        sv_inactivity.setVisibility(View.GONE);
        boolean isAutoSleep = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting",
                "AUTOSLEEP_SW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
        setAutoSleepSw(isAutoSleep);

        // If a stored value cannot be cast to Integer the catch uses 23:00 to 07:00; a negative
        // part, checked next, brings the same defaults for all four.
        try {
            sleep_bedTimeH = (Integer) ConfigHelper.getSharePref(getActivity(), "setting",
                    "SLEEP_BEDTIMEH_KEY", ConfigHelper.DATA_INT);
            sleep_bedTimeM = (Integer) ConfigHelper.getSharePref(getActivity(), "setting",
                    "SLEEP_BEDTIMEM_KEY", ConfigHelper.DATA_INT);
            sleep_awakeTimeH = (Integer) ConfigHelper.getSharePref(getActivity(), "setting",
                    "SLEEP_AWAKETIMEH_KEY", ConfigHelper.DATA_INT);
            sleep_awakeTimeM = (Integer) ConfigHelper.getSharePref(getActivity(), "setting",
                    "SLEEP_AWAKETIMEM_KEY", ConfigHelper.DATA_INT);
        } catch (Exception e) {

            // 当转换异常时，这里给一个默认的时间 23点 --- 7点
            sleep_bedTimeH = 23;
            sleep_bedTimeM = 0;
            sleep_awakeTimeH = 7;
            sleep_awakeTimeM = 0;

        }

        if (sleep_bedTimeH < 0 || sleep_bedTimeM < 0 || sleep_awakeTimeH < 0 || sleep_awakeTimeM < 0) {
            // 当时间没有设置时，给一个默认的时间：23点---7点
            sleep_bedTimeH = 23;
            sleep_bedTimeM = 0;
            sleep_awakeTimeH = 7;
            sleep_awakeTimeM = 0;
        }

        tv_awakeTime.setText(String.format("%02d", sleep_awakeTimeH) + ":" + String.format("%02d", sleep_awakeTimeM));
        tv_bedTime.setText(String.format("%02d", sleep_bedTimeH) + ":" + String.format("%02d", sleep_bedTimeM));

    }

    private void initInActivityStatus() {

        // Reads through PublicData.appContext2 rather than the activity. Stored values are
        // repaired: an interval below 15 becomes 15, and a start or end below 1 becomes 600
        // (10:00) or 1200 (20:00), so a start stored as midnight (0) also shows as 10:00.
        isInactivitySwON = (Boolean) ConfigHelper.getSharePref(PublicData.appContext2, "setting",
                "INACTIVITY_SW_KEY", ConfigHelper.DATA_BOOLEAN);
        set_inactivitysw(isInactivitySwON);

        inactivity_interval = (Integer) ConfigHelper.getSharePref(PublicData.appContext2, "setting",
                "INACTIVITY_INTERVAL_KEY", ConfigHelper.DATA_INT);
        if (inactivity_interval < 15)
            inactivity_interval = 15;
        // Inverse of the spinner listener's mapping, e.g. 90 minutes gives 90 / 15 - 1 = 5.
        inActInterSpn.setSelection((inactivity_interval / 15) - 1);

        inactivity_start = (Integer) ConfigHelper.getSharePref(PublicData.appContext2, "setting",
                "INACTIVITY_START_KEY", ConfigHelper.DATA_INT);
        if (inactivity_start < 1)
            inactivity_start = 600;
        tv_start.setText(String.format("%02d", inactivity_start / 60) + ":"
                + String.format("%02d", inactivity_start % 60));

        inactivity_end = (Integer) ConfigHelper.getSharePref(PublicData.appContext2, "setting",
                "INACTIVITY_END_KEY", ConfigHelper.DATA_INT);
        if (inactivity_end < 1)
            inactivity_end = 1200;
        tv_end.setText(String.format("%02d", inactivity_end / 60) + ":" + String.format("%02d", inactivity_end % 60));

        inactivity_weeks = (String) ConfigHelper.getSharePref(PublicData.appContext2, "setting",
                "INACTIVITY_WEEKS_KEY", ConfigHelper.DATA_STRING);
        // A missing string, or one whose length is not 7, becomes all days off, so the charAt(0)
        // to charAt(6) calls below stay in range.
        if (inactivity_weeks == null || inactivity_weeks.length() != 7)
            inactivity_weeks = "0000000";

        if (inactivity_weeks.charAt(0) == '1')
            togglebutton_time1.setChecked(true);
        else
            togglebutton_time1.setChecked(false);

        if (inactivity_weeks.charAt(1) == '1')
            togglebutton_time2.setChecked(true);
        else
            togglebutton_time2.setChecked(false);

        if (inactivity_weeks.charAt(2) == '1')
            togglebutton_time3.setChecked(true);
        else
            togglebutton_time3.setChecked(false);

        if (inactivity_weeks.charAt(3) == '1')
            togglebutton_time4.setChecked(true);
        else
            togglebutton_time4.setChecked(false);

        if (inactivity_weeks.charAt(4) == '1')
            togglebutton_time5.setChecked(true);
        else
            togglebutton_time5.setChecked(false);

        if (inactivity_weeks.charAt(5) == '1')
            togglebutton_time6.setChecked(true);
        else
            togglebutton_time6.setChecked(false);

        if (inactivity_weeks.charAt(6) == '1')
            togglebutton_time7.setChecked(true);
        else
            togglebutton_time7.setChecked(false);

    }

    /**
     * Sets the auto-sleep box without prompting by raising skipSleepSw around setChecked, then
     * uses 14sp for a label longer than 20 characters and 18sp otherwise.
     */
    private void setAutoSleepSw(boolean isAutoSleep) {

        skipSleepSw = true;
        if (isAutoSleep) {
            cbxSleepSW.setChecked(true);
        } else {
            cbxSleepSW.setChecked(false);
        }
        skipSleepSw = false;

        if (tv_sleepsw.getText().length() > 20) {
            tv_sleepsw.setTextSize(14.0f);
        } else {
            tv_sleepsw.setTextSize(18.0f);
        }

    }

    @Override
    public void onStop() {
        Log.d(TAG, "STOP...................");

        super.onStop();
    }

    /**
     * @Title: bindLeService
     * @Description: 绑定服务
     */

    public void bindLeService() {
        // mIsBind is set first so onPause undoes both the bind and the receiver registration.
        // BIND_AUTO_CREATE creates the service if needed, and mBluetoothLeService stays null until
        // onServiceConnected runs, so a sync started before then connects and sends nothing.
        mIsBind = true;
        Log.d(TAG, "bind le Service");
        Intent gattServiceIntent = new Intent(getActivity(), BluetoothLeService.class);
        getActivity().bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        getActivity().registerReceiver(mGattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter());
    }

    /**
     * @Title: SynTimeToZefit
     * @Description: 同步时间功能
     * @return: byte[]
     */

    private byte[] SynTimeToZefit() {
        // Clock-sync order: 0x6E 0x01, command byte 21 (0x15, the value parseBytesArray expects
        // back in byte 3), the year as low byte then high byte, the month plus one because
        // Calendar months start at 0, then day, hour, minute, second and 0x8F.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        byte[] cmd = new byte[]{0x6E, 0x01, 21, (byte) year, (byte) (year >> 8), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) (c.get(Calendar.DAY_OF_MONTH)), (byte) c.get(Calendar.HOUR_OF_DAY),
                (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND), (byte) 0x8F};
        return cmd;
    }

    /**
     * @param orderType 命令类型
     * @Title: sendOrderToDevice
     * @Description: 发送命令功能
     */

    private void sendOrderToDevice(int orderType) {
        // Does nothing while the service is null. orderType picks the frame; codes 2, 3, 19 to 25
        // and 32 all build the same bytes from the current flags, so those codes differ only in
        // how parseBytesArray and the receiver got to them.
        if (mBluetoothLeService != null) {
            byte[] cmd = null;
            switch (orderType) {
                case 0: // 获取版本
                    cmd = new byte[]{0x6E, 0x01, 0x03, 0x03, (byte) 0x8F};
                    break;

                case 1: // 同步时间
                    cmd = SynTimeToZefit();
                    break;

                case 2: // 设置时间格式
                case 3:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 32:
                    cmd = getTimeorderBytes(getActivity(), is24H, isShowDate, isShowBattery, showdateType);
                    break;

                case 4: //发送提示短信的命令
                    // synPushType 1 (both alerts were saved off when the sync began) sends 0x09;
                    // other values send 0x00. See IsNeedSynDevice_PushCall.
                    if (synPushType == 1) {
                        cmd = new byte[]{0x6E, 0x01, -0x50, 0x09, (byte) 0x8F};
                    } else {
                        cmd = new byte[]{0x6E, 0x01, -0x50, 0x00, (byte) 0x8F};
                    }
                    break;

                case 5: //发送清除短信提示的命令
                    cmd = new byte[]{0x6E, 0x01, -0x4F, 0x02, (byte) 0x8F};
                    break;

                case 6: //发送关闭手机蓝牙命令
                    cmd = new byte[]{0x6E, 0x01, -0x4E, 0x31, 0x33, 0x38, 0x30, 0x30, 0x31, 0x33, 0x38, 0x30, 0x30, 0x30,
                            0x00, 0x00, 0x00, 0x00, (byte) 0x8F};
                    break;
                case 8: //设置屏幕亮度
                    // Levels 1 to 3 go out as 0 to 2.
                    cmd = new byte[]{0x6E, 0x01, 0x37, (byte) (brinessValue - 1), (byte) 0x8F};
                    break;
                case 9: //设置自动睡眠

                    // With auto sleep off, the four time bytes go out as zero.
                    if (cbxSleepSW.isChecked()) {

                        cmd = new byte[]{0x6E, 0x01, 0x36, (byte) sleep_bedTimeH, (byte) sleep_bedTimeM,
                                (byte) sleep_awakeTimeH, (byte) sleep_awakeTimeM, (byte) 0x8F};
                    } else {

                        cmd = new byte[]{0x6E, 0x01, 0x36, 0x0, 0x0, 0x0, 0x0, (byte) 0x8F};
                    }
                    break;
                case 10: // 设置不活动提醒
                    // 6E 01 43 xx xx xx xx xx xx xx xx xx 8F
                    int atime = 0;
                    // Bit 7 of atime is the switch and bits 0 to 6 the seven day toggles, and
                    // inactivity_weeks is built in the same order. Example: switch on with the
                    // first and last day gives 0x80 | 0x01 | 0x40 = 0xC1 and "1000001". The
                    // interval is one byte, so 240 minutes still goes out as 0xF0; start and end
                    // go as hour and minute, e.g. 600 becomes 10 and 0.
                    isInactivitySwON = cbx_inactivitysw.isChecked();
                    StringBuilder sb = new StringBuilder();
                    if (isInactivitySwON)
                        atime = atime | 0x80;
                    if (togglebutton_time1.isChecked()) {
                        atime = atime | 0x01;
                        sb.append('1');
                    } else
                        sb.append('0');
                    if (togglebutton_time2.isChecked()) {
                        atime = atime | 0x02;
                        sb.append('1');
                    } else
                        sb.append('0');
                    if (togglebutton_time3.isChecked()) {
                        atime = atime | 0x04;
                        sb.append('1');
                    } else
                        sb.append('0');
                    if (togglebutton_time4.isChecked()) {
                        atime = atime | 0x08;
                        sb.append('1');
                    } else
                        sb.append('0');
                    if (togglebutton_time5.isChecked()) {
                        atime = atime | 0x10;
                        sb.append('1');
                    } else
                        sb.append('0');
                    if (togglebutton_time6.isChecked()) {
                        atime = atime | 0x20;
                        sb.append('1');
                    } else
                        sb.append('0');
                    if (togglebutton_time7.isChecked()) {
                        atime = atime | 0x40;
                        sb.append('1');
                    } else
                        sb.append('0');
                    inactivity_weeks = sb.toString();
                    Log.d(TAG, "inactivity v1 :" + atime);
                    cmd = new byte[]{0x6e, 0x01, (byte) 0x43, (byte) 0x1, (byte) atime, (byte) inactivity_interval,
                            (byte) (inactivity_start / 60), (byte) (inactivity_start % 60),
                            (byte) (inactivity_end / 60), (byte) (inactivity_end % 60), (byte) 100, (byte) 0x0,
                            (byte) 0x8f};
                    break;
            }
            // Overrides the frame built above whenever the version has not been read yet.
            if (isNeedGetVersion) {
                cmd = new byte[]{0x6E, 0x01, 0x03, 0x03, (byte) 0x8F};
            }
            mBluetoothLeService.sendDataToPedometer(cmd);
            Logger.w(TAG, "要发送的命令是=" + NumberUtils.bytes2HexString(cmd) + "  " + orderType);
        }
    }

    /**
     * @param arrayBytes 设备返回的数据
     * @Title: parseBytesArray
     * @Description: 解析设备返回的数据
     */

    private void parseBytesArray(byte[] arrayBytes) {
        // Handles 6-byte frames starting with 0x6e; other frames are ignored. Byte 2 of 0x01 marks
        // an acknowledgement: byte 3 is compared with the command byte of the order being
        // answered, and byte 4 is 0 on success. Byte 2 of 0x09 with 0x8f last carries firmware
        // major and minor in bytes 3 and 4.
        if (arrayBytes.length == 6 && arrayBytes[0] == 0x6e && arrayBytes[2] == 0x01) {

            // First acknowledgement of the clock sync while retValue is 0: it is flagged and the
            // pending orderType is sent as is, which the services-discovered branch left at 2 in
            // this case.
            if (retValue == 0 && arrayBytes[3] == 0x15) {
                retValue = 1;
                sendOrderToDevice(orderType);

            } else if (arrayBytes[4] == 0x0 && arrayBytes[3] == 0x15) {

                // Later clock-sync acknowledgements translate ATimeType into the layout orderType
                // and send it. Trace: ATimeType 24 sets orderType 3 and retValue 1, the clock sync
                // goes out on discovery, its ack lands here, the layout frame follows, and its
                // 0x34 ack posts SynTimeTypeOK.
                if (ATimeType == 12) {

                    orderType = 2;

                } else if (ATimeType == 24) {

                    orderType = 3;

                } else if (ATimeType == 13) {

                    orderType = 19;

                } else if (ATimeType == 14) {
                    orderType = 20;

                } else if (ATimeType == 15) {        //24h_date
                    orderType = 21;

                } else if (ATimeType == 16) {        //24h date .24_D_b
                    orderType = 22;

                } else if (ATimeType == 17) {      //12h_date 12_D_b
                    orderType = 23;

                } else if (ATimeType == 18) {      //12h_date
                    orderType = 24;

                } else if (ATimeType == 19) {
                    orderType = 25;

                } else if (ATimeType == 20) {
                    orderType = 32;

                }
                Logger.e(TAG, "parseBytesArray时间同步成功  ：" + orderType);
                sendOrderToDevice(orderType);
            } else if (arrayBytes[3] == 0x35) {//解析同步时间格式的状态
                if (arrayBytes[4] == 0x0) {
                    mhander.sendEmptyMessage(SynTimeTypeOK);
                } else
                    mhander.sendEmptyMessage(SYnTimeTypeError);

            } else if (arrayBytes[3] == 0x36) {
                // 0x36 acknowledges the auto-sleep order; success moves on to the server upload
                // through SynAutoSleepToDevOK.
                if (arrayBytes[4] == 0x0) {
                    Log.d(TAG, "isSynAutoSleepSw:" + isSynAutoSleepSW);
                    mhander.sendEmptyMessage(SynAutoSleepToDevOK);
                } else {

                    if (isSynAutoSleepSW) {
                        mhander.sendEmptyMessage(SynAutoSleepFAIL);
                    } else {
                        mhander.sendEmptyMessage(SYnTimeTypeError);
                    }
                }
            } else if (arrayBytes[3] == 0x37) {//解析亮度同步的状态
                if (arrayBytes[4] == 0x0) {
                    mhander.sendEmptyMessage(SynBrightnessOK);
                } else
                    mhander.sendEmptyMessage(SYnTimeTypeError);
            } else if (arrayBytes[3] == 0x34) {
                if (arrayBytes[4] == 0x0) {
                    mhander.sendEmptyMessage(SynTimeTypeOK);
                } else
                    mhander.sendEmptyMessage(SYnTimeTypeError);
            } else if (arrayBytes[3] == (byte) 0xB0) { // the push order's ack: nothing sent SynPushTypeOK/ERROR
                mhander.sendEmptyMessage(arrayBytes[4] == 0x0 ? SynPushTypeOK : SynPushTypeERROR);
            } else if (arrayBytes[3] == 0x43) {
                if (arrayBytes[4] == 0x0) {
                    new Thread(SetInactivityTimeRunnable).start();
                } else
                    mhander.sendEmptyMessage(SynInactivityERROR);
            }

        } else if (arrayBytes.length == 6 && arrayBytes[0] == 0x6e && arrayBytes[2] == 0x09
                && arrayBytes[5] == (byte) 0x8f) {
            // Version reply: stores the firmware numbers, stops asking for the version and sends
            // the clock layout order (orderType 2) built from the current flags.
            firmWareMainVersion = arrayBytes[3];
            firmWareSubVersion = arrayBytes[4];

            ConfigHelper.setSharePref(getActivity(), "setting", "CURRENT_VER_MAJOR_ITEM", (int) arrayBytes[3]);
            ConfigHelper.setSharePref(getActivity(), "setting", "CURRENT_VER_MINOR_ITEM", (int) arrayBytes[4]);

            isNeedGetVersion = false;

            Log.d(TAG, "FireVersion is " + firmWareMainVersion + ":" + firmWareSubVersion);

            orderType = 2;
            if (firmWareMainVersion < 2 && firmWareSubVersion < 16 && orderType > 3) {
            }
            sendOrderToDevice(orderType);

        }

    }

    /**
     * Binds again each time the fragment resumes and reloads the alert toggles from preferences.
     * Closing the dialog and marking the last request as answered discards a sync that onPause
     * interrupted, since mhander dropped its messages.
     */
    @Override
    public void onResume() {
        Log.d(TAG, "-------->Resume");
        bindLeService();

        is_callpush = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting",
                "is_call_push", ConfigHelper.DATA_BOOLEAN);
        is_smspush = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting",
                "is_sms_push", ConfigHelper.DATA_BOOLEAN);
        Log.d(TAG, "<<<==is_push:" + is_callpush);
        tog_callpush.setChecked(is_callpush);
        tog_smspush.setChecked(is_smspush);

        // 跳转过来的确认
        closeProgressDiag();
        isAlreadyReturn = true;
        IsSyning = false;
        super.onResume();

    }

    /**
     * mBluetoothLeService is set only in onServiceConnected and cleared on disconnect or in
     * onPause; the sync starts check it before connecting.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBluetoothLeService = null;
            Log.i(TAG, "DISCONNECT...");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            Log.i(TAG, "onServiceConnected()-->mBluetoothLeService=" + mBluetoothLeService);
        }

    };

    private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts unless this screen started a request, and also while
            // SynBlueToothDataService.isInAutoSynMode is true; in both cases nothing is parsed or
            // sent.
            if (!Needresponse || SynBlueToothDataService.isInAutoSynMode) {
                Log.d(TAG, "--Not Need Response");
                return;
            }

            final String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + action);
            if ("cn.avitor.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {
                Log.d(TAG, "Connected......................");
                mConnected = true;
            } else if ("cn.avitor.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.d(TAG, "DisConnected......................");
                mConnected = false;
            } else if ("cn.avitor.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                Log.d(TAG, "DISCOVERD......................");
                Log.d(TAG, "<<<==isNeedConnect:" + isNeedConnect);
                // Runs on a service discovery while isNeedConnect and Needresponse hold. A clock
                // layout code in ATimeType picks the orderType that the clock-sync ack will send;
                // other codes leave the orderType set by the sync start.
                if (isNeedConnect) {
                    retValue = 0;
                    boolean isSetTimeFormat = true;
                    if (ATimeType == 12) {

                        orderType = 2;

                    } else if (ATimeType == 24) {

                        orderType = 3;

                    } else if (ATimeType == 13) {

                        orderType = 19;

                    } else if (ATimeType == 14) {
                        orderType = 20;

                    } else if (ATimeType == 15) {        //24h_date
                        orderType = 21;

                    } else if (ATimeType == 16) {        //24h date .24_D_b
                        orderType = 22;

                    } else if (ATimeType == 17) {      //12h_date 12_D_b
                        orderType = 23;

                    } else if (ATimeType == 18) {      //12h_date
                        orderType = 24;

                    } else if (ATimeType == 19) {
                        orderType = 25;

                    } else if (ATimeType == 20) {
                        orderType = 32;

                    } else {
                        isSetTimeFormat = false;
                    }

                    // An alert sync wins over any layout choice; syn_pushtoDevice reset ATimeType
                    // to 0, so the alert order is sent directly.
                    if (isSynPushData) {     //发送短信提示的命令
                        orderType = 4;
                    }

                    Log.d(TAG, "<<<==orderType:" + orderType);
                    // Only orderType 2 keeps retValue at 0, so its clock-sync ack takes
                    // parseBytesArray's first branch and sends 2; the other layout codes set 1 and
                    // go through the translation branch.
                    if (orderType == 2) {
                        retValue = 0;
                    } else {
                        retValue = 1;
                    }

                    // Clock layouts are preceded by a clock sync (order 1); other requests send
                    // their own order at once.
                    if (isSetTimeFormat) {
                        sendOrderToDevice(1); // 同步时间
                    } else {
                        sendOrderToDevice(orderType);
                    }

                    Logger.e(TAG, "isSetTimeFormat  " + isSetTimeFormat + "    " + orderType + "   " + ATimeType);

                }
            } else if ("cn.avitor.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {// 获取数据后用的方法
                // The reply bytes come in the EXTRA_DATA extra and go straight to parseBytesArray.
                final byte[] value = intent.getByteArrayExtra("cn.avitor.selnorex.pedometer.service.EXTRA_DATA");
                Logger.e(TAG, "获取到的数据2：" + NumberUtils.bytes2HexString(value));
                parseBytesArray(value);
            }
        }
    };

    // 自动睡眠设置成功后上传到服务器
    Runnable SetSleepTimeRunnable = new Runnable() {
        // Runs on its own thread after the device accepted the sleep order. It loads the endpoint
        // from the raw "server" properties, posts user id, watch id, times and switch state, and
        // reports the result to mhander, where a commonParse result of 0 counts as success and
        // other values as failure.
        @Override
        public void run() {
            Log.d(TAG, "--SetSleepTimeRunable---");
            PropertiesUtil pu = new PropertiesUtil();
            pu.initResRawPropFile(getActivity(), R.raw.server);
            String url = pu.getPropsObj().getProperty("server.set_sleeptime",
                    "http://api.example/api/sport-info/target/set");
            String method = "post";
            String uid = (String) ConfigHelper.getCommonSharePref(getActivity(), "setting",
                    "CURRENT_USERID_ITEM", ConfigHelper.DATA_STRING);
            String watchId = ConfigHelper.GetBind_DN(getActivity());
            Log.d(TAG, "请求地址：" + url);
            String status;
            if (cbxSleepSW.isChecked()) {
                status = "1";
            } else {
                status = "0";
            }
            // Times are zero-padded hh:mm; e.g. bedtime 23:00, wake-up 07:00 with the switch on
            // gives startTime=23:00&endTime=07:00&status=1 after the two ids.
            String params = "userId=" + uid + "&watchId=" + watchId + "&startTime="
                    + String.format("%02d", sleep_bedTimeH) + ":" + String.format("%02d", sleep_bedTimeM)
                    + "&endTime="
                    + String.format("%02d", sleep_awakeTimeH) + ":" + String.format("%02d", sleep_awakeTimeM)
                    + "&status=" + status;
            Log.d(TAG, "请求Params：" + params);
            int respondStatus = mHttpUtil.httpReq(method, url, params);
            String respondBody = mHttpUtil.httpResponseResult;
            int result = new HttpResDataService(getActivity().getApplicationContext())
                    .commonParse(respondStatus, respondBody, "200");
            Log.i(TAG, "------------->>>:" + result);
            switch (result) {
                case 0:
                    mhander.obtainMessage(SYNSleepTime_SUCCESS, "BingOK!").sendToTarget();
                    break;
                default:
                    mhander.obtainMessage(SynAutoSleepFAIL, "BingNO!").sendToTarget();
                    break;
            }
        }
    };

    // 不活动提醒设置成功后上传到服务器
    Runnable SetInactivityTimeRunnable = new Runnable() {
        // Same upload scheme for the reminder, sent after the device acknowledged order 10;
        // success posts SynInactivityOK and anything else SynInactivityERROR.
        @Override
        public void run() {
            Log.d(TAG, "--SetSleepTimeRunable---");
            PropertiesUtil pu = new PropertiesUtil();
            pu.initResRawPropFile(getActivity(), R.raw.server);
            String url = pu.getPropsObj().getProperty("server.set_stay_remind",
                    "http://api.example/api/sport-info/target/set");
            String method = "post";
            String uid = (String) ConfigHelper.getCommonSharePref(getActivity(), "setting",
                    "CURRENT_USERID_ITEM", ConfigHelper.DATA_STRING);
            String watchId = ConfigHelper.GetBind_DN(getActivity());
            Log.d(TAG, "请求地址：" + url);
            String status;
            if (cbx_inactivitysw.isChecked()) {
                status = "1";
            } else {
                status = "0";
            }
            // Example: start 600, end 1200, interval 90, weeks "1000001", switch on gives
            // startTime=10:00&endTime=20:00&interval=90&repeat=1000001&status=1.
            String params = "userId=" + uid + "&watchId=" + watchId + "&startTime="
                    + String.format("%02d", inactivity_start / 60) + ":"
                    + String.format("%02d", inactivity_start % 60)
                    + "&endTime="
                    + String.format("%02d", inactivity_end / 60) + ":"
                    + String.format("%02d", inactivity_end % 60)
                    + "&interval=" + inactivity_interval + "&repeat=" + inactivity_weeks + "&status=" + status;
            Log.d(TAG, "请求Params：" + params);
            int respondStatus = mHttpUtil.httpReq(method, url, params);
            String respondBody = mHttpUtil.httpResponseResult;
            int result = new HttpResDataService(getActivity().getApplicationContext())
                    .commonParse(respondStatus, respondBody, "200");
            Log.i(TAG, "------------->>>:" + result);
            switch (result) {
                case 0:
                    mhander.obtainMessage(SynInactivityOK, "BingOK!").sendToTarget();
                    break;
                default:
                    mhander.obtainMessage(SynInactivityERROR, "BingNO!").sendToTarget();
                    break;
            }
        }
    };

    /**
     * One progress dialog is kept and reused; dismiss leaves the object for the next show call.
     */
    private void closeProgressDiag() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    private void showProressDiag() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading), true, true);
        } else {
            mProgressDialog.show();
        }
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Set when a request starts and cleared by the result branches and onResume; syn_pushtoDevice
     * checks it before starting.
     */
    private Boolean IsSyning = false;

    /**
     * Starts an auto-sleep sync (order 9) when PublicData reports a bound pedometer; otherwise
     * nothing happens and no message is shown. The frame reads cbxSleepSW, not isEnable, and the
     * timeout is posted whether or not the service is connected.
     */
    private void setAutoSleepToDevice(boolean isEnable) {

        PublicData.BindingPedometer = PublicData.isBindingPedometer(getActivity(), 3);
        if (PublicData.BindingPedometer) {
            isSynAutoSleepSW = true;
            Log.d(TAG, "is synAutoSleepSw :" + isSynAutoSleepSW);
            Log.d(TAG, "now begin Syn autosleep parameter.");
            if (mProgressDialog == null) {
                mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.syndata), true, true);
            } else {
                mProgressDialog.show();
            }
            mProgressDialog.setCanceledOnTouchOutside(false);

            if (mBluetoothLeService != null) {
                isNeedGetVersion = false;
                isSynTimeFormatSuccess = true;
                orderType = 9;
                isNeedConnect = true;
                Needresponse = true;
                isAlreadyReturn = false;
                ATimeType = 0;
                mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting",
                        "MAC_KEY", ConfigHelper.DATA_STRING);
                mBluetoothLeService.NeedSynTime = false;
                mBluetoothLeService.connect(mDeviceAddress);
                IsSyning = true;
                // New token for this request; the delayed timeout below carries it in arg1.
                Randomcode = rand.nextInt(10000);
            }
            Message tmesg = Message.obtain();
            tmesg.arg1 = Randomcode;
            tmesg.what = SynAutoSleepTIMEOUT;
            mhander.sendMessageDelayed(tmesg, MAXSYNTIME);

        }
    }

    /**
     * @param TimeType 时间格式类型
     * @Title: Syn_TimeFormatToDevice
     * @Description: 用来同步时间格式
     */

    private void Syn_TimeFormatToDevice(int TimeType) {

        // Starts a clock layout sync; the layout is read later from ATimeType and the flags, not
        // from TimeType, and Needresponse was already set by the caller's Yes button.
        Log.d(TAG, "now begin Syn_time");

        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.syndata), true, true);
        } else {
            mProgressDialog.show();
        }
        mProgressDialog.setCanceledOnTouchOutside(false);

        if (mBluetoothLeService != null) {
            isNeedGetVersion = false;
            isSynTimeFormatSuccess = true;
            orderType = 2;
            isNeedConnect = true;
            isAlreadyReturn = false;
            mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting",
                    "MAC_KEY", ConfigHelper.DATA_STRING);
            mBluetoothLeService.NeedSynTime = false;
            mBluetoothLeService.connect(mDeviceAddress);
            IsSyning = true;
            Randomcode = rand.nextInt(10000);
        }
        Message tmesg = Message.obtain();
        tmesg.arg1 = Randomcode;
        tmesg.what = SynTimeTIMEOUT;
        mhander.sendMessageDelayed(tmesg, MAXSYNTIME);

    }

    /**
     * @Title: Syn_InactivityToDevice
     * @Description: 用来同步不活动数据
     */

    private void Syn_InactivityToDevice() {
        // Refuses with a toast unless at least one day is chosen, even when the reminder is being
        // switched off; otherwise it starts order 10 with a SynInactivityTIMEOUT timeout.
        if (togglebutton_time1.isChecked() || togglebutton_time2.isChecked() || togglebutton_time3.isChecked()
                || togglebutton_time4.isChecked() || togglebutton_time5.isChecked() || togglebutton_time6.isChecked()
                || togglebutton_time7.isChecked()) {
            if (mProgressDialog == null) {
                mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.syndata), true, true);
            } else {
                mProgressDialog.show();
            }
            mProgressDialog.setCanceledOnTouchOutside(false);

            if (mBluetoothLeService != null) {
                isNeedGetVersion = false;
                isSynTimeFormatSuccess = true;
                orderType = 10;
                ATimeType = 0;
                isNeedConnect = true;
                Needresponse = true;
                isAlreadyReturn = false;
                mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting",
                        "MAC_KEY", ConfigHelper.DATA_STRING);
                mBluetoothLeService.NeedSynTime = false;
                mBluetoothLeService.connect(mDeviceAddress);
                IsSyning = true;
                Randomcode = rand.nextInt(10000);
            }
            Message tmesg = Message.obtain();
            tmesg.arg1 = Randomcode;
            tmesg.what = SynInactivityTIMEOUT;
            mhander.sendMessageDelayed(tmesg, MAXSYNTIME);

        } else {
            Toast.makeText(getActivity(), R.string.select_day_no,
                    Toast.LENGTH_SHORT).show();
        }
    }

    //通知   设置短信提示
    private void syn_pushtoDevice() {
        // Starts the alert order unless a request is marked as running; in that case only a log
        // line is written and the toggle keeps its new state.
        Log.d(TAG, "now begin syn push");

        if (IsSyning) {
            Log.d(TAG, "--already Syning..");
        } else {

            if (mProgressDialog == null) {
                mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.syndata), true, true);
            } else {
                mProgressDialog.show();
            }
            mProgressDialog.setCanceledOnTouchOutside(false);

            if (mBluetoothLeService != null) {

                isNeedGetVersion = false; // as the other syncs: the version reply would send no order
                orderType = 4;
                isSynPushData = true;
                isSynTimeFormatSuccess = false;
                isNeedConnect = true;
                isAlreadyReturn = false;
                ATimeType = 0;
                mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting",
                        "MAC_KEY", ConfigHelper.DATA_STRING);
                mBluetoothLeService.NeedSynTime = false;
                mBluetoothLeService.connect(mDeviceAddress);
                IsSyning = true;
                Randomcode = rand.nextInt(10000);
            }
            Message tmesg = Message.obtain();
            tmesg.arg1 = Randomcode;
            tmesg.what = SynPushTypeTIMEOUT;
            mhander.sendMessageDelayed(tmesg, MAXSYNTIME);

        }
    }

    /**
     * Compares the saved alert states with the toggle just flipped (SetType 1 call, 2 SMS). Both
     * saved on gives 0; both saved off gives 1 (device gets 0x09); the flipped alert was saved on
     * gives 2 (device gets 0x00); otherwise 0, meaning save without telling the device. Example:
     * call saved on, SMS off, user turns call off: 2, and order 4 goes out with 0x00.
     */
    private int IsNeedSynDevice_PushCall(int SetType) {
        if (is_callpush && is_smspush) {
            synPushType = 0;
        } else if ((!is_callpush) && (!is_smspush)) {
            synPushType = 1;
        } else if (is_callpush && SetType == 1) {
            synPushType = 2;
        } else if (is_smspush && SetType == 2) {
            synPushType = 2;
        } else {
            synPushType = 0;
        }
        return synPushType;
    }

    /**
     * 设置来电和短信提醒
     *
     * @param PushType 当前设置的是来电(1)还是短信(2)
     */
    private void set_callPush(int PushType) {
        // A non-zero selector asks first. Yes with Bluetooth on starts the sync; no adapter,
        // Bluetooth off (after asking to enable it) or No flip the toggle back. A zero selector
        // saves the toggle at once.
        gpush_type = PushType;
        if (IsNeedSynDevice_PushCall(PushType) > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.tips));
            builder.setMessage(getString(R.string.synPedometer));
            builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                @SuppressLint("NewApi")
                public void onClick(DialogInterface dialog, int which) {
                    Needresponse = true;
                    final BluetoothManager bluetoothManager = (BluetoothManager) getActivity()
                            .getSystemService(Context.BLUETOOTH_SERVICE);
                    BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
                    if (mBluetoothAdapter == null) {
                        Toast.makeText(getActivity(), R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT)
                                .show();
                        if (PushType == 1)
                            tog_callpush.setChecked(tog_callpush.isChecked() ? false : true);
                        else
                            tog_smspush.setChecked(tog_smspush.isChecked() ? false : true);
                    } else if (!mBluetoothAdapter.isEnabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        getActivity().startActivity(enableBtIntent);
                        if (PushType == 1)
                            tog_callpush.setChecked(tog_callpush.isChecked() ? false : true);
                        else
                            tog_smspush.setChecked(tog_smspush.isChecked() ? false : true);
                    } else {
                        syn_pushtoDevice();
                    }
                }
            });
            builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (PushType == 1)
                        tog_callpush.setChecked(tog_callpush.isChecked() ? false : true);
                    else
                        tog_smspush.setChecked(tog_smspush.isChecked() ? false : true);
                }
            });
            builder.setCancelable(false);
            builder.show();

        } else {

            if (PushType == 1) {
                is_callpush = tog_callpush.isChecked();
                ConfigHelper.setSharePref(getActivity(), "setting", "is_call_push", is_callpush);
            } else {
                is_smspush = tog_smspush.isChecked();
                ConfigHelper.setSharePref(getActivity(), "setting", "is_sms_push", is_smspush);
            }

        }
    }

    /**
     * @param dataType 亮度等级（1~3）
     * @Title: synBrightness
     * @Description: 用于设置亮度的同步
     */

    private void synBrightness(int dataType) {
        // The level goes into brinessValue before the Bluetooth checks but is painted and saved
        // only on SynBrightnessOK. A refusal posts SYnTimeTypeError and the timeout is
        // SynTimeTIMEOUT, so both also reset the clock layout marks.
        brinessValue = dataType;
        final BluetoothManager bluetoothManager = (BluetoothManager) getActivity()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(getActivity(), R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
        } else if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            getActivity().startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

        } else {

            if (mProgressDialog == null) {
                mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.syndata), true, true);
            } else {
                mProgressDialog.show();
            }
            mProgressDialog.setCanceledOnTouchOutside(false);

            if (mBluetoothLeService != null) {

                orderType = 8;
                isNeedGetVersion = false;
                isSynTimeFormatSuccess = true;
                isNeedConnect = true;
                Needresponse = true;
                isAlreadyReturn = false;
                ATimeType = 0;
                mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting",
                        "MAC_KEY", ConfigHelper.DATA_STRING);
                mBluetoothLeService.NeedSynTime = false;
                mBluetoothLeService.connect(mDeviceAddress);
                IsSyning = true;
                Randomcode = rand.nextInt(10000);
            }
            Message tmesg = Message.obtain();
            tmesg.arg1 = Randomcode;
            tmesg.what = SynTimeTIMEOUT;
            mhander.sendMessageDelayed(tmesg, MAXSYNTIME);
        }
    }

    /**
     * Same start sequence as setAutoSleepToDevice, but checks the Bluetooth adapter instead of the
     * binding, uses SynTimeTIMEOUT as its timeout and leaves isSynAutoSleepSW unchanged.
     */
    private void synSleepTime() {
        final BluetoothManager bluetoothManager = (BluetoothManager) getActivity()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(getActivity(), R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
        } else if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            getActivity().startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            if (mProgressDialog == null) {
                mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.syndata), true, true);
            } else {
                mProgressDialog.show();
            }
            mProgressDialog.setCanceledOnTouchOutside(false);

            if (mBluetoothLeService != null) {
                // 同步睡眠时间
                orderType = 9;
                isNeedGetVersion = false;
                isSynTimeFormatSuccess = true;
                isNeedConnect = true;
                Needresponse = true;
                isAlreadyReturn = false;
                ATimeType = 0;
                mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting",
                        "MAC_KEY", ConfigHelper.DATA_STRING);
                mBluetoothLeService.NeedSynTime = false;
                mBluetoothLeService.connect(mDeviceAddress);
                IsSyning = true;
                Randomcode = rand.nextInt(10000);
            }
            Message tmesg = Message.obtain();
            tmesg.arg1 = Randomcode;
            tmesg.what = SynTimeTIMEOUT;
            mhander.sendMessageDelayed(tmesg, MAXSYNTIME);
        }

    }


    // 日期格式
    private void setTimeFormat(final int TimeType) {

        // ATimeType is recorded before asking, so the later broadcast knows which layout to send.
        // MinorVer is only logged and MajorVer is not used further. Yes checks Bluetooth and calls
        // Syn_TimeFormatToDevice; No reloads the stored layout, undoing the check mark the click
        // moved.
        ATimeType = TimeType;
        Log.d(TAG, "timetype :" + ATimeType);

        int MajorVer = (Integer) ConfigHelper.getSharePref(getActivity(), "setting",
                "CURRENT_VER_MAJOR_ITEM", ConfigHelper.DATA_INT);
        int MinorVer = (Integer) ConfigHelper.getSharePref(getActivity(), "setting",
                "CURRENT_VER_MINOR_ITEM", ConfigHelper.DATA_INT);

        Log.d(TAG, "MinorVer:" + MinorVer);

        needSynUnit = false;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            @SuppressLint("NewApi")
            public void onClick(DialogInterface dialog, int id) {
                // 解析当前选择的信息，发送到设备上
                Needresponse = true;
                final BluetoothManager bluetoothManager = (BluetoothManager) getActivity()
                        .getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
                if (mBluetoothAdapter == null) {
                    Toast.makeText(getActivity(), R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
                } else if (!mBluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    getActivity().startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

                } else {
                    Syn_TimeFormatToDevice(ATimeType);
                }
            }
        });
        builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                initTimeFormat();
            }
        });
        builder.setMessage(getString(R.string.synPedometer)).setTitle(getString(R.string.tips));
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回的数据
     * @Title: onActivityResult
     * @Description: 当结束其它Activity后返回时进行操作
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled REQUEST_ENABLE_BT result shows a toast asking to turn Bluetooth on; other
        // results go to the base class.
        Log.d(TAG, "ONActivityReslutrequestcode:" + requestCode);

        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            Toast.makeText(getActivity(), R.string.open_bluetooth_device, Toast.LENGTH_SHORT).show();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
