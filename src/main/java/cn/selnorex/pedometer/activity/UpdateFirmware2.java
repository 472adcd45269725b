/*
 * Shows the stored firmware version of the bound pedometer and lets the user start a Nordic
 * over-the-air update. onResume reads the bound watch id and, on a background thread, asks
 * CheckSoftVersion whether newer firmware exists. The answer comes back as messages to mHandler,
 * which is created on the main thread in onCreate, so handleMessage updates the views on the UI
 * thread. It switches between the checking text, the up-to-date tip and the update button.
 * Pressing update makes sure Bluetooth is on, then opens DfuActivity with the new version and a
 * four-character device code, and an OK result reloads the version from storage.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selnorex.pedometer.utils.CheckSoftVersion;
import cn.selnorex.pedometer.utils.ConfigHelper;
import cn.selnorex.pedometer.utils.PublicData;
import cn.selnorex.pedometer.utils.SharedUtils;
import cn.lbb.w00x.R;

import no.nordicsemi.android.nrftoolbox.dfu.DfuActivity;

/**
 * Nordic升级
 */
public class UpdateFirmware2 extends Activity {
    private final static String TAG = "UpdateFirmware2";
    /**
     * REQUEST_ENABLE_BT and UPDATESUCCESS are request codes matched in onActivityResult, for the
     * system Bluetooth prompt and for DfuActivity; UPDATEZIP_OK is instead a message code handled
     * in mHandler.
     */
    private static final int REQUEST_ENABLE_BT = 3111;
    private static final int UPDATEZIP_OK = 1111;
    private final int UPDATESUCCESS = 5555;


    private ImageButton btn_left;
    private TextView title;
    AlertDialog.Builder builder = null;

    /**
     * Set only when an UPDATEZIP_OK message arrives, then forwarded to DfuActivity as the
     * "newVersion" extra.
     */
    private String newVersion;
    /**
     * Bound device id read from the "setting" preferences in onResume; characters 2 to 5 pick the
     * firmware model.
     */
    private String tv_watchid;
    private Handler mHandler;

    private String localVer;
    private TextView tv_fwversion;

