/*
 * Lets the user scan for nearby Bluetooth LE watches, pick one and bind it. The scan fills a
 * pull-to-refresh list, and the chosen device is connected through BluetoothLeService, whose
 * broadcasts drive a chain of command frames: sendOrderToDevice sends them and parseBytesArray
 * reads the replies. The 6-byte acknowledgements carry, at index 3, the command byte they answer,
 * and parseBytesArray uses that byte to pick the next orderType and send it, so the order of steps
 * lives in those branches. Server checks and the final bind request run on worker threads and
 * report back only through mHandler messages, which the main thread turns into dialogs, screen
 * states and saved preferences. Mutable flags such as orderType, NotReConnect, isNeedConnect,
 * reconnectFlag, CanContinueBind, Needresponse and AlreadyReturn are shared between the receiver,
 * the handler and the button callbacks, and timeouts are matched to the latest request through
 * randomCode.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selnorex.pedometer.adapter.FindDeviceAdapter;
import cn.selnorex.pedometer.model.DeviceInfo;
import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.HttpResDataService;
import cn.selnorex.pedometer.service.SynBlueToothDataService;
import cn.selnorex.pedometer.utils.CheckSoftVersion;
import cn.selnorex.pedometer.utils.ConfigHelper;
import cn.selnorex.pedometer.utils.DialogUtil;
import cn.selnorex.pedometer.utils.EmailUtils;
import cn.selnorex.pedometer.utils.GetLocalLanguage;
import cn.selnorex.pedometer.utils.HttpUtil;
import cn.selnorex.pedometer.utils.Logger;
import cn.selnorex.pedometer.utils.NumberUtils;
import cn.selnorex.pedometer.utils.PropertiesUtil;
import cn.selnorex.pedometer.utils.PublicData;
import cn.selnorex.pedometer.utils.SharedUtils;
import cn.selnorex.pedometer.utils.UIHelper;
import cn.lbb.w00x.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

import no.nordicsemi.android.nrftoolbox.dfu.DfuActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle order matters: onCreate builds the views and the handler, the first onResume binds
 * BluetoothLeService and starts a scan, and onStop releases the service and receiver; after that
 * the handler drops every message until onResume binds again.
 */
public class DeviceSearchingActivity extends Activity
{
    private static final String TAG = "DeviceSearchingActivity";

    /**
     * Request code for DfuActivity; onActivityResult restarts the device scan through onRe when a
     * result arrives with this code.
     */
    private static final int TO_UPGRADE_PAGE = 201705231;

    private UIHelper mUiHelper;

    /**
     * Request code passed with the system prompt that asks the user to switch Bluetooth on, from
     * both onRe and btn_next_clicked.
     */
    private static final int REQUEST_ENABLE_BT = 2111;
    /**
     * Becomes true only in the BindingSuccess branch; from then on the next button and
     * pull-to-refresh open MainActivity and finish instead of scanning, and BINDTIMEOUT no longer
     * shows the failure screen.
     */
    private boolean IsFindDevice = false;

    private BluetoothAdapter mBluetoothAdapter;

    /**
     * True from scanLeDevice(true) until the scan is stopped, times out or the bind succeeds;
     * while it is set the next button and pull-to-refresh do nothing, and the back key stops the
     * scan instead of leaving.
     */
    private boolean mScanning;

    /**
     * One dialog shared by the scanning, connecting and syncing phases; closeProgressDiag
     * dismisses whichever of them is showing.
     */
    private ProgressDialog mProgressDialog = null;

    private ImageButton btn_left;

    private Button btn_next = null;

    private Button bind_yes;

    private PullToRefreshListView dev_listView;

    private ImageView img_result, imageview_pedometer;

    private TextView tv_result, tv_tip;

    private FrameLayout layout_devlist;

    private RelativeLayout layout_showpair, mLayout_bind_result;

    private DBService dbService;

    /**
     * Created in onCreate on the main thread, so every branch of handleMessage runs there even
     * when a worker thread posts the message.
     */
    private Handler mHandler;

    private boolean DisMissH1 = false;

    /**
     * Seeded with a fixed 65, so the codes repeat from run to run; only equality between a
     * message's arg1 and the latest randomCode matters.
     */
    private Random rand;

    /**
     * Each timeout message carries this value in arg1; scheduling a new timeout overwrites it, so
     * an older pending message fails the randomCode == msg.arg1 check and is ignored.
     */
    private int randomCode;

    /**
     * Taken from deviceInfoConnect in bind_yes, reused by every automatic reconnect and by
     * ContinueBinding, and saved as MAC_KEY when the bind succeeds.
     */
    private String mDeviceAddress;
    /**
     * Static, so the values survive across instances; set from the firmware version reply,
     * compared in ContinueBinding and sent by UploadFwVerRunnable.
     */
    private static int firmWareSubVersion = 0;
    private static int firmWareMainVersion = 0;

    /**
     * Null until onServiceConnected runs and again after onStop, which is why each use is guarded
     * by a null check.
     */
    private BluetoothLeService mBluetoothLeService;

    /**
     * True once the bind has an outcome (success, a failure dialog, a server error) or the
     * activity has been resumed again; the scan and bind timeouts only act while it is false.
     */
    private boolean AlreadyReturn = false;

    /**
     * Gate checked first in parseBytesArray; set true just before each connect of a bind, and
     * false when a scan starts, when a result arrives or when the user cancels.
     */
    private boolean Needresponse = false;

    /**
     * The step of the device conversation; sendOrderToDevice(orderType) picks the frame, and the
     * disconnect and timeout handlers only retry while it is 8 or less.
     */
    private int orderType = 0;

    /**
     * Reset to 0 on each connect or reconnect and set to 1 once the SN is read; parseBytesArray
     * compares it with 100 before it looks at the other acknowledgements.
     */
    private int retValue = 0;

    /**
     * Counts retries since the bind started; disconnect retries stop at 50, and after 7 timeout
     * retries a short BINDTIMEOUT is scheduled instead.
     */
    private int reconnectCount = 0;

    /**
     * Set by an automatic retry so the next services-discovered broadcast resends the current
     * orderType instead of starting again at step 0.
     */
    private boolean reconnectFlag = false;

    /**
     * Set by ContinueBinding so the next services-discovered broadcast starts at step 2 (personal
     * data); cleared as soon as that is used.
     */
    private boolean CanContinueBind = false;

    /**
     * While true, disconnect and timeout broadcasts do not retry; set once the SN is read, on
     * success and on the same-type failure, and cleared when a connection reaches
     * services-discovered with isNeedConnect set.
     */
    private boolean NotReConnect = false;

    private BluetoothGattService mGattPedometerService;
    private DeviceInfo deviceInfo;

    /**
     * Services-discovered sends the first command only when this is true and clears it, so a
     * second discovery on the same connection sends nothing.
     */
    private boolean isNeedConnect = false;

    private HttpUtil mHttpUtil = null;

    /**
     * The 20-character serial read from the device; sent as watchId to the server and shown in the
     * already-bound dialog. Reset to empty at the start of each bind.
     */
    private String Sn = "";

    private String hardWareVersion = "";

    /**
     * Backed by deviceInfos, so each change to that list is followed by updataChange.
     */
    private FindDeviceAdapter adapter;

    /**
     * Kept in step with deviceInfos; used for the duplicate check during scanning and as the
     * non-empty test when a row is tapped.
     */
    private List<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>(); // 添加设备的列表

    private List<DeviceInfo> deviceInfos = new ArrayList<DeviceInfo>(); // 添加设备的列表

    private static final long SCAN_DEVLIST_PERIOD = 10000; // 10秒后停止查找搜索.
    private static final int SCANLISTTIMEOUT = 2824;

    /**
     * 50 000 ms deadline for the whole bind, counted from bind_yes; reconnects do not restart it,
     * but the 8-second timeout after 7 retries replaces it.
     */
    private static final long BIND_PERIOD = 50000;
    /**
     * Message codes for mHandler; the worker threads also post raw results -4 to -1, 2 and 3,
     * which fall into the default branch, so these constants must stay distinct from those and
     * from the literal case values.
     */
    private static final int Alreadybinding_FAIL = 2820;
    private static final int SameTypeBinding_FAIL = 2821; // 同类型手表已绑定
    private static final int BindingSuccess = 2819;
    private static final int NetWorkError = 2822;// 网络异常
    private static final int BINDTIMEOUT = 2823;// 绑定超时
    private static final int ContinueBinding = 2839;

    /**
     * True between bindLeService and onStop; handleMessage ignores every message while it is
     * false.
     */
    private boolean mIsBind = false;
    /**
     * Makes the first onResume start a scan by itself; later resumes only close the dialog and
     * mark the bind as returned.
     */
    private boolean isFirstCreate = false;

    /**
     * Cleared just before UpdateFirmware2 is opened, so the next ContinueBinding skips the version
     * check and goes on binding.
     */
    public boolean is_showupdatefirm = false;

    /**
     * Mirrors the last connected or disconnected broadcast.
     */
    private boolean mConnected = false;

    /**
     * 1 while scanning (set by scanLeDevice(true)) and 2 while binding (set by bind_yes);
     * SCANLISTTIMEOUT only acts in step 1 and BINDTIMEOUT only in step 2, so a leftover scan timer
     * cannot cut a bind short.
     */
    private int curBindStep = 0;

    /**
     * The row the user tapped last; bind_yes does nothing while it is null.
     */
    private DeviceInfo deviceInfoConnect = null;

