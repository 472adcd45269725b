/*
 * Activity that ends itself as soon as it is created and shows nothing.
 */
package no.nordicsemi.android.nrftoolbox.dfu;

import android.app.Activity;
import android.os.Bundle;

/**
 * DfuService 通知的目标: 点击通知把应用的任务带到前台, 本页结束后回到正在运行的 DfuActivity
 */
public class NotificationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called directly in onCreate, so no layout is ever set.
		finish();
	}
}
