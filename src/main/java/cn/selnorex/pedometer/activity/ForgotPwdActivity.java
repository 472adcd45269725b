/*
 * A screen that asks for an email address and sends a password-reset request to the server. A tap
 * on the button validates the address, checks the network, shows a progress dialog and starts a
 * thread that reads the URL from a raw properties file, posts the form and parses the reply into a
 * result code. That thread passes each code as a Message to mHandler, which runs on the main
 * thread, shows the matching dialog and dismisses the progress dialog. A broadcast receiver can
 * also write battery percentage and the time into the title bar.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.selnorex.pedometer.service.HttpResDataService;
import cn.selnorex.pedometer.utils.CommonUtil;
import cn.selnorex.pedometer.utils.DialogUtil;
import cn.selnorex.pedometer.utils.EmailUtils;
import cn.selnorex.pedometer.utils.HttpUtil;
import cn.selnorex.pedometer.utils.PropertiesUtil;
import cn.selnorex.pedometer.utils.PublicData;
import cn.selnorex.pedometer.utils.UIHelper;
import cn.lbb.w00x.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 忘记密码
 */
public class ForgotPwdActivity extends Activity {

    private static final String TAG = "ForgotPwdActivity";
    private Intent mIntent;
    private TextView tv_title;
    private TextView top_title_time;
    private TextView top_title_battery;
    private EditText reset_email;
    private Button btn_reset_pwd;
    private UIHelper mUiHelper;

    private ProgressDialog mProgressDialog = null;
    /**
     * Replaced in onCreate by an instance built with the activity context.
     */
    private HttpUtil httpUtil = new HttpUtil();
    private Thread mThread;
    // 监听电量和时间
    private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // 获取当前电量
                int level = intent.getIntExtra("level", 0);
                // 电量的总刻度
                int scale = intent.getIntExtra("scale", 100);
                // 把它转成百分比
                int percent = level * 100 / scale;

                Log.d(TAG, "===电量：" + percent + "%");
                top_title_battery.setText(percent + "%");