    /**
     * Registered in bindLeService and unregistered in onStop; without a handler argument,
     * registerReceiver delivers onReceive on the main thread, so it shares the activity's fields
     * with handleMessage without locking.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent)
        {
            final String str = paramIntent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + str);

            if ("cn.avitor.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(str))
            {
                mConnected = true;
            } else if ("cn.avitor.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED".equals(str))
            {
                mConnected = false;
                Log.d(TAG, "disconcted  ordertype:" + orderType + "reconnectcount:" + reconnectCount
                        + "  CanContinueBind:" + CanContinueBind);

                // 自动重连
                Logger.e(TAG, NotReConnect + "  orderType disconnect********" + orderType + "      " + reconnectCount);
                // Example: the link drops while orderType is 5 and reconnectCount is 3;
                // reconnectFlag is set, the count becomes 4, and when services are discovered
                // again step 5 (display units) is sent once more.
                if (orderType <= 8 && reconnectCount < 50)
                {
                    if (NotReConnect)
                    {
                        Log.d(TAG, "Not allow reconnect");

                    } else
                    {
                        Log.d(TAG, ">>reconnect... ordertype:" + orderType);
                        reconnectFlag = true;
                        isNeedConnect = true;
                        retValue = 0;
                        reconnectCount++;

                        // The service is asked to sync time on reconnect only once the flow has
                        // passed the SN request, that is for orderType 2 and above.
                        BluetoothLeService.NeedSynTime = orderType>1? true:false;
                        Needresponse = true;
                        BluetoothLeService.SendTimeOut = true;
                        // The interrupted step resumes in the services-discovered branch below,
                        // not here.
                        mBluetoothLeService.connect(mDeviceAddress);
                    }
                }
            } else if ("cn.avitor.selnorex.pedometer.service.ACTION_GATT_TIMEOUT".equals(str))
            {
                Logger.e(TAG, "Bluetooth TIMEOUT .....");

                // Unlike a disconnect, a timeout resends the current command on the existing
                // connection without reconnecting, at most 7 times; a timeout while orderType is
                // above 8 and fewer than 7 retries have been made changes nothing.
                if (orderType <= 8 && reconnectCount < 7)
                {
                    Logger.e(TAG, NotReConnect + "  orderType timeout********" + orderType + "      " + reconnectCount);
                    if (NotReConnect)
                    {
                        Log.d(TAG, "Not allow reconnect");

                    } else
                    {
                        Log.d(TAG, ">>reconnect... ordertype:" + orderType);
                        reconnectFlag = true;
                        isNeedConnect = true;
                        retValue = 0;
                        reconnectCount++;
                        sendOrderToDevice(orderType);
                    }

                }else if(reconnectCount >=7)
                {
                    Message msg3 = Message.obtain();
                    // A fresh randomCode makes the 50-second BINDTIMEOUT from bind_yes stale, so
                    // the bind now ends 8 seconds later unless a result arrives first.
                    randomCode = rand.nextInt(20000);
                    msg3.arg1 = randomCode;
                    msg3.what = BINDTIMEOUT;
                    mHandler.sendMessageDelayed(msg3, 8000);
                }

            } else if ("cn.avitor.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(str))
            {
                // Every connect path in this class sets the service's static SendTimeOut flag;
                // this branch sets it again on discovery.
                if(mBluetoothLeService != null)
                {
                    BluetoothLeService.SendTimeOut = true;
                }
                Log.d(TAG, "DISOVERD:" + reconnectFlag + "ordertype:" + orderType + " isNeedConnect:" + isNeedConnect);
                if (isNeedConnect)
                {
                    isNeedConnect = false;
                    NotReConnect = false;
                    retValue = 0;
                    Log.d(TAG, "reflag:" + reconnectFlag + "ordertype:" + orderType);
                    // First step after discovery: 2 when ContinueBinding asked for the rest of the
                    // bind, 0 on a fresh bind, and the unchanged orderType after an automatic
                    // retry.
                    if (CanContinueBind)
                    {
                        orderType = 2;
                        CanContinueBind = false;
                    } else if (!reconnectFlag)
                    {
                        orderType = 0;
                    }

                    sendOrderToDevice(orderType);
                }

            } else if ("cn.avitor.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(str))
            {

                // Each notification from the device arrives as a byte array in this extra and is
                // handed straight to parseBytesArray.
                byte[] receive_bytes = paramIntent.getByteArrayExtra("cn.avitor.selnorex.pedometer.service.EXTRA_DATA");
                Logger.e(TAG, "获取到的数据2：" + NumberUtils.bytes2HexString(receive_bytes));

                parseBytesArray(receive_bytes);
            }

        }

    };
    /**
     * Only stores the service reference; onServiceDisconnected leaves the old reference in place.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection()
    {

        @Override
        public void onServiceDisconnected(ComponentName arg0)
        {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            Log.i(TAG, "onServiceConnected()-->mBluetoothLeService=" + mBluetoothLeService);
        }

    };

    /**
     * Builds the 11-byte time frame: 0x6e 0x01 0x15, year low byte then high byte, month, day,
     * hour, minute, second, 0x8f. With the year 2014 (0x07DE) the year bytes are 0xDE then 0x07;
     * Calendar.MONTH counts from 0, hence the +1.
     */
    private byte[] SynTimeToZefit()
    {
        Calendar now = Calendar.getInstance();
        // get current year in 2 bytes
        int year = now.get(Calendar.YEAR);
        byte year_LOWbyte = (byte) year;
        byte year_HIGbyte = (byte) (year >> 8);

        byte[] times = new byte[]
        { 0x6e, 0x01, 0x15, year_LOWbyte, year_HIGbyte, (byte) (now.get(Calendar.MONTH) + 1), (byte) now.get(Calendar.DATE),
                (byte) now.get(Calendar.HOUR_OF_DAY), (byte) now.get(Calendar.MINUTE), (byte) now.get(Calendar.SECOND), (byte) 0x8F };

        return times;
    }

    /**
     * Releases in order service binding, broadcast receiver, GATT connection, then clears mIsBind
     * so messages that arrive later are dropped; onResume binds again.
     */
    @Override
    public void onStop()
    {
        if (mIsBind)
        {
            unbindService(mServiceConnection);
            unregisterReceiver(mGattUpdateReceiver);

            if (mBluetoothLeService != null)
            {
                mBluetoothLeService.close();
            }
            mBluetoothLeService = null;
            mIsBind = false;
        }

        super.onStop();
    }

    /**
     * True only while the success screen is shown; Set_DisplayStatus resets it on every call, and
     * btn_return_clicked ignores the back key while it is set.
     */
    boolean mIsBindSuccess = false;

    /**
     * Filled and cleared by mProfileListener, for the HEADSET profile only.
     */
    private BluetoothHeadset mBluetoothHeadset;

