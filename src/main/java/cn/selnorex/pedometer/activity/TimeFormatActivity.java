/*
 * Lets the user pick one of eight date layouts for a paired watch and pushes the choice to it over
 * Bluetooth LE. A tap on a row ticks its icon, records a display code (showdateType) and an order
 * code (needPut), then asks for confirmation. On yes, Syn_TimeFormatToDevice shows a progress
 * dialog, asks BluetoothLeService to connect and arms a 20-second timeout tagged with a random
 * token. Service broadcasts drive the rest: after service discovery order 0 is sent, a matching
 * reply triggers the chosen format order, and an acknowledging reply posts SynTimeTypeOK to
 * mhander, which closes the link, reports success and saves showdateType for setDateformat to
 * restore. The service is bound in onResume and released in onPause, and Needresponse gates every
 * broadcast.
 */
package cn.selnorex.pedometer.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.utils.ConfigHelper;
import cn.selnorex.pedometer.utils.GetLocalLanguage;
import cn.selnorex.pedometer.utils.Logger;
import cn.selnorex.pedometer.utils.NumberUtils;
import cn.selnorex.pedometer.utils.PublicData;
import cn.lbb.w00x.R;

import java.util.Random;

/**
 * 设置时间格式界面
 */
public class TimeFormatActivity extends Fragment
{
    /**
     * Inflated once and kept; onCreateView returns it unchanged on later calls, so findView, init,
     * the handler and the listeners are set up only for the first view.
     */
    private View rootView;
    private ScrollView sv_dateformat;
    /**
     * After init, exactly one of ll_mon_day and ll_day_mon is visible, chosen from the device
     * language.
     */
    private LinearLayout ll_day_mon;
    private LinearLayout ll_mon_day;
    private TextView tv_title;
    private ImageButton btn_left1;
    /**
     * Tick icons, one per row; initSelectIcon hides all eight and shows one, so they act as a
     * single-choice marker.
     */
    private ImageView iv_dateformat_md;
    private ImageView iv_dateformat_mdb;
    private ImageView iv_dateformat_mdw;
    private ImageView iv_dateformat_mdwb;
    private ImageView iv_dateformat_dmb;
    private ImageView iv_dateformat_dmwb;
    private ImageView iv_dateformat_dmw;
    private ImageView iv_dateformat_dm;
    /**
     * Clickable rows; in ClickListener each row id picks both a display code to store and an order
     * code to send to the watch.
     */
    private RelativeLayout layout_dateformat_md;
    private RelativeLayout layout_dateformat_mdb;
    private RelativeLayout layout_dateformat_mdw;
    private RelativeLayout layout_dateformat_mdwb;
    private RelativeLayout layout_dateformat_dmb;
    private RelativeLayout layout_dateformat_dmwb;
    private RelativeLayout layout_dateformat_dmw;
    private RelativeLayout layout_dateformat_dm;
    /**
     * Display code of the last tapped row: 0-3 for month-first rows, 7-10 for day-first rows. It
     * is written to DATE_TYPE_ITEM_KEY only when the watch acknowledges, and setDateformat reads
     * it back with the same mapping.
     */
    public int showdateType;
    
