package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.selnorex.pedometer.utils.AppManager;
import cn.selnorex.pedometer.utils.PublicData;
import cn.lbb.w00x.R;

/**
 * 绑定前的准备页：下一步去搜索手环
 */
public class SetUpDeviceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_up_device_view);
		AppManager.activityStack.add(this);
		((TextView) findViewById(R.id.title)).setText(R.string.binddevice);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			btn_return_clicked(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回到MainActivity，与TurnOnZefit相同
	 */
	public void btn_return_clicked(View view) {
		Intent mIntent = new Intent(this, MainActivity.class);
		Bundle bundle = new Bundle();
		if (PublicData.Is2ActivityIndex == 3) {
			bundle.putString("dateType", "settings_item_key");
		} else if (PublicData.Is2ActivityIndex == 2) {
			bundle.putString("dateType", "remind_item_key");
		} else {
			bundle.putString("dateType", "");
		}
		mIntent.putExtras(bundle);
		startActivity(mIntent);
		PublicData.Is2ActivityIndex = 3;
		finish();
	}

	/**
	 * 开始搜索手环
	 */
	public void btn_next_clicked(View view) {
		startActivity(new Intent(this, DeviceSearchingActivity.class));
	}

	@Override
	protected void onDestroy() {
		AppManager.activityStack.remove(this);
		super.onDestroy();
	}
}