                SimpleDateFormat sDateFormat = new SimpleDateFormat(
                        "HH:mm");
                String date = sDateFormat.format(new Date());
                top_title_time.setText(date);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PublicData.setCurrentLang(this);
        setContentView(R.layout.forgot_pwd_view);
        mUiHelper = new UIHelper(this);
        // Built here because it needs the activity as its context, for the network check and the
        // request.
        httpUtil = new HttpUtil(this);
        initView();
        setListeners();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.title);
        tv_title.setText(getString(R.string.forgot_password));
        top_title_time = (TextView) findViewById(R.id.top_title_time);
        top_title_battery = (TextView) findViewById(R.id.top_title_battery);

        reset_email = (EditText) findViewById(R.id.reset_email);

        btn_reset_pwd = (Button) findViewById(R.id.btn_reset_pwd);
        initViewSize();
    }

    public void initViewSize() {
        // Sizes come from UIHelper's scaling of fixed design values, so the field and button share
        // one width.
        reset_email.getLayoutParams().height = mUiHelper.computeHeightScale(50);
        reset_email.getLayoutParams().width = mUiHelper.computeWidthScale(570);
        btn_reset_pwd.getLayoutParams().height = mUiHelper.computeHeightScale(60);
        btn_reset_pwd.getLayoutParams().width = mUiHelper.computeWidthScale(570);
    }

    public void setListeners() {
        btn_reset_pwd.setOnClickListener(new ClickListener());
    }


    public void btn_return_clicked(View view) {
        finish();
    }

    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_reset_pwd:
                    // The request starts only after validation passes; with no network it goes
                    // straight to the handler with code 4.
                    if (check()) {
                        if (httpUtil.isNetworkConnected()) {
                            String title = getString(R.string.app_name);
                            String msg = getString(R.string.loading);
                            mProgressDialog = DialogUtil.comProDialog(ForgotPwdActivity.this, title, msg);
                            mProgressDialog.show();

                            mThread = new Thread(mRunnable);
                            mThread.start();
                        } else {
                            mHandler.obtainMessage(4, "Not NetworkConnected!").sendToTarget();
                        }
                    }

                    break;

            }
        }
    }

    private boolean check() {
        boolean flag = false;
        // The empty test uses the raw text, so spaces alone pass it and fail the later format
        // check on the trimmed text.
        if ("".equals(reset_email.getText().toString())) {
            DialogUtil.commonDialog(this, getString(R.string.app_name),
                    getString(R.string.reg_email_null));
        } else if (!CommonUtil.emailFormat(reset_email.getText().toString().trim())) {
            DialogUtil.commonDialog(this, getString(R.string.app_name),
                    getString(R.string.reg_email_wrong));
        } else {
            flag = true;
        }

        return flag;
    }

    Runnable mRunnable = new Runnable() {

        @Override
        public void run() {

            Log.d(TAG, "---mRunnable---");

            PropertiesUtil pu = new PropertiesUtil();
            pu.initResRawPropFile(ForgotPwdActivity.this, R.raw.server);
            // Server address comes from the raw server properties file, with the given default
            // used when that key is absent.
            String url = pu.getPropsObj().getProperty("server.forgotpwd.address", "http://app.example/sport/api/forgot_passwd");

            Log.d(TAG, "请求地址：" + url);
            String method = "post";
            // Form body for the POST: trimmed email, two EmailUtils constants and a fixed
            // language.
            String params = "email="
                    + reset_email.getText().toString().trim()
                    + "&customer="
                    + EmailUtils.CustomerForgetPassWord + "&seviceEmail="
                    + EmailUtils.CustomerMail
                    + "&language=english";

            int respondStatus = httpUtil.httpReq(method, url, params);
            // Read right after httpReq on the same HttpUtil instance, which leaves the reply body
            // in this field.
            String respondBody = httpUtil.httpResponseResult;

            HttpResDataService httpResDataService = new HttpResDataService(getApplicationContext());
            // Turns the HTTP status and body into one result code: negatives for transport
            // failures, 0 for success, 1 for a server error code, 2 and 3 for bad replies; any
            // other value posts nothing to the handler.
            int retCode = httpResDataService.commonParse(respondStatus,
                    respondBody, "3");

            Log.i(TAG, "------------->>>:" + retCode);
            switch (retCode) {
                case -4:
                    mHandler.obtainMessage(-4,
                            "IOException!").sendToTarget();
                    break;
                case -3:
                    mHandler.obtainMessage(-3,
                            "ParseException!").sendToTarget();
                    break;
                case -2:
                    mHandler.obtainMessage(-2,
                            "ClientProtocolException!").sendToTarget();
                    break;
                case -1:
                    mHandler.obtainMessage(-1,
                            "SERVER IS NOT RESPOND!").sendToTarget();
                    break;
                case 2:
                    mHandler.obtainMessage(2,
                            "ERROR RESPOND INFO!").sendToTarget();
                    break;
                case 3:
                    mHandler.obtainMessage(3,
                            "JSONException!").sendToTarget();
                    break;
                case 0:
                    mHandler.obtainMessage(0,
                            R.string.operation_success).sendToTarget();
                    Intent intent = new Intent();
                    break;
                case 1:
                    // Maps known server codes to messages; every other code gets the generic
                    // setting-failed text.
                    String errorCode = httpResDataService.getResultCode();
                    String msg = "";
                    if ("4000".equals(errorCode)) {
                        msg = getString(R.string.send_email_failed);
                    } else if ("1102".equals(errorCode)) {
                        msg = getString(R.string.login_username_exist);
                    } else {
                        msg = getString(R.string.setting_failed);
                    }
                    if ("".equals(msg)) {
                        msg = "[" + errorCode + "]ERROR!";
                    }
                    Log.e(TAG, "msg=>>" + msg);
                    mHandler.obtainMessage(1,
                            msg).sendToTarget();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Built on the main thread along with the activity, so messages from mRunnable are handled
     * there and may touch the UI.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Each code shows its own dialog and dismisses the progress dialog; case 0 ignores the
            // string id carried in the message and shows a fixed success text.
            switch (msg.what) {
                case -1:
                    DialogUtil.commonDialog(ForgotPwdActivity.this, getString(R.string.app_name), getResources().getString(R.string.server_not_respond));
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 4:
                    DialogUtil.commonDialog(ForgotPwdActivity.this, getString(R.string.app_name), getResources().getString(R.string.not_network));
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 1:
                    // Code 1 shows the text chosen in mRunnable from the server's error code.
                    DialogUtil.commonDialog(ForgotPwdActivity.this, getString(R.string.app_name), (String) msg.obj);
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case -3:
                    DialogUtil.commonDialog(ForgotPwdActivity.this, getString(R.string.app_name), "ParseException");
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case -2:
                    DialogUtil.commonDialog(ForgotPwdActivity.this, getString(R.string.app_name), "ClientProtocolException");
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case -4:
                    DialogUtil.commonDialog(ForgotPwdActivity.this, getString(R.string.app_name), getResources().getString(R.string.NetWorkError));
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 3:
                    DialogUtil.commonDialog(ForgotPwdActivity.this, getString(R.string.app_name), "JSONException");
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 2:
                    DialogUtil.commonDialog(ForgotPwdActivity.this, getString(R.string.app_name), "ERROR RESPOND INFO");
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 0:
                    DialogUtil.commonDialog(ForgotPwdActivity.this, getString(R.string.tips), getString(R.string.success));
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

}