    private final String TAG = "TimeFormatActvity";
    /**
     * Message codes for mhander; SYnTimeTIMEOUT messages carry the sync token in arg1.
     */
    final int SynTimeTypeOK = 0x1221;
    final int SYnTimeTypeError = 0x1222;
    final int SYnTimeTIMEOUT = 0x1223;
    /**
     * Set while a sync is in flight so a second confirm does not start another; each handler
     * outcome clears it.
     */
    private Boolean IsSyning = false;
    /**
     * True from bindLeService until onPause; onPause only unbinds and unregisters when it is set,
     * and mhander drops non-timeout messages while it is false.
     */
    private boolean mIsBind;
    private BluetoothLeService mBluetoothLeService;
    private int orderType = 0;
    private Handler mhander = null;
    private String mDeviceAddress;
    /**
     * Created with the fixed seed 25 in onCreateView, so each new fragment draws the same token
     * sequence; tokens only need to differ between consecutive syncs of one fragment.
     */
    private Random rand = null;
    private ProgressDialog mProgressDialog = null;
    /**
     * Token of the current sync, from 0 to 9999; a timeout message acts only if its arg1 still
     * equals it.
     */
    private int Randomcode = 0;
    private AlertDialog.Builder builder;
    /**
     * Set on confirm in SetTimeFormat and cleared in onPause; while false the broadcast receiver
     * returns at once.
     */
    private boolean Needresponse = false;// 是否需要对用户响应
    private static final int REQUEST_ENABLE_BT = 1111;
    /**
     * 20 * 1000 = 20000 ms, the delay before a sync's timeout message is delivered.
     */
    private static final long MAXSYNTIME = 20 * 1000;
    /**
     * Last order code passed to SetTimeFormat; being static, it is shared by every instance of
     * this fragment.
     */
    private static int ATimeType = 12;
    /**
     * Set when a sync starts and cleared on the first services-discovered broadcast, so order 0
     * goes out once per sync even if discovery is reported again.
     */
    private boolean isNeedConnect = false;// 用来记录是否需要连接设备
    /**
     * Set by the success and error outcomes so a timeout still queued for the same sync does
     * nothing; reset when a new sync starts.
     */
    private boolean isAlreadyReturn = false;
    /**
     * Order code of the tapped row; parseBytesArray sends it once the watch answers order 0.
     */
    private int needPut;
    /**
     * Together with the heightunit preference it picks between the two byte variants of each
     * order; it starts false.
     */
    private boolean needSynUnit = false;
    /**
     * Holds "is_w00", "is_w01" or null; set by getTypeByWatchId and used by sendOrderToDevice to
     * decide whether a format order is built.
     */
    private String dvtype =null;
    
    
    
    
    //根据Sn估 设置dvType的值
    public void getTypeByWatchId(String Sn)
    {

   	 // A null id or one shorter than five characters leaves dvtype as it was, which is null until
   	 // a longer id has been seen.
   	 if ((Sn == null) || (Sn.length() < 5))
   	 {

   		 return;
   	 }

   	 // Characters at indexes 2 to 4 decide the type; for example an id "ABW01X" gives "W01" and
   	 // therefore "is_w01".
   	 String bindDeviceType = Sn.substring(2, 5);
   	 System.out.println(bindDeviceType+" 应该");

   	 if (bindDeviceType.equals("W00"))
   	 {
   		 dvtype = new String("is_w00");

   	 } else if (bindDeviceType.equals("W01"))
   	 {
   		 dvtype = new String("is_w01");

   	 }else{
   		 
   		 // Any other three characters, such as "W02", fall back to "is_w00".
   		 dvtype = new String("is_w00");

   	 }
   	
    }
    
    
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d(TAG, "----------->Create_View");
        //获取绑定的id
        String Sn=(String) ConfigHelper.getSharePref(getActivity(), "setting",
				"CURRENT_BIND_ID_ITEM", ConfigHelper.DATA_STRING);
    	// Runs on every call, so dvtype follows the current binding even when the cached rootView
    	// is returned.
    	getTypeByWatchId(Sn);
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.time_view, container, false);
            // findView must run before init, because init and setDateformat read the views it
            // looks up.
            findView();
            init();
            rand = new Random(25);
            // Runs on the main thread. Every message except SYnTimeTIMEOUT is dropped unless the
            // service is bound, so replies arriving after onPause change nothing.
            mhander = new Handler()
            {

                @Override
                public void handleMessage(Message msg)
                {
                    if (mIsBind || msg.what == SYnTimeTIMEOUT)
                    {
                        switch (msg.what)
                        {
                            // Success: the link is closed, isAlreadyReturn makes the pending
                            // timeout a no-op, and only now is showdateType saved, so a failed
                            // sync leaves the stored choice unchanged.
                            case SynTimeTypeOK:
                                if (mBluetoothLeService != null)
                                    mBluetoothLeService.close();
                                isAlreadyReturn = true;
                                IsSyning = false;
                                closeProgressDiag();
                                builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(R.string.tips);
                                builder.setMessage(R.string.success);
                                builder.setPositiveButton(getString(android.R.string.ok), null);
                                builder.show();
                                ConfigHelper.setSharePref(getActivity(), "setting", "DATE_TYPE_ITEM_KEY",
                                		showdateType);
                                break;
                            // Same cleanup as success, but the stored choice is not touched.
                            case SYnTimeTypeError:
                                if (mBluetoothLeService != null)
                                    mBluetoothLeService.close();
                                isAlreadyReturn = true;
                                IsSyning = false;
                                closeProgressDiag();
                                builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(R.string.tips);
                                builder.setMessage(R.string.setting_failed);
                                builder.setPositiveButton(getString(android.R.string.ok), null);
                                builder.show();
                                break;
                            case SYnTimeTIMEOUT:
                                // Acts only for the timeout of the latest sync that got no answer.
                                // Example: sync A gets token 4321, succeeds, and sync B then gets
                                // token 87; A's timeout later arrives with 4321, fails the match
                                // and is ignored even though B reset isAlreadyReturn.
                                if (msg.arg1 == Randomcode && !isAlreadyReturn)
                                {
                                    if (mBluetoothLeService != null)
                                        mBluetoothLeService.close();
                                    IsSyning = false;
                                    closeProgressDiag();
                                    // Timeouts pass the outer check even when unbound; this inner
                                    // check still does the cleanup but shows no dialog after
                                    // onPause.
                                    if (mIsBind)
                                    {
                                        builder = new AlertDialog.Builder(getActivity());
                                        builder.setTitle(R.string.tips);
                                        builder.setMessage(R.string.setting_failed);
                                        builder.setPositiveButton(getString(android.R.string.ok), null);
                                        builder.show();
                                    }
                                }
                                break;
                        }
                    }
                }
            };
            // Read again in Syn_TimeFormatToDevice before each connect, so an address changed
            // meanwhile is used.
            mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
            setListeners();
        }
        return rootView;

    }

    private void findView()
    {
        // Each cast must match the view type in the time_view layout, or it fails with
        // ClassCastException here.
        tv_title = (TextView) rootView.findViewById(R.id.title);
        btn_left1 = (ImageButton) rootView.findViewById(R.id.btn_left1);
        ll_mon_day = (LinearLayout) rootView.findViewById(R.id.ll_mon_day);
        ll_day_mon = (LinearLayout) rootView.findViewById(R.id.ll_day_mon);
        sv_dateformat = (ScrollView)rootView.findViewById(R.id.sv_dateformat);
        iv_dateformat_md = (ImageView)rootView.findViewById(R.id.iv_dateformat_md);
        iv_dateformat_mdb = (ImageView)rootView.findViewById(R.id.iv_dateformat_mdb);
        iv_dateformat_mdw = (ImageView)rootView.findViewById(R.id.iv_dateformat_mdw);
        iv_dateformat_mdwb = (ImageView)rootView.findViewById(R.id.iv_dateformat_mdwb);
        iv_dateformat_dmb = (ImageView)rootView.findViewById(R.id.iv_dateformat_dmb);
        iv_dateformat_dmwb = (ImageView)rootView.findViewById(R.id.iv_dateformat_dmwb);
        iv_dateformat_dmw = (ImageView)rootView.findViewById(R.id.iv_dateformat_dmw);
        iv_dateformat_dm = (ImageView)rootView.findViewById(R.id.iv_dateformat_dm);
        layout_dateformat_md = (RelativeLayout)rootView.findViewById(R.id.layout_dateformat_md);
        layout_dateformat_mdb = (RelativeLayout)rootView.findViewById(R.id.layout_dateformat_mdb);
        layout_dateformat_mdw = (RelativeLayout)rootView.findViewById(R.id.layout_dateformat_mdw);
        layout_dateformat_mdwb = (RelativeLayout)rootView.findViewById(R.id.layout_dateformat_mdwb);
        layout_dateformat_dmb = (RelativeLayout)rootView.findViewById(R.id.layout_dateformat_dmb);
        layout_dateformat_dmwb = (RelativeLayout)rootView.findViewById(R.id.layout_dateformat_dmwb);
        layout_dateformat_dmw = (RelativeLayout)rootView.findViewById(R.id.layout_dateformat_dmw);
        layout_dateformat_dm = (RelativeLayout)rootView.findViewById(R.id.layout_dateformat_dm);
    }

    private void init()
    {
    	setDateformat();//获取之前存储的时间格式值
         String lan =GetLocalLanguage.getLanguage(getActivity());
         // Month-first rows are offered for english, chinese and japanese; every other language
         // value gets the day-first rows.
         if (lan.equals("english")||lan.equals("chinese")||lan.equals("japanese")){
        	 ll_mon_day.setVisibility(View.VISIBLE);
        	 ll_day_mon.setVisibility(View.GONE);
         }else{
        	 ll_mon_day.setVisibility(View.GONE);
        	 ll_day_mon.setVisibility(View.VISIBLE);
         }
         
    }

    public void setListeners()
    {
    	// Each view gets its own ClickListener; the listener holds no state, so all instances
    	// behave the same.
    	btn_left1.setOnClickListener(new ClickListener());
    	layout_dateformat_md.setOnClickListener(new ClickListener());
    	layout_dateformat_mdb.setOnClickListener(new ClickListener());
    	layout_dateformat_mdw.setOnClickListener(new ClickListener());
    	layout_dateformat_mdwb.setOnClickListener(new ClickListener());
    	layout_dateformat_dmb.setOnClickListener(new ClickListener());
    	layout_dateformat_dmwb.setOnClickListener(new ClickListener());
    	layout_dateformat_dmw.setOnClickListener(new ClickListener());
    	layout_dateformat_dm.setOnClickListener(new ClickListener());
    }

    @Override
    public void onStart()
    {
        Log.d(TAG, "-------->Start");
        super.onStart();
    }

    @Override
    public void onPause()
    {
        Log.d(TAG, "-------->Pause");
        // Cleared first so broadcasts still queued are ignored.
        Needresponse = false;
        Log.d(TAG, "--NeedResponse is false");
        // Pairs with bindLeService in onResume; without the mIsBind check, unregisterReceiver
        // would throw IllegalArgumentException for a receiver that was not registered.
        if (mIsBind)
        {
            Log.d(TAG, "STOP bind servcie / unreg recver");
            getActivity().unbindService(mServiceConnection);
            getActivity().unregisterReceiver(mGattUpdateReceiver);
            if (mBluetoothLeService != null)
                mBluetoothLeService.close();
            mBluetoothLeService = null;
            mIsBind = false;
        }
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        Log.d(TAG, "----------->Destroy");
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        Log.d(TAG, "-------->Resume");
        // Binds on every resume, matching the release in onPause, so the service and receiver are
        // held only while the fragment is in the foreground.
        bindLeService();
        super.onResume();
    }

    class ClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            switch (id)
            {
                // Goes back by starting MainActivity with dateType set to "settings_item_key" and
                // finishing the host activity; the slide animation is applied right after finish.
                case R.id.btn_left1:
                    Log.d(TAG, "---------onclick return1");
                    Intent mIntent = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dateType", "settings_item_key");
                    mIntent.putExtras(bundle);
                    getActivity().startActivity(mIntent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    break;

                // needPut is assigned after SetTimeFormat, which only shows a dialog, so it is
                // already set when the user confirms and when the watch replies.
                case R.id.layout_dateformat_md://月-日
                    Log.w(TAG, "按下修改日期");
                    showdateType = 0;
                    initSelectIcon(iv_dateformat_md);
                    SetTimeFormat(4);
                    needPut=4;
                    break;
                case R.id.layout_dateformat_mdb:
                    Log.w(TAG, "按下修改年月+电池");
                    showdateType = 1;
                    initSelectIcon(iv_dateformat_mdb);
                    SetTimeFormat(5);
                    needPut=5;
                    break;
                case R.id.layout_dateformat_mdw://月-日+星期
                    Log.w(TAG, "按下修改年月+星期");
                    showdateType = 2;
                    initSelectIcon(iv_dateformat_mdw);
                    SetTimeFormat(6);
                    needPut=6;
                    break;
                case R.id.layout_dateformat_mdwb://月-日+星期+电池
                    Log.w(TAG, "按下修改年月+星期+电池");
                    showdateType = 3;
                    initSelectIcon(iv_dateformat_mdwb);
                    SetTimeFormat(7);
                    needPut=7;
                    break;
                case R.id.layout_dateformat_dmb://日/月+电池
                    Log.w(TAG, "按下修改日月+电池");
                    showdateType = 7;
                    initSelectIcon(iv_dateformat_dmb);
                    SetTimeFormat(8);
                    needPut=8;
                    break;
                case R.id.layout_dateformat_dmwb://日/月+星期+电池
                    Log.w(TAG, "按下修改日月+星期+电池");
                    showdateType = 8;
                    initSelectIcon(iv_dateformat_dmwb);
                    SetTimeFormat(10);
                    needPut=10;
                    break;    
                // Day-first rows use display codes 7-10 and order codes 8, 10, 12, 14; for example
                // this row stores 9 and sends order 12.
                case R.id.layout_dateformat_dmw://日/月+星期
                    Log.w(TAG, "按下修改日月+星期");
                    showdateType = 9;
                    initSelectIcon(iv_dateformat_dmw);
                    SetTimeFormat(12);
                    needPut=12;
                    break;
                case R.id.layout_dateformat_dm://日/月
                    Log.w(TAG, "按下修改日月");
                    showdateType = 10;
                    initSelectIcon(iv_dateformat_dm);
                    SetTimeFormat(14);
                    needPut=14;
                    break;
            }
        }

    }
    public void setDateformat() {
    	// For "L28" the list is shown without ticking a row; otherwise the saved display code
    	// ticks its row.
    	if (PublicData.mBindDeviceType.equals("L28")) {
    		sv_dateformat.setVisibility(View.VISIBLE);
        	tv_title.setText(getString(R.string.timeformat));
		} else {
			sv_dateformat.setVisibility(View.VISIBLE);
			tv_title.setText(getString(R.string.timeformat));
			// Codes match showdateType in ClickListener: 0-3 month-first, 7-10 day-first; any
			// other value ticks nothing and leaves the icons as the layout set them.
			int dateType = (Integer) ConfigHelper.getSharePref(PublicData.appContext2,"setting", "DATE_TYPE_ITEM_KEY", ConfigHelper.DATA_INT);
			if (dateType == 0) {
				initSelectIcon(iv_dateformat_md);
			}

			else if (dateType == 1) {
				initSelectIcon(iv_dateformat_mdb);
			}

			else if (dateType == 2) {
				initSelectIcon(iv_dateformat_mdw);
			}

			else if (dateType == 3) {
				initSelectIcon(iv_dateformat_mdwb);
			}

			else if (dateType == 7) {
				initSelectIcon(iv_dateformat_dmb);
			}

			else if (dateType == 8) {
				initSelectIcon(iv_dateformat_dmwb);
			}

			else if (dateType == 9) {
				initSelectIcon(iv_dateformat_dmw);
			}

			else if (dateType == 10) {
				initSelectIcon(iv_dateformat_dm);
			}

		}

	}

	/**
	 * Hides all eight ticks before showing iv, so exactly one is visible afterwards when iv is one
	 * of them.
	 */
	public void initSelectIcon(ImageView iv) {
		iv_dateformat_md.setVisibility(View.GONE);
		iv_dateformat_mdb.setVisibility(View.GONE);
		iv_dateformat_mdw.setVisibility(View.GONE);
		iv_dateformat_mdwb.setVisibility(View.GONE);
		iv_dateformat_dmb.setVisibility(View.GONE);
		iv_dateformat_dmwb.setVisibility(View.GONE);
		iv_dateformat_dmw.setVisibility(View.GONE);
		iv_dateformat_dm.setVisibility(View.GONE);
		
		iv.setVisibility(View.VISIBLE);
	}

    @Override
    public void onStop()
    {

        Log.d(TAG, "STOP...................");

        super.onStop();
    }

    /** 启动蓝牙连接service服务 */
    public void bindLeService()
    {
        // Set before binding so onPause releases the binding and the receiver even if the service
        // has not connected yet.
        mIsBind = true;
        Intent gattServiceIntent = new Intent(getActivity(), BluetoothLeService.class);
        // BIND_AUTO_CREATE starts the service if needed; mBluetoothLeService stays null until
        // onServiceConnected, and its uses check for that.
        getActivity().bindService(gattServiceIntent, mServiceConnection, getActivity().BIND_AUTO_CREATE);
        // Registered here and unregistered in onPause; Needresponse decides whether it acts.
        getActivity().registerReceiver(mGattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter());
    }

    // Code to manage Service lifecycle.
    private ServiceConnection mServiceConnection = new ServiceConnection()
    {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service)
        {
            // The binder is cast to BluetoothLeService.LocalBinder, so the service must run in
            // this process and return that binder type.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();

            Log.i(TAG, "onServiceConnected()-->mBluetoothLeService=" + mBluetoothLeService);

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {
            // Cleared so later calls skip the service through their null checks.
            mBluetoothLeService = null;
            Log.i(TAG, "DISCONNECT...");
        }
    };

    /** 广播接受者 */
    private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // 是否需要响应用户？
            if (!Needresponse)
            {
                Log.d(TAG, "--Not Need Response");
                return;
            }
            final String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + action);
            // Connect and disconnect are only logged; the sync advances on discovery and data
            // events.
            if ("cn.avitor.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action))
            {
                Log.d(TAG, "Connected......................");
            } else if ("cn.avitor.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED".equals(action))
            {
                Log.d(TAG, "DisConnected......................");
            } else if ("cn.avitor.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action))
            {
                Log.d(TAG, "DISCOVERD......................");
                // Only the first discovery after Syn_TimeFormatToDevice sends order 0; the flag is
                // cleared before sending so a repeated discovery does not resend it.
                if (isNeedConnect)
                {
                    isNeedConnect = false;
                    orderType = 0;
                    sendOrderToDevice(orderType);
                }
            } else if ("cn.avitor.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action))
            {
                // Raw reply bytes from the watch; parseBytesArray decides the next step from them.
                byte[] data = intent.getByteArrayExtra("cn.avitor.selnorex.pedometer.service.EXTRA_DATA");
                Logger.e(TAG, "获取到的数据2：" + NumberUtils.bytes2HexString(data));
                parseBytesArray(data);
            }
        }

    };

    /**
     * 向手环发送指令
     * 
     * @param orderType
     */

    private void sendOrderToDevice(int orderType)
    {
    	System.out.println("向手环发送指令--->>>>>>>"+orderType);
        // With no bound service nothing is sent; otherwise one five-byte order is built for
        // orderType and sent.
        if (mBluetoothLeService != null)
        {
            byte[] order = null;
            // unit and needSynUnit choose between two variants of each order: the first when
            // needSynUnit is true and unit is "0", the other in every other case, including a null
            // unit.
            String unit = (String) ConfigHelper.getSharePref(getActivity(), "setting", "heightunit", ConfigHelper.DATA_STRING);
            Log.d(TAG, "unit,needsys:" + unit + "," + needSynUnit);
            switch (orderType)
            {
                // Order 0 opens every sync; parseBytesArray waits for the watch's answer to it
                // before sending needPut.
                case 0:
                    order = new byte[] {
                    		(byte) 0x6e, (byte) 0x01, (byte) 0x03, (byte) 0x03,
                    		(byte) 0x8f};
                    break;
                case 2:
                    if (needSynUnit && "0".equals(unit))
                        order = new byte[] {
                                (byte) 0x6e, (byte) 0x01, (byte) 0x34, (byte) 0x03,
                                (byte) 0x8f};
                    else
                        order = new byte[] {
                                (byte) 0x6e, (byte) 0x01, (byte) 0x34, (byte) 0x01,
                                (byte) 0x8f};
                    break;
             case 3:
            	 if (needSynUnit && "0".equals(unit))
                    order = new byte[] {
                            (byte) 0x6e, (byte) 0x01, (byte) 0x34, (byte) 0x02,
                            (byte) 0x8f};
                else
                    order = new byte[] {
                            (byte) 0x6e, (byte) 0x01, (byte) 0x34, (byte) 0x00,
                            (byte) 0x8f};
                break;
        // Month-first orders 4 to 7: both dvtype values build the same bytes here, and while
        // dvtype is null no order is built.
        case 4:  //月日格式
       	    Log.wtf(TAG, "设置日期");
            	 // In each month-first case only the fourth byte varies, and the first variant's
            	 // value is one higher than the other's; for example order 5 uses 0x03 against
            	 // 0x02.
            	 if (needSynUnit && "0".equals(unit)){
            		 if (dvtype != null) {
            			 if (dvtype.equals("is_w00")) {
                          	order = new byte[] {
                          			(byte) 0x6e, (byte) 0x01, (byte) 0x34,
                                  (byte) 0x01,
                                  (byte) 0x8f
                                    };
            			 		System.out.println("应该用新协议");
            			 }else{
            			
            				 if (dvtype.equals("is_w01")) {
            					 order = new byte[] {
            	                  		    (byte) 0x6e,
            	                            (byte) 0x01,
            	                            (byte) 0x34,
            	                            (byte) 0x01,
            	                            (byte) 0x8f
            	                         };
            					 System.out.println("应该用老协议");
               				 }
            		 }
            
            	 }
                    }
                else{
                	 if (dvtype != null) {
            			 if (dvtype.equals("is_w00")) {
                        	order = new byte[] {
                        			(byte) 0x6e,
                                (byte) 0x01, 
                                (byte) 0x34, 
                                (byte) 0x00,
                                (byte) 0x8f
                               };
            			 		System.out.println("应该用新协议");
            			 }else{
            			
            				 if (dvtype.equals("is_w01")) {
            					 order = new byte[] {
            	                  		    (byte) 0x6e, (byte) 0x01, (byte) 0x34,
                  (byte) 0x00,
                  (byte) 0x8f
            	                         };
            					 System.out.println("应该用老协议");
               				 }
            		 }
                }
                		
              
            	 } 
                break;
        case 5: //月日格式+电池
       	    Log.wtf(TAG, "设置日期+电池");
            	 if (needSynUnit && "0".equals(unit)){
            		 if (dvtype != null) {
            			 if (dvtype.equals("is_w00")) {
                     		order = new byte[] {
                                (byte) 0x6e, (byte) 0x01, (byte) 0x34, 
                                (byte) 0x03,
                               (byte) 0x8f
                               };
            			 		System.out.println("应该用新协议");
                         	 
            			 }else{
            			
            				 if (dvtype.equals("is_w01")) {
            					 order = new byte[] {
            	                  		  
            	   (byte) 0x6e,
            	   (byte) 0x01, 
            	   (byte) 0x34, 
                 (byte) 0x03,
                 (byte) 0x8f
            	                     	
                         	
            	                         };
            					 System.out.println("应该用老协议");
               				 }
            		 }
            		 }
                    }
                else{
                	 if (dvtype != null) {
            			 if (dvtype.equals("is_w00")) {
                       		order = new byte[] {
                                (byte) 0x6e, (byte) 0x01, (byte) 0x34, 
                                (byte) 0x02,
                               (byte) 0x8f
                                   };
            			 		System.out.println("应该用新协议");
                      	 
            			 }else{
            			
            				 if (dvtype.equals("is_w01")) {
            					 order = new byte[] {
            	                  		    (byte) 0x6e,
            	                            (byte) 0x01,
            	                            (byte) 0x34,
            	                            (byte) 0x02,
            	                            (byte) 0x8f
            	                         };
            					 System.out.println("应该用老协议");
               				 }
            		 }
                	 }
                }
                   
                break;
        case 6:  //月日格式+星期
       	    Log.wtf(TAG, "设置日期+星期");
            	 if (needSynUnit && "0".equals(unit)){
            		 if (dvtype != null) {
            			 if (dvtype.equals("is_w00")) {
            			 		System.out.println("应该用新协议");
                         	order = new byte[] {
                                
                                (byte) 0x6e, (byte) 0x01, (byte) 0x34, (byte) 0x05,
                               (byte) 0x8f
                            };
                     		
            			 }else{
            			
            				 if (dvtype.equals("is_w01")) {
            					 order = new byte[] {
            	                  		    (byte) 0x6e,
            	                            (byte) 0x01,
            	                            (byte) 0x34,
            	                            (byte) 0x05,
                                (byte) 0x8f
                         	
            	                         };
            					 System.out.println("应该用老协议");
               				 }
            		 }
                        
            		 }
                    }
                else{
                	 if (dvtype != null) {
            			 if (dvtype.equals("is_w00")) {
                         	order = new byte[] {
                        		  
                                (byte) 0x6e, (byte) 0x01, (byte) 0x34, (byte) 0x04,
                               (byte) 0x8f
                                      };
            			 		System.out.println("应该用新协议");
                      		
            			 }else{
            			
            				 if (dvtype.equals("is_w01")) {
            					 order = new byte[] {
            	                  		    (byte) 0x6e,
            	                            (byte) 0x01,
            	                            (byte) 0x34,
            	                            (byte) 0x04,
            	                            (byte) 0x8f
            	                         };
            					 System.out.println("应该用老协议");
               				 }
            		 }
                        
                	 }
                	 
                }
              
            
                break;
        case 7: //月日格式+星期+电池
       	    Log.wtf(TAG, "设置日期+星期+电池");
            	 if (needSynUnit && "0".equals(unit)){
            		 if (dvtype != null) {
            			 if (dvtype.equals("is_w00")) {
                         
                         	order = new byte[] {
                        		  
                                (byte) 0x6e, (byte) 0x01, (byte) 0x34, (byte) 0x07,
                               (byte) 0x8f
                                       };
            			 		System.out.println("应该用新协议");
                     	  
            			 }else{
            			
            				 if (dvtype.equals("is_w01")) {
            					 order = new byte[] {
            	                  		    (byte) 0x6e,
            	                            (byte) 0x01,
            	                            (byte) 0x34,
            	                            (byte) 0x07,
            	                            (byte) 0x8f
            	                         };
            					 System.out.println("应该用老协议");
               				 }
            		 }
                  
            		 }
                    }
                else{
                	 if (dvtype != null) {
            			 if (dvtype.equals("is_w00")) {
                         	order = new byte[] {
                        		  
                                (byte) 0x6e, (byte) 0x01, (byte) 0x34, (byte) 0x06,
                               (byte) 0x8f
                                 };
            			 		System.out.println("应该用新协议");
                       		
            			 }else{
            			
            				 if (dvtype.equals("is_w01")) {
            					 order = new byte[] {
            	                  		    
            				                (byte) 0x6e,
            				                (byte) 0x01,
            				                (byte) 0x34,
            				                (byte) 0x06,
            				                (byte) 0x8f
            	                         };
            					 System.out.println("应该用老协议");
               				 }
            		 }
                       
                	 }

                }
                    
             
            
                break;

        // Day-first orders 8, 10, 12 and 14 are built only for dvtype "is_w00"; the fourth byte
        // again differs by one between variants, for example order 12 uses 0x0d against 0x0c.
        case 8:  //日月格式+电池
       	 if (dvtype != null) {
			 if (dvtype.equals("is_w00")) {
            	
            	 if (needSynUnit && "0".equals(unit)){
                    order = new byte[] {
                                (byte) 0x6e,
                                (byte) 0x01, 
                                (byte) 0x34, 
                                (byte) 0x09,
                               (byte) 0x8f
                                  };
		 		
                 }else
                	 order = new byte[] {
                  		
                              (byte) 0x6e,
                              (byte) 0x01, 
                              (byte) 0x34, 
                              (byte) 0x08,
                             (byte) 0x8f
           
                            };
            	        }	
			}
                
            break;
        case 10:  //日月格式+星期+电池
          	 if (dvtype != null) {
       			 if (dvtype.equals("is_w00")) {
            	
                  
       				 if (needSynUnit && "0".equals(unit)){
                       order = new byte[] {
                                   (byte) 0x6e,
                                   (byte) 0x01, 
                                   (byte) 0x34, 
                                   (byte) 0x0b,
                                  (byte) 0x8f
                                     };
   		 		
                    }else
                   	 order = new byte[] {
                     		
                                 (byte) 0x6e,
                                 (byte) 0x01, 
                                 (byte) 0x34, 
                                 (byte) 0x0a,
                                (byte) 0x8f
                  
             
					         };
       				 }

			 }
           break;
        case 12:  //日月格式+星期
          	 if (dvtype != null) {
       			 if (dvtype.equals("is_w00")) {
            	 if (needSynUnit && "0".equals(unit)){
                     	order = new byte[] {
                          		  
                                 (byte) 0x6e, 
                                 (byte) 0x01,
                                 (byte) 0x34,
                                 (byte) 0x0d,
                                (byte) 0x8f
                  
     					         };
         		
                }else
             	order = new byte[] {
                  		  
                           (byte) 0x6e,
                           (byte) 0x01,
                           (byte) 0x34,
                           (byte) 0x0c,
                          (byte) 0x8f
           
                				};

                        	
       				 }

			 }
          	 
          
            break;
    case 14:  //日月格式
      	 if (dvtype != null) {
   			 if (dvtype.equals("is_w00")) {
   				 if (needSynUnit && "0".equals(unit)){
                     	order = new byte[] {
                      		  
          (byte) 0x6e,
          (byte) 0x01,
          (byte) 0x34,
          (byte) 0x0f,
                          (byte) 0x8f
          
                    	};
    		 		
                	}
                else{
                	order = new byte[] {
                     		  
              (byte) 0x6e,
              (byte) 0x01,
              (byte) 0x34,
              (byte) 0x0e,
                             (byte) 0x8f
                 	
                	};

                      	
              		
  			 	}
   				}

         }
      	 
        
          break;
            }

            // Sends whatever the switch produced; the watch's reply comes back later as an
            // ACTION_DATA_AVAILABLE broadcast.
            mBluetoothLeService.sendDataToPedometer(order);
            Log.w(TAG, "同步时间格式" + NumberUtils.bytes2HexString(order));
        }

    }

    /**
     * 解析,手环返回的数据
     * 
     * @param data
     */
    private void parseBytesArray(byte[] data)
    {
        Log.wtf(TAG, "手环返回数据" + NumberUtils.bytes2HexString(data));
        // Only six-byte replies are considered. One starting with 0x6E whose third byte is 9 is
        // taken as the answer to order 0 and triggers the tapped format order held in needPut.
        if (data.length == 6)
        {
            if (data[0] == (byte) 0x6E && data[2] == 9)
            {
                sendOrderToDevice(needPut);
            } 
        }
        // Tested independently of the check above: a six-byte reply whose fourth byte is 52, the
        // same value as the 0x34 in the format orders, and whose fifth byte is 0 counts as
        // acknowledgement and posts SynTimeTypeOK.
        if (data.length == 6 && data[3] == 52 && data[4] == 0) 
        { // 时间格式设定返回
            mhander.sendEmptyMessage(SynTimeTypeOK);
        } 
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "ONActivityReslutrequestcode:" + requestCode);
        // A declined request to turn Bluetooth on only shows a toast; no sync is started here, so
        // the user has to tap and confirm again.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == getActivity().RESULT_CANCELED)
        {
            Toast.makeText(getActivity(), R.string.open_bluetooth_device, Toast.LENGTH_SHORT).show();
        } else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void closeProgressDiag()
    {
        // Dismisses the shared progress dialog if one was created; the instance is kept and
        // reshown by Syn_TimeFormatToDevice.
        if (mProgressDialog != null)
            mProgressDialog.dismiss();

    }

    private void Syn_TimeFormatToDevice(int TimeType)
    {
        Log.d(TAG, "now begin Syn_time");
        // A second confirm during a sync is ignored, leaving the first sync's token and timeout in
        // place.
        if (IsSyning)
        {
            Log.d(TAG, "--already Syning..");
            return;
        }
        // The progress dialog is created once and reshown for later syncs; back can cancel it, but
        // touching outside cannot.
        if (mProgressDialog == null)
            mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.syndata), true, true);
        else
            mProgressDialog.show();
        mProgressDialog.setCanceledOnTouchOutside(false);
        if (mBluetoothLeService != null)
        {
            // Flags are set before connect so the discovery broadcast finds isNeedConnect true and
            // the new sync starts with isAlreadyReturn false.
            isNeedConnect = true;
            isAlreadyReturn = false;
            mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
            mBluetoothLeService.NeedSynTime = true;
            mBluetoothLeService.connect(mDeviceAddress);
            IsSyning = true;
            // A fresh token marks this sync; the timeout message below carries it so timeouts of
            // earlier syncs can be told apart.
            Randomcode = rand.nextInt(10000);
        }
        Message msg = Message.obtain();
        msg.arg1 = Randomcode;
        msg.what = SYnTimeTIMEOUT;
        // Posted whether or not the service was available; 20000 ms later the handler decides if
        // it still applies.
        mhander.sendMessageDelayed(msg, MAXSYNTIME);
    }

    private void SetTimeFormat(final int TimeType)
    {
        // Stored in the static ATimeType; the listener below uses the final TimeType parameter,
        // not this field.
        ATimeType = TimeType;
        Log.i(TAG, ATimeType + "要》》》》设置的时间格式是什么");
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                Log.w(TAG, "Say YES");
                // Checks the pedometer binding with argument 3 and caches the result in
                // PublicData.BindingPedometer; when it is false nothing else happens and the
                // dialog just closes.
                PublicData.BindingPedometer = PublicData.isBindingPedometer(getActivity(), 3);
                if (PublicData.BindingPedometer)
                {
                    // Set before the Bluetooth checks, so the receiver responds from here on even
                    // if the sync starts later.
                    Needresponse = true;
                    final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(
                            Context.BLUETOOTH_SERVICE);
                    BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
                    // Three outcomes: no adapter shows an error, a disabled adapter asks the
                    // system to enable it with the result going to onActivityResult, and only an
                    // enabled adapter starts the sync.
                    if (mBluetoothAdapter == null)
                    {
                        Toast.makeText(getActivity(), R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT)
                                .show();
                    } else if (!mBluetoothAdapter.isEnabled())
                    {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        getActivity().startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT); // 从fragment到activity下的fragment发送请求
                    } else
                    {
                        Log.w(TAG, "激活了直接设置时间格式");
                        Syn_TimeFormatToDevice(TimeType);
                    }
                }
            }
        });
        // No only closes the dialog; the tick and showdateType already changed on tap and are not
        // reverted, while the saved value stays as it was.
        b.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                return;
            }
        });
        b.setMessage(getString(R.string.synPedometer)).setTitle(getString(R.string.tips));
        AlertDialog b1 = b.create();
        b1.show();
    }
}
