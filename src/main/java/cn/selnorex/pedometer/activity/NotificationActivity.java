/*
 * Fragment screen with seven notification switches (call, missed call, SMS, email, social,
 * calendar, anti-lost) that are pushed to a BLE pedometer and then to a server. Toggling a box
 * updates its flag and starts a sync that connects through BluetoothLeService. When GATT services
 * are discovered, the broadcast receiver writes an eight-byte command whose fourth byte is a
 * bitmask of all seven flags. A six-byte device reply with a zero status starts an HTTP POST of
 * the same flags on a worker thread. Every outcome reaches the main-thread Handler as an OK or
 * TIMEOUT message tagged with a fresh random code, and the handler then saves the changed switch
 * or flips the box back. The service is bound and the receiver registered in onResume, and both
 * are released in onPause.
 */
package cn.selnorex.pedometer.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.HttpResDataService;
import cn.selnorex.pedometer.utils.ConfigHelper;
import cn.selnorex.pedometer.utils.HttpUtil;
import cn.selnorex.pedometer.utils.Logger;
import cn.selnorex.pedometer.utils.NumberUtils;
import cn.selnorex.pedometer.utils.PropertiesUtil;
import cn.selnorex.pedometer.utils.PublicData;
import cn.lbb.w00x.R;

import java.util.List;
import java.util.Properties;
import java.util.Random;

public class NotificationActivity extends Fragment {

    /**
     * Inflated once and kept; onCreateView returns this same view on later calls, so the setup
     * inside it runs only the first time.
     */
    private View         rootView;
    private ImageButton  btn_left1, btn_left2;
    private TextView     tv_title, top_title_time, top_title_battery;

    /**
     * Seven switches that the listener, the handler and setCheckBoxStatus number as curSynType 1
     * to 7 in this order: call, missed call, SMS, email, social, calendar, anti-lost.
     */
    private CheckBox noti_call_btn,noti_missed_btn,noti_sms_btn,noti_email_btn,noti_soc_btn,noti_cal_btn,noti_anti_btn;
    private ScrollView sv_advanced, sv_timeformat, sv_lengthunits, sv_weightunits, sv_scrollpushView, sv_dateformat;
    private EditText reset_email;

    private final String TAG="NotificationActivity";
    //boolean var to indicate the SW_ON status
    private boolean is_call_on=false;
    private boolean is_miscall_on=false;
    private boolean is_sms_on=false;
    private boolean is_email_on=false;
    private boolean is_soc_on=false;
    private boolean is_cal_on=false;
    private boolean is_antilost_on=false;
    /**
     * Handler message codes; arg1 of each message carries the Randomcode that was current when it
     * was sent.
     */
    final int SynNotiSW_TIMEOUT=0x00003226;
    final int SynNotiSW_OK=0x00003227;
    //whether it needs to use  handler
    private boolean needHandler=true;
    private Boolean isSynTimeFormatSuccess=false;
    /**
     * Static, so it is shared by every instance of this fragment; onCreateView resets it to 0,
     * which matches no case in the handler or setCheckBoxStatus.
     */
    static private int  curSynType=0;//record current syn stage
    private Boolean isSynPushData=false;
    private Boolean IsSyning=false;
    private int orderType=1;
    private int retValue=0;//return value
    private Handler mhander=null;
    /**
     * Seeded with a fixed 25, so the code sequence repeats each time onCreateView builds it;
     * nextInt(10000) gives codes from 0 to 9999.
     */
    private Random rand=null;
    /**
     * Overwritten each time a message is queued. The handler acts only on a message whose arg1
     * still equals it, so an earlier delayed timeout is dropped once a later message has been
     * issued.
     */
    private int Randomcode=0;//Random code
    /**
     * Set true by the sync thread and false in onPause; while it is false the GATT receiver drops
     * every broadcast.
     */
    private boolean Needresponse=false;
    private BluetoothLeService mBluetoothLeService;
    private BluetoothGattService mGattPedometerService;
    /**
     * Set in bindLeService and cleared in onPause after unbinding. It keeps onPause from unbinding
     * or unregistering without a matching bind, and it makes the handler ignore late messages.
     */
    private boolean mIsBind=false;
    private String mDeviceAddress;

