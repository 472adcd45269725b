/*
 * Drives the sign-in screen: it checks the typed email and password, posts them to the login
 * service, and after a successful login runs a chain of background requests that pull the user's
 * cloud settings into shared preferences before opening the next screen. Each request runs on a
 * fresh Thread and starts the next one only when it finishes, so only one call to the shared
 * httpUtil is in flight at a time, and each reads httpResponseResult straight after its own
 * request. Outcomes reach the UI thread as codes on regHandler, which shows error dialogs or
 * continues the chain. Message 0 ("LOGIN SUCCESS!") starts the second half of the chain, which
 * ends by posting start2MainActivity to the main thread. getDataHandler separately receives
 * CloudDataService results, stores downloaded hourly sport data, and may schedule another 31-day
 * download.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selnorex.pedometer.call.CallReceiver;
import cn.selnorex.pedometer.model.SportDataCache;
import cn.selnorex.pedometer.service.CloudDataService;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.HttpResDataService;
import cn.selnorex.pedometer.utils.AppManager;
import cn.selnorex.pedometer.utils.CommonUtil;
import cn.selnorex.pedometer.utils.ConfigHelper;
import cn.selnorex.pedometer.utils.DialogUtil;
import cn.selnorex.pedometer.utils.HttpUtil;
import cn.selnorex.pedometer.utils.PropertiesUtil;
import cn.selnorex.pedometer.utils.PublicData;
import cn.selnorex.pedometer.utils.TimesrUtils;
import cn.selnorex.pedometer.utils.UIHelper;
import cn.lbb.w00x.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity{
	private final static String TAG = "LoginActivity";
	private DBService dbService;

	private Button btn_login;
	private EditText login_email, login_password;
	private ProgressDialog loginProgressDialog = null;
	private TextView login_forgot_password ;

	/**
	 * Holds the worker that runs loginRunnable; procLogin replaces it on each login attempt.
	 */
	private Thread loginThread;
	/**
	 * Replaced in onCreate by an instance built with this Activity, which procLogin needs to check
	 * network state.
	 */
	private HttpUtil httpUtil = new HttpUtil();
	private Intent mIntent;

	private CloudDataService cloudDataService = null;
	private CallReceiver callReceiver;
	/**
	 * Copy of the last body that CloudDataService returned, taken when getDataHandler receives a
	 * success.
	 */
	public String respondBody = "";
	private UIHelper mUiHelper;
	private TextView tv_title;
	private String[] titles;
	private List<SportDataCache> mSportDataCacheList;
	private final int CLOUD_GET_FAIL = 5604;
	private final int CLOUD_GET_SUCCESS = 5605;
	/**
	 * Message code for regHandler, chosen so it cannot clash with the login result codes -4 to 3.
	 */
	private final int GET_NEW_FW = 5607;
	/**
	 * Begin and end of a sync window, counted in days since the epoch: parseData and
	 * updateLocalData multiply them by 24*3600*1000 to get a Date.
	 */
	private long SynDate_Begin = 0;
	private long SynDate_End = 0;
	private String SynDate_BeginS = "";
	private String SynDate_EndS = "";
	/**
	 * Set once a CloudDataService download succeeds, so the delayed retry in getDataHandler's
	 * default branch does nothing.
	 */
	private boolean IsGetDataSuccss = false;
	/**
	 * Server day taken from "servertime" in parseData, or -1 when that field is missing or cannot
	 * be read.
	 */
	private long serverCurDate = 0;
	/**
	 * Day that the next updateLocalData window ends on; set from the stored BEGIN_SYNSPORTDATE.
	 */
	private long LastStartDate = 0;
	private boolean firstEnter = true;
	/**
	 * Version text split on "." in the GET_NEW_FW case; with fewer than two parts no version is
	 * stored.
	 */
	private String serverFWVer ="";
	/**
	 * Time-zone raw offset in milliseconds, added to the current time to get local time, e.g.
	 * 28,800,000 for UTC+8.
	 */
	private int offset = 0;
	private boolean canLoginProc = true;
	private TextView top_title_time;
	private TextView top_title_battery;
	private LinearLayout mll_logininfo;
	public boolean isShowMsgTip = false;
	/**
	 * Set in onDestroy so showCommonDialog does not open a dialog after the Activity is gone,
	 * since worker threads can post messages late.
	 */
	private boolean mActivityIsDestory = false;

	/**
	 * 隐藏软键盘
	 * @param view
	 */
	public void onclickOutside(View view){
		// Hides the soft keyboard from the window that owns the given view.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(),0);
	}
 	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	
        super.onCreate(savedInstanceState);
		
		
		
		// Language and the global context are set before setContentView, so the layout inflates
		// with the chosen language.
		PublicData.setCurrentLang(this);
		CommonUtil.updateGobalcontext(this);
		
		CommonUtil.refreshCacheRegion(this);
		
		// The check keeps AppManager's stack free of duplicate entries if onCreate runs again for
		// this instance.
		if(!AppManager.activityStack.contains(this)){
			AppManager.activityStack.add(this);
		}
    		
        setContentView(R.layout.login_view);

		// httpUtil and mUiHelper must exist before initView, because initView may start an
		// automatic login and then calls initViewSize.
		dbService = new DBService(this);
		httpUtil = new HttpUtil(this);
		mUiHelper = new UIHelper(this);
		// initView can start a login at once, so listeners and the rest of the setup are added
		// while the login thread may already be running.
		initView();
		setListeners();

		// CloudDataService reports its results to getDataHandler, which parses them and may
		// schedule more downloads.
		cloudDataService = new CloudDataService(this, getDataHandler);
		mSportDataCacheList = new ArrayList<SportDataCache>();
		TimeZone tz = TimeZone.getDefault();
		offset = tz.getRawOffset();

    }

	/*退出时注销各activity*/
	@Override
	protected void onDestroy() {
		// The flag is set before super.onDestroy so any message handled afterwards skips showing a
		// dialog.
		mActivityIsDestory = true;
		if(AppManager.activityStack.contains(this)){
			AppManager.activityStack.remove(this);
		}
		super.onDestroy();
	}

	/**
	 * Sends an action-only broadcast; getDataHandler uses it to announce that downloaded sport
	 * data is ready.
	 */
	private void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}
	private int readMissCall(){

		// Selects missed calls (type 3, CallLog.Calls.MISSED_TYPE) not yet seen (new = 1), newest
		// first; reading the call log needs the READ_CALL_LOG permission.
		Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { "number", "type", "date" }, " type=? and new=?",
				new String[] { 3+"" ,1+""},"date desc");

		// Stays 0 when the provider returns a null cursor.
		int count = 0;
		if( cursor != null){
			count = cursor.getCount();
			Log.d(TAG, "<<=="+"cursor count is "+count);
 			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		while (cursor.moveToNext()) {

				String number = cursor.getString(cursor.getColumnIndex("number"));// 来电号码

				String type = cursor.getString(cursor.getColumnIndex("type")); // 来电类型
				String date = cursor.getString(cursor.getColumnIndex("date")); // 来电时间，毫秒值
				// The date column holds epoch milliseconds, formatted only for the log line.
				Date mydate = new Date(Long.valueOf(date));
				String sdate = sdf.format(mydate);
				Log.d(TAG, "<<<=="+"miss call number="+number+"/type="+type+"/date="+sdate);
			}
			// The cursor is closed only after every row has been logged.
			cursor.close();
		}
		return count;
	}


    private void initView()
    {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.btn_login));

        btn_login = (Button)findViewById(R.id.btn_login);
		mll_logininfo = (LinearLayout) findViewById(R.id.ll_logininfo);
        login_email = (EditText)findViewById(R.id.login_email);
        login_password = (EditText)findViewById(R.id.login_password);
		login_password.setTypeface(Typeface.SANS_SERIF);
		login_forgot_password = (TextView)findViewById(R.id.login_forgot_password);

		top_title_time = (TextView) findViewById(R.id.top_title_time);
		top_title_battery = (TextView) findViewById(R.id.top_title_battery);
		// Credentials saved by a previous successful login (see case 0 of loginRunnable) fill in
		// the form.
		String share_login_username = (String) ConfigHelper.getSharePref(this, "setting",
				"login_username_key", ConfigHelper.DATA_STRING);
		String share_login_password = (String) ConfigHelper.getSharePref(this, "setting",
				"login_password_key", ConfigHelper.DATA_STRING);
		// logout_key is set to 0 by regHandler on success; a stored value of 1 blocks automatic
		// login but still fills in the fields.
		int isLoginOut = (Integer)ConfigHelper.getSharePref(this, "setting",
				"logout_key", ConfigHelper.DATA_INT);
		// Both saved values must be non-empty; if either is missing the form stays blank and no
		// login starts.
		if (!"".equals(share_login_username) && !"".equals(share_login_password)) {
			//自动登陆
			login_email.setText(share_login_username);
			login_password.setText(share_login_password);
			if(isLoginOut != 1)
				procLogin();

				// This log line sits outside the if above, so it runs whenever saved credentials
				// were found, whatever logout_key holds.
				Log.d(TAG, "Not Need Del Cache Data");

		}
		initViewSize();
    }
    
    
    public void initViewSize(){
    	// Sizes are given in design units and scaled by UIHelper to the current screen, e.g. 570
    	// wide and 50 high for each input.
    	login_email.getLayoutParams().height = mUiHelper.computeHeightScale(50);
    	login_email.getLayoutParams().width = mUiHelper.computeWidthScale(570);
    	login_password.getLayoutParams().height = mUiHelper.computeHeightScale(50);
    	login_password.getLayoutParams().width = mUiHelper.computeWidthScale(570);
    	btn_login.getLayoutParams().height = mUiHelper.computeHeightScale(60);
    	btn_login.getLayoutParams().width = mUiHelper.computeWidthScale(570);
    }
 
    public void setListeners()
    {
    	// Both views share one listener type, which tells them apart by view id.
    	btn_login.setOnClickListener(new ClickListener());
    	login_forgot_password.setOnClickListener(new ClickListener());
    }

    public void btn_return_clicked(View view)
    {
    	// Sends the noautologin extra set to 1 back to the welcome screen; the same happens for
    	// the back key in onKeyDown.
    	Intent mIntent = new Intent(this, WelcomeActivity.class);
    	mIntent.putExtra("noautologin", 1);
    	startActivity(mIntent);
    	finish();
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back goes to the welcome screen with noautologin set to 1 and finishes this one, then
		// the key event still goes to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent mIntent = new Intent(this, WelcomeActivity.class);
            mIntent.putExtra("noautologin", 1);
			startActivity(mIntent);
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}
    
    private boolean check()
    {
        boolean isSuccess = false;

        // Checks run in order and only the first failure is shown: empty email, then bad email
        // format, then empty password.
        if("".equals(login_email.getText().toString()))
            showCommonDialog(getString(R.string.reg_email_null));
        else if(!CommonUtil.emailFormat(login_email.getText().toString().trim()))
            showCommonDialog(getString(R.string.reg_email_wrong));
        else if("".equals(login_password.getText().toString()))
            showCommonDialog(getString(R.string.reg_password_null));
        else
            isSuccess = true;

        return isSuccess;
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		
	}
    
	@Override
	protected void onResume() {
		super.onResume();
	}
    
    class ClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId()) 
            {
			case R.id.login_forgot_password:{
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, ForgotPwdActivity.class);
				startActivity(intent);
			}
				break;
            case R.id.btn_login:
            	// Login goes ahead only when check passes; otherwise check has already shown a
            	// dialog.
            	if(check() ) {
					String share_login_username = (String) ConfigHelper.getSharePref(LoginActivity.this, "setting",
							"login_username_key", ConfigHelper.DATA_STRING);
					// When the typed email differs from the saved username, cached and stored
					// sport and sleep data are deleted before logging in, so local data from the
					// previously saved account is dropped.
					if(!login_email.getText().toString().trim().equals(share_login_username)){
						Log.d(TAG, "Must Clean  Cache Data");
						dbService.delAllSportsCacheData();
						dbService.delAllSleepCacheData();
						dbService.deleteSportsData();
						dbService.deleteSleepData();
					}

					procLogin();
				}
                break;
           	default:
            	break;
        	}
        }
    }
    


    
	public void procLogin()
	{
		// With no network, message 3 goes to regHandler, which shows the not_network dialog; no
		// thread starts.
		if(httpUtil.isNetworkConnected()){
			loginProgressDialog = DialogUtil.logining(this);
			loginProgressDialog.show();
			// The progress dialog cannot be cancelled while the request runs; each regHandler
			// error branch makes it cancelable again and dismisses it.
			loginProgressDialog.setCancelable(false);
			loginThread = new Thread(loginRunnable);
			loginThread.start();
		}else{
			regHandler.obtainMessage(3,
				"Not NetworkConnected!").sendToTarget();
			return;
			}
	}
    /**
     * 登录线程
     */
    Runnable loginRunnable = new Runnable()
    {
        public void run()
        {
            Log.d(TAG, "---loginRunnable---");
			// The server address is read from the raw server properties resource, with a built-in
			// default when the key is absent.
			PropertiesUtil pu = new PropertiesUtil();
			pu.initResRawPropFile(LoginActivity.this,R.raw.server);
			String url = pu.getPropsObj().getProperty(
			"server.login.address", "http://app.wearable-cloud.example/sport/api/login");
			Log.d(TAG, "请求地址：" + url);
			
			String method = "post";
			// The form body is built by plain concatenation of the trimmed email and the password
			// as typed.
			String params = "account=" + login_email.getText().toString().trim()
				+ "&password=" + login_password.getText().toString();
			// httpReq blocks this worker thread and returns a status; the body is left in
			// httpUtil.httpResponseResult.
			int respondStatus = httpUtil.httpReq(method, url, params);
			String respondBody = httpUtil.httpResponseResult;
			HttpResDataService httpResDataService = new HttpResDataService(getApplicationContext());
			Log.d(TAG, "login get  respondBody length:" + respondBody.length());
			 // commonParse turns status and body into one code; the switch below forwards each
			 // code to regHandler under the same number.
			 int i= httpResDataService.commonParse(respondStatus, respondBody, 
				"2");

			Log.i(TAG, "------------->>>:"+i);
			switch (i) {

				case -1:
					regHandler.obtainMessage(
						-1,
						"SERVER IS NOT RESPOND!").sendToTarget();
					break;
				case -2:
					regHandler.obtainMessage(
						-2,
						"ClientProtocolException!").sendToTarget();
					break;
				case -3:
					regHandler.obtainMessage(
						-3,
						"ParseException!").sendToTarget();
					break;
				case 3:
					regHandler.obtainMessage(
						3,
						"JSONException!").sendToTarget();
					break;
				case -4:
					regHandler.obtainMessage(
						-4,
						"IOException!").sendToTarget();
					break;
				case 2:
					regHandler.obtainMessage(
						2,
						"ERROR RESPOND INFO!").sendToTarget();
					break;
				case 1:
					// Code 1 carries a server result code; three known codes map to localized
					// strings and any other gives e.g. "[1234]ERROR!".
					String resultCode = httpResDataService.getResultCode();
					String msg = "";
					if("1101".equals(resultCode))
						msg = getString(R.string.login_username_wrong);
					else if("1102".equals(resultCode))
						msg = getString(R.string.login_username_exist);
					else if("1105".equals(resultCode))
						msg = getString(R.string.email_exist);
					if("".equals(msg))
						msg = "[" + resultCode + "]ERROR!";

					Log.e(TAG, "msg=>>" + msg);
					regHandler.obtainMessage(
						1,
						msg).sendToTarget();
					break;
				case 0:
					// Credentials are saved only on success, which is what lets initView log in
					// automatically next time.
					ConfigHelper.setSharePref(LoginActivity.this, "setting", "login_username_key",login_email.getText().toString().trim());
					ConfigHelper.setSharePref(LoginActivity.this, "setting", "login_password_key",login_password.getText().toString());
					// Login success starts the settings chain: token, goal, remind, firmware
					// check, and then the rest after regHandler case 0.
					new Thread(GetTokenRunnable).start(); // 获取个人信息的token 值
					
					break;
			}
        }
    };
	
	Runnable GetTokenRunnable = new Runnable() 
    {
        public void run()
        {
            Log.d(TAG, "--GetTokenRunable---");
			PropertiesUtil pu = new PropertiesUtil();
			pu.initResRawPropFile(LoginActivity.this, R.raw.server);
			Properties props = pu.getPropsObj();
			// The user id is read from common preferences and put in the URL path, e.g. base URL +
			// "/" + userId.
			String userId = (String)ConfigHelper.getCommonSharePref(LoginActivity.this, "setting",
				"CURRENT_USERID_ITEM", ConfigHelper.DATA_STRING);
			String password = (String)ConfigHelper.getSharePref(LoginActivity.this, "setting",
				"current_password_item_key", ConfigHelper.DATA_STRING);
			String url = props.getProperty("server.access.token",
				"http://app.wearable-cloud.example/cloud/api/token");
			url = url + "/" + userId;
		
			String method = "POST";
			String Params = "appId=APP_ID_PLACEHOLDER&applyCode="+password;
			Log.d(TAG, "请求地址：" + url);
			int respondStatus = httpUtil.httpReq(method, url, Params);
			String respondBody = httpUtil.httpResponseResult;

			HttpResDataService hRe = new HttpResDataService(getApplicationContext());
			int i= hRe.commonParse(respondStatus, respondBody, 
				"8");
			Log.i(TAG, "------------->>>:"+i);
			// Only code 0 continues to the goal request; any other code sends message 0 at once,
			// skipping the goal, remind and firmware steps.
			switch (i) 
			{

				case 0:
					new Thread(GetGoalRunnable).start();
					break;
				default:
					regHandler.obtainMessage(0,"LOGIN SUCCESS!").sendToTarget();
					break;
			}
		}
	};

	Runnable GetGoalRunnable = new Runnable() 
    {
        public void run()
        {
            Log.d(TAG, "--GetGoalRunable---");

			PropertiesUtil pu = new PropertiesUtil();
			pu.initResRawPropFile(LoginActivity.this, R.raw.server);
			// The uid is added to the URL path; Params is built but not passed to httpGetReq.
			String url = pu.getPropsObj().getProperty("server.goal.get",
				"http://app.wearable-cloud.example/cloud/api/sport-info/target/");

			Log.d(TAG, "请求地址：" + url);

			String uid = (String)ConfigHelper.getCommonSharePref(LoginActivity.this,
				"setting", "CURRENT_USERID_ITEM", ConfigHelper.DATA_STRING);

			String Params = "personId=" + uid;
			url = url + "/" + uid;
		
			int respondStatus = httpUtil.httpGetReq(url) ;
			String respondBody = httpUtil.httpResponseResult;

			HttpResDataService hRe = new HttpResDataService(getApplicationContext());
			int i= hRe.commonParse(respondStatus, respondBody,
				"6");
			Log.i(TAG, "------------->>>:"+i);
			// Both branches start GetRemindRunnable, so a failed goal request does not stop the
			// chain.
			switch (i) 
			{
				case 0:
					new Thread(GetRemindRunnable).start();
			
					break;
			
				default: 
					new Thread(GetRemindRunnable).start();
					break;
			}
		}
	};

	public void getTypeByWatchId(String Sn) {
		// Reads the four characters at indexes 2 to 5 of the bound id into
		// PublicData.mBindDeviceType; start2MainActivity calls it only for ids of length 20, so
		// substring cannot run past the end.
		String bindDeviceType = Sn.substring(2, 6);
		if (bindDeviceType.contains("")) {
			PublicData.mBindDeviceType = "";
		} else if (bindDeviceType.contains("L28")) {
			PublicData.mBindDeviceType = "L28";
		}
	}

	/**
     * 启动新页面
     */
    public void start2MainActivity()
    {
        // Runs on the main thread (posted by GetFirmWareVerRunnable); it closes the login progress
        // dialog before choosing the next screen.
        if (loginProgressDialog != null)
            loginProgressDialog.setCancelable(true);
        loginProgressDialog.dismiss();
    			
		Intent intent = new Intent();
		String Sn = (String) ConfigHelper.getSharePref(this, "setting",
			"CURRENT_BIND_ID_ITEM", ConfigHelper.DATA_STRING);
		// Only a saved binding id of exactly 20 characters counts as a bound device; otherwise
		// device setup opens instead of the main screen.
		if (Sn == null || Sn.length() != 20)
		{
			intent.setClass(this, SetUpDeviceActivity.class);
			// These static flags are set before the setup screen starts, for that screen and the
			// sports tab to read.
			PublicData.Is2ActivityIndex = 1;
			TabSportsNewActivity.firstEnter = false;
			startActivity(intent);
			finish();
		}else{
			getTypeByWatchId(Sn);
			Log.d(TAG, "login 11111");
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			finish();
			return;
		}
    }

	/**
	 *处理收到的登录,注册状态消息
	 */
	private Handler regHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Created on the main thread, so every branch here runs on the UI thread even when
			// worker threads send the message.
			switch (msg.what) 
			{	
				case 0: 

					Log.d(TAG, (String) msg.obj);
					// Clearing logout_key lets initView log in automatically next time.
					ConfigHelper.setSharePref(LoginActivity.this, "setting",
						"logout_key", 0);

					// Goal values are copied from PublicData into the preference keys used
					// elsewhere after the drag list data is set up.
					PublicData.InitDragListData(getApplicationContext());
					ConfigHelper.setSharePref(LoginActivity.this, "setting",
						"total_target_steps_key", PublicData.cloud_goal_step);
					ConfigHelper.setSharePref(LoginActivity.this, "setting",
						"total_target_distance_key", PublicData.cloud_goal_dis);
					ConfigHelper.setSharePref(LoginActivity.this, "setting",
						"total_target_calories_key", PublicData.cloud_goal_cal);
					ConfigHelper.setSharePref(LoginActivity.this, "setting",
						"total_target_active_minutes_key", PublicData.cloud_goal_activity);
					ConfigHelper.setSharePref(LoginActivity.this, "setting",
						"total_target_sleep_key", PublicData.cloud_goal_sleep);
						
						// Starts the second half of the chain: sleep time, notification switches,
						// inactivity, always-on, then start2MainActivity.
						new Thread(GetSleepTimeRunnable).start();
						
					
					break;
				
				case -4:
					Log.d(TAG, (String) msg.obj);
					// Each error branch shows a dialog, makes the progress dialog cancelable again
					// and dismisses it, leaving the user on this screen to retry.
					showCommonDialog(getResources().getString(R.string.NetWorkError));
					if (loginProgressDialog != null)
						loginProgressDialog.setCancelable(true);
					loginProgressDialog.dismiss();
					break;
					
				case -1:
					Log.d(TAG, (String) msg.obj);
					showCommonDialog(getResources().getString(R.string.server_not_respond));
					if (loginProgressDialog != null)
						loginProgressDialog.setCancelable(true);
					loginProgressDialog.dismiss();
					break;
				
				case -2:
					Log.d(TAG, (String) msg.obj);
					showCommonDialog("ClientProtocolException");
					if (loginProgressDialog != null)
						loginProgressDialog.setCancelable(true);
					loginProgressDialog.dismiss();
					break;
					
				case -3:
					Log.d(TAG, (String) msg.obj);
					showCommonDialog("ParseException");
					if (loginProgressDialog != null)
						loginProgressDialog.setCancelable(true);
					loginProgressDialog.dismiss();
					break;
					
				// Code 3 comes both from procLogin with no network and from a JSON parse failure;
				// both show the not_network text.
				case 3:
					Log.d(TAG, (String) msg.obj);
					showCommonDialog(getResources().getString(R.string.not_network));
					if (loginProgressDialog != null) {
						loginProgressDialog.setCancelable(true);
						loginProgressDialog.dismiss();
					}
					break;
					
				case 1:
					Log.d(TAG, (String) msg.obj);
					// The server-derived text built in loginRunnable's case 1 is shown as it is.
					showCommonDialog((String) msg.obj);
					if (loginProgressDialog != null)
						loginProgressDialog.setCancelable(true);
					loginProgressDialog.dismiss();
					break;
				
				case GET_NEW_FW:
					Log.i(TAG, "GET NEW FW.....................");
					// A version such as "3.12" splits into major 3 and minor 12; anything with
					// fewer than two parts skips the comparison and storage.
					String[] verlist = serverFWVer.split("\\.");
					if(verlist != null && verlist.length > 1){
						int serverFWMainVer = Integer.parseInt(verlist[0].trim());
						int serverFWsubVer = Integer.parseInt(verlist[1].trim());

						int old_Fwsub = 0;
						int old_FwMain = 0;
						// If reading the stored values throws, only the major part is reset to 0;
						// the minor part keeps whatever was read before the exception.
						try {
							old_FwMain = (Integer) ConfigHelper.getSharePref(LoginActivity.this,
									"setting", "SERVER_FW_MAJOR_VER", ConfigHelper.DATA_INT);
							old_Fwsub = (Integer) ConfigHelper.getSharePref(LoginActivity.this,
								"setting", "SERVER_FW_MINOR_VER", ConfigHelper.DATA_INT);
						} catch (Exception e) {
							old_FwMain = 0;
						}
						// The update flag is set when the server major is higher, or the minor is
						// higher while the major is not lower: stored 2.5 against server 2.7 sets
						// it, stored 3.0 against server 2.9 does not.
						if (old_FwMain < serverFWMainVer || (old_Fwsub < serverFWsubVer && (old_FwMain <= serverFWMainVer)))
							ConfigHelper.setSharePref(LoginActivity.this, "setting",
								"ISSHOW_SERVER_FW_UPDATE", 1);
						// The server version is stored either way, so the same version does not
						// set the flag again.
						ConfigHelper.setSharePref(LoginActivity.this, "setting"
							, "SERVER_FW_MAJOR_VER", serverFWMainVer);
						ConfigHelper.setSharePref(LoginActivity.this, "setting"
							, "SERVER_FW_MINOR_VER", serverFWsubVer);
					}
					// Continues to the success branch whether or not a version was parsed.
					regHandler.obtainMessage(0,"LOGIN SUCCESS!").sendToTarget();

					break;
				
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};// end Handler

	public void showCommonDialog(String msg){
		// DialogUtil is only called while the Activity is still alive.
		if(!mActivityIsDestory)
			DialogUtil.commonDialog(LoginActivity.this, getString(R.string.app_name), msg);
	}


	Runnable GetInactivityRunnable = new Runnable() {
		public void run() {



			// Makes no request of its own; it only passes the chain on to GetAlwaysOnRunnable.
			new Thread(GetAlwaysOnRunnable).start();
		}
	};


	private Handler getDataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Handles CloudDataService results: 0 means the body in cloudDataService.respondBody
			// is ready; any other code schedules a retry.
			switch (msg.what) {
				case 0:
					IsGetDataSuccss = true;
					Log.d(TAG, "get data success" + "\nresult data :" + cloudDataService.respondBody);
					respondBody = cloudDataService.respondBody;
					// parseData stores the hourly records for the current SynDate window and sets
					// serverCurDate.
					parseData(respondBody);

					// The sync range is saved only when both window ends are set, which
					// updateLocalData does before each download.
					if (SynDate_End > 0 && SynDate_Begin > 0 ) {
						Log.d(TAG, "appcontext" + PublicData.appContext2 + SynDate_Begin + "," + SynDate_End + "," + serverCurDate);
						CommonUtil.setSynSportDateToLocal(PublicData.appContext2, SynDate_Begin, SynDate_End,serverCurDate);
						Log.d(TAG, "appcontext2" + PublicData.appContext2);
					}
					// Sports tab readiness is flagged and announced by broadcast before deciding
					// whether to download another window.
					TabSportsNewActivity.getCurMothDataOK = true;
					broadcastUpdate("cn.avitor.pedometer.service.DOWNLOAD_SPORTDATA_OK");


					long startDate_old = 0;
					// Stays 0 if the stored value is missing or of another type, which makes the
					// gap below large and ends the loop.
					try {
						startDate_old = (Long)ConfigHelper.getSharePref(PublicData.appContext2,
							"setting", "BEGIN_SYNSPORTDATE", ConfigHelper.DATA_LONG);

					} catch (Exception e) {
					}
					// Adds the zone offset to current milliseconds, divides by 1000 to get
					// seconds, and lets TimesrUtils turn that into a day number.
					long curDate = TimesrUtils.getUnixDate((System.currentTimeMillis() + offset) / 1000);
					// With a gap under 93 days another 31-day window ending at the stored start is
					// fetched after 10 seconds; otherwise the Activity finishes after 2 seconds.
					if (curDate - startDate_old < 93) {
						LastStartDate = startDate_old;
						getDataHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								cloudDataService.isShowMsgTip = false;
								updateLocalData();

							}
						}, 10000);
					}else{
						getDataHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						}, 2000);
					}

					break;
				default:
					// Retries after 5 seconds, but only if no download has succeeded in the
					// meantime.
					getDataHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!IsGetDataSuccss ) {
								updateLocalData();
							}

						}
					}, 5000);


					break;
			}
		}

	};


	Runnable GetAlwaysOnRunnable = new Runnable() {
		public void run() {
			Log.d(TAG, "--GetAlwaysOnRunnable---");

			PropertiesUtil pu = new PropertiesUtil();
			pu.initResRawPropFile(LoginActivity.this, R.raw.server);
			// Sends the user id and the bound device id taken from PublicData.appContext2 rather
			// than this Activity.
			String url = pu.getPropsObj().getProperty(
				"server.get_syncsw", "http://app.wearable-cloud.example/cloud/api/sport-info/target/set");
			String method = "post";
			String uid = (String) ConfigHelper.getCommonSharePref(PublicData.appContext2, "setting",
				"CURRENT_USERID_ITEM", ConfigHelper.DATA_STRING);
			String watchId = ConfigHelper.GetBind_DN(PublicData.appContext2);
			Log.d(TAG, "请求地址：" + url);
			String params = "userId=" + uid + "&watchId=" + watchId;
			Log.d(TAG, "请求Params：" + params);
			int respondStatus = httpUtil.httpReq(method, url, params);
			String respondBody = httpUtil.httpResponseResult;

			HttpResDataService hRe = new HttpResDataService(getApplicationContext());
			int i = hRe.commonParse(respondStatus, respondBody, "200");
			Log.i(TAG, "------------->>>:" + i);
			Message msg = Message.obtain();
			// On success the body is parsed for the switch; on any other code ALWAYS_ON_KEY is
			// stored as false.
			switch (i) {

				case 0:
					parseSyncONSwData(respondBody);// 解析梳理后获取同步开关
					break;
				default:
					ConfigHelper.setSharePref(PublicData.appContext2,
						"setting", "ALWAYS_ON_KEY", false);
					break;
			}
			// The chain goes on whatever the result was.
			new Thread(GetFirmWareVerRunnable).start();
		}
	};

	Runnable GetFirmWareVerRunnable = new Runnable() {
		public void run() {
			Log.d(TAG, "-- GetFirmWareVerRunnable ---");

			// start2MainActivity starts Activities and dismisses the dialog, so it is posted to
			// the main thread through regHandler.
			regHandler.post(new Runnable() {
				@Override
				public void run() {
					start2MainActivity();
				}
			});
		}
	};

	private void parseSyncONSwData(String respondBody) {

		// Parsing happens only if the raw text contains the quoted keys "result", "message" and
		// "data"; otherwise nothing is written.
		if (respondBody.indexOf("\"result\"") != -1
			&& respondBody.indexOf("\"message\"") != -1
			&& respondBody.indexOf("\"data\"") != -1) {

			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(respondBody);
				String result = jsonObj.getString("result");
				if ("0".equals(result)) {

					JSONObject jsonObj1 = jsonObj.getJSONObject("data");
					// getJSONObject throws rather than returning null when data is missing or not
					// an object, which ends up in the catch below.
					if (jsonObj1 == null || "".equals(jsonObj1))
						return;
					String syncON = jsonObj1.getString("status");
					ConfigHelper.setSharePref(PublicData.appContext2,
						"setting", "ALWAYS_ON_KEY", syncON.equals("1") ? true : false);
					return;
				}
			} catch (Exception e) {
				ConfigHelper.setSharePref(PublicData.appContext2,
					"setting", "ALWAYS_ON_KEY", false);
			}
		}

	}

	private void parseData(String respondBody) {
		JSONObject jsonObj;
		try {
			// Same substring check on the three keys as the other parsers; a body without them
			// leaves the list and database unchanged.
			if (respondBody.indexOf("\"result\"") != -1
				&& respondBody.indexOf("\"message\"") != -1
				&& respondBody.indexOf("\"data\"") != -1) {
				jsonObj = new JSONObject(respondBody);
				String result = jsonObj.getString("result");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				// The date part is parsed in GMT so the day number does not shift with the
				// device's time zone.
				sdf.setTimeZone(TimeZone.getTimeZone("GMT")); //设置时区为GMT

				// The list is cleared before a result check, so it holds only records from this
				// response.
				mSportDataCacheList.clear();
				if ("0".equals(result)) {

					JSONArray jsonArray = jsonObj.getJSONArray("data");
					Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());
					try {
						// A missing or unreadable servertime gives -1 instead of stopping the
						// parse.
						serverCurDate = jsonObj.getLong("servertime");//该接口会返回服务器当前时间
						serverCurDate = TimesrUtils.getUnixDate(serverCurDate);
					} catch (Exception e) {
						serverCurDate = -1;
					}
					Log.d(TAG, "serverTime is " + serverCurDate);
					// An empty data array still reaches the database update below, with an empty
					// list for the window.
					if (jsonArray != null && !"".equals(jsonArray) && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							int steps = json.getInt("steps");// 步数
							int cal = json.getInt("cal");// 卡路里
							float dis = (float)json.getDouble("dist");//距离
							String mDatetime = json.getString("hours");
							// "hours" is expected as 10 characters, eight for yyyyMMdd and two for
							// the hour, e.g. a value ending "07" gives hour 7; other lengths are
							// skipped.
							if (mDatetime.length() == 10){
								String mHours = mDatetime.substring(8); // 小时
								String mDate = mDatetime.substring(0,8);  //日期 yyyyMMdd
								Log.d(TAG, "date :" + mDate + "  >>>hours:" + mHours);
								try {
									// getTime is in milliseconds, so dividing by 1000 gives the
									// seconds that getUnixDate takes.
									long iDate = TimesrUtils.getUnixDate(sdf.parse(mDate).getTime() / 1000);
									int iHours = Integer.parseInt(mHours);
									SportDataCache mspData = new SportDataCache(iDate, iHours,steps, cal, dis);
									Log.d(TAG, "new cache data : " + mspData);
									mSportDataCacheList.add(mspData);
								} catch (ParseException e) {
									Log.d(TAG, "parse date error");
								}
							}
						}
					}
					try {
						SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
						// The database range uses the same day window that updateLocalData
						// requested, formatted as yyyy-MM-dd.
						String startTime = sdf1.format(new Date(SynDate_Begin * 24*3600 * 1000));
						String endTime = sdf1.format(new Date(SynDate_End * 24*3600 * 1000));
						// Any failure while writing is swallowed, so the handler goes on to
						// broadcast the result.
						dbService.upDateSportsCacheData(mSportDataCacheList, startTime, endTime);
						Log.d(TAG, "update local date region :" + startTime + "---" + endTime);
					} catch (Exception e) {
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Fetches the sleep schedule and stores it in preferences; the request sends the user id and
	 * bound device id as a form body.
	 */
	Runnable GetSleepTimeRunnable = new Runnable() {
		public void run() {
			Log.d(TAG, "--GetSleepTimeRunable---");
			PropertiesUtil pu = new PropertiesUtil();
			pu.initResRawPropFile(LoginActivity.this, R.raw.server);
			String url = pu.getPropsObj().getProperty(
				"server.get_sleeptime", "http://app.wearable-cloud.example/cloud/api/sport-info/target/");
			Log.d(TAG, "请求地址：" + url);
			String uid = (String) ConfigHelper.getCommonSharePref(LoginActivity.this, "setting",
				"CURRENT_USERID_ITEM", ConfigHelper.DATA_STRING);
			String watchId = ConfigHelper.GetBind_DN(LoginActivity.this);
			String params = "userId=" + uid + "&watchId=" + watchId;
			Log.d(TAG, "请求Params：" + params);
			String method = "POST";
			int respondStatus = httpUtil.httpReq(method, url, params);
			String respondBody = httpUtil.httpResponseResult;

			HttpResDataService hRe = new HttpResDataService(LoginActivity.this);

			try {
				// The try also catches failures from parsing, so the chain below still continues.
				int i = hRe.commonParse(respondStatus, respondBody, "200");
				Log.i(TAG, "------------->>>:" + i);
				switch (i) {
					case 0:
						Log.d(TAG, "sleeptime  " + respondBody);
						parseSleepTimeData(respondBody);
						break;
					default:
						// When the request fails, defaults are stored: automatic sleep on, bedtime
						// 23:00 and wake time 7:00.
						ConfigHelper.setSharePref(LoginActivity.this, "setting", "AUTOSLEEP_SW_ITEM_KEY", true);
						ConfigHelper.setSharePref(LoginActivity.this, "setting", "SLEEP_BEDTIMEH_KEY", 23);
						ConfigHelper.setSharePref(LoginActivity.this, "setting", "SLEEP_BEDTIMEM_KEY", 0);
						ConfigHelper.setSharePref(LoginActivity.this, "setting", "SLEEP_AWAKETIMEH_KEY", 7);
						ConfigHelper.setSharePref(LoginActivity.this, "setting", "SLEEP_AWAKETIMEM_KEY", 0);

						break;
				}
			} catch (Exception e) {

			}
			// Starts the next step whatever the outcome of this one.
			new Thread(GetNotiSwRunnable).start();
		}
	};




	// parse Sleep time
	private void parseSleepTimeData(String respondBody) {

		try {
			// Reads startTime and endTime as "HH:mm" strings and a status where trimmed "1" means
			// on.
			if (respondBody.indexOf("\"result\"") != -1
				&& respondBody.indexOf("\"message\"") != -1
				&& respondBody.indexOf("\"data\"") != -1) {
				JSONObject jsonObj = new JSONObject(respondBody);
				String result = jsonObj.getString("result");
				if ("0".equals(result)) {

					JSONObject jsonObj1 = jsonObj.getJSONObject("data");
					if (jsonObj1 != null && !"".equals(jsonObj1)) {
						String bedTime = jsonObj1.getString("startTime");
						String awakeTime = jsonObj1.getString("endTime");
						String status = jsonObj1.getString("status");
						Log.d(TAG, "startTime:" + bedTime + "   awaketime:" + awakeTime + "  status:" + status);

						if (status != null && status.trim().equals("1"))
							ConfigHelper.setSharePref(LoginActivity.this, "setting", "AUTOSLEEP_SW_ITEM_KEY", true);
						else
							ConfigHelper.setSharePref(LoginActivity.this, "setting", "AUTOSLEEP_SW_ITEM_KEY", false);

						// A time without ":" leaves the stored hour and minute unchanged, and a
						// non-numeric part throws into the empty catch.
						String[] timelist = bedTime.split(":");
						if (timelist != null && timelist.length > 1) {
							ConfigHelper.setSharePref(LoginActivity.this, "setting", "SLEEP_BEDTIMEH_KEY", Integer.parseInt(timelist[0]));
							ConfigHelper.setSharePref(LoginActivity.this, "setting", "SLEEP_BEDTIMEM_KEY", Integer.parseInt(timelist[1]));
						}

						timelist = awakeTime.split(":");
						if (timelist != null && timelist.length > 1) {
							ConfigHelper.setSharePref(LoginActivity.this, "setting", "SLEEP_AWAKETIMEH_KEY", Integer.parseInt(timelist[0]));
							ConfigHelper.setSharePref(LoginActivity.this, "setting", "SLEEP_AWAKETIMEM_KEY", Integer.parseInt(timelist[1]));
						}


					}
				}
			}
		} catch (Exception e) {


		}

	}

	/**
	 * Fetches seven notification switches and stores one boolean preference for each.
	 */
	Runnable GetNotiSwRunnable = new Runnable() {
		public void run() {
			Log.d(TAG, "--Get NotiSwRunable---");
			PropertiesUtil pu = new PropertiesUtil();
			pu.initResRawPropFile(LoginActivity.this, R.raw.server);
			String url = pu.getPropsObj().getProperty(
				"server.get_notisw", "http://app.wearable-cloud.example/cloud/api/sport-info/target/");
			Log.d(TAG, "请求地址：" + url);

			String uid = (String) ConfigHelper.getCommonSharePref(LoginActivity.this, "setting",
				"CURRENT_USERID_ITEM", ConfigHelper.DATA_STRING);
			String watchId = ConfigHelper.GetBind_DN(LoginActivity.this);
			String params = "userId=" + uid + "&watchId=" + watchId;
			Log.d(TAG, "请求Params：" + params);
			String method = "POST";
			int respondStatus = httpUtil.httpReq(method, url, params);
			String respondBody = httpUtil.httpResponseResult;

			HttpResDataService hRe = new HttpResDataService(LoginActivity.this);
			try {
				int i = hRe.commonParse(respondStatus, respondBody, "200");
				Log.i(TAG, "------------->>>:" + i);
				switch (i) {
					case 0:
						Log.d(TAG, "sleeptime  " + respondBody);
						parseNotiSwData(respondBody);// 解析提醒开关
						break;
					default:
						break;
				}
			} catch (Exception e) {

			}
			// Continues with the inactivity step whether or not the switches were stored.
			new Thread(GetInactivityRunnable).start();
		}

		// The switch string must be exactly 7 characters; each position maps in order to call,
		// missed call, SMS, email, social, calendar and anti-lost, with '0' meaning off and any
		// other character on, e.g. "1010000" turns on call and SMS only.
		private void parseNotiSwData(String respondBody) {

			try {
				if (respondBody.indexOf("\"result\"") != -1
					&& respondBody.indexOf("\"message\"") != -1
					&& respondBody.indexOf("\"data\"") != -1) {
					JSONObject jsonObj = new JSONObject(respondBody);
					String result = jsonObj.getString("result");
					Log.i(TAG, "result=" + result);
					if ("0".equals(result)) {

						JSONObject jsonObj1 = jsonObj.getJSONObject("data");
						if (jsonObj1 != null && !"".equals(jsonObj1)) {
							String noTiSw = jsonObj1.getString("status");
							Log.i(TAG, "noTiSw=" + noTiSw);
							if (noTiSw != null && noTiSw.length() == 7) {
								if ('0' == (noTiSw.charAt(0))) {
									ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_CALLSW_ITEM_KEY", false);
								} else {
									ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_CALLSW_ITEM_KEY", true);
								}
								if ('0' == (noTiSw.charAt(1))) {
									ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_MISCALLSW_ITEM_KEY", false);
								} else {
									ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_MISCALLSW_ITEM_KEY", true);
								}
								if ('0' == (noTiSw.charAt(2))) {
									ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_SMSSW_ITEM_KEY", false);
								} else {
									ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_SMSSW_ITEM_KEY", true);
								}
								if ('0' == (noTiSw.charAt(3))) {
									ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_EMAILSW_ITEM_KEY", false);
								} else {
									ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_EMAILSW_ITEM_KEY", true);
								}
								if ('0' == (noTiSw.charAt(4))) {
									ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_SOCSW_ITEM_KEY", false);
								} else {
									ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_SOCSW_ITEM_KEY", true);
								}
								if ('0' == (noTiSw.charAt(5))) {
									ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_CALSW_ITEM_KEY", false);
								} else {
									ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_CALSW_ITEM_KEY", true);
								}
								if ('0' == (noTiSw.charAt(6))) {
									ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_ANTILOST_SW_ITEM_KEY", false);
								} else {
									ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_ANTILOST_SW_ITEM_KEY", true);
								}

							} else {

								// A string of any other length, or a null one, turns all seven
								// switches off.
								ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_CALLSW_ITEM_KEY", false);
								ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_MISCALLSW_ITEM_KEY", false);
								ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_SMSSW_ITEM_KEY", false);
								ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_EMAILSW_ITEM_KEY", false);
								ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_SOCSW_ITEM_KEY", false);
								ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_CALSW_ITEM_KEY", false);
								ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_ANTILOST_SW_ITEM_KEY", false);
							}
						}
					} else {
						// A result other than "0" also turns all seven off.
						ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_CALLSW_ITEM_KEY", false);
						ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_MISCALLSW_ITEM_KEY", false);
						ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_SMSSW_ITEM_KEY", false);
						ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_EMAILSW_ITEM_KEY", false);
						ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_SOCSW_ITEM_KEY", false);
						ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_CALSW_ITEM_KEY", false);
						ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_ANTILOST_SW_ITEM_KEY", false);
					}
				}
			} catch (Exception e) {
				// Any exception, including missing data or status, turns all seven off.
				ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_CALLSW_ITEM_KEY", false);
				ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_MISCALLSW_ITEM_KEY", false);
				ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_SMSSW_ITEM_KEY", false);
				ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_EMAILSW_ITEM_KEY", false);
				ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_SOCSW_ITEM_KEY", false);
				ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_CALSW_ITEM_KEY", false);
				ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_ANTILOST_SW_ITEM_KEY", false);
			}

		}
	};


	/**
	 * Stores inactivity reminder settings from a response: status 1 means on, plus interval, start
	 * and end times, and the repeat string.
	 */
	private void parseInactivityData(String respondBody) {
		try {
			if (respondBody.indexOf("\"result\"") != -1
				&& respondBody.indexOf("\"message\"") != -1
				&& respondBody.indexOf("\"data\"") != -1) {
				JSONObject jsonObj = new JSONObject(respondBody);
				String result = jsonObj.getString("result");
				if ("0".equals(result)) {
					JSONObject jsonObj1 = jsonObj.getJSONObject("data");
					if (jsonObj1 != null && !"".equals(jsonObj1)) {
						int stauts = jsonObj1.getInt("status"); // 1 开，0 关
						int intterval = jsonObj1.getInt("interval") ;
						String startTime = jsonObj1.getString("startTime");
						String endTime = jsonObj1.getString("endTime");
						String repeat = jsonObj1.getString("repeat");
						ConfigHelper.setSharePref(LoginActivity.this, "setting",
							"INACTIVITY_SW_KEY", stauts == 1 ? true : false);
						ConfigHelper.setSharePref(LoginActivity.this, "setting",
							"INACTIVITY_INTERVAL_KEY", intterval);
						ConfigHelper.setSharePref(LoginActivity.this, "setting",
							"INACTIVITY_WEEKS_KEY", repeat);

						// Times are stored as minutes since midnight: "08:30" gives 8 * 60 + 30 =
						// 510.
						String[] timelist = startTime.split(":");
						if(timelist != null && timelist.length > 1){
							ConfigHelper.setSharePref(LoginActivity.this, "setting",
								"INACTIVITY_START_KEY",
									Integer.parseInt(timelist[0]) * 60 + Integer.parseInt(timelist[1]));
						}
						timelist = endTime.split(":");
						if(timelist != null && timelist.length > 1){
							ConfigHelper.setSharePref(LoginActivity.this, "setting",
								"INACTIVITY_END_KEY",
									Integer.parseInt(timelist[0]) * 60 + Integer.parseInt(timelist[1]));
						}
					}
				} else {
					// A result other than "0" stores a fixed set of values (switch off, interval
					// 30, start 600, end 1200, repeat "0000000"); the catch below stores the same
					// set.
					ConfigHelper.setSharePref(LoginActivity.this, "setting",
						"INACTIVITY_SW_KEY", false);
					ConfigHelper.setSharePref(LoginActivity.this, "setting",
						"INACTIVITY_INTERVAL_KEY", 30);
					ConfigHelper.setSharePref(LoginActivity.this, "setting",
						"INACTIVITY_START_KEY", 600);
					ConfigHelper.setSharePref(LoginActivity.this, "setting",
						"INACTIVITY_END_KEY", 1200);
					ConfigHelper.setSharePref(LoginActivity.this, "setting",
						"INACTIVITY_WEEKS_KEY", "0000000");
				}
			}
		} catch (Exception e) {
			ConfigHelper.setSharePref(LoginActivity.this, "setting",
				"INACTIVITY_SW_KEY", false);
			ConfigHelper.setSharePref(LoginActivity.this, "setting",
				"INACTIVITY_INTERVAL_KEY", 30);
			ConfigHelper.setSharePref(LoginActivity.this, "setting",
				"INACTIVITY_START_KEY", 600);
			ConfigHelper.setSharePref(LoginActivity.this, "setting",
				"INACTIVITY_END_KEY", 1200);
			ConfigHelper.setSharePref(LoginActivity.this, "setting",
				"INACTIVITY_WEEKS_KEY", "0000000");
		}
	}

	/**
	 * Builds a 31-day window ending at LastStartDate and asks CloudDataService for it; the reply
	 * comes back through getDataHandler, which may call this again.
	 */
	private void updateLocalData(){
		if (cloudDataService == null)
			cloudDataService = new CloudDataService(LoginActivity.this, getDataHandler);
		// With LastStartDate 20000 the window runs from day 19969 to day 20000, spanning 32
		// calendar days including both ends.
		SynDate_End = LastStartDate;
		SynDate_Begin = SynDate_End - 31;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Start is set to the first second of its day and end to the last second of its day.
			String startTime = sdf.format(new Date(SynDate_Begin * 24 * 3600 * 1000)) + " 00:00:00";
			String endTime = sdf.format(new Date(SynDate_End * 24 * 3600 * 1000)) + " 23:59:59";
			// setData runs on the service before each request; any exception in this step drops
			// the request without a retry.
			cloudDataService.setData();
			cloudDataService.getCloudSportData(startTime, endTime, "2");
			Log.d(TAG, "update date regon is " + startTime + "  -- " + endTime);
		} catch (Exception e) {
		}
	}

	/**
	 * 解析服务器，最新固件版本
	 * @param rst
	 */
	private String parseServerNewFW(String rst){
		// Returns the "version" field under data when result is "0", or "" when the keys are
		// missing, the result differs, or the JSON cannot be parsed.
		String server_newver = "";
		JSONObject jsonObj;
		try {
			if(rst.indexOf("\"result\"") != -1
				&& rst.indexOf("\"message\"") != -1
				&& rst.indexOf("\"data\"") != -1 ){

				jsonObj = new JSONObject(rst);
				String result = jsonObj.getString("result");
				if( "0".equals(result)){
					server_newver =  jsonObj.getJSONObject("data").getString("version");
					Log.d("TAG","Check Server FW ver :" + server_newver);
				}
			}
		}catch (JSONException e) {
		}
		return  server_newver;
	}


	/**
	 * Requests reminder info for the user and bound device; the parse code is only logged, and the
	 * chain moves on to the firmware check either way.
	 */
	Runnable GetRemindRunnable = new Runnable() {
		public void run() {
			Log.d(TAG, "--GetRemindRunable---");
			PropertiesUtil pu = new PropertiesUtil();
			pu.initResRawPropFile(LoginActivity.this, R.raw.server);
			String url = pu.getPropsObj().getProperty(
				"server.remind.get", "http://api.wearable-hub.example/sport/api/get_remind_info");
			Log.d(TAG, "请求地址：" + url);
			String uid = (String) ConfigHelper.getCommonSharePref(LoginActivity.this, "setting",
				"CURRENT_USERID_ITEM", ConfigHelper.DATA_STRING);
			String watchId = ConfigHelper.GetBind_DN(LoginActivity.this);
			String params = "userId=" + uid + "&watchId=" + watchId;
			Log.d(TAG, "请求地址：" + url+"params"+params);
			String method = "post";
			int respondStatus = httpUtil.httpReq(method, url, params);
			String respondBody = httpUtil.httpResponseResult;

			HttpResDataService hRe = new HttpResDataService(LoginActivity.this);
			// Any storing of values happens inside commonParse.
			int i = hRe.commonParse(respondStatus, respondBody, "10");
			Log.i(TAG, "------------->>>:" + i);
			new Thread(CheckNewFirmWare).start();
		}
	};

	Runnable CheckNewFirmWare = new Runnable() {

		@Override
		public void run() {
			Log.d(TAG, "---CheckNewFireWare---");
			// Hands control back to the main thread, where GET_NEW_FW compares firmware versions
			// and then sends message 0.
			regHandler.obtainMessage(GET_NEW_FW,"GET_NEW_FW!").sendToTarget();
		}
	};
	/**
	 * On each battery change it shows the charge percent and the current HH:mm time in the title
	 * bar.
	 */
	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				// Integer division gives a whole percent, e.g. level 45 on scale 100 gives 45;
				// scale falls back to 100 if the extra is absent.
				int percent = level * 100 / scale;
				Log.d(TAG, "===电量：" + percent + "%");
				top_title_battery.setText(percent + "%");
				SimpleDateFormat  sDateFormat=new SimpleDateFormat("HH:mm");
				String date = sDateFormat.format(new java.util.Date());
				top_title_time.setText(date);
			}
		}
	};
	

}