    private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener()
    {

        @Override
        public void onServiceDisconnected(int profile)
        {
            if (profile == BluetoothProfile.HEADSET)
            {
                mBluetoothHeadset = null;
            }

        }

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy)
        {
            if (profile == BluetoothProfile.HEADSET)
            {
                mBluetoothHeadset = (BluetoothHeadset) proxy;
            }

        }
    };

    /**
     * Does not start a scan itself; the first onResume does that through btn_next_clicked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_searching_view);

        // 保持屏幕长亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        dbService = new DBService(DeviceSearchingActivity.this);

        mUiHelper = new UIHelper(this);

        // Pushes the service's static lastSendCommandTime 30 000 ms (3000*10) past the current
        // time.
        BluetoothLeService.lastSendCommandTime = System.currentTimeMillis() + 3000*10;
        rand = new Random(65);
        initView();

        mHttpUtil = new HttpUtil(this);

        isFirstCreate = true;
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        Needresponse = false;
        // the flag LoginActivity sets when the server has newer firmware (ContinueBinding reads it)
        is_showupdatefirm = (Integer) ConfigHelper.getSharePref(this, "setting", "ISSHOW_SERVER_FW_UPDATE", ConfigHelper.DATA_INT) == 1;

        // The worker threads and timers only post messages; every UI change and preference write
        // for a bind outcome happens in this handler.
        mHandler = new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {

                // Messages that arrive after onStop, such as late server results or timers, are
                // dropped here rather than touching released views and services.
                if (mIsBind)
                {
                    switch (msg.what)
                    {

                    // The link is closed and NotReConnect set before anything else, so the
                    // disconnect broadcast that follows does not start a retry.
                    case BindingSuccess:
                        if (mBluetoothLeService != null)
                        {
                            mBluetoothLeService.close();
                        }
                        NotReConnect = true;
                        Needresponse = false;

                        AlreadyReturn = true;
                        mScanning = false;

                        Log.i(TAG, "bindok......................");

                        closeProgressDiag();
                        ConfigHelper.setSharePref(DeviceSearchingActivity.this, "setting", "MAC_KEY", mDeviceAddress);
                        ConfigHelper.setSharePref(DeviceSearchingActivity.this, "setting", "CURRENT_BIND_ID_ITEM", Sn);
                        PublicData.BindingPedometer = true;

                        // Today's date in yyyy-MM-dd is passed as both bounds to
                        // delSportsCacheData.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Calendar cal1 = Calendar.getInstance();
                        String curDay = sdf.format(cal1.getTime());

                        dbService.delSportsCacheData(curDay, curDay);
                        Log.d(TAG, "bind  delete today data :" + curDay);

                        IsFindDevice = true;

                        dbService.deleteRemindNotesTableData();

                        DisMissH1 = true;
                        Set_DisplayStatus(1);
                        break;
                    // Stops the scan only if this timer is the latest one, no result has come in
                    // and the flow is still scanning.
                    case SCANLISTTIMEOUT: // 扫描列表到时间了
                        if (randomCode == msg.arg1)
                        {
                            if (!AlreadyReturn && curBindStep == 1)
                            {
                                Needresponse = false;

                                mScanning = false;
                                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                                dev_listView.onRefreshComplete();
                                closeProgressDiag();
                            }
                        }
                        break;
                    // Ends the bind only if this is the latest timer and the flow is still in step
                    // 2; the failure screen is skipped once a bind has succeeded.
                    case BINDTIMEOUT: // 绑定到时间
                        if (randomCode == msg.arg1)
                        {
                            if (!AlreadyReturn && curBindStep == 2)
                            {
                                NotReConnect = true;

                                Needresponse = false;
                                mScanning = false;
                                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                                dev_listView.onRefreshComplete();
                                closeProgressDiag();
                                if (!IsFindDevice)
                                {
                                    Set_DisplayStatus(2);
                                }
                            }
                        }
                        break;
                    case ContinueBinding: // 继续绑定
                        Log.i(TAG, "Continue Bind......................");

                        // The server version is expected as "main.sub"; with fewer than two parts
                        // (for example an empty string, which split returns as one element) both
                        // values stay 0 and the check below lets the bind go on.
                        int serverFWMainVer = 0, serverFWsubVer = 0;
                        String[] verlist = serverFWVer.split("\\.");
                        if (verlist.length > 1)
                        {
                            serverFWMainVer = Integer.parseInt(verlist[0].trim());
                            serverFWsubVer = Integer.parseInt(verlist[1].trim());
                        }

                        // && binds tighter than ||. Example: device 1.05 against server 1.07 gives
                        // equal mains and 5 < 7, so an update is offered if is_showupdatefirm is
                        // set; device 2.01 against server 1.07 goes on because 2 > 1.
                        if ((firmWareMainVersion >= serverFWMainVer)
                                && ((firmWareSubVersion >= serverFWsubVer) || (firmWareMainVersion > serverFWMainVer))
                                || !is_showupdatefirm) // 无需更新固件，直接去绑定
                        {
                            // Reconnects with CanContinueBind set, so the services-discovered
                            // branch starts at step 2 and the personal data, time, reminders,
                            // units, goals, notifications and language frames follow.
                            CanContinueBind = true;
                            orderType = 2;
                            isNeedConnect = true;
                            NotReConnect = false;

                            if (mBluetoothLeService != null)
                            {
                                BluetoothLeService.NeedSynTime = false;
                                Needresponse = true;
                                BluetoothLeService.SendTimeOut = true;
                                mBluetoothLeService.connect(mDeviceAddress);
                            }
                        } else
                        { // 需更新固件，暂停绑定，跳固件升级
                            // Cleared first so that, when this flow comes back to ContinueBinding,
                            // the version check no longer blocks binding.
                            is_showupdatefirm = false;
                            Intent intent = new Intent(DeviceSearchingActivity.this, UpdateFirmware2.class);
                            startActivity(intent);
                        }

                        break;

                    // Closes the dialog and shows the "again" text as a short toast.
                    case 201611161:
                        closeProgressDiag();
                        Toast.makeText(DeviceSearchingActivity.this, getResources().getString(R.string.again),
                                Toast.LENGTH_SHORT).show();
                        break;

                    // Sent by CheckBindRunnable (result 0) and BindRunnable (result 7782); closes
                    // the link, marks the bind as returned and shows the serial in a dialog.
                    case Alreadybinding_FAIL: // 当前手表己被别人绑定
                        if (mBluetoothLeService != null)
                        {
                            mBluetoothLeService.close();
                        }

                        AlreadyReturn = true;
                        Needresponse = false;

                        Log.d(TAG, (String) msg.obj);
                        DisMissH1 = true;
                        closeProgressDiag();
                        AlertDialog.Builder ad = new AlertDialog.Builder(DeviceSearchingActivity.this);
                        ad.setMessage(getString(R.string.ZefitAlreadyBind) + "\n D/N:" + Sn);

                        ad.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface i, int which)
                            {

                            }
                        });
                        ad.setPositiveButton(R.string.contactsupport, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface i, int which)
                            {
                                // Builds a mailto intent to EmailUtils.CustomerMail with a fixed
                                // subject and the serial in the body, and starts it directly.
                                Uri uri = Uri.parse("mailto:" + EmailUtils.CustomerMail);
                                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                                intent.putExtra(Intent.EXTRA_SUBJECT, "[Android APP] Help request");
                                intent.putExtra(Intent.EXTRA_TEXT, "DN:" + Sn);
                                Intent.createChooser(intent, "Choose Email Client");
                                startActivity(intent);

                            }
                        });

                        ad.show();

                        // The failure screen is set behind the dialog, so dismissing it leaves the
                        // "again" button visible.
                        Set_DisplayStatus(2);

                        break;
                    // Unlike the other failures this one sets NotReConnect itself, so the
                    // disconnect caused by close() is not retried.
                    case SameTypeBinding_FAIL: // 同类型手表已绑定
                        if (mBluetoothLeService != null)
                        {
                            mBluetoothLeService.close();
                        }

                        // ==== 不再重连===
                        NotReConnect = true;
                        AlreadyReturn = true;
                        closeProgressDiag();
                        Needresponse = false;
                        DialogUtil.commonDialog(DeviceSearchingActivity.this, getString(R.string.app_name),
                                getString(R.string.NotAllowSameTypeBind));

                        Set_DisplayStatus(2);

                        break;
                    // Opens DfuActivity for the tapped device's address and expects the result
                    // under TO_UPGRADE_PAGE; deviceInfoConnect is non-null here because bind_yes
                    // checked it before starting the version check.
                    case 1111:
                        closeProgressDiag();

                        Intent intent = new Intent(DeviceSearchingActivity.this, DfuActivity.class);
                        intent.putExtra("newVersion", "1111");
                        intent.putExtra("curDevice", "W00");
                        intent.putExtra("deviceAddress", deviceInfoConnect.getDeviceUuid());

                        startActivityForResult(intent, TO_UPGRADE_PAGE);

                        break;

                    // Passes the handler on to CheckSoftVersion.downloadSoftVersion.
                    case 200200200:
                        CheckSoftVersion.downloadSoftVersion(mHandler);
                        break;

                    case 6666:
                        CheckSoftVersion.downloadSoftVersion(mHandler);
                        break;

                    // Reached by the raw error codes from the worker threads; it closes the link
                    // and ends the bind with an error dialog.
                    default:
                        if (mBluetoothLeService != null)
                        {
                            mBluetoothLeService.close();
                        }

                        AlreadyReturn = true;
                        Needresponse = false;

                        closeProgressDiag();
                        Log.d(TAG, (String) msg.obj);
                        String tip = getResources().getString(R.string.server_not_respond);
                        // -4 is what the runnables post for IO errors and for any result they do
                        // not recognise, shown as a network error; the other codes show the
                        // server-not-responding text.
                        if (msg.what == -4)
                        {
                            tip = getResources().getString(R.string.NetWorkError);
                        }

                        DialogUtil.commonDialog(DeviceSearchingActivity.this, getString(R.string.app_name), tip);

                        break;
                    }
                }
            }
        };
    }

    @Override
    public void onDestroy()
    {
        Logger.w(TAG, "onDestroy()-->");
        super.onDestroy();
    }

    /**
     * Stops the LE scan whenever the activity leaves the foreground; a pending scan timer later
     * finds AlreadyReturn set by onResume and does nothing.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        scanLeDevice(false);
    }

    /**
     * mIsBind is set before bindService returns, but the service reference only arrives later in
     * onServiceConnected, so mBluetoothLeService may still be null right after this call.
     */
    public void bindLeService()
    {

        mIsBind = true;

        Intent gattServiceIntent = new Intent(DeviceSearchingActivity.this, BluetoothLeService.class);
        bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

        registerReceiver(mGattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter());

    }

    /**
     * Frames share the shape 0x6e 0x01, a command byte, payload, 0x8f; the command byte is what
     * comes back at index 3 of the acknowledgement that parseBytesArray uses to choose the next
     * step. Does nothing while the service is not connected.
     */
    private void sendOrderToDevice(int type)
    {

        if (mBluetoothLeService != null)
        {
            byte[] send_bytes = null;
            switch (type)
            {

            case -1:
                send_bytes = new byte[]
                { 0x6e, 0x01, 0x03, 0x02, (byte) 0x8f };
                break;

            // Also switches to the pairing screen, which closes the progress dialog.
            case 2:
                send_bytes = GetSynPerSonData();
                Set_DisplayStatus(3);
                Logger.i(TAG, "同步个人信息**********");
                break;

            case 0:
                send_bytes = new byte[]
                { 0x6e, 0x01, 0x03, 0x03, (byte) 0x8f };
                break;
            // The reply to this frame is the 24-byte packet whose index 2 is 4, matching the
            // command byte here.
            case 1:
                send_bytes = new byte[]
                { 0x6e, 0x01, 0x04, 0x01, (byte) 0x8f }; // get SN
                break;

            // Acknowledged with 0x15, which moves the flow from step 3 to step 4.
            case 3:
                send_bytes = SynTimeToZefit();
                break;

            case 4:
                send_bytes = CleanReminds(); // 清除旧闹钟
                break;

            case 5:
                send_bytes = SetDisPlayUnit(); // 计量单位和 12或24
                break;
            case 6:
                // Example: a stored goal of 120 000 becomes 99 999 and 0 or less becomes 7 000;
                // the acknowledgement 0x0d moves to step 7.
                int settingsteps = (Integer) ConfigHelper.getSharePref(this, "setting", "total_target_steps_key", ConfigHelper.DATA_INT);
                if (settingsteps > 99000)
                    settingsteps = 99999;
                else if (settingsteps <= 0)
                    settingsteps = 7000;
                send_bytes = TabGoalsActivity.GetStepsBytes(settingsteps);
                break;

            case 7:
                // Calories are held to 350 when unset and 5 000 at most; the acknowledgement 0xa2
                // with orderType 7 moves to step 8.
                int settingcal = (Integer) ConfigHelper.getSharePref(this, "setting", "total_target_calories_key", ConfigHelper.DATA_INT);
                if (settingcal <= 0)
                {
                    settingcal = 350;
                } else if (settingcal > 5000)
                {
                    settingcal = 5000;
                }
                send_bytes = TabGoalsActivity.GetCalorieBytes(settingcal);
                break;
            case 8:
                // With heightunit "0" the goal is taken as miles and sent in metres: 5 becomes 5 ×
                // 1609.344 = 8046.72, truncated to 8046; otherwise it is taken as kilometres, so 5
                // becomes 5000.
                int settingDis = (Integer) ConfigHelper.getSharePref(this, "setting", "total_target_distance_key", ConfigHelper.DATA_INT);
                if (settingDis <= 0)
                {
                    settingDis = 5;
                } else if (settingDis > 500)
                {
                    settingDis = 500;
                }
                String unit1 = (String) ConfigHelper.getSharePref(this, "setting", "heightunit", ConfigHelper.DATA_STRING);
                double m2 = ((double) settingDis) * 1609.344;
                if (unit1.equals("0"))
                {
                    send_bytes = TabGoalsActivity.GetDistanceBytes((int) m2);
                } else
                {
                    send_bytes = TabGoalsActivity.GetDistanceBytes(settingDis * 1000);
                }

                break;

            case 9: // 通知功能
                send_bytes = getNotificationBytes();
                break;

            case 16: // 自动睡眠时间
                send_bytes = getAutoSleepTimeBytes();
                break;

            case 17:
                send_bytes = getAntiActivityBytes();
                break;

            // The language byte comes from GetLocalLanguage; after the acknowledgement 0x23 the
            // server bind starts whatever its status byte says.
            case 18:
                send_bytes = setLanguage(GetLocalLanguage.language(DeviceSearchingActivity.this));

            default:
                break;
            }

            mBluetoothLeService.sendDataToPedometer(send_bytes);
            Logger.w(TAG, "要发送的命令是=" + NumberUtils.bytes2HexString(send_bytes));

        }

    }

    /**
     * Frame 110, 1, 35, 1, language, 143, which is 0x6e 0x01 0x23 0x01 language 0x8f.
     */
    private byte[] setLanguage(byte language)
    {
        byte[] data = new byte[]
        { 110, 1, 35, 1, language, (byte) 143 };
        return data;
    }

    /**
     * Reads the inactivity settings through PublicData.appContext2 rather than this activity, and
     * fills unset values with defaults before encoding.
     */
    private byte[] getAntiActivityBytes()
    {

        boolean isInactivitySwON = (Boolean) ConfigHelper.getSharePref(PublicData.appContext2, "setting", "INACTIVITY_SW_KEY", ConfigHelper.DATA_BOOLEAN);
        int inactivity_interval = (Integer) ConfigHelper.getSharePref(PublicData.appContext2, "setting", "INACTIVITY_INTERVAL_KEY", ConfigHelper.DATA_INT);
        // Intervals under 30 are raised to 30.
        if (inactivity_interval < 30)
        {
            inactivity_interval = 30;
        }

        int inactivity_start = (Integer) ConfigHelper.getSharePref(PublicData.appContext2, "setting", "INACTIVITY_START_KEY", ConfigHelper.DATA_INT);
        // Start and end are minutes of the day; unset values give 600 (10:00) and 1200 (20:00).
        if (inactivity_start < 1)
        {
            inactivity_start = 10 * 60;
        }
        int inactivity_end = (Integer) ConfigHelper.getSharePref(PublicData.appContext2, "setting", "INACTIVITY_END_KEY", ConfigHelper.DATA_INT);
        if (inactivity_end < 1)
        {
            inactivity_end = 20 * 60;
        }

        String inactivity_weeks = (String) ConfigHelper.getSharePref(PublicData.appContext2, "setting", "INACTIVITY_WEEKS_KEY", ConfigHelper.DATA_STRING);
        // The weekday string must be exactly 7 characters of '0' or '1'; anything else, including
        // null, switches every day off.
        if (inactivity_weeks == null || inactivity_weeks.length() != 7)
        {
            inactivity_weeks = "0000000";
        }

        // Character i of the weekday string sets bit 1 << i, and the master switch sets 0x80.
        // Example: switch on with "1000001" gives 0x80 | 0x01 | 0x40 = 0xC1.
        int v1 = 0;
        StringBuilder sb = new StringBuilder();
        if (isInactivitySwON)
        {
            v1 |= 0x80;
        }
        if (inactivity_weeks.charAt(0) == '1')
        {
            v1 |= 0x01;
            sb.append('1');
        } else
        {
            sb.append('0');
        }

        if (inactivity_weeks.charAt(1) == '1')
        {
            sb.append('1');
            v1 |= 0x02;
        } else
        {
            sb.append('0');
        }

        if (inactivity_weeks.charAt(2) == '1')
        {
            sb.append('1');
            v1 |= 0x04;
        } else
        {
            sb.append('0');
        }

        if (inactivity_weeks.charAt(3) == '1')
        {
            sb.append('1');
            v1 |= 0x08;
        } else
        {
            sb.append('0');
        }

        if (inactivity_weeks.charAt(4) == '1')
        {
            sb.append('1');
            v1 |= 0x10;
        } else
        {
            sb.append('0');
        }

        if (inactivity_weeks.charAt(5) == '1')
        {
            sb.append('1');
            v1 |= 0x20;
        } else
        {
            sb.append('0');
        }

        if (inactivity_weeks.charAt(6) == '1')
        {
            sb.append('1');
            v1 |= 0x40;
        } else
        {
            sb.append('0');
        }

        // Layout after the header 0x6e 0x01 0x43 0x01: day bits, interval, start hour, start
        // minute, end hour, end minute, 100, 0, 0x8f. A start of 570 minutes is sent as 9 and 30.
        byte[] data = new byte[]
        { 110, 1, 67, 1, (byte) v1, (byte) inactivity_interval, (byte) (inactivity_start / 60),
                (byte) (inactivity_start % 60), (byte) (inactivity_end / 60), (byte) (inactivity_end % 60), (byte) 100,
                0, (byte) 143 };

        return data;
    }

    /**
     * Encodes the seven notification switches as one bit mask in a 0xB4 frame; the acknowledgement
     * 0xB4 moves the flow to step 18.
     */
    private byte[] getNotificationBytes()
    {
        boolean is_call_on = (Boolean) ConfigHelper.getSharePref(this, "setting", "NOTI_CALLSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
        boolean is_miscall_on = (Boolean) ConfigHelper.getSharePref(this, "setting", "NOTI_MISCALLSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
        boolean is_sms_on = (Boolean) ConfigHelper.getSharePref(this, "setting", "NOTI_SMSSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
        boolean is_email_on = (Boolean) ConfigHelper.getSharePref(this, "setting", "NOTI_EMAILSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
        boolean is_soc_on = (Boolean) ConfigHelper.getSharePref(this, "setting", "NOTI_SOCSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
        boolean is_cal_on = (Boolean) ConfigHelper.getSharePref(this, "setting", "NOTI_CALSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
        boolean is_antilost_on = (Boolean) ConfigHelper.getSharePref(this, "setting", "NOTI_ANTILOST_SW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
        // Each value is written back unchanged under the same key.
        ConfigHelper.setSharePref(this, "setting", "NOTI_CALLSW_ITEM_KEY", is_call_on);
        ConfigHelper.setSharePref(this, "setting", "NOTI_MISCALLSW_ITEM_KEY", is_miscall_on);
        ConfigHelper.setSharePref(this, "setting", "NOTI_SMSSW_ITEM_KEY", is_sms_on);
        ConfigHelper.setSharePref(this, "setting", "NOTI_EMAILSW_ITEM_KEY", is_email_on);
        ConfigHelper.setSharePref(this, "setting", "NOTI_SOCSW_ITEM_KEY", is_soc_on);
        ConfigHelper.setSharePref(this, "setting", "NOTI_CALSW_ITEM_KEY", is_cal_on);
        ConfigHelper.setSharePref(this, "setting", "NOTI_ANTILOST_SW_ITEM_KEY", is_antilost_on);

        Log.d(TAG,
                "getNOtiBytes  original data :" + is_call_on + is_miscall_on + is_sms_on + is_email_on + is_soc_on
                        + is_cal_on + is_antilost_on);

        // One bit per switch, from 0x01 for calls up to 0x40 for anti-lost. Example: calls and SMS
        // on, everything else off, gives 0x01 | 0x04 = 0x05.
        byte bts = 0x00;
        if (is_call_on)
        {
            bts = (byte) (bts | 0x01);
        }

        if (is_miscall_on)
        {
            bts = (byte) (bts | 0x02);
        }

        if (is_sms_on)
        {
            bts = (byte) (bts | 0x04);
        }
        if (is_email_on)
        {
            bts = (byte) (bts | 0x08);
        }
        if (is_soc_on)
        {
            bts = (byte) (bts | 0x10);
        }
        if (is_cal_on)
        {
            bts = (byte) (bts | 0x20);
        }
        if (is_antilost_on)
        {
            bts = (byte) (bts | 0x40);
        }

        // Index 3 of the template is overwritten with the mask, so the frame sent is 0x6e 0x01
        // 0xB4 mask 0x00 0x00 0x00 0x8f.
        byte[] data = new byte[]
        { 110, 1, (byte) 0xB4, (byte) 0x41, (byte) 0x00, 0, 0, (byte) 0x8f };

        data[3] = bts;
        return data;
    }

    // 设置睡眠时间
    private byte[] getAutoSleepTimeBytes()
    {
        // A negative stored value or a failed read gives the default window from 23:00 to 07:00;
        // the acknowledgement 0x36 moves the flow to step 17.
        int SETTING_BEDTIME_HOUR;
        int SETTING_BEDTIME_MINUTE;
        int SETTING_AWAKETIME_HOUR;
        int SETTING_AWAKETIME_MINUTE;
        try
        {
            SETTING_BEDTIME_HOUR = (Integer) ConfigHelper.getSharePref(this, "setting", "SLEEP_BEDTIMEH_KEY", ConfigHelper.DATA_INT);
            SETTING_BEDTIME_MINUTE = (Integer) ConfigHelper.getSharePref(this, "setting", "SLEEP_BEDTIMEM_KEY", ConfigHelper.DATA_INT);
            SETTING_AWAKETIME_HOUR = (Integer) ConfigHelper.getSharePref(this, "setting", "SLEEP_AWAKETIMEH_KEY", ConfigHelper.DATA_INT);
            SETTING_AWAKETIME_MINUTE = (Integer) ConfigHelper.getSharePref(this, "setting", "SLEEP_AWAKETIMEM_KEY", ConfigHelper.DATA_INT);
            if (SETTING_BEDTIME_HOUR < 0 || SETTING_BEDTIME_MINUTE < 0 || SETTING_AWAKETIME_HOUR < 0
                    || SETTING_AWAKETIME_MINUTE < 0)
            {
                SETTING_BEDTIME_HOUR = 23;
                SETTING_BEDTIME_MINUTE = 0;
                SETTING_AWAKETIME_HOUR = 7;
                SETTING_AWAKETIME_MINUTE = 0;
            }
        } catch (Exception e)
        {
            SETTING_BEDTIME_HOUR = 23;
            SETTING_BEDTIME_MINUTE = 0;
            SETTING_AWAKETIME_HOUR = 7;
            SETTING_AWAKETIME_MINUTE = 0;

        }

        // Frame 0x6e 0x01 0x36 bed hour, bed minute, wake hour, wake minute, 0x8f.
        byte[] data = new byte[]
        { 110, 1, 0x36, (byte) SETTING_BEDTIME_HOUR, (byte) SETTING_BEDTIME_MINUTE, (byte) SETTING_AWAKETIME_HOUR,
                (byte) SETTING_AWAKETIME_MINUTE, (byte) 143 };

        // With auto sleep off all four time bytes are sent as zero.
        boolean isAutoSleep = (Boolean) ConfigHelper.getSharePref(this, "setting", "AUTOSLEEP_SW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
        if (!isAutoSleep)
        {
            data = new byte[]
            { 110, 1, 0x36, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 143 };
        }

        return data;
    }

    /**
     * Chooses between AdvancedActivity's time-format frame and a one-byte unit frame, depending on
     * the device type that IsSampleType last recorded in PublicData.mSelectDeviceType.
     */
    private byte[] SetDisPlayUnit()
    {

        byte[] sendBytes = null;

        String time_format = (String) ConfigHelper.getSharePref(this, "setting", "time_format_key", ConfigHelper.DATA_STRING);

        boolean is24H = false;
        boolean isShowDate = false;
        boolean isShowBattery = false;

        String unit = (String) ConfigHelper.getSharePref(this, "setting", "heightunit", ConfigHelper.DATA_STRING);

        int dateType = (Integer) ConfigHelper.getSharePref(this, "setting", "DATE_TYPE_ITEM_KEY", ConfigHelper.DATA_INT);

        boolean isKm;

        // heightunit "0" is the miles setting and any other value means kilometres; the same key
        // also selects the units in GetSynPerSonData and for the distance goal.
        if (!unit.equals("0")) // km
        {
            isKm = true;
        } else // miles
        {
            isKm = false;
        }

        if(PublicData.mSelectDeviceType.equals(""))
        {
            // With no stored time format, 24-hour mode and dateType 0 are used.
            if (null == time_format || "".equals(time_format))
            {
                time_format = "24";
                dateType = 0;
            }

            if ("12".equals(time_format))
            { // 12小时制

                is24H = false;
                isShowDate = false;
                isShowBattery = false;

            } else if ("24".equals(time_format))
            { // 24小时制

                is24H = true;
                isShowDate = false;
                isShowBattery = false;
            }
            sendBytes = AdvancedActivity.getTimeorderBytes(this, is24H, isShowDate, isShowBattery, dateType);
        }
        else
        {
            // For dateType 0 to 3 the byte equals dateType × 2, plus 1 for miles: kilometres with
            // dateType 2 gives 0x4, miles with dateType 2 gives 0x5. Other dateType values give
            // 0x0 for kilometres and 0x1 for miles.
            byte dis = 0x00;
            if(isKm)
            {
                if(dateType==0)
                    dis = (byte)0x0;
                else if(dateType ==1)
                    dis = (byte)0x2;
                else if(dateType==2)
                    dis = (byte)0x4;
                else if(dateType==3)
                    dis = (byte)0x6;
            }else //miles
            {
                if(dateType==0)
                    dis = (byte)0x1;
                else if(dateType ==1)
                    dis = (byte)0x3;
                else if(dateType==2)
                    dis = (byte)0x5;
                else if(dateType==3)
                    dis = (byte)0x7;
                else
                    dis = (byte)0x1;
            }

            sendBytes = new byte[]
                    { 0x6e, 0x01, 0x34, dis, (byte)0x8f };
        }

        Log.d(TAG, "now set device Unit : data :" + NumberUtils.binaryToHexString(sendBytes));

        return sendBytes;
    }

    /**
     * Builds the 12-byte personal data frame (command 0x12) from the stored profile; its
     * acknowledgement opens the progress dialog and moves the flow to step 3.
     */
    private byte[] GetSynPerSonData()
    {
        // Template values remain wherever the stored profile cannot be read; if an exception is
        // thrown midway, the bytes already filled in are kept and the rest stay as in the
        // template.
        byte[] sendbytes = new byte[]
        { (byte) 0x6E, (byte) 0x01, (byte) 0x12, (byte) 0x00, (byte) 0x07, (byte) 0xBA, (byte) 0x08, (byte) 0x02,
                (byte) 0xAA, (byte) 0x1B, (byte) 0x58, (byte) 0x8F };

        try
        {
            boolean IsMal = (Boolean) ConfigHelper.getSharePref(this, "setting", "SEX_ITEM", ConfigHelper.DATA_BOOLEAN);
            String S_height = (String) ConfigHelper.getSharePref(this, "setting", "info_height", ConfigHelper.DATA_STRING);
            String S_weight = (String) ConfigHelper.getSharePref(this, "setting", "info_weight", ConfigHelper.DATA_STRING);
            int current_year = (Integer) ConfigHelper.getSharePref(this, "setting", "YEAR_ITEM", ConfigHelper.DATA_INT);
            int current_month = (Integer) ConfigHelper.getSharePref(this, "setting", "MONTH_ITEM", ConfigHelper.DATA_INT);
            int current_day = (Integer) ConfigHelper.getSharePref(this, "setting", "DAY_ITEM", ConfigHelper.DATA_INT);
            double d_height = Double.parseDouble(S_height);
            double d_weight = Double.parseDouble(S_weight);

            // The stored flag gives 0x00 when IsMal is true and 0x01 otherwise.
            if (IsMal)
            {
                sendbytes[3] = (byte) 0x00;
            } else
            {
                sendbytes[3] = (byte) 0x01;
            }
            String unit = (String) ConfigHelper.getSharePref(this, "setting", "heightunit", ConfigHelper.DATA_STRING);
            // With heightunit "0" height is taken as inches and weight as pounds: 70 in gives
            // 177.8, truncated to 177 cm, and 150 lb gives 150 × 0.4535924 × 100 = 6803.886,
            // truncated to 6803 (hundredths of a kilogram). Otherwise only the weight is scaled by
            // 100.
            if ("0".equals(unit))
            {
                d_height = (int) (d_height * 2.54);
                d_weight = (int) (d_weight * 0.4535924 * 100);

            } else
            {
                d_weight = (int) (d_weight * 100);
            }

            // Weight is held between 3000 and 27700 in hundredths of a kilogram, that is 30 to 277
            // kg.
            if (d_weight < 3000 || d_weight > 27700)
            {
                if (d_weight < 3000)
                {
                    d_weight = 3000;
                } else if (d_weight > 27700)
                {
                    d_weight = 27700;
                }
            }

            Log.d(TAG, "height is " + d_height + "weight is " + d_weight);
            // The values actually sent are stored under the *_OLD_ITEM keys.
            ConfigHelper.setSharePref(this, "setting", "SEX_OLD_ITEM", IsMal);
            ConfigHelper.setSharePref(this, "setting", "HEIGHT_OLD_ITEM", (int) d_height);
            ConfigHelper.setSharePref(this, "setting", "WEIGHT_OLD_ITEM", d_weight);

            // Out-of-range birth fields are replaced: a year before 1900 becomes 2014, and month
            // or day become 1.
            if (current_year < 1900)
            {
                current_year = 2014;
            }
            if (current_month < 1 || current_month > 12)
            {
                current_month = 1;
            }
            if (current_day < 1 || current_day > 31)
            {
                current_day = 1;
            }

            // Two bytes of the year taken from NumberUtils.intToByteArray, index 3 then index 2;
            // the weight below uses the same order.
            sendbytes[4] = NumberUtils.intToByteArray(current_year)[3]; // 年
            sendbytes[5] = NumberUtils.intToByteArray(current_year)[2]; // 年
            sendbytes[6] = (byte) current_month;
            sendbytes[7] = (byte) current_day;
            // The cast keeps the low 8 bits, so a height of 177 is sent as 0xB1.
            sendbytes[8] = (byte) d_height;
            sendbytes[9] = NumberUtils.intToByteArray((int) d_weight)[3];
            sendbytes[10] = NumberUtils.intToByteArray((int) d_weight)[2];
            Log.d(TAG, NumberUtils.binaryToHexString(sendbytes));

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return sendbytes;
    }

    /**
     * Frame 110, 1, 33, 1, 143, that is command 0x21; its acknowledgement moves the flow to step
     * 5.
     */
    private byte[] CleanReminds()
    {
        byte[] data = new byte[]
        { 110, 1, 33, 1, (byte) 143 };

        return data;
    }

    private void parseBytesArray(byte[] bytes)
    {
        if (bytes != null)
        {
            // Replies are ignored unless a bind connection is expecting them and the sync service
            // is not in its automatic sync mode.
            if(Needresponse && !SynBlueToothDataService.isInAutoSynMode) {
                Log.e(TAG, "返回的数据：" + NumberUtils.bytes2HexString(bytes));

                // 如果是请求SN的响应包
                if (bytes.length == 24 && bytes[0] == 110 && bytes[2] == 4 && bytes[23] == -113) {
                    try {
                        Sn = new String(Arrays.copyOfRange(bytes, 3, 23), "US-ASCII");
                        Log.d(TAG, "SN :" + Sn);
                        Toast.makeText(this, "D/N:" + Sn, Toast.LENGTH_SHORT).show();
                        retValue = 1;
                        CanContinueBind = false;
                        Log.d(TAG, "SN get success ,now check bind....");
                        // NotReConnect is set before the server check starts so that a link drop
                        // during the HTTP request is not retried.
                        NotReConnect = true;
                        // The server check runs on its own thread and reports back only through
                        // mHandler.
                        new Thread(CheckBindRunnable).start();

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // 如果是请求硬件版本号的响应包
                } else if (bytes.length == 24 && bytes[0] == 110 && bytes[2] == 8 && bytes[23] == -113) {
                    // 解析硬件的版本号
                    try {
                        hardWareVersion = new String(Arrays.copyOfRange(bytes, 3, 23), "US-ASCII");
                        Log.d(TAG, "hardWareVersion :" + hardWareVersion);
                        orderType = 0;
                        sendOrderToDevice(orderType);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // 如果是请求软件版本号的响应包

                } else if ((bytes.length == 6 || bytes.length == 7) && bytes[0] == 110 && bytes[2] == 9) // SoftWare
                // Version
                {
                    firmWareMainVersion = bytes[3];
                    firmWareSubVersion = bytes[4];

                    // *****解析软件版本号
                    final String softWareVersion = (int) bytes[3] + "." + String.format("%02d", bytes[4]);
                    SharedUtils.wirteFirmwareVersion(DeviceSearchingActivity.this, softWareVersion);
                    Log.w(TAG, "当前获取到的固件的版本号" + softWareVersion);
                    ConfigHelper.setSharePref(this, "setting", "CURRENT_VER_MAJOR_ITEM", (int) bytes[3]);
                    ConfigHelper.setSharePref(this, "setting", "CURRENT_VER_MINOR_ITEM", (int) bytes[4]);
                    orderType = 1;
                    sendOrderToDevice(orderType);
                } else if (bytes.length == 6 && bytes[0] == 110 && bytes[2] == 1) { // 接收到命令响应

                    // With retValue at 100 the flow moves to the SN request, unless this is a
                    // retry, in which case the current step is sent again.
                    if (retValue == 100) {
                        if (!reconnectFlag) {
                            orderType = 1;
                        }
                        retValue = 1;
                        sendOrderToDevice(orderType);

                    } else if (bytes[4] == 0 && bytes[3] == 0x15) {
                        if (orderType == 3) {
                            orderType = 4;
                            sendOrderToDevice(orderType);
                        } else {
                            sendOrderToDevice(orderType);
                        }

                    } else if (bytes[4] == 0 && bytes[3] == 0x12) {

                        if (mProgressDialog == null) {
                            mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loading), true, true);
                        } else {
                            mProgressDialog.show();
                        }

                        mProgressDialog.setCanceledOnTouchOutside(false);
                        Set_DisplayStatus(4);

                        orderType = 3;
                        sendOrderToDevice(orderType);
                    } else if (bytes[4] == 0 && bytes[3] == -80) {
                        orderType = 1;
                        sendOrderToDevice(orderType);

                    } else if (bytes[4] == 0 && bytes[3] == 0x21) { // SetReminds successful
                        orderType = 5;
                        sendOrderToDevice(orderType);

                    } else if (bytes[4] == 0 && bytes[3] == 0x34) {
                        Log.d(TAG, "unit set successful");

                        orderType = 6;
                        sendOrderToDevice(orderType);
                    } else if (bytes[4] == 0 && bytes[3] == 0x0d) { // set steps
                        // successful
                        Log.d(TAG, "step goal set successful");
                        orderType = 7;
                        sendOrderToDevice(orderType);
                    } else if (bytes[4] == 0 && bytes[3] == (byte) 0xa2) { // set cals or distance
                        // successful
                        if (orderType == 7) {
                            Log.d(TAG, "cal goal set successful");
                            orderType = 8;
                            sendOrderToDevice(orderType);
                        } else {
                            Log.d(TAG, "Dis Goal set Successful");
                            orderType = 9;
                            sendOrderToDevice(orderType);
                        }
                    } else if (bytes[4] == 0 && bytes[3] == (byte) 0xB4) { // set notification

                        Log.d(TAG, "Notification  set Successful");
                        orderType = 18;
                        sendOrderToDevice(orderType);

                    } else if ((bytes[3] == 0x23)) { // setting language

                        if (bytes[4] == 0) {
                            Thread setlanguage = new Thread(BindRunnable);
                            setlanguage.start();
                            Log.i(TAG, "setting language successful!");
                        } else {
                            Thread setlanguage = new Thread(BindRunnable);
                            setlanguage.start();
                            Log.i(TAG, "setting language fail");
                        }

                    } else if (bytes[4] == 0 && bytes[3] == (byte) 0x36) { // set sleep time

                        Log.d(TAG, "AutoSleepTime set Successful");

                        Log.d(TAG, "now Proc ServerReg..");
                        orderType = 17;
                        sendOrderToDevice(orderType);

                    } else if (bytes[4] == 0 && bytes[3] == 0x43) {
                        Log.d(TAG, "set AntiActivity Sucessful!");
                        orderType++;

                        Thread b1 = new Thread(BindRunnable);
                        b1.start();

                    }
                }
            } else {
                Log.d(TAG, "not needResponese");
            }
        }

    }

    /**
     * Finds the views, wires pull-to-refresh to onRe and row taps to the selection logic, then
     * shows the empty list state.
     */
    private void initView()
    {
        TextView title = (TextView) findViewById(R.id.title);
        btn_left = (ImageButton) findViewById(R.id.btn_left);
        title.setText(R.string.binddevice);

        IsFindDevice = false;
        btn_next = (Button) findViewById(R.id.btn_next);
        bind_yes = (Button) findViewById(R.id.bind_yes);
        layout_devlist = (FrameLayout) findViewById(R.id.layout_devlist);
        tv_tip = (TextView)findViewById(R.id.tv_tip);
        int fontSize = mUiHelper.getFontSizeByPic(34,1280);
        tv_tip.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        tv_result = (TextView) findViewById(R.id.tv_result);
        img_result = (ImageView) findViewById(R.id.imgResult);
        imageview_pedometer = (ImageView) findViewById(R.id.imageview_pedometer);
        dev_listView = (PullToRefreshListView) findViewById(R.id.dev_listView);
        // Only pulling from the top is allowed, and each pull runs onRe.
        dev_listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        dev_listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                onRe();

            }
        });

        layout_showpair = (RelativeLayout) findViewById(R.id.layout_showpair);
        layout_showpair.setVisibility(View.GONE);
        mLayout_bind_result = (RelativeLayout) findViewById(R.id.layout_bind_result);

        // The adapter holds the same deviceInfos list that the scan code fills.
        adapter = new FindDeviceAdapter(this, deviceInfos, dev_listView);
        dev_listView.setAdapter(adapter);

        dev_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                DeviceInfo device = null;
                if (deviceList.size() > 0)
                {
                    // Row positions are treated as offset by one, so position 1 maps to
                    // deviceInfos index 0; exactly one row is then marked checked.
                    device = deviceInfos.get(position - 1);
                    for (int i = 0; i < deviceInfos.size(); i++)
                    {
                        deviceInfos.get(i).setCheckStatus(false);
                    }
                    deviceInfos.get(position - 1).setCheckStatus(true);
                    adapter.notifyDataSetChanged();
                }
                if (null != device)
                {
                    if (deviceInfoConnect != null)
                    {
                        deviceInfoConnect = null;
                        deviceInfoConnect = device;
                    } else
                    {
                        deviceInfoConnect = device;
                    }
                    // A selection swaps the rescan button for the bind button.
                    btn_next.setVisibility(View.GONE);
                    bind_yes.setVisibility(View.VISIBLE);
                }
            }
        });

        Set_DisplayStatus(0);
    }

    /**
     * Same checks as btn_next_clicked but without the scanning dialog; used by pull-to-refresh and
     * after returning from DfuActivity.
     */
    private void onRe()
    {
        if (!mScanning)
        {
            if (!IsFindDevice)
            {
                // The network is checked before Bluetooth, since a bind cannot finish without the
                // server checks.
                boolean isNetEnable = mHttpUtil.isNetworkConnected();
                if (!isNetEnable)
                { // Network Error
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.os_hint_title);
                    builder.setMessage(R.string.NetWorkError);
                    builder.setPositiveButton(getString(android.R.string.ok), null);
                    builder.show();

                } else
                {

                    // A local adapter shadows the field for the availability check; scanLeDevice
                    // still uses the field set in onCreate.
                    final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
                    BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
                    if (mBluetoothAdapter == null)
                    {
                        Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
                    } else if (!mBluetoothAdapter.isEnabled())
                    {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    } else
                    {
                        Set_DisplayStatus(0);

                        DisMissH1 = false;

                        // 延时一秒进行扫描
                        mHandler.postDelayed(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                if (mBluetoothLeService != null)
                                {
                                    Log.d(TAG, "before scan dev , disconnect...");
                                }
                                // The one-second delay comes from postDelayed; scanLeDevice then
                                // takes over the list and timeout state.
                                scanLeDevice(true);
                            }

                        }, 1000);
                    }
                }
            } else
            {
                // After a successful bind the next action is leaving for MainActivity with an
                // empty dateType extra.
                Intent mIntent = new Intent(DeviceSearchingActivity.this, MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("dateType", "");
                mIntent.putExtras(bundle);
                startActivity(mIntent);
                finish();
            }
        }
    }

    /**
     * Starts binding the tapped device, or for a device named DfuTarg starts a firmware version
     * check whose handler messages can open DfuActivity.
     */
    public void bind_yes(View view)
    {
        if (deviceInfoConnect != null)
        {
            scanLeDevice(false);

            // A dialog that is already showing is reused; otherwise a new connecting dialog is
            // shown.
            if (mProgressDialog == null || !mProgressDialog.isShowing())
            {
                mProgressDialog = ProgressDialog.show(this, null, getString(R.string.connect), true, true);
            }
            mProgressDialog.setCanceledOnTouchOutside(false);
            // Any key on the dialog, including back, stops reply handling and suppresses the
            // pending connect; returning false lets the dialog still treat the key as usual, so
            // back also cancels it.
            mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    if (mBluetoothLeService != null)
                    {
                        Needresponse = false;
                        isNeedConnect = false;
                    }
                    return false;
                }
            });

            if (deviceInfoConnect.getDeviceName() != null && deviceInfoConnect.getDeviceName().equals("DfuTarg"))
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run() {
                        CheckSoftVersion.isHasNewVersion(DeviceSearchingActivity.this, mHandler);
                    }
                }).start();
            } else
            {
                // curBindStep 2 makes the scan timer inert and arms the bind timer; the fresh
                // randomCode also invalidates any earlier timer.
                curBindStep = 2;
                mDeviceAddress = deviceInfoConnect.getDeviceUuid();
                Message msg3 = Message.obtain();
                randomCode = rand.nextInt(20000);
                msg3.arg1 = randomCode;
                msg3.what = BINDTIMEOUT;
                mHandler.sendMessageDelayed(msg3, BIND_PERIOD);
                if (mBluetoothLeService != null) {
                    // After 150 ms every piece of per-bind state is reset and the connect is
                    // issued; the first command is sent from the services-discovered broadcast,
                    // not from here.
                    mHandler.postDelayed(new Runnable() {
                        public void run() {

                            AlreadyReturn = false;
                            isNeedConnect = true;
                            reconnectFlag = false;
                            NotReConnect = false;
                            CanContinueBind = false;
                            orderType = 0;


                            BluetoothLeService.NeedSynTime = false;
                            Sn = "";
                            hardWareVersion = "";
                            reconnectCount = 0;
                            Needresponse = true;
                            BluetoothLeService.SendTimeOut = true;
                            mBluetoothLeService.connect(mDeviceAddress);
                        }
                    }, 150);
                }
            }
        }
    }

    /**
     * Switches the screen between list (0), success (1), failure (2), pairing (3) and list without
     * clearing (4); each call first clears mIsBindSuccess, and only state 1 sets it again.
     */
    private void Set_DisplayStatus(int Atype)
    {
        mIsBindSuccess = false;
        switch (Atype)
        {
        // State 0 empties both device lists, so it must not be used while a selection is still
        // needed.
        case 0:
            deviceList.clear();
            deviceInfos.clear();
            adapter.updataChange(deviceInfos);
            bind_yes.setVisibility(View.GONE);
            btn_next.setText(R.string.rescannle);
            layout_showpair.setVisibility(View.GONE);
            mLayout_bind_result.setVisibility(View.GONE);
            tv_result.setVisibility(View.GONE);
            img_result.setVisibility(View.GONE);
            if(PublicData.mSelectDeviceType.equals(""))
            {
                imageview_pedometer.setImageResource(R.drawable.device_icon);
            }
            else
            {
                imageview_pedometer.setImageResource(R.drawable.device_icon);
            }

            imageview_pedometer.setVisibility(View.VISIBLE);
            layout_devlist.setVisibility(View.VISIBLE);
            btn_next.setVisibility(View.VISIBLE);
            break;
        // Success screen; the return button is hidden and the next button reads "completed",
        // leading to MainActivity because IsFindDevice is already true.
        case 1: // set successfully
            layout_showpair.setVisibility(View.GONE);
            mLayout_bind_result.setVisibility(View.VISIBLE);

            mIsBindSuccess = true;

            btn_next.setText(R.string.completed);
            tv_tip.setVisibility(View.GONE);
            tv_result.setVisibility(View.VISIBLE);
            tv_result.setText(R.string.SuccessfulSetUp);
            imageview_pedometer.setVisibility(View.GONE);
            img_result.setVisibility(View.VISIBLE);
            layout_devlist.setVisibility(View.GONE);
            bind_yes.setVisibility(View.GONE);
            btn_next.setVisibility(View.VISIBLE);
            btn_left.setVisibility(View.INVISIBLE);

            if(PublicData.mSelectDeviceType.equals("")) {
                img_result.setImageResource(R.drawable.bluetooth_bangding_ok);
                // PublicData.mBindDeviceType is set to "L28" only when no device type was
                // recorded.
                PublicData.mBindDeviceType = "L28";
            }
            else{
                img_result.setImageResource(R.drawable.bluetooth_bangding_ok);
            }
            break;
        // Failure screen; the next button reads "again" and, with IsFindDevice still false, starts
        // a new scan.
        case 2: // set failed
            layout_showpair.setVisibility(View.GONE);
            mLayout_bind_result.setVisibility(View.VISIBLE);
            img_result.setVisibility(View.VISIBLE);

            btn_next.setText(R.string.again);
            tv_tip.setVisibility(View.INVISIBLE);
            tv_result.setVisibility(View.VISIBLE);
            tv_result.setText(R.string.SetUpFailed);
            imageview_pedometer.setVisibility(View.GONE);
            layout_devlist.setVisibility(View.GONE);
            btn_next.setVisibility(View.VISIBLE);
            bind_yes.setVisibility(View.GONE);
            if(PublicData.mSelectDeviceType.equals(""))
                img_result.setImageResource(R.drawable.bluetooth_bangding_error);
            else
                img_result.setImageResource(R.drawable.bluetooth_bangding_error);
            break;
        // Pairing screen while personal data is sent; it also closes the progress dialog.
        case 3: // show pairing
            closeProgressDiag();
            tv_tip.setVisibility(View.GONE);
            mLayout_bind_result.setVisibility(View.GONE);
            layout_devlist.setVisibility(View.GONE);
            imageview_pedometer.setVisibility(View.GONE);
            btn_next.setVisibility(View.GONE);
            bind_yes.setVisibility(View.GONE);
            layout_showpair.setVisibility(View.VISIBLE);

            break;

        // Returns to the list layout without clearing the found devices, then falls through to the
        // empty default.
        case 4:
            layout_showpair.setVisibility(View.GONE);
            mLayout_bind_result.setVisibility(View.GONE);
            tv_result.setVisibility(View.GONE);
            img_result.setVisibility(View.GONE);
            if (PublicData.mSelectDeviceType.equals(""))
            {
                imageview_pedometer.setImageResource(R.drawable.device_icon);
            }
            else
            {
                imageview_pedometer.setVisibility(View.VISIBLE);
            }
            layout_devlist.setVisibility(View.VISIBLE);
            btn_next.setVisibility(View.VISIBLE);
        default:
            break;

        }

    }

    /**
     * Back is routed to btn_return_clicked and always consumed, so the activity itself never
     * handles it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            btn_return_clicked(null);
            return true;
        } else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * During a scan the first back press stops scanning and resets the list; a second one leaves.
     * Nothing happens on the success screen.
     */
    public void btn_return_clicked(View view)
    {
        if (!mIsBindSuccess)
        {
            if (mScanning)
            {
                scanLeDevice(false);
                closeProgressDiag();
                Set_DisplayStatus(0);

                if (mBluetoothLeService != null)
                {
                    Log.d(TAG, "return click, .Disconnect bluetooth connection...");
                    Needresponse = false;
                    isNeedConnect = false;
                }

            } else
            {
                finish();
            }
        }
    }

    /**
     * Starting a scan first lists the currently connected or last paired device, then matching
     * bonded devices, arms the scan timeout, resets the bind flags and starts the LE scan;
     * stopping also ends the pull-to-refresh animation.
     */
    private void scanLeDevice(final boolean enable)
    {
        if (enable)
        {
            curBindStep = 1;
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

            // The known device goes in first with a fixed RSSI of -30, so it appears before any
            // scan result.
            if (BluetoothLeService.isConnected && BluetoothLeService.bluetoothdevice != null)
            {
                if (IsSampleType(BluetoothLeService.bluetoothdevice.getName()))
                {
                    deviceList.add(BluetoothLeService.bluetoothdevice);
                    Log.e("DeviceSearchingActivity", "最近绑定的设备Temp1:" + BluetoothLeService.bluetoothdevice.getName() + "UUID"
                            + BluetoothLeService.bluetoothdevice.getAddress());
                    deviceInfo = new DeviceInfo();
                    deviceInfo.setDeviceName(BluetoothLeService.bluetoothdevice.getName());
                    deviceInfo.setDeviceUuid("" + BluetoothLeService.bluetoothdevice.getAddress());
                    deviceInfo.setDeviceRssi(-30);
                    deviceInfos.add(deviceInfo);
                    adapter.updataChange(deviceInfos);
                }
            } else if (BluetoothLeService.lastpairedble != null)
            {
                if (IsSampleType(BluetoothLeService.lastpairedble.getName()))
                {
                    deviceList.add(BluetoothLeService.lastpairedble);
                    Log.e("DeviceSearchingActivity", "最近绑定的设备Temp2:" + BluetoothLeService.lastpairedble.getName() + "UUID"
                            + BluetoothLeService.lastpairedble.getAddress());
                    deviceInfo = new DeviceInfo();
                    deviceInfo.setDeviceName(BluetoothLeService.lastpairedble.getName());
                    deviceInfo.setDeviceUuid("" + BluetoothLeService.lastpairedble.getAddress());
                    deviceInfo.setDeviceRssi(-30);
                    deviceInfos.add(deviceInfo);
                    adapter.updataChange(deviceInfos);
                }
            }
            if (pairedDevices != null)
            {
                for (BluetoothDevice bledev : pairedDevices)
                {
                    // Bonded devices are listed only when their name is longer than 8 characters,
                    // passes IsSampleType and matches the service's current connected address.
                    if (bledev.getName() != null && bledev.getName().length() > 8
                            && IsSampleType(bledev.getName()) && !deviceList.contains(bledev))
                    {
                        Log.d(TAG, "get addr:" + bledev.getAddress() + " 2 addr:"
                                + BluetoothLeService.mDeviceAddress);
                        if (BluetoothLeService.isConnected
                                && bledev.getAddress().equals(BluetoothLeService.mDeviceAddress))
                        {
                            deviceList.add(bledev);
                            DeviceInfo deviceInfo = new DeviceInfo();
                            deviceInfo.setDeviceName(BluetoothLeService.bluetoothdevice.getName());
                            deviceInfo.setDeviceUuid("" + BluetoothLeService.bluetoothdevice.getAddress());
                            deviceInfo.setDeviceRssi(-30);
                            deviceInfos.add(deviceInfo);
                            adapter.updataChange(deviceInfos);
                        }
                    }
                }
            }

            // A fresh randomCode makes any earlier scan or bind timer stale before this 10-second
            // timer is armed.
            Message msg1 = Message.obtain();
            randomCode = rand.nextInt(20000);
            msg1.arg1 = randomCode;
            msg1.what = SCANLISTTIMEOUT;

            orderType = 0;

            isNeedConnect = false;
            reconnectFlag = false;
            reconnectCount = 0;
            NotReConnect = false;

            AlreadyReturn = false;
            Needresponse = false;

            mHandler.sendMessageDelayed(msg1, SCAN_DEVLIST_PERIOD);

            mScanning = true;

            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else
        {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            dev_listView.onRefreshComplete();
        }

    }

    /**
     * The scan callback does not touch the list; it posts to the UI thread, where deviceList and
     * deviceInfos are always changed, so the duplicate check and the adapter update happen there.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback()
    {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord)
        {
            final BluetoothDevice Temp = device;
            final int rssi1 = rssi;
            Log.w(TAG, "device.getdevice=" + device.getName() + "----" + rssi + "信号格UUID" + device.getAddress());
            // Temp.getName() 这是蓝牙的名称
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (Temp.getName() != null)
                    {
                        Log.w(TAG, "device.getdevice=" + Temp.getName() + "----" + rssi1 + "信号格UUID"
                                + Temp.getAddress());

                        // A device is added once, and only if its upper-cased name contains one of
                        // the four fragments in this test.
                        if ((!deviceList.contains(Temp)) && ((Temp.getName().length()>=1 && Temp.getName().toUpperCase().contains("BEME"))
                                        || (Temp.getName().length()>=1 && Temp.getName().toUpperCase().contains("WIKO")) || (Temp.getName().length()>=1
                                        && Temp.getName().toUpperCase().contains("W00")) || (Temp.getName().length()>=1
                                        && Temp.getName().toUpperCase().contains("DFUTARG"))))
                        {
                            deviceList.add(Temp);
                            deviceInfo = new DeviceInfo();
                            deviceInfo.setDeviceName(""+Temp.getName());
                            deviceInfo.setDeviceRssi(rssi1);
                            deviceInfo.setDeviceUuid(""+Temp.getAddress());
                            deviceInfos.add(deviceInfo);
                            adapter.updataChange(deviceInfos);
                        }
                    }
                }
            });
        }
    };

    /**
     * Asks the server whether the serial is already bound; result 0 here means bound to another
     * account, unlike the other two runnables, where 0 means success.
     */
    Runnable CheckBindRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            Log.d(TAG, "---BindRunnable---");
            PropertiesUtil pu = new PropertiesUtil();
            pu.initResRawPropFile(DeviceSearchingActivity.this, R.raw.server);
            // The URL comes from the raw server properties, with a fallback when the key is
            // missing.
            String url = pu.getPropsObj().getProperty("server.bind.check", "127.0.0.1");
            Log.d(TAG, "请求地址：1" + url);
            String method = "post";

            String params = "watchId=" + Sn;

            int respondStatus = mHttpUtil.httpReq(method, url, params);
            String respondBody = mHttpUtil.httpResponseResult;

            HttpResDataService httpResDataService = new HttpResDataService(getApplicationContext());
            Log.e(TAG, "输出结果" + httpResDataService.getMessage());

            int result = httpResDataService.commonParse(respondStatus, respondBody, "18");
            Log.i(TAG, "------------->>>:" + result);

            switch (result)
            {
            case 0:
                String msg = (String) ConfigHelper.getSharePref(DeviceSearchingActivity.this, "setting",
                        "OTHER_BINDEMAIL_ITEM", ConfigHelper.DATA_STRING);
                Log.e(TAG, "msg=>>" + msg);

                mHandler.obtainMessage(Alreadybinding_FAIL, msg).sendToTarget();

                break;

            case -4:
                mHandler.obtainMessage(-4, "IOException!").sendToTarget();
                break;

            case -3:
                mHandler.obtainMessage(-3, "ParseException!").sendToTarget();

                break;

            case -2:
                mHandler.obtainMessage(-2, "ClientProtocolException!").sendToTarget();
                break;

            case -1:
                mHandler.obtainMessage(-1, "SERVER IS NOT RESPOND!").sendToTarget();

                break;

            case 2:
                mHandler.obtainMessage(2, "ERROR RESPOND INFO!").sendToTarget();

                break;

            case 3:
                mHandler.obtainMessage(3, "JSONException!").sendToTarget();
                break;
            // Calling run() executes the firmware check on this same worker thread, so
            // ContinueBinding is posted only after that request returns.
            case 7789:
                CheckNewFirmWare.run(); // reads serverFWVer, then sends ContinueBinding (nothing started it)
                break;
            default:
                mHandler.obtainMessage(-4, "IOException!").sendToTarget();
                break;
            }
        }
    };

    /**
     * Posts the serial and the firmware version; only failures reach the handler, and a success is
     * just logged.
     */
    Runnable UploadFwVerRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            Log.d(TAG, "---UploadFwVerRunnable---");
            PropertiesUtil pu = new PropertiesUtil();
            pu.initResRawPropFile(DeviceSearchingActivity.this, R.raw.server);
            String url = pu.getPropsObj().getProperty("server.uploadFwVer", "127.0.0.1");
            Log.d(TAG, "请求地址：2" + url);
            String method = "post";

            // Example: main 1 and sub 5 give "watchId=<serial>&firmwareVersion=1.05".
            String params = "watchId=" + Sn + "&firmwareVersion=" + firmWareMainVersion + "."
                    + String.format("%02d", firmWareSubVersion);

            Log.d(TAG, "upload firmWare Ver params: " + params);
            int respondStatus = mHttpUtil.httpReq(method, url, params);
            String respondBody = mHttpUtil.httpResponseResult;

            HttpResDataService httpResDataService = new HttpResDataService(getApplicationContext());
            int result = httpResDataService.commonParse(respondStatus, respondBody, "100");
            Log.i(TAG, "------------->>>:" + result);

            switch (result)
            {
            case -4:
                mHandler.obtainMessage(-4, "IOException!").sendToTarget();
                break;

            case -3:
                mHandler.obtainMessage(-3, "ParseException!").sendToTarget();

                break;

            case -2:
                mHandler.obtainMessage(-2, "ClientProtocolException!").sendToTarget();
                break;

            case -1:
                mHandler.obtainMessage(-1, "SERVER IS NOT RESPOND!").sendToTarget();

                break;

            case 2:
                mHandler.obtainMessage(2, "ERROR RESPOND INFO!").sendToTarget();

                break;

            case 3:
                mHandler.obtainMessage(3, "JSONException!").sendToTarget();
                break;
            case 0:
                Log.e(TAG, "upload FirmWare Version Sucessful!");
                break;
            default:
                mHandler.obtainMessage(-4, "IOException!").sendToTarget();
                break;
            }
        }
    };
    /**
     * Written by the worker thread in CheckNewFirmWare and read by the ContinueBinding branch
     * after the message arrives.
     */
    private String serverFWVer = "";
    Runnable CheckNewFirmWare = new Runnable()
    {

        @Override
        public void run()
        {
            Log.d(TAG, "---CheckNewFireWare---");
            PropertiesUtil pu = new PropertiesUtil();
            pu.initResRawPropFile(DeviceSearchingActivity.this, R.raw.server);
            String url = pu.getPropsObj().getProperty("server.fireware.check",
                    "http://app.example/common/api/get_firmware_info");
            Log.d(TAG, "请求地址：3" + url);
            mHttpUtil.httpGetReq(url);
            String respondBody = mHttpUtil.httpResponseResult;
            serverFWVer = parseServerNewFW(respondBody);
            // ContinueBinding is posted whatever the reply; an unusable reply leaves serverFWVer
            // empty, which the handler treats as version 0.0, so the bind goes on.
            mHandler.obtainMessage(ContinueBinding, "ContinueBind!").sendToTarget();
        }
    };

    /**
     * Final server bind request, started after the language acknowledgement or the anti-activity
     * acknowledgement.
     */
    Runnable BindRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            Log.d(TAG, "---BindRunnable---");
            PropertiesUtil pu = new PropertiesUtil();
            pu.initResRawPropFile(DeviceSearchingActivity.this, R.raw.server);

            Properties props = pu.getPropsObj();

            String url = props.getProperty("server.bind.bind", "http://app.example/sport/api/device_bind");

            Log.d(TAG, "请求地址：4" + url);

            String method = "post";

            String uid = (String) ConfigHelper.getCommonSharePref(DeviceSearchingActivity.this, "setting",
                    "CURRENT_USERID_ITEM", ConfigHelper.DATA_STRING);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
            Calendar cal1 = Calendar.getInstance();
            String watchTime = sdf.format(cal1.getTime());

            // Example params: "userId=<uid>&watchId=<serial>&watchType=W00&isDefault=1&watchTime="
            // followed by today's date as yyyy-MM-dd.
            String params = "userId=" + uid + "&watchId=" + Sn + "&watchType=W00&isDefault=1&watchTime=" + watchTime;

            Log.d(TAG, "请求地址params：" + params);

            int respondStatus = mHttpUtil.httpReq(method, url, params);
            String respondBody = mHttpUtil.httpResponseResult;

            HttpResDataService httpResDataService = new HttpResDataService(getApplicationContext());

            int result = httpResDataService.commonParse(respondStatus, respondBody, "4");
            Log.i(TAG, "------------->>>:" + result);

            switch (result)
            {
            // 7782 and 7795 are the already-bound and same-type results; only 0 leads to
            // BindingSuccess.
            case 7782:
                String msg = (String) ConfigHelper.getSharePref(DeviceSearchingActivity.this, "setting",
                        "OTHER_BINDEMAIL_ITEM", ConfigHelper.DATA_STRING);
                Log.e(TAG, "msg=>>" + msg);

                mHandler.obtainMessage(Alreadybinding_FAIL, msg).sendToTarget();

                break;

            case 7795: // 同类型已绑定
                mHandler.obtainMessage(SameTypeBinding_FAIL, "").sendToTarget();

                break;

            case -4:
                mHandler.obtainMessage(-4, "IOException!").sendToTarget();
                break;

            case -3:
                mHandler.obtainMessage(-3, "ParseException!").sendToTarget();

                break;

            case -2:
                mHandler.obtainMessage(-2, "ClientProtocolException!").sendToTarget();
                break;

            case -1:
                mHandler.obtainMessage(-1, "SERVER IS NOT RESPOND!").sendToTarget();

                break;

            case 2:
                mHandler.obtainMessage(2, "ERROR RESPOND INFO!").sendToTarget();

                break;

            case 3:
                mHandler.obtainMessage(3, "JSONException!").sendToTarget();
                break;
            case 0:

                mHandler.obtainMessage(BindingSuccess, "BingOK!").sendToTarget();
                break;
            default:
                mHandler.obtainMessage(-4, "IOException!").sendToTarget();
                break;
            }
        }
    };

    /**
     * Accepts a device by the first three upper-cased characters of its name and, as a side
     * effect, stores those characters in PublicData.mSelectDeviceType, so the last device checked
     * decides which frame SetDisPlayUnit builds.
     */
    public boolean IsSampleType(String DEVICE_NAME)
    {
        boolean IsSample = true;

        // subSequence(0, 3) needs a name of at least three characters.
        PublicData.mSelectDeviceType = "" + DEVICE_NAME.toUpperCase().subSequence(0, 3);

        System.out.println("DeviceSearchingActivity" + DEVICE_NAME + "检索名称");
        System.out.println(PublicData.mSelectDeviceType + "--检索名称");

        // Prefixes "APP", "TX_" and "W00" are accepted; any other three-character prefix returns
        // false.
        if (PublicData.mSelectDeviceType.equals("APP"))
        {
            System.out.println("选择W00系列");
        } else if (PublicData.mSelectDeviceType.equals("TX_"))
        {
            System.out.println("选择W01系列");
        } else if (PublicData.mSelectDeviceType.equals("W00"))
        {

            System.out.println("选择W00X系列");
        }
        else if(PublicData.mSelectDeviceType.equals(""))
        {
            IsSample = "".toUpperCase().equals(DEVICE_NAME.toUpperCase().subSequence(0, 0));
        }
        else
            IsSample = false;

        return IsSample;
    }

    /**
     * Returns the data.version string only when the reply has the result, message and data keys
     * and result is "0"; otherwise, or on a JSON error, it returns an empty string.
     */
    private String parseServerNewFW(String rst)
    {
        String server_newver = "";

        try
        {
            if (rst.indexOf("\"result\"") != -1 && rst.indexOf("\"message\"") != -1 && rst.indexOf("\"data\"") != -1)
            {
                JSONObject jsonObj = new JSONObject(rst);
                String result = jsonObj.getString("result");
                if ("0".equals(result))
                {
                    JSONObject jsonObj2 = jsonObj.getJSONObject("data");
                    server_newver = jsonObj2.getString("version");
                    Log.d("TAG", "Check Server FW ver :" + server_newver);
                }
            }
        }
        catch (JSONException e)
        {
        }

        return server_newver;
    }

    /**
     * Starts a scan after the network and Bluetooth checks, showing a scanning dialog; after a
     * successful bind it opens MainActivity and finishes instead.
     */
    public void btn_next_clicked(View view)
    {
        if (!mScanning)
        {
            if (!IsFindDevice)
            {
                tv_tip.setVisibility(View.GONE);

                boolean isNetEnable = mHttpUtil.isNetworkConnected();
                if (!isNetEnable)
                { // Network Error
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.os_hint_title);
                    builder.setMessage(R.string.NetWorkError);
                    builder.setPositiveButton(getString(android.R.string.ok), null);
                    builder.show();

                } else
                {
                    final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
                    BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
                    if (mBluetoothAdapter == null)
                    {
                        Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
                    } else if (!mBluetoothAdapter.isEnabled())
                    {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    } else
                    {
                        // A fresh scanning dialog; any key on it stops the scan, and returning
                        // false still lets back cancel the dialog.
                        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.Scanning), true, true);

                        mProgressDialog.setCanceledOnTouchOutside(false);
                        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                        {
                            @Override
                            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
                            {
                                scanLeDevice(false);
                                return false;
                            }
                        });
                        Set_DisplayStatus(0);

                        DisMissH1 = false;

                        // 延时一秒进行扫描
                        mHandler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run() {
                                if (mBluetoothLeService != null) {
                                    Log.d(TAG, "before scan dev , disconnect...");
                                }
                                scanLeDevice(true);
                            }
                        }, 1000);
                    }
                }
            } else
            {
                Intent mIntent = new Intent(DeviceSearchingActivity.this, MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("dateType", "");
                mIntent.putExtras(bundle);
                startActivity(mIntent);
                finish();
            }
        }

    }

    /**
     * Safe to call when no dialog exists or it is already dismissed.
     */
    private void closeProgressDiag()
    {
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Binds the service if needed; the first resume starts a scan, later ones close the dialog and
     * set AlreadyReturn so pending scan or bind timers do nothing.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        if (!mIsBind)
        {
            bindLeService();
        }


        if (isFirstCreate)
        {
            isFirstCreate = false;
            btn_next_clicked(null);

        } else
        {

            closeProgressDiag();
            AlreadyReturn = true;
        }
    }

    /**
     * Only the DfuActivity result is handled, by starting a new scan through onRe.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("DeviceSearchingActivity","onActivityResult:"+requestCode + "-" + resultCode);
        if (requestCode == TO_UPGRADE_PAGE) {
            onRe();
        }
    }

}
