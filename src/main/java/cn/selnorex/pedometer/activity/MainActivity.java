/*
 * Hosts the app's three-tab main screen. On creation it styles the status bar by platform level,
 * prepares shared static state and sizes the tab labels. It then reads the "dateType" extra to
 * choose which fragment fills the first tab slot, and adds reminders and settings after it. A
 * FragmentTabAdapter swaps fragments as the RadioGroup changes, and choosing the first tab or a
 * return button relaunches this activity with a new dateType instead of using the back stack. Back
 * sends the user to the home screen, and touch events are passed to registered listeners before
 * normal dispatch.
 */
package cn.selnorex.pedometer.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.selnorex.pedometer.service.MyPushMsgService;
import cn.selnorex.pedometer.service.SynBlueToothDataService;
import cn.selnorex.pedometer.utils.AppManager;
import cn.selnorex.pedometer.utils.CommonUtil;
import cn.selnorex.pedometer.utils.Logger;
import cn.selnorex.pedometer.utils.PublicData;
import cn.selnorex.pedometer.utils.SystemBarTintManager;
import cn.selnorex.pedometer.utils.UIHelper;
import cn.lbb.w00x.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends FragmentActivity {
	private static final String TAG = "MainActivity";
	/**
	 * Ordered tab contents handed to FragmentTabAdapter; the index in its callback follows this
	 * order, so slot 0 is the dateType-chosen fragment, 1 reminders and 2 settings.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private RadioGroup rgs;
	private TabSportsNewActivity tabSportsNewActivity;
	private TabGoalsActivity tabGoalsActivity;
	private TabRemindsActivity tabRemindsActivity;
	private TabSettingActivity tabSettingActivity;
	private Context mContext;
	private int keyBackClickCount = 0;

	private TabSportsNewStepDayActivity tabSportsNewStepDayActivity;
	private TabSportsNewStepWeekActivity tabSportsNewStepWeekActivity;
	private TabSportsNewStepMonthActivity tabSportsNewStepMonthActivity;

	private TabSportsNewDistanceDayActivity tabSportsNewDistanceDayActivity;
	private TabSportsNewDistanceWeekActivity tabSportsNewDistanceWeekActivity;
	private TabSportsNewDistanceMonthActivity tabSportsNewDistanceMonthActivity;

	private TabSportsNewCaloriesDayActivity tabSportsNewCaloriesDayActivity;
	private TabSportsNewCaloriesWeekActivity tabSportsNewCaloriesWeekActivity;
	private TabSportsNewCaloriesMonthActivity tabSportsNewCaloriesMonthActivity;

	private TabSportsNewSleepDayActivity tabSportsNewSleepDayActivity;//睡眠天
	private TabSportsNewSleepDayDetailActivity tabSportsNewSleepDayDetailActivity;//睡眠天详情
	private TabSportsNewSleepWeekActivity tabSportsNewSleepWeekActivity;//睡眠周
	private TabSportsNewSleepMonthActivity tabSportsNewSleepMonthActivity;//睡眠月

	/**
	 * Tab buttons found in onCreate; the set...Color helpers switch their text colors to mark the
	 * active tab.
	 */
	RadioButton tab_rb_a, tab_rb_b, tab_rb_c,tab_rb_d;


	/**
	 * Forces the French locale into the shared Resources configuration, so resources loaded after
	 * the call resolve to French variants.
	 */
	private void setFranceTest(){
		Resources res = getResources();
		Configuration conf = res.getConfiguration();
		DisplayMetrics dm = res.getDisplayMetrics();
		// 设置为法语
		conf.locale = Locale.FRENCH;
		res.updateConfiguration(conf, dm);
	}


	/**
	 * Receivers of every touch that reaches this activity; fragments add and remove themselves
	 * through the register methods below.
	 */
	private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<MyTouchListener>();

	@Override
	protected void onDestroy() {
		// Keeps AppManager's stack in step with onCreate, which adds this instance once.
		if (AppManager.activityStack.contains(this)) {
			AppManager.activityStack.remove(this);
		}
		super.onDestroy();
	}

	/**
	 * Sets or clears only the translucent-status bit and leaves the other window flags as they
	 * are; the flag exists from API 19, which is why the caller limits this path to API 19 and 20.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// API 19 and 20 have no status bar color setter, so the bar is made translucent and a tint
		// view is drawn behind it; from API 21 the window paints the bar itself in solid gray.
		if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
			setTranslucentStatus(true);// 设置背景可深入状态栏内部
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.bar_title_color_bg);
		} else if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.parseColor("#CCCCCC"));
			// The content frame may have no child yet, so the child is null-checked before it is
			// asked to pad for the system bars.
			ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
			View mChildView = mContentView.getChildAt(0);
			if (mChildView != null) {
				ViewCompat.setFitsSystemWindows(mChildView, true);
			}
		}

		// Shared static state used by other screens is prepared here, before any tab fragment is
		// built.
		PublicData.setCurrentLang(this);
		PublicData.InitDragListData(getApplicationContext());
		// Clears the service's static auto-sync flag each time the main screen is created.
		SynBlueToothDataService.isInAutoSynMode = false;

		// The contains check stops a repeat add of the same instance; onDestroy removes it.
		if (!AppManager.activityStack.contains(this)) {
			AppManager.activityStack.add(this);
		}
		Intent intent = new Intent(this, MyPushMsgService.class);
		startService(intent);

		CommonUtil.updateGobalcontext(this);
		// Publishes the app's private files directory as the image save path for other classes.
		PublicData.SAVE_IMG_PATH = getFilesDir().toString();
		setContentView(R.layout.main_view);

		PublicData.getCurSystemLang(this);

		tab_rb_a = (RadioButton) findViewById(R.id.tab_rb_a);
		tab_rb_b = (RadioButton) findViewById(R.id.tab_rb_b);
		tab_rb_c = (RadioButton) findViewById(R.id.tab_rb_c);

		//文字自适应大小处理
		Bundle bundle = getIntent().getExtras();
		// One text size is chosen for all three tabs from the longest label, counted in
		// characters: above 14 gives 8, 13–14 gives 10, 10–12 gives 13, otherwise 15. For example,
		// labels of 6, 11 and 4 characters give maxlen 11 and size 13.
		int maxlen =0;
		if(tab_rb_a.getText().length()>maxlen){
			maxlen =tab_rb_a.getText().length();
		}
		if(tab_rb_b.getText().length()>maxlen){
			maxlen =tab_rb_b.getText().length();
		}
		if(tab_rb_c.getText().length()>maxlen){
			maxlen =tab_rb_c.getText().length();
		}
		if(maxlen >14){
			tab_rb_a.setTextSize(8);
			tab_rb_b.setTextSize(8);
			tab_rb_c.setTextSize(8);
		}else if(maxlen >12){
			tab_rb_a.setTextSize(10);
			tab_rb_b.setTextSize(10);
			tab_rb_c.setTextSize(10);
		}else if(maxlen >9){
			tab_rb_a.setTextSize(13);
			tab_rb_b.setTextSize(13);
			tab_rb_c.setTextSize(13);
		}else{
			tab_rb_a.setTextSize(15);
			tab_rb_b.setTextSize(15);
			tab_rb_c.setTextSize(15);
		}



		// Stays empty when there are no extras; a bundle without the key gives null. Both cases
		// fall through to the default branch below.
		String dateType = "";
		if (bundle != null) {
			dateType = bundle.getString("dateType");
		}


		Log.d(TAG,"=====dateType:"+dateType);


		// Exactly one fragment is chosen for slot 0. The numeric codes open a sports detail
		// fragment and highlight the first tab. The settings keys open a settings screen and check
		// the third tab, and the reminder key checks the second. An empty, null or unknown value
		// gives the default TabSportsNewActivity.
		if("1101".equals(dateType)){
			setSportColor();
			fragments.add(new TabSportsNewStepDayActivity());
		}else if("1102".equals(dateType)){
			setSportColor();
			fragments.add(new TabSportsNewStepWeekActivity());
		}else if("1103".equals(dateType)){
			setSportColor();
			fragments.add(new TabSportsNewStepMonthActivity());
		}else if("2201".equals(dateType)){
			setSportColor();
			fragments.add(new TabSportsNewDistanceDayActivity());
		}else if("2202".equals(dateType)){
			setSportColor();
			fragments.add(new TabSportsNewDistanceWeekActivity());
		}else if("2203".equals(dateType)){
			setSportColor();
			fragments.add(new TabSportsNewDistanceMonthActivity());
		}else if("3301".equals(dateType)){
			setSportColor();
			fragments.add(new TabSportsNewCaloriesDayActivity());
		}else if("3302".equals(dateType)){
			setSportColor();
			fragments.add(new TabSportsNewCaloriesWeekActivity());
		}else if("3303".equals(dateType)){
			setSportColor();
			fragments.add(new TabSportsNewCaloriesMonthActivity());
		}else if("4401".equals(dateType)){
			setSportColor();
			fragments.add(new TabSportsNewSleepDayActivity());
		}else if("440101".equals(dateType)){
			setSportColor();
			fragments.add(new TabSportsNewSleepDayDetailActivity());
		}else if("4402".equals(dateType)){
			setSportColor();
			fragments.add(new TabSportsNewSleepWeekActivity());
		}else if("4403".equals(dateType)){
			setSportColor();
			fragments.add(new TabSportsNewSleepMonthActivity());
		}else if("settings_item_key".equals(dateType)){
			fragments.add(new TabSettingActivity());
			tab_rb_c.setChecked(true);
			setSettingColor();
		}else if("settings_my_profile_item_key".equals(dateType)){
			fragments.add(new BaseSettingActivity());
			tab_rb_c.setChecked(true);
			setSettingColor();
		}else if("settings_advanced_settings_item_key".equals(dateType)){
			fragments.add(new AdvancedActivity());
			tab_rb_c.setChecked(true);
			setSettingColor();
		}else if("settings_timeformat_item_key".equals(dateType)){
			fragments.add(new TimeFormatActivity());
			tab_rb_c.setChecked(true);
			setSettingColor();
		}else if("settings_notifi_item_key".equals(dateType)){
			fragments.add(new NotificationActivity());
			tab_rb_c.setChecked(true);
			setSettingColor();
		}else if("settings_about_us_item_key".equals(dateType)){
			fragments.add(new AboutAppActivity());
			tab_rb_c.setChecked(true);
			setSettingColor();

		}else if("remind_item_key".equals(dateType)){
			fragments.add(new TabRemindsActivity());
			tab_rb_b.setChecked(true);
			setReminderColor();
		}else if("settings_goals_item_key".equals(dateType)){
			fragments.add(new TabGoalsActivity());
			tab_rb_c.setChecked(true);
			setSettingColor();
		}else {
			fragments.add(new TabSportsNewActivity());
			setSportColor();
		}


		// Slots 1 and 2 are always reminders and settings, whatever dateType put in slot 0.
		fragments.add(new TabRemindsActivity());
		fragments.add(new TabSettingActivity());


		rgs = (RadioGroup) findViewById(R.id.tabs_rg);
		FragmentTabAdapter tabAdapter = new FragmentTabAdapter(this, fragments, R.id.tab_content, rgs);
		tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
			@Override
			public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
				Logger.i(TAG, "Extra---- " + index + " checked!!! ");
				// Choosing the first tab does more than switch views: it relaunches MainActivity
				// with an empty dateType, which resets slot 0 to the default sports fragment, and
				// it finishes this instance.
				if(index == 0){
					Logger.i(TAG,">>重新进入");
					setSportColor();
					Intent mIntent = new Intent(MainActivity.this,MainActivity.class);
					Bundle bundle   =   new  Bundle();
					bundle.putString("dateType", "");
					mIntent.putExtras(bundle);
					startActivity(mIntent);
					finish();
					Log.e(TAG,"手机型号==="+Build.MODEL);
					// The slide transition is skipped on one device model only; on all other
					// devices it replaces the default animation for the relaunch.
					if(!Build.MODEL.equals("MI 5s")){
						overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
					}

				}else if(index==1){
					setReminderColor();
				}else if(index==2){
					setSettingColor();
				}else if(index==3){
					setSettingColor();
				}
			}
		});


		// On a fresh start each fragment field gets a new instance through Fragment.instantiate
		// with its class name. After recreation, the fields are instead looked up in the saved
		// Bundle through the fragment manager, with the class name as key.
		if (savedInstanceState == null) {
			Log.d(TAG, "<<==MainActivity--savedInstanceState is null");
			tabSportsNewActivity = (TabSportsNewActivity) TabSportsNewActivity.instantiate(this, TabSportsNewActivity.class.getName());
			tabGoalsActivity = (TabGoalsActivity) TabGoalsActivity.instantiate(this, TabGoalsActivity.class.getName());
			tabRemindsActivity = (TabRemindsActivity) TabRemindsActivity.instantiate(this, TabRemindsActivity.class.getName());
			tabSettingActivity = (TabSettingActivity) TabSettingActivity.instantiate(this, TabSettingActivity.class.getName());

			tabSportsNewStepDayActivity = (TabSportsNewStepDayActivity) TabSportsNewStepDayActivity.instantiate(this, TabSportsNewStepDayActivity.class.getName());
			tabSportsNewStepWeekActivity = (TabSportsNewStepWeekActivity) TabSportsNewStepWeekActivity.instantiate(this, TabSportsNewStepWeekActivity.class.getName());
			tabSportsNewStepMonthActivity = (TabSportsNewStepMonthActivity) TabSportsNewStepMonthActivity.instantiate(this, TabSportsNewStepMonthActivity.class.getName());

			tabSportsNewDistanceDayActivity = (TabSportsNewDistanceDayActivity) TabSportsNewDistanceDayActivity.instantiate(this, TabSportsNewDistanceDayActivity.class.getName());
			tabSportsNewDistanceWeekActivity = (TabSportsNewDistanceWeekActivity) TabSportsNewDistanceWeekActivity.instantiate(this, TabSportsNewDistanceWeekActivity.class.getName());
			tabSportsNewDistanceMonthActivity = (TabSportsNewDistanceMonthActivity) TabSportsNewDistanceMonthActivity.instantiate(this, TabSportsNewDistanceMonthActivity.class.getName());

			tabSportsNewCaloriesDayActivity = (TabSportsNewCaloriesDayActivity) TabSportsNewCaloriesDayActivity.instantiate(this, TabSportsNewCaloriesDayActivity.class.getName());
			tabSportsNewCaloriesWeekActivity = (TabSportsNewCaloriesWeekActivity) TabSportsNewCaloriesWeekActivity.instantiate(this, TabSportsNewCaloriesWeekActivity.class.getName());
			tabSportsNewCaloriesMonthActivity = (TabSportsNewCaloriesMonthActivity) TabSportsNewCaloriesMonthActivity.instantiate(this, TabSportsNewCaloriesMonthActivity.class.getName());

			tabSportsNewSleepDayActivity = (TabSportsNewSleepDayActivity) TabSportsNewSleepDayActivity.instantiate(this, TabSportsNewSleepDayActivity.class.getName());
			tabSportsNewSleepDayDetailActivity = (TabSportsNewSleepDayDetailActivity) TabSportsNewSleepDayDetailActivity.instantiate(this, TabSportsNewSleepDayDetailActivity.class.getName());
			tabSportsNewSleepWeekActivity = (TabSportsNewSleepWeekActivity) TabSportsNewSleepWeekActivity.instantiate(this, TabSportsNewSleepWeekActivity.class.getName());
			tabSportsNewSleepMonthActivity = (TabSportsNewSleepMonthActivity) TabSportsNewSleepMonthActivity.instantiate(this, TabSportsNewSleepMonthActivity.class.getName());
		} else {
			Log.d(TAG, "<<==MainActivity--savedInstanceState is not null");
			tabSportsNewActivity = (TabSportsNewActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabSportsNewActivity.class.getName());
			tabGoalsActivity = (TabGoalsActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabGoalsActivity.class.getName());
			tabRemindsActivity = (TabRemindsActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabRemindsActivity.class.getName());
			tabSettingActivity = (TabSettingActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabSettingActivity.class.getName());


			tabSportsNewStepDayActivity = (TabSportsNewStepDayActivity) getSupportFragmentManager()
					.getFragment(savedInstanceState, TabSportsNewStepDayActivity.class.getName());
			tabSportsNewStepWeekActivity = (TabSportsNewStepWeekActivity) getSupportFragmentManager()
					.getFragment(savedInstanceState, TabSportsNewStepWeekActivity.class.getName());
			tabSportsNewStepMonthActivity = (TabSportsNewStepMonthActivity) getSupportFragmentManager()
					.getFragment(savedInstanceState, TabSportsNewStepMonthActivity.class.getName());

			tabSportsNewDistanceDayActivity = (TabSportsNewDistanceDayActivity) getSupportFragmentManager()
					.getFragment(savedInstanceState, TabSportsNewDistanceDayActivity.class.getName());
			tabSportsNewDistanceWeekActivity = (TabSportsNewDistanceWeekActivity) getSupportFragmentManager()
					.getFragment(savedInstanceState, TabSportsNewDistanceWeekActivity.class.getName());
			tabSportsNewDistanceMonthActivity = (TabSportsNewDistanceMonthActivity) getSupportFragmentManager()
					.getFragment(savedInstanceState, TabSportsNewDistanceMonthActivity.class.getName());

			tabSportsNewCaloriesDayActivity = (TabSportsNewCaloriesDayActivity) getSupportFragmentManager()
					.getFragment(savedInstanceState, TabSportsNewCaloriesDayActivity.class.getName());
			tabSportsNewCaloriesWeekActivity = (TabSportsNewCaloriesWeekActivity) getSupportFragmentManager()
					.getFragment(savedInstanceState, TabSportsNewCaloriesWeekActivity.class.getName());
			tabSportsNewCaloriesMonthActivity = (TabSportsNewCaloriesMonthActivity) getSupportFragmentManager()
					.getFragment(savedInstanceState, TabSportsNewCaloriesMonthActivity.class.getName());


			tabSportsNewSleepDayActivity = (TabSportsNewSleepDayActivity) getSupportFragmentManager()
					.getFragment(savedInstanceState, TabSportsNewSleepDayActivity.class.getName());
			tabSportsNewSleepDayDetailActivity = (TabSportsNewSleepDayDetailActivity) getSupportFragmentManager()
					.getFragment(savedInstanceState, TabSportsNewSleepDayDetailActivity.class.getName());
			tabSportsNewSleepWeekActivity = (TabSportsNewSleepWeekActivity) getSupportFragmentManager()
					.getFragment(savedInstanceState, TabSportsNewSleepWeekActivity.class.getName());
			tabSportsNewSleepMonthActivity = (TabSportsNewSleepMonthActivity) getSupportFragmentManager()
					.getFragment(savedInstanceState, TabSportsNewSleepMonthActivity.class.getName());
		}
	}


	/**
	 * getCompoundDrawables returns left, top, right and bottom, so index 1 is the top icon. Its
	 * bounds are set to UIHelper-scaled sizes from 54 by 50, and it is set again because
	 * setCompoundDrawables draws with the bounds already on the drawable.
	 */
	public void initTabBar() {
		UIHelper uiHelper = new UIHelper(mContext);

		Drawable musicBt = tab_rb_a.getCompoundDrawables()[1];
//        除了setBounds这个方法之外，以下介绍4个方法，比较实用：
//        getMinimumHeight() 获取当前Drawable最小适应高度
//        getMinimumWidth()   获取当前Drawable最小适应宽度
//        getBounds()              获取当前变量的边界大小
//        getIntrinsicHeight()        获取固有的高度
//        getIntrinsicWidth()         获取固有的宽度
		int music_width = uiHelper.computeBigHeightScale(54);
		int music_height = uiHelper.computeBigHeightScale(50);
		musicBt.setBounds(0, 0, music_width, music_height);

		tab_rb_a.setCompoundDrawables(null, musicBt, null, null);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only adds a log line before the default state saving.
		Log.d(TAG, "<<==onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}


	@Override
	protected void onResume() {
		super.onResume();

		keyBackClickCount = 0;
	}

	/**
	 * Menu and Back are consumed (true is returned). Menu is only logged. Back starts the home
	 * screen as a new task instead of finishing, so this activity stays alive in the background.
	 * Every other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Log.w("MainActivity", "点击了Menu");
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.w("MainActivity", "点击了Back");
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		} else {
			b = super.onKeyDown(keyCode, event);
		}

		return b;
	}

	public interface MyTouchListener {
		public void onTouchEvent(MotionEvent event);
	}

	// 提供给Fragment通过getActivity()方法来注册自己的触摸事件的方法
	public void registerMyTouchListener(MyTouchListener listener) {
		// Duplicates are kept, so a listener added twice is called twice per event; unregistering
		// removes one occurrence.
		myTouchListeners.add(listener);
	}

	// 提供给Fragment通过getActivity()方法来取消注册自己的触摸事件的方法
	public void unRegisterMyTouchListener(MyTouchListener listener) {
		myTouchListeners.remove(listener);
	}

	// 分发触摸事件给所有注册了MyTouchListener的接口
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Listeners see each event first, in registration order, and cannot consume it, because
		// the result always comes from the normal dispatch.
		for (MyTouchListener listener : myTouchListeners) {
			listener.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Goes back to the settings list by relaunching this activity with settings_item_key, which
	 * puts TabSettingActivity in slot 0 with the third tab checked. It then finishes this instance
	 * and applies the slide animation.
	 */
	public void btn_return_clicked(View view) {
		Intent mIntent = new Intent(MainActivity.this,MainActivity.class);
				Bundle bundle   =   new  Bundle();
				bundle.putString("dateType", "settings_item_key");
		        mIntent.putExtras(bundle);
				startActivity(mIntent);
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	public void btn_return1_clicked(View view) {
		// Same relaunch as btn_return_clicked, with a log line first.
		Log.d(TAG, ">>>>>>>>>>>return1");
		Intent mIntent = new Intent(MainActivity.this,MainActivity.class);
		Bundle bundle   =   new  Bundle();
		bundle.putString("dateType", "settings_item_key");
		mIntent.putExtras(bundle);
		startActivity(mIntent);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	/**
	 * Each of the three color helpers shows one tab in the dark text color and greys the other
	 * two.
	 */
	private void setSportColor(){
		tab_rb_a.setTextColor(getResources().getColor(R.color.text_color_dack_black));
		tab_rb_b.setTextColor(Color.parseColor("#A6A8AB"));
		tab_rb_c.setTextColor(Color.parseColor("#A6A8AB"));
	}
	private void setReminderColor(){
		tab_rb_b.setTextColor(getResources().getColor(R.color.text_color_dack_black));
		tab_rb_a.setTextColor(Color.parseColor("#A6A8AB"));
		tab_rb_c.setTextColor(Color.parseColor("#A6A8AB"));
	}
	private void setSettingColor(){
		tab_rb_c.setTextColor(getResources().getColor(R.color.text_color_dack_black));
		tab_rb_a.setTextColor(Color.parseColor("#A6A8AB"));
		tab_rb_b.setTextColor(Color.parseColor("#A6A8AB"));
	}

}