    private LinearLayout hasNerVerUp;
    private TextView tv_tip;
    private Button update_now_btn;
    private TextView check_new_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_updatefirewarefordfu);
        initView();
        localVer = SharedUtils.getFirmwareVersion(this);
        Log.w(TAG, "当期本地存储的固件版本号" + localVer);
        // A stored "0" is treated as an unknown version, so the layout's default text stays and
        // onResume shows the please-sync tip instead.
        if (localVer != null && !localVer.equals("0")) {
            tv_fwversion.setText(localVer);
        }
        // Must run on the main thread: the handler binds to this thread's looper, so messages
        // posted from the check thread are handled on the UI thread.
        initHandler();
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UPDATEZIP_OK:
                        Log.e(TAG, "有新的固件版本，需要空中升级!" + msg.getData().get("newVersion"));
                        // The version string travels in the message bundle under the "newVersion"
                        // key.
                        newVersion = (String) msg.getData().get("newVersion");
                        check_new_version.setVisibility(View.GONE);
                        hasNerVerUp.setVisibility(View.VISIBLE);
                        update_now_btn.setVisibility(View.VISIBLE);
                        tv_tip.setText(getString(R.string.current_version_text));
                        break;
                    // Network failure: shows a toast and closes the screen.
                    case 201611161:
                        Toast.makeText(UpdateFirmware2.this, getResources().getString(R.string.NetWorkError),
                                Toast.LENGTH_SHORT).show();
                        UpdateFirmware2.this.finish();
                        break;
                    case 200200200:
                        // Hands the same handler to CheckSoftVersion.downloadSoftVersion so its
                        // follow-up results also arrive in this switch; this call runs on the UI
                        // thread.
                        CheckSoftVersion.downloadSoftVersion(mHandler);
                        break;
                    // Firmware already current: shows the up-to-date tip and hides the update
                    // button.
                    case 6666:
                        check_new_version.setVisibility(View.GONE);
                        hasNerVerUp.setVisibility(View.VISIBLE);
                        update_now_btn.setVisibility(View.GONE);
                        tv_tip.setText(getString(R.string.allready_version_text));
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.app_name);
        btn_left = (ImageButton) findViewById(R.id.btn_left);
        btn_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                UpdateFirmware2.this.finish();
            }
        });
        title.setText(R.string.device_searching);

        tv_fwversion = (TextView) findViewById(R.id.tv_fireware_ver);
        check_new_version = (TextView) findViewById(R.id.check_new_version);
        hasNerVerUp = (LinearLayout) findViewById(R.id.hasNerVerUp);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        update_now_btn = (Button) findViewById(R.id.update_now_btn);
        update_now_btn.setOnClickListener(ls1);
        // With kinds 1 the title becomes the debug-info string, replacing the searching text set
        // just above.
        showInfo(1);
    }

    /**
     * Runs the check off the UI thread; its only output is the messages CheckSoftVersion posts to
     * mHandler.
     */
    private void getSoftNewVersion(final String deviceName, final String deviceType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckSoftVersion.isHasNewVersion(getApplicationContext(), mHandler);
            }
        }).start();
    }

    private OnClickListener ls1 = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.update_now_btn:
                    //判断蓝牙是否可用
                    final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                    final BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
                    // A null adapter means the device has no Bluetooth, so the update cannot
                    // start.
                    if (mBluetoothAdapter == null) {
                        Toast.makeText(UpdateFirmware2.this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
                    } else {
                        if (!mBluetoothAdapter.isEnabled()) {
                            final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            // Bluetooth is off: asks the system to enable it; onActivityResult
                            // opens DfuActivity once the user accepts.
                            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                        } else {
                            final Intent intent = new Intent(UpdateFirmware2.this, DfuActivity.class);
                            intent.putExtra("newVersion", newVersion);
                            // curDevice gets characters 2 to 5 of the watch id, e.g. "XYW00B99"
                            // gives "W00B"; ids shorter than six characters send no curDevice.
                            if (tv_watchid.length() >= 6) {
                                intent.putExtra("curDevice", tv_watchid.substring(2, 6));
                            }
                            startActivityForResult(intent, UPDATESUCCESS);
                        }
                    }

                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCode:" + requestCode);
        Log.d(TAG, "resultCode:" + resultCode);
        // Bluetooth was just enabled: continues exactly as the button's enabled path does.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            final Intent intent = new Intent(this, DfuActivity.class);
            intent.putExtra("newVersion", newVersion);
            if (tv_watchid.length() >= 6) {
                intent.putExtra("curDevice", tv_watchid.substring(2, 6));
            }
            startActivityForResult(intent, UPDATESUCCESS);
        }
        // After a successful update the stored version is read again so the label matches it.
        if (requestCode == UPDATESUCCESS && resultCode == Activity.RESULT_OK) {

            localVer = SharedUtils.getFirmwareVersion(this);
            tv_fwversion.setText(localVer + "");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showInfo(int kinds) {
        if (kinds == 0) {
            title.setText(R.string.device_searching);
        } else {
            title.setText(R.string.debuginfo);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // Back closes the screen with a slide-right animation and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }


    @Override
    protected void onResume() {

        // Resets the panel to the checking state on every resume, so returning from DfuActivity
        // triggers a fresh check.
        check_new_version.setVisibility(View.VISIBLE);
        hasNerVerUp.setVisibility(View.GONE);
        // An unknown version skips the network check and prompts the user to sync first.
        if (localVer != null && localVer.equals("0")) {
            check_new_version.setVisibility(View.GONE);
            hasNerVerUp.setVisibility(View.VISIBLE);
            update_now_btn.setVisibility(View.GONE);
            tv_tip.setText(getResources().getString(R.string.unknow_please_sync));
        } else {
            tv_watchid = (String) ConfigHelper.getSharePref(this, "setting", "CURRENT_BIND_ID_ITEM", ConfigHelper.DATA_STRING);
            // A null or shorter id starts no check and leaves the checking text visible.
            if (tv_watchid != null && tv_watchid.length() >= 6) {
                Log.w(TAG, "当前固件的WatchID是" + tv_watchid + tv_watchid.substring(2, 6));
                // The W00B model selects its own firmware name and type constants.
                if ("W00B".equals(tv_watchid.substring(2, 6))) {
                    getSoftNewVersion(PublicData.UPDATA_FIRMWARE_NAME_W00B, PublicData.UPDATA_FIRMWARE_TYPE_W00B);
                } else {
                    getSoftNewVersion(PublicData.UPDATA_FIRMWARE_NAME, PublicData.UPDATA_FIRMWARE_TYPE);
                }
                // The update button is offered only while a pedometer is bound.
                if (PublicData.isBindingPedometer(UpdateFirmware2.this, false)) {
                    update_now_btn.setVisibility(View.VISIBLE);
                } else {
                    update_now_btn.setVisibility(View.GONE);
                }
            }
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.w(TAG, "onDestroy()-->");
        super.onDestroy();
    }
}