    private static final int REQUEST_ENABLE_BT=1111;
    private ProgressDialog mProgressDialog=null;
    private AlertDialog.Builder builder=null;
    ////////////////////Config variable///////////////
    private static final long MAXSYNTIME=18000L;
    //防止重复返回：处理完返回指令后此值置为true，之后才到达的延时消息（如超时消息）将被忽略
    private boolean isAlreadyReturn=false;
    private HttpUtil httpUtil=null;
    /**
     * Secure-settings key whose value lists the enabled notification listener components as
     * flattened names separated by colons.
     */
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

    /**
     * Returns true when any listed listener component belongs to this app's package. For
     * "a.b/.L:c.d/.M" the value splits into two names, and each package is compared with ours. A
     * null or empty setting, or entries that fail to parse, count as not enabled.
     */
    private boolean isEnabled() {
        String pkgName = getActivity().getPackageName();
        final String flat = Settings.Secure.getString(getActivity().getContentResolver(),
                ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG,"----------->Create_View⁺");
        // Setup runs only on the first call; when the fragment's view is requested again, the kept
        // rootView and its listeners are returned unchanged.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.notifications, container,false);
            httpUtil=new HttpUtil(PublicData.appContext2);
            // Resets the shared static so that a switch number left by an earlier instance is not
            // acted on.
            curSynType=0;
            findView();
            // init fills the checkboxes from preferences before it attaches listeners, so loading
            // saved state starts no device sync.
            init();
            rand=new Random(25L);

            // 如果没有权限，则开启权限
            if(!isEnabled()) {
                // The settings screen is launched only when some activity can handle this intent,
                // so startActivity is not called for an action nothing resolves.
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if(list.size() > 0) {
                    startActivity(intent);
                }
            }
            // Created on the thread running onCreateView, which is the main thread. Messages
            // posted from the connect and HTTP worker threads are therefore handled on the UI
            // thread, where dialogs and checkboxes can be touched.
            mhander = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // After onPause has unbound the service, every message is dropped, including a
                    // delayed timeout still in the queue.
                    if (!mIsBind) {
                        return;
                    }
                    switch (msg.what) {
                        case SynNotiSW_TIMEOUT:{
                            // Acts only for the latest code and only once per sync. For example, a
                            // sync queues a delayed timeout with code 4172, then the HTTP thread
                            // sends OK with a new code. The OK matches and sets isAlreadyReturn,
                            // so when the old timeout arrives 18 s later its code no longer
                            // matches and it is ignored.
                            if (msg.arg1==Randomcode&&!isAlreadyReturn) {
                                isAlreadyReturn=true;
                                IsSyning=false;
                                isSynTimeFormatSuccess=false;
                                closeProgressDiag();
                                // Flips the box that started this sync back to its state before
                                // the toggle; needHandler is cleared inside the call so the revert
                                // does not start a new sync.
                                setCheckBoxStatus(curSynType);
                                builder=new AlertDialog.Builder(getActivity());
                                builder.setTitle(R.string.tips);
                                builder.setMessage(R.string.setting_failed);
                                builder.setPositiveButton(getString(android.R.string.ok), null);
                                builder.show();
                            }
                            break;
                        }

                        case SynNotiSW_OK:{
                            if (msg.arg1==Randomcode&&!isAlreadyReturn) {
                                // The device has acknowledged and the server has accepted, so the
                                // BLE connection is closed before the result is reported.
                                if(mBluetoothLeService!=null)
                                    mBluetoothLeService.close();
                                isAlreadyReturn=true;
                                IsSyning=false;
                                isSynTimeFormatSuccess=true;
                                closeProgressDiag();
                                // Only the switch named by curSynType is persisted, using the flag
                                // value the listener stored for it; the keys are the same ones
                                // init reads.
                                switch (curSynType){
                                    case 1:
                                        ConfigHelper.setSharePref(getActivity(), "setting", "NOTI_CALLSW_ITEM_KEY", is_call_on);
                                        break;
                                    case 2:
                                        ConfigHelper.setSharePref(getActivity(), "setting", "NOTI_MISCALLSW_ITEM_KEY", is_miscall_on);
                                        break;
                                    case 3:
                                        ConfigHelper.setSharePref(getActivity(), "setting", "NOTI_SMSSW_ITEM_KEY", is_sms_on);
                                        break;
                                    case 4:
                                        ConfigHelper.setSharePref(getActivity(), "setting", "NOTI_EMAILSW_ITEM_KEY", is_email_on);
                                        break;
                                    case 5:
                                        ConfigHelper.setSharePref(getActivity(), "setting", "NOTI_SOCSW_ITEM_KEY", is_soc_on);
                                        break;
                                    case 6:
                                        ConfigHelper.setSharePref(getActivity(), "setting", "NOTI_CALSW_ITEM_KEY", is_cal_on);
                                        break;
                                    case 7:
                                        ConfigHelper.setSharePref(getActivity(), "setting", "NOTI_ANTILOST_SW_ITEM_KEY", is_antilost_on);
                                        break;
                                }
                                builder=new AlertDialog.Builder(getActivity());
                                builder.setTitle(R.string.tips);
                                builder.setMessage(R.string.success);
                                builder.setPositiveButton(getString(android.R.string.ok), null);
                                builder.show();
                            }
                            break;
                        }
                    }
                }
            };
            mDeviceAddress = (String)ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
            setListeners();
        }
        return rootView;
    }

    /**
     * Flips the checkbox for switch number 1 to 7 (call, missed call, SMS, email, social,
     * calendar, anti-lost); any other number, including 0, does nothing. needHandler is false only
     * while setChecked runs.
     */
    public void setCheckBoxStatus(int curSynType){
        switch (curSynType){
            case 1:
                needHandler=false;
                noti_call_btn.setChecked(noti_call_btn.isChecked()?false:true);
                needHandler=true;
                break;
            case 2:
                needHandler=false;
                noti_missed_btn.setChecked(noti_missed_btn.isChecked()?false:true);
                needHandler=true;
                break;
            case 3:
                needHandler=false;
                noti_sms_btn.setChecked(noti_sms_btn.isChecked()?false:true);
                needHandler=true;
                break;
            case 4:
                needHandler=false;
                noti_email_btn.setChecked(noti_email_btn.isChecked()?false:true);
                needHandler=true;
                break;
            case 5:
                needHandler=false;
                noti_soc_btn.setChecked(noti_soc_btn.isChecked()?false:true);
                needHandler=true;
                break;
            case 6:
                needHandler=false;
                noti_cal_btn.setChecked(noti_cal_btn.isChecked()?false:true);
                needHandler=true;
                break;
            case 7:
                needHandler=false;
                noti_anti_btn.setChecked(noti_anti_btn.isChecked()?false:true);
                needHandler=true;
                break;
        }
    }
    /**
     * The SMS switch is looked up under R.id.btn_sleepsw, and the change listener uses the same id
     * for SMS, so the two must stay in step.
     */
    private void findView() {
        tv_title = (TextView) rootView.findViewById(R.id.title);
        top_title_time = (TextView) rootView.findViewById(R.id.top_title_time);
        top_title_battery = (TextView) rootView.findViewById(R.id.top_title_battery);
        btn_left1 = (ImageButton) rootView.findViewById(R.id.btn_left1);
        btn_left2 = (ImageButton) rootView.findViewById(R.id.btn_left2);
        noti_missed_btn = (CheckBox)rootView.findViewById(R.id.noti_missed_btn);
        noti_call_btn = (CheckBox)rootView.findViewById(R.id.noti_call_btn);
        noti_sms_btn = (CheckBox)rootView.findViewById(R.id.btn_sleepsw);
        noti_email_btn = (CheckBox)rootView.findViewById(R.id.noti_email_btn);
        noti_soc_btn = (CheckBox)rootView.findViewById(R.id.noti_social_btn);
        noti_cal_btn = (CheckBox)rootView.findViewById(R.id.noti_cal_btn);
        noti_anti_btn = (CheckBox)rootView.findViewById(R.id.noti_anti_btn);
    }

    /**
     * Loads each saved flag from the "setting" preferences as a Boolean and mirrors it into the
     * matching box before any listener is attached.
     */
    private void init() {
        tv_title.setText(getString(R.string.notice_title));
        btn_left1.setVisibility(View.VISIBLE);
        btn_left2.setVisibility(View.GONE);
        //赋值chekbox
        is_call_on=(Boolean)ConfigHelper.getSharePref(getActivity(),"setting", "NOTI_CALLSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
        is_miscall_on=(Boolean)ConfigHelper.getSharePref(getActivity(),"setting", "NOTI_MISCALLSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
        is_sms_on=(Boolean)ConfigHelper.getSharePref(getActivity(),"setting", "NOTI_SMSSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
        is_email_on=(Boolean)ConfigHelper.getSharePref(getActivity(),"setting", "NOTI_EMAILSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
        is_soc_on=(Boolean)ConfigHelper.getSharePref(getActivity(),"setting", "NOTI_SOCSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
        is_cal_on=(Boolean)ConfigHelper.getSharePref(getActivity(),"setting", "NOTI_CALSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
        is_antilost_on=(Boolean)ConfigHelper.getSharePref(getActivity(),"setting", "NOTI_ANTILOST_SW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);

        noti_call_btn.setChecked(is_call_on);
        noti_missed_btn.setChecked(is_miscall_on);
        noti_sms_btn.setChecked(is_sms_on);
        noti_email_btn.setChecked(is_email_on);
        noti_soc_btn.setChecked(is_soc_on);
        noti_cal_btn.setChecked(is_cal_on);
        noti_anti_btn.setChecked(is_antilost_on);
        setListeners();
    }

    /**
     * One shared listener serves all seven boxes and tells them apart by view id; only btn_left2
     * gets the click listener.
     */
    public void setListeners() {
        ClickListener mClickLis = new ClickListener();
        btn_left2.setOnClickListener(mClickLis);
        noti_call_btn.setOnCheckedChangeListener(ccklis);
        noti_missed_btn.setOnCheckedChangeListener(ccklis);
        noti_sms_btn.setOnCheckedChangeListener(ccklis);
        noti_email_btn.setOnCheckedChangeListener(ccklis);
        noti_soc_btn.setOnCheckedChangeListener(ccklis);
        noti_cal_btn.setOnCheckedChangeListener(ccklis);
        noti_anti_btn.setOnCheckedChangeListener(ccklis);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "-------->Start");
        super.onStart();
    }

    @Override
    public void onPause() {
        Log.d(TAG,"-------->Pause");
        // Drops any further GATT broadcasts from a sync that is still in progress.
        Needresponse=false;
        Log.d(TAG,"--NeedResponse is false");
        //unbind service
        if(mIsBind){
            Log.d(TAG,"STOP bind servcie / unreg recver");
            getActivity().unbindService(mServiceConnection);
            getActivity().unregisterReceiver(mGattUpdateReceiver);
            if(mBluetoothLeService!=null){
                mBluetoothLeService.close();
            }
            mBluetoothLeService=null;
            mIsBind=false;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG,"----------->Destroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Log.d(TAG,"-------->Resume");
        // Rebinds each time the fragment resumes, which pairs with the release in onPause.
        bindLeService();
        closeProgressDiag();
        // Marks any sync started before the pause as finished, so its late OK or timeout message
        // is ignored.
        isAlreadyReturn=true;
        IsSyning=false;
        super.onResume();
    }

    @Override
    public void onStop() {
        Log.d(TAG,"STOP...................");
        super.onStop();
    }

    //bind blueToothLeService
    public void bindLeService(){
        // Set before bindService, so onPause and the handler treat the service as bound even
        // before onServiceConnected has delivered mBluetoothLeService.
        mIsBind=true;
        Intent gattServiceIntent = new Intent(getActivity(),BluetoothLeService.class);
        getActivity().bindService(gattServiceIntent, mServiceConnection, getActivity().BIND_AUTO_CREATE);
        // The receiver is registered together with the bind, and onPause unregisters both under
        // the same flag.
        getActivity().registerReceiver(mGattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter());
    }

    //调用蓝牙发送数据  1为推送信息开关
    private void sendOrderToDevice(int orderType) {
        // Nothing is sent while the service is not connected. orderType 1 selects the
        // notification-switch command, and the bytes are logged in hex after they are handed to
        // the service.
        if (mBluetoothLeService != null) {
            byte[] bytes = null;
            switch (orderType) {
                case 1: {
                    bytes=getNotiSwBytes();
                    break;
                }
            }
            mBluetoothLeService.sendDataToPedometer(bytes);
            Logger.w(TAG, "要发送的命令是=" + NumberUtils.bytes2HexString(bytes));
        }
    }

    /**
     * Builds the eight-byte switch command. The fixed bytes stay as written, and byte 3 becomes a
     * bitmask: call 0x01, missed call 0x02, SMS 0x04, email 0x08, social 0x10, calendar 0x20,
     * anti-lost 0x40. With call and SMS on and the rest off, the mask is 0x01|0x04 = 0x05; with
     * all seven on it is 0x7F.
     */
    private byte[] getNotiSwBytes(){
        byte[] cmd={(byte) 0X6E,0X01,(byte) 0XB4,0x41,0x00,0x00,0x00, (byte) 0X8F};
        byte choice=0x00;
        Log.d(TAG,"getNOtiBytes  original data :"+is_call_on+is_miscall_on+is_sms_on+is_email_on+is_soc_on+is_cal_on+is_antilost_on);
        if(true==is_call_on)choice |=0X01;
        if(true==is_miscall_on) choice |=0X02;
        if(true==is_sms_on) choice |=0X04;
        if(true==is_email_on) choice |=0X08;
        if(true==is_soc_on) choice |=0X10;
        if(true==is_cal_on) choice |=0X20;
        if(true==is_antilost_on)choice |=0X40;
        // The 0x41 in the array literal is always replaced here.
        cmd[3]=choice;
        return cmd;
    }
    //解析设备返回的数据
    private void parseBytesArray(byte[] bytes){
        // Only a six-byte reply with header 0x6E 0x01 0x01 0xB4 is handled; any other reply is
        // ignored, which leaves the delayed timeout to report failure. Byte 4 is the status: 0
        // goes on to the server upload, and anything else fails at once.
        if(bytes.length==6){
            if(bytes[0]==0X6E&&bytes[1]==0X01&&bytes[2]==0X01&&bytes[3]==(byte)0XB4){
                if(bytes[4]==0){
                    //网络请求
                    new Thread(SetNotiSwRunnable).start();
                }else{
                    //failed
                    Message msg=Message.obtain();
                    // A fresh code makes this the only message the handler will accept, so the
                    // queued delayed timeout is ignored later.
                    Randomcode=rand.nextInt(10000);
                    msg.what=SynNotiSW_TIMEOUT;
                    msg.arg1=Randomcode;
                    mhander.sendMessage(msg);
                }
            }
        }
    }
    /////////////////////由于使用了HANDLER因此防止耽误交流可以换线程实现//////////////////////////////
    Runnable SetNotiSwRunnable=new Runnable(){
        // Runs on its own thread because the HTTP request blocks; it reports back only through
        // mhander.
        @Override
        public void run(){
            Log.d(TAG,"--Set NotiSwRunable---");
            PropertiesUtil pu=new PropertiesUtil();
            // The server URL comes from the raw server properties resource, with the built-in
            // default used when the key is missing.
            pu.initResRawPropFile(getActivity(), R.raw.server);
            Properties props=pu.getPropsObj();
            String setNotiSwServer=props.getProperty("server.set_notisw","http://api.example/selnorex/api/sport-info/target/");
            Log.d(TAG,"请求地址："+setNotiSwServer);
            String userID=(String)ConfigHelper.getCommonSharePref(getActivity(), "setting", "CURRENT_USERID_ITEM", ConfigHelper.DATA_STRING);
            String watchID= ConfigHelper.GetBind_DN(getActivity());
            String methodType="POST";
            String notiSwParas=getNofiSwstatus();
            // Form-encoded body, for example userId=...&watchId=...&status=1010000 when call and
            // SMS are on.
            String sendParams="userId="+userID+"&watchId="+watchID+"&status="+notiSwParas;
            Log.d(TAG,"请求Params："+sendParams);
            int requestCode =0;
            String requestResult="";
            // httpReq returns the status code and leaves the body in httpResponseResult, so the
            // body is read right after the request on the same HttpUtil.
            requestCode=httpUtil.httpReq(methodType, setNotiSwServer, sendParams);
            requestResult=httpUtil.httpResponseResult;
            HttpResDataService hrds=new HttpResDataService(getActivity());
            int recode=0;
            Message msg=Message.obtain();
            try{
                // Only a parse result of 0 counts as success here; any other value, or an
                // exception thrown while parsing, falls through to the failure message below.
                recode=hrds.commonParse(requestCode, requestResult, "200");//返回接口状态码
                Log.i(TAG,"------------->>>:"+recode);
                switch(recode){
                    case 0:{
                        Log.d(TAG,"upload setnoti successful  !  "+requestResult);
                        Randomcode=rand.nextInt(10000);
                        msg.what=SynNotiSW_OK;
                        msg.arg1=Randomcode;
                        mhander.sendMessage(msg);
                        return;
                    }

                }
            }catch (Exception e){e.printStackTrace();}
            // Reached on any non-zero result or exception; the handler treats it the same as a
            // device timeout.
            Randomcode=rand.nextInt(10000);
            msg.what=SynNotiSW_TIMEOUT;
            msg.arg1=Randomcode;
            mhander.sendMessage(msg);
        }
        // Builds a seven-character 0/1 string in the same order as the command bitmask, with call
        // first; call and SMS on gives "1010000".
        private String getNofiSwstatus(){
            StringBuilder notiSw=new StringBuilder();
            if(is_call_on){notiSw.append("1");}else notiSw.append("0");
            if(is_miscall_on){notiSw.append("1");}else notiSw.append("0");
            if(is_sms_on){notiSw.append("1");}else notiSw.append("0");
            if(is_email_on){notiSw.append("1");}else notiSw.append("0");
            if(is_soc_on){notiSw.append("1");}else notiSw.append("0");
            if(is_cal_on){notiSw.append("1");}else notiSw.append("0");
            if(is_antilost_on){notiSw.append("1");}else notiSw.append("0");
            return notiSw.toString();
        }
    };
    ///////////////////local_buletooth service
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // Filled once binding completes. Until then, a toggle takes the not-connected path and
            // the box is flipped back.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
                    .getService();
            Log.i(TAG, "onServiceConnected()-->mBluetoothLeService=" + String.valueOf(mBluetoothLeService));
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Cleared when the service connection is lost; sendOrderToDevice and the change
            // listener then skip the device.
            mBluetoothLeService = null;
            Log.i(TAG, "DISCONNECT...");
        }
    };

    // Handles various events fired by the Service.
    private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Broadcasts are ignored unless a sync started by a checkbox toggle is waiting, and
            // also after onPause.
            if(!Needresponse)
            {
                Log.d(TAG,"--Not Need Response");
                return;
            }
            final String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + action);

            if ("cn.avitor.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {
                Log.d(TAG,"Connected......................");
            } else if ("cn.avitor.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.d(TAG,"DisConnected......................");
            } else if ("cn.avitor.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                Log.d(TAG,"DISCOVERD......................");
                //异步编程-->connect之后，service会给我们一个过程回调，我们在回调方法中调用接口时，需要判断当前状态，否则当没有连接成功等情况发生时，调用接口就会崩溃
                Log.d(TAG,"<<<==isNeedConnect:"+isNeedConnect);
                // Cleared before sending, so a second discovery broadcast during the same sync
                // does not resend the command.
                if (isNeedConnect) {
                    isNeedConnect = false;
                    retValue = 0;//initial  synstptwo return status
                    Log.d(TAG,"<<<==orderType:"+orderType);
                    sendOrderToDevice(orderType);
                }
            } else if ("cn.avitor.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {
                // Raw bytes from the device; parseBytesArray decides whether they are the reply to
                // the switch command.
                byte[] bytes = intent.getByteArrayExtra("cn.avitor.selnorex.pedometer.service.EXTRA_DATA");
                Logger.e(TAG,"获取到的数据2："+NumberUtils.bytes2HexString(bytes));
				parseBytesArray(bytes);
            }
        }
    };
    /**
     * Shared by all seven boxes; as a field initializer it exists before onCreateView attaches it.
     */
    private mOnChencListener ccklis = new mOnChencListener();
    /**
     * Set by the sync thread before connecting, and consumed by the first services-discovered
     * broadcast.
     */
    private boolean isNeedConnect=false;
    /**
     * Records which switch changed (curSynType) and stores its new value in the matching flag. It
     * then either starts a sync or, without a bound pedometer and a connected service, flips the
     * box back.
     */
    private class mOnChencListener implements CompoundButton.OnCheckedChangeListener{
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.d(TAG,"on checked.."+isChecked);
            switch(buttonView.getId()){
                case R.id.btn_sleepsw://SMS
                    curSynType=3;
                     if(isChecked){
                         is_sms_on=true;
                     }else is_sms_on=false;
                     break;
                case R.id.noti_call_btn: //CALL
                    curSynType=1;
                    if(isChecked){
                        is_call_on=true;
                    }else is_call_on=false;
                    break;
                case R.id.noti_missed_btn://MissCALL
                    curSynType=2;
                    if(isChecked){
                        is_miscall_on=true;
                    }else is_miscall_on=false;
                    break;
                case R.id.noti_email_btn://EMAIL
                    curSynType=4;
                    if(isChecked){
                        is_email_on=true;
                    }else is_email_on=false;
                    break;
                case R.id.noti_social_btn://SOCIAL
                    curSynType=5;
                    if(isChecked){
                        is_soc_on=true;
                    }else is_soc_on=false;
                    break;
                case R.id.noti_cal_btn://CALENDER
                    curSynType=6;
                    if(isChecked){
                        is_cal_on=true;
                    }else is_cal_on=false;
                    break;
                case R.id.noti_anti_btn://ANTILOST
                    curSynType=7;
                    if(isChecked){
                        is_antilost_on=true;
                    }else is_antilost_on=false;
                    break;
            }
            // The binding state is read again on every toggle, and the result is also written to
            // the shared PublicData field.
            PublicData.BindingPedometer = PublicData.isBindingPedometer(getActivity(), 3);
            if(PublicData.BindingPedometer&&mBluetoothLeService!=null){
                if(!needHandler){//防止自行设置参数无需进行系列DEAL
                    Log.d(TAG, "No need deal with this..");
                    return;
                }
                 // The dialog stays open until the handler closes it on OK or failure, or until
                 // onResume closes it.
                 showProgressDiag(getActivity().getString(R.string.loading));
                // Connecting runs off the UI thread. The state flags are set before connect, so
                // the receiver is ready when the discovery broadcast arrives.
                new Thread(){
                        @Override
                        public void run() {
                            orderType=1;
                            //set the need response to TRUE，以应答返回数据
                            Needresponse=true;
                            isNeedConnect=true;
                            isAlreadyReturn=false;
                            mDeviceAddress = (String)ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
                            BluetoothLeService.NeedSynTime=false;
                            mBluetoothLeService.connect(mDeviceAddress);
                            // This delayed message is the failure path if no accepted reply
                            // arrives within MAXSYNTIME, 18000 ms (18 s); any later message with a
                            // new code supersedes it.
                            Randomcode=rand.nextInt(10000);
                            Message msg = Message.obtain();
                            msg.arg1 = Randomcode;
                            msg.what = SynNotiSW_TIMEOUT;
                            mhander.sendMessageDelayed(msg, MAXSYNTIME);
                        }
                }.start();
            }else{//no ble permit
                // Without a bound pedometer or a connected service, nothing is sent and the box is
                // flipped back.
                setCheckBoxStatus(curSynType);
            }
        }
    }
    //监听点击事件
    class ClickListener implements View.OnClickListener {

        /**
         * btn_left1 returns to MainActivity with dateType settings_item_key, finishes the host
         * activity and slides out. btn_left2 switches the title and panels back to the
         * advanced-settings view.
         */
        @Override
        public void onClick(View v) {
            int vid = v.getId();
            switch (vid) {
                case R.id.btn_left1:
                    Log.d(TAG,"---------onclick return1");
                    Intent mIntent = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dateType", "settings_item_key");
                    mIntent.putExtras(bundle);
                    getActivity().startActivity(mIntent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    break;

                case R.id.btn_left2:
                    btn_left1.setVisibility(View.VISIBLE);
                    btn_left2.setVisibility(View.GONE);
                    tv_title.setText(getString(R.string.advanced_setting1));
                    sv_advanced.setVisibility(View.VISIBLE);
                    sv_timeformat.setVisibility(View.GONE);
                    sv_lengthunits.setVisibility(View.GONE);
                    sv_weightunits.setVisibility(View.GONE);
                    sv_scrollpushView.setVisibility(View.GONE);
                    sv_dateformat.setVisibility(View.GONE);
                    break;
            }
        }
    }

    //蓝牙determine requeset code  handler
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A Bluetooth-enable request with result code 0, meaning cancelled, only shows a toast;
        // every other result goes to the superclass.
        Log.d(TAG,"ONActivityReslutrequestcode:"+requestCode);
        if(requestCode==REQUEST_ENABLE_BT&&resultCode==0) {
            Toast.makeText(getActivity(), R.string.open_bluetooth_device, Toast.LENGTH_SHORT).show();
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Does nothing when no dialog has been created yet.
     */
    private void closeProgressDiag(){
        if(mProgressDialog!=null)mProgressDialog.dismiss();
    }


    /**
     * The dialog is created once and reused. It can be cancelled with the back key but not by
     * touching outside it.
     */
    private void showProgressDiag(String diagstr){
        if(mProgressDialog==null){
            mProgressDialog=ProgressDialog.show(getActivity(), null, diagstr, true, true);
        }else{
            mProgressDialog.show();
        }
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

}
