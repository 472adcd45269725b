/*
 * Shows the device-choice screen in the binding flow and tracks itself in AppManager.activityStack
 * from create to destroy. Tapping either device image shows that image, hides the other and clears
 * PublicData.mSelectDeviceType. Back returns to MainActivity with a "dateType" extra chosen by
 * PublicData.Is2ActivityIndex, and Next opens SetUpDeviceActivity.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnorex.pedometer.utils.AppManager;
import cn.selnorex.pedometer.utils.PublicData;
import cn.lbb.w00x.R;

/**
 * 打开Zefit界面
 */
public class TurnOnZefit extends Activity {
	private static final String TAG = "SetUpDeviceActivity";
	private ImageView iv_l28t, iv_w01;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.turnon_zefit_view);
		AppManager.activityStack.add(this);
		initView();
		PublicData.mSelectDeviceType ="";
		
	}

	private void initView() {
		TextView title =(TextView)findViewById(R.id.title);
		title.setText(R.string.binddevice);
		// 英文环境下使用英文标题
		Resources res=getResources();   
	    Configuration   conf=res.getConfiguration();   
	    String language=conf.locale.getLanguage();
	    Log.d(TAG,"--------language:"+language);
	    // Only the exact language code "en" gets the alternate title; every other locale keeps
	    // R.string.binddevice.
	    if("en".equals(language)){
	    	title.setText(this.getString(R.string.device_searching_en));
	    }
		iv_l28t = (ImageView) findViewById(R.id.iv_l28t);
		iv_w01 = (ImageView) findViewById(R.id.iv_W01);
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
	 * 选择L28T
	 */
	public void iv_l28t_clicked(View view) {
		iv_l28t.setVisibility(View.VISIBLE);
		iv_w01.setVisibility(View.GONE);
		PublicData.mSelectDeviceType ="";
	}

	/**
	 * 选择W01
	 */
	public void iv_w01_clicked(View view) {
		iv_l28t.setVisibility(View.GONE);
		iv_w01.setVisibility(View.VISIBLE);
		PublicData.mSelectDeviceType ="";
	}

	/**
	 * 返回到MainActivity
	 */
	public void btn_return_clicked(View view) {
		Intent mIntent = new Intent(this, MainActivity.class);
		Bundle bundle = new Bundle();
		// Index 3 selects the settings item, 2 the remind item, and any other value passes an
		// empty string.
		if(PublicData.Is2ActivityIndex==3){
			bundle.putString("dateType", "settings_item_key");
		}else if(PublicData.Is2ActivityIndex==2){
			bundle.putString("dateType", "remind_item_key");
		}else{
			bundle.putString("dateType", "");
		}
		mIntent.putExtras(bundle);
		startActivity(mIntent);
		// Reset after the value has been read, so a later return with no new assignment passes
		// settings_item_key.
		PublicData.Is2ActivityIndex = 3;
		finish();
	}

	/**
	 * 开始绑定
	 */
	public void btn_next_clicked(View view) {
		// This screen stays open under SetUpDeviceActivity; it is not finished here.
		Intent mIntent = new Intent(this, SetUpDeviceActivity.class);
		startActivity(mIntent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		AppManager.activityStack.remove(this);
		super.onDestroy();
	}

}
