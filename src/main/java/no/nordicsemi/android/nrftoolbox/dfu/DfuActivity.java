/*
 * Flashes firmware to a band over the air: onCreate registers a Nordic DFU progress listener and,
 * on a fresh start only, hands files/application.zip and the band's address to DfuService. From
 * then on the listener callbacks drive the screen. Progress updates the bar and text. Completion
 * saves the new version, shows a toast, returns RESULT_OK and closes. Abort or error only changes
 * the status text and leaves the screen open. The listener is registered for the activity's whole
 * life and removed in onDestroy.
 */
package no.nordicsemi.android.nrftoolbox.dfu;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.selnorex.pedometer.utils.ConfigHelper;
import cn.selnorex.pedometer.utils.SharedUtils;
import cn.lbb.w00x.R;

import java.io.File;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * 固件空中升级: 把下载好的 files/application.zip 通过 DfuService 写入已绑定的手环
 * extras: newVersion 新固件版本号("M.mm"), curDevice 手环型号, deviceAddress 升级的设备(缺省为已绑定的手环 MAC_KEY)
 */
public class DfuActivity extends Activity {
	private static final String TAG = "DfuActivity";

	private ProgressBar mProgressBar;
	private TextView mTextStatus;
	/**
	 * Version string from the "newVersion" extra. It is read only once the upload has completed,
	 * to be saved as the band's firmware version.
	 */
	private String newVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dfu_view);
		mProgressBar = (ProgressBar) findViewById(R.id.dfu_progress);
		mTextStatus = (TextView) findViewById(R.id.dfu_status);
		newVersion = getIntent().getStringExtra("newVersion");
		// Registered before the upload starts, so the first connecting and progress callbacks are
		// not missed. The listener field is already set, because field initializers run before
		// onCreate.
		DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
		// A recreated activity, such as after rotation, re-registers the listener and follows the
		// upload already running instead of starting a second one.
		if (savedInstanceState == null) {
			startDfu();
		}
	}

	@Override
	protected void onDestroy() {
		DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
		super.onDestroy();
	}

	private void startDfu() {
		String address = getIntent().getStringExtra("deviceAddress");
		if (address == null) {
			// With no "deviceAddress" extra, the MAC saved under "setting"/MAC_KEY is flashed.
			address = (String) ConfigHelper.getSharePref(this, "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
		}
		File zip = new File(getFilesDir(), "application.zip");
		Log.d(TAG, "DFU " + address + " <- " + zip.getPath() + " version " + newVersion);
		mTextStatus.setText(R.string.dfu_status_connecting);
		// On Android O and later a notification needs a channel, so the DFU library's channel is
		// created before the service starts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			DfuServiceInitiator.createDfuNotificationChannel(this);
		}
		new DfuServiceInitiator(address)
				.setDeviceName(getIntent().getStringExtra("curDevice"))
				.setZip(zip.getPath())
				.start(this, DfuService.class);
	}

	// 升级成功: 保存新的固件版本号 (SharedUtils "userName" 与 CURRENT_VER_*)
	private void saveNewVersion() {
		SharedUtils.wirteFirmwareVersion(this, newVersion);
		try {
			float ver = Float.parseFloat(newVersion);
			// Splits "M.mm" into two integers. For example "1.05" parses to about 1.05f, so major
			// is (int) 1.05 = 1 and minor is Math.round(105.0) % 100 = 5. Rounding, not
			// truncating, keeps a float such as 104.99 from becoming 4.
			ConfigHelper.setSharePref(this, "setting", "CURRENT_VER_MAJOR_ITEM", (int) ver);
			ConfigHelper.setSharePref(this, "setting", "CURRENT_VER_MINOR_ITEM", Math.round(ver * 100) % 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
		@Override
		public void onDeviceConnecting(String deviceAddress) {
			mTextStatus.setText(R.string.dfu_status_connecting);
		}

		@Override
		public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
			mProgressBar.setProgress(percent);
			mTextStatus.setText(getString(R.string.dfu_status_uploading, percent));
		}

		@Override
		public void onDfuCompleted(String deviceAddress) {
			Log.d(TAG, "onDfuCompleted " + deviceAddress);
			saveNewVersion();
			Toast.makeText(DfuActivity.this, R.string.dfu_status_completed, Toast.LENGTH_SHORT).show();
			// Callers started with startActivityForResult see RESULT_OK only here. An abort or
			// error sets no result, so backing out yields the default RESULT_CANCELED.
			setResult(RESULT_OK);
			finish();
		}

		@Override
		public void onDfuAborted(String deviceAddress) {
			mTextStatus.setText(R.string.dfu_status_aborted);
		}

		@Override
		public void onError(String deviceAddress, int error, int errorType, String message) {
			Log.e(TAG, "onError " + error + " " + message);
			mTextStatus.setText(getString(R.string.dfu_status_error, message));
		}
	};
}
