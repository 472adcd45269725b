package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.HttpResDataService;
import cn.selnorex.pedometer.utils.CommonUtil;
import cn.selnorex.pedometer.utils.ConfigHelper;
import cn.selnorex.pedometer.utils.DialogUtil;
import cn.selnorex.pedometer.utils.HttpUtil;
import cn.selnorex.pedometer.utils.PropertiesUtil;
import cn.selnorex.pedometer.utils.PublicData;
import cn.lbb.w00x.R;

/**
 * 注册：成功后保存账号密码，由LoginActivity自动登录
 */
public class RegActivity extends Activity {
	private static final String TAG = "RegActivity";
	private EditText reg_email, reg_username, reg_password;
	private ProgressDialog mProgressDialog = null;
	private HttpUtil httpUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PublicData.setCurrentLang(this);
		setContentView(R.layout.reg_view);
		httpUtil = new HttpUtil(this);
		((TextView) findViewById(R.id.title)).setText(R.string.btn_reg);
		reg_email = (EditText) findViewById(R.id.reg_email);
		reg_username = (EditText) findViewById(R.id.reg_username);
		reg_password = (EditText) findViewById(R.id.reg_password);
		reg_password.setTypeface(Typeface.SANS_SERIF);
		findViewById(R.id.btn_reg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (check()) {
					if (httpUtil.isNetworkConnected()) {
						mProgressDialog = DialogUtil.comProDialog(RegActivity.this, getString(R.string.app_name), getString(R.string.loading));
						mProgressDialog.show();
						new Thread(regRunnable).start();
					} else {
						DialogUtil.commonDialog(RegActivity.this, getString(R.string.app_name), getString(R.string.not_network));
					}
				}
			}
		});
	}

	public void btn_return_clicked(View view) {
		finish();
	}

	private boolean check() {
		String msg = null;
		if ("".equals(reg_email.getText().toString()))
			msg = getString(R.string.reg_email_null);
		else if (!CommonUtil.emailFormat(reg_email.getText().toString().trim()))
			msg = getString(R.string.reg_email_wrong);
		else if ("".equals(reg_username.getText().toString().trim()))
			msg = getString(R.string.reg_username_null);
		else if ("".equals(reg_password.getText().toString()))
			msg = getString(R.string.reg_password_null);
		if (msg != null) {
			DialogUtil.commonDialog(this, getString(R.string.app_name), msg);
		}
		return msg == null;
	}

	Runnable regRunnable = new Runnable() {
		public void run() {
			PropertiesUtil pu = new PropertiesUtil();
			pu.initResRawPropFile(RegActivity.this, R.raw.server);
			String url = pu.getPropsObj().getProperty("server.register.address", "http://app.wearable-cloud.example/sport/api/register");
			String params = "account=" + reg_email.getText().toString().trim() + "&password=" + reg_password.getText().toString()
					+ "&userName=" + reg_username.getText().toString().trim();
			Log.d(TAG, "请求地址：" + url);
			int respondStatus = httpUtil.httpReq("post", url, params);
			HttpResDataService httpResDataService = new HttpResDataService(getApplicationContext());
			int i = httpResDataService.commonParse(respondStatus, httpUtil.httpResponseResult, "1");
			String msg = "";
			if (i == -1) {
				msg = getString(R.string.server_not_respond);
			} else if (i == -4) {
				msg = getString(R.string.NetWorkError);
			} else if (i == 1) {
				String resultCode = httpResDataService.getResultCode();
				if ("1102".equals(resultCode))
					msg = getString(R.string.login_username_exist);
				else if ("1105".equals(resultCode))
					msg = getString(R.string.email_exist);
				else
					msg = "[" + resultCode + "]ERROR!";
			} else if (i != 0) {
				msg = "ERROR RESPOND INFO!";
			}
			regHandler.obtainMessage(i, msg).sendToTarget();
		}
	};

	private Handler regHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			if (msg.what == 0) {
				// 新账号：清除旧账号的本地数据，保存账号密码，LoginActivity据此登录
				DBService dbService = new DBService(RegActivity.this);
				dbService.delAllSportsCacheData();
				dbService.delAllSleepCacheData();
				dbService.deleteSportsData();
				dbService.deleteSleepData();
				ConfigHelper.setSharePref(RegActivity.this, "setting", "login_username_key", reg_email.getText().toString().trim());
				ConfigHelper.setSharePref(RegActivity.this, "setting", "login_password_key", reg_password.getText().toString());
				ConfigHelper.setSharePref(RegActivity.this, "setting", "logout_key", 0);
				startActivity(new Intent(RegActivity.this, LoginActivity.class));
				finish();
			} else {
				DialogUtil.commonDialog(RegActivity.this, getString(R.string.app_name), (String) msg.obj);
			}
		}
	};
}
