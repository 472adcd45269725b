/*
 * Fragment screen for editing the user's profile (name, gender, birth date, height, weight) and
 * for changing the password. initView loads the saved values from the "setting" preferences into
 * the views and turns stored values into array and wheel indexes. The gender, height and weight
 * popups and the date picker then edit those views. Saving either height or weight in one unit
 * system converts the other to the same system. A save either hands metric values to
 * SynBaseInfoActivity for a bound pedometer or posts the profile to the server on a worker thread.
 * Every server answer comes back as a Message to mHandler, which updates the UI and, on success,
 * the preferences; a second panel in the same view runs the password change through the same
 * handler.
 */
package cn.selnorex.pedometer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selnorex.pedometer.UI.BirthdayWheelPopupWindow;
import cn.selnorex.pedometer.UI.NewHeightPop;
import cn.selnorex.pedometer.UI.NewWeightPop;
import cn.selnorex.pedometer.UI.SelectWheelPopupWindow2;
import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.HttpResDataService;
import cn.selnorex.pedometer.utils.ConfigHelper;
import cn.selnorex.pedometer.utils.DialogUtil;
import cn.selnorex.pedometer.utils.FileOpreateUtils;
import cn.selnorex.pedometer.utils.HttpUtil;
import cn.selnorex.pedometer.utils.Logger;
import cn.selnorex.pedometer.utils.NumberUtils;
import cn.selnorex.pedometer.utils.PropertiesUtil;
import cn.selnorex.pedometer.utils.PublicData;
import cn.lbb.w00x.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

import org.json.JSONObject;

/**
 * State is shared through fields: the views found in initView, the birth date held both as array
 * indexes (current_*_item) and as calendar values (current_year, current_month, current_day), and
 * the hidden temp text views that keep the raw numeric height and weight read by the popups, the
 * save path and the upload thread.
 */
public class BaseSettingActivity extends Fragment{
	private static final String TAG = "BaseSettingActivity";
	
	private View rootView;
	private GestureDetector gesture;
    private DatePickerDialog mDatePickDialog;
	private final int crop = 96;
	private TextView title;
	private SelectWheelPopupWindow2 genderwheel;
	private BirthdayWheelPopupWindow wheelWindowBirth;
	private NewHeightPop wheelWindowHeight;
    private NewWeightPop wheelWindowWeight;
	
	private TextView top_title_time;
	private TextView top_title_battery;
	private TextView tv_gender;
	private EditText edittext_name;
	private TextView height_textview;
	private TextView height_textview_tmp;
	private TextView weight_textview;
	private TextView weight_textview_tmp;
	private TextView tv_save;
	private RelativeLayout modify_password;
	private ImageButton btn_left;
	private TextView textview_year;
	private TextView textview_month_day;
	private TextView tv_date_show;
	private LinearLayout main;
	private LinearLayout layout_modify_password;
    private EditText oldpassword,newpassword,repeatedpassword;
    private Button btn_modify_pwd;
    /**
     * True while the profile panel is shown and false while the password panel is; the back button
     * reads it to choose between leaving the screen and returning to the profile panel.
     */
    private boolean isVisible = true;
    private LinearLayout layout_gender,layout_height,layout_weight,layout_birthdate;
    
	/**
	 * Snapshots of PublicData's unit flag, taken when a height or weight popup opens and used only
	 * to parse the current value into wheel indexes; 0 is the imperial unit and 1 the metric one.
	 */
	private Integer cur_weight_unit = 0;
	private Integer cur_weight_intem = 0, cur_weight_dec = 0;
	private Integer cur_height_unit ,cur_height_dec;

    /**
     * Display strings for the birth date: arrYear[i] is 1900 + i, while arrMonth[i] and arrDay[i]
     * are i + 1, so every stored index is an offset from those bases.
     */
    private String[] arrYear,arrMonth,arrDay;
    /**
     * Birth date as calendar values (full year, month 1 to 12, day of month), used to seed the
     * date picker and set from its result; kept apart from the *_item indexes below.
     */
    private Integer current_year, current_month, current_day;
    
    /**
     * Birth date as indexes into arrYear, arrMonth and arrDay: 1982-03-07 is 82, 2 and 6. The date
     * labels and the device intent extras are built from these.
     */
    private Integer current_year_item,current_month_item,current_day_item;
    /**
     * Height and weight as offsets from 90 and 30, derived in initView from the HEIGHT_ITEM and
     * WEIGHT_ITEM preferences and replaced by the popup selection on save.
     */
    private Integer current_height_item,current_weight_item;
    private String current_name;
    
    private File imgfile = null;
    
    /**
     * After a successful profile upload the handler copies the cropped image file to the saved
     * image file name, both under PublicData.SAVE_IMG_PATH.
     */
    public static String SAVED_FACE_IMG = "Zecircle002.jpg";
    public static String CROPED_FACE_IMG = "Zecircle001.jpg";
    
    /**
     * Posted 30 seconds after a device command, and earlier on some device replies, to close the
     * progress dialog and report when no reply arrived.
     */
    private static final int PROGRESSBAR_HIDE = 5551;//隐藏progressbar
    private static final int REQUEST_ENABLE_BT = 111;
    /**
     * REQUEST_DATA_LOADED is used when starting SynBaseInfoActivity; only a RESULT_DATA_LOADED
     * result from it starts the server upload in onActivityResult.
     */
    private static final int REQUEST_DATA_LOADED = 222;
    private static final int RESULT_DATA_LOADED = 333;
    private static final long SCAN_PERIOD = 30000L;
    private ProgressDialog mProgressDialog;
    
    private RelativeLayout layout_img;
    
    /**
     * Height and weight text last stored, and the unit codes mRunnable derives for the
     * preferences; an empty unit string is never written back.
     */
    private String mHeight = "", mWeight = "", mHeightUnit = "", mWeightUnit = "";
    /**
     * Unit (0 imperial, 1 metric) handed to the height and weight popups. initView sets it from
     * the weight unit last, and each popup save sets it to the system just chosen.
     */
    private Integer mTmpUnit = 0;

    /*--------------------select phonto or select crop---------------*/
    private static final int CAMERA_REQUEST_CODE = 1303;
    private static final int IMAGE_REQUEST_CODE = 1302;
    private static final int CROP_REQUEST_CODE = 1305;
    private static final int RESULT_REQUEST_CODE = 1304;
    
  	private Uri photoUri;
  	/*--------------------select phonto---------------*/


      private AlertDialog dialog = null;

    
    private List<String> countryList = null;
	/**
	 * Loaded from img_face_key and written back unchanged by the handler after a successful
	 * profile upload.
	 */
	private String regImgUrl = "";
	private String userName = "";
	/**
	 * Gender as "0" or "1", an index into PublicData.arrgender; set by initView and by the gender
	 * popup, and sent as the profile's gender.
	 */
	private String sex = "";

	/**
	 * Bound Bluetooth service, set in mServiceConnection and null while unbound, in which case
	 * sendOrder does not try to connect.
	 */
	private BluetoothLeService mBluetoothLeService;

	/**
	 * Replaced in onCreateView by an instance built with the activity. Both worker threads use it
	 * and read its httpResponseResult right after httpReq returns.
	 */
	private HttpUtil httpUtil = new HttpUtil();
	public BaseSettingActivity() {
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is inflated once per fragment instance; when the fragment's view is
        // requested again the cached tree returns with its edited values and initView is not run
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.base_setting_view, container, false);
            gesture = new GestureDetector(getActivity(), new MyOnGestureListener());
            // Every touch on the root view goes to the gesture detector, whose onDown returns true
            // so the rest of each gesture keeps arriving.
            rootView.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gesture.onTouchEvent(event);
                }
            });
            // Built with the activity as context before initView runs, so every click and worker
            // thread afterwards uses this instance.
            httpUtil = new HttpUtil(getActivity());
            initView();
        }
        return rootView;
    }

    private TextView tv_height,tv_weight;
	/**
	 * Finds and wires the views, then loads the saved profile and turns stored values into
	 * indexes: height minus 90, weight minus 30, year minus 1900, month and day minus 1. A stored
	 * -1, or a height, weight or year below its base, falls back to a default index. It ends by
	 * recording the displayed height and weight labels as the before values.
	 */
	private void initView() {
		title = (TextView) rootView.findViewById(R.id.title); // 标题
		title.setText(R.string.base_setting1);

		top_title_time = (TextView) rootView.findViewById(R.id.top_title_time);
		top_title_battery = (TextView) rootView.findViewById(R.id.top_title_battery);

		tv_gender = (TextView) rootView.findViewById(R.id.tvgender1);
		edittext_name = (EditText) rootView.findViewById(R.id.edittext_name);
		height_textview = (TextView) rootView.findViewById(R.id.height_textview);
		height_textview_tmp = (TextView) rootView.findViewById(R.id.height_textview_tmp);
		weight_textview = (TextView) rootView.findViewById(R.id.weight_textview);
		weight_textview_tmp = (TextView) rootView.findViewById(R.id.weight_textview_tmp);
		tv_save = (TextView) rootView.findViewById(R.id.tv_save);
		// A save label of five or more characters is drawn at 15sp, so a longer translation of the
		// text fits the title bar.
		if (tv_save.getText().toString().length() >= 5) {
			tv_save.setTextSize(15);
		}
		tv_email = (TextView) rootView.findViewById(R.id.tv_email);
		// The email shown here is the same CURRENT_EMAIL_ITEM1 value that mRunnable later sends as
		// the profile's email.
		String mail = (String) ConfigHelper.getSharePref(getActivity(), "setting","CURRENT_EMAIL_ITEM1", ConfigHelper.DATA_STRING);
		tv_email.setText(mail);
		modify_password = (RelativeLayout)rootView.findViewById(R.id.modify_password);
		btn_left = (ImageButton) rootView.findViewById(R.id.btn_left);
		// Each clickable view gets its own ClickListener; the listener holds no state and
		// dispatches purely on the view id.
		tv_save.setOnClickListener(new ClickListener());
		modify_password.setOnClickListener(new ClickListener());
		btn_left.setOnClickListener(new ClickListener());

		textview_year = (TextView) rootView.findViewById(R.id.textview_year);
		textview_month_day = (TextView) rootView.findViewById(R.id.textview_month_day);
		tv_date_show = (TextView) rootView.findViewById(R.id.tv_date_show);
	  
		main = (LinearLayout) rootView.findViewById(R.id.main);
		layout_modify_password = (LinearLayout) rootView.findViewById(R.id.layout_modify_password);
		btn_modify_pwd = (Button) rootView.findViewById(R.id.btn_modify_pwd);
		btn_modify_pwd.setOnClickListener(new ClickListener());
		oldpassword = (EditText) rootView.findViewById(R.id.oldpassword);
		newpassword = (EditText) rootView.findViewById(R.id.newpassword);
		repeatedpassword = (EditText) rootView.findViewById(R.id.repeatedpassword);
        layout_gender = (LinearLayout) rootView.findViewById(R.id.layout_gender);
        layout_height = (LinearLayout) rootView.findViewById(R.id.layout_height);
        layout_weight = (LinearLayout) rootView.findViewById(R.id.layout_weight);
        layout_birthdate = (LinearLayout) rootView.findViewById(R.id.layout_birthdate);
        layout_gender.setOnClickListener(new ClickListener());
        layout_height.setOnClickListener(new ClickListener());
        layout_weight.setOnClickListener(new ClickListener());
        layout_birthdate.setOnClickListener(new ClickListener());

        // 3000 entries cover the years 1900 to 4899, so arrYear[index] is the year for index =
        // year - 1900.
        arrYear = new String[3000];
        for (int i = 0; i < arrYear.length; i++) {
            arrYear[i] = (i + 1900) + "";
        }

        arrMonth = new String[12];
        for (int i = 0; i < arrMonth.length; i++) {
            arrMonth[i] = (i + 1) + "";
        }

        arrDay = new String[31];
        for (int i = 0; i < arrDay.length; i++) {
            arrDay[i] = (i + 1) + "";
        }

		current_name = (String) ConfigHelper.getSharePref(getActivity(), "setting", "CURRENT_NAME_ITEM", ConfigHelper.DATA_STRING);
        current_height_item = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "HEIGHT_ITEM", ConfigHelper.DATA_INT);
        current_weight_item = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "WEIGHT_ITEM", ConfigHelper.DATA_INT);
         
        // info_height and info_weight hold the text last saved in the user's own unit; they feed
        // the labels below and are rewritten by the handler after a successful upload.
        String sheight = (String) ConfigHelper.getSharePref(getActivity(), "setting", "info_height", ConfigHelper.DATA_STRING);
        String sweight = (String) ConfigHelper.getSharePref(getActivity(), "setting", "info_weight", ConfigHelper.DATA_STRING);
        mHeight = sheight;
        mWeight = sweight;
      
        // Keeps the stored height and weight items as text before they are turned into offsets
        // below.
        heightVal_s = Integer.toString(current_height_item);
        weightVal_s = Integer.toString(current_weight_item);
        
        current_year_item = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "YEAR_ITEM", ConfigHelper.DATA_INT);
        current_month_item = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "MONTH_ITEM", ConfigHelper.DATA_INT);
        current_day_item = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "DAY_ITEM", ConfigHelper.DATA_INT);
        Log.d(TAG, ">>>current_name:" + current_name);
        Log.d(TAG, ">>>current_height_item:" + current_height_item);
        Log.d(TAG, ">>>current_weight_item:" + current_weight_item);
        Log.d(TAG, ">>>current_year_item:" + current_year_item);
        Log.d(TAG, ">>>current_month_item:" + current_month_item);
        Log.d(TAG, ">>>current_day_item:" + current_day_item);
        String weight_unit = (String) ConfigHelper.getSharePref(getActivity(), "setting", "weight_unit_key", ConfigHelper.DATA_STRING);
        if ("".equals(weight_unit)) {
        	weight_unit = this.getString(R.string.kilograms); // 缺省值kg
        }
        tv_height = (TextView) rootView.findViewById(R.id.tv_height);
        tv_weight = (TextView) rootView.findViewById(R.id.tv_weight);
        
       
        tv_height.setText(this.getString(R.string.height));
        tv_weight.setText(this.getString(R.string.weight));

        edittext_name.setText(current_name);
       
        //height
		if (this.current_height_item == -1) {
   		   this.current_height_item = 80;
   	 	} else {
   		// Height offset from 90: a stored 170 becomes 80, which is also the value used for -1 or
   		// anything under 90.
   		int tmp = this.current_height_item - 90; 
   		if (tmp < 0) this.current_height_item = 80;
   		else this.current_height_item = tmp;
   	 	}

		//weight
   	 	if (this.current_weight_item == -1) {
   		   this.current_weight_item = 36;
   	 	} else {
   		// Weight offset from 30: a stored 75 becomes 45, while -1 or anything under 30 becomes 36.
   		int tmp = this.current_weight_item - 30; 
   		if (tmp < 0) this.current_weight_item = 36;
   		else this.current_weight_item = tmp;
   	 	}
        //birth
        if (this.current_year_item == -1) {
   		   this.current_year_item = 82;
   	 	} else {
   		// Year offset from 1900: 1982 becomes 82, which is also the default, so arrYear[82] shows
   		// "1982".
   		int tmp = this.current_year_item - 1900; 
   		if (tmp < 0) this.current_year_item = 82;
   		else this.current_year_item = tmp;
   	 	}
        if (this.current_month_item == -1) {
           this.current_month_item = 0;
         } else {
        	 // Month and day are stored 1-based, so one is subtracted to get the index: month 3
        	 // gives 2 and arrMonth[2] is "3". A stored -1 gives index 0.
        	 this.current_month_item = this.current_month_item -1;
         }
        if (this.current_day_item == -1) {
           this.current_day_item = 0;
         } else {
        	 this.current_day_item = this.current_day_item - 1;
         }

        // The year label keeps a trailing dash so that mRunnable can join it with the month-day
        // label into a birthday such as "1982-3-7".
        textview_year.setText(arrYear[current_year_item] + "-");
        textview_month_day.setText(arrMonth[current_month_item] + "-" + arrDay[current_day_item]);
        
        // Unit code "0" means imperial (ft/in, lbs) and anything else metric; the choice is copied
        // into PublicData so the popups and the save path share it.
        String h = (String) ConfigHelper.getSharePref(getActivity(), "setting", "heightunit", ConfigHelper.DATA_STRING);
        String w = (String) ConfigHelper.getSharePref(getActivity(), "setting", "weightunit", ConfigHelper.DATA_STRING);
        //height_text
        if ("0".equals(h)) {
        	// For imperial the stored height is total inches, truncated to an int: 70 shows as
        	// 5'10 and 70 is kept in the temp view for the popup and the upload.
        	int ah = (int) Float.parseFloat(sheight);
        	height_textview.setText((ah/12) + "'" + (ah%12) + " ft in");
        	height_textview_tmp.setText("" + ah);
        	PublicData.heightVal_unit = 0; //ft---in
        	mTmpUnit = 0;
        } else {
        	height_textview.setText(sheight + " " + getString(R.string.cm) );
        	height_textview_tmp.setText(sheight);
        	PublicData.heightVal_unit = 1; //cm
        	mTmpUnit = 1;
        }
        
        //weight_text
        if ("0".equals(w)) {
        	double d6 = Double.parseDouble(sweight) * 2.2065D;
        	// In the pound branch the stored weight is shown as it was saved; only the unit text
        	// differs from the kilogram branch.
        	weight_textview.setText(sweight + " lbs");
        	weight_textview_tmp.setText(sweight);
        	PublicData.weightVal_unit = 0; //lbs
        	mTmpUnit = 0;
        	
        } else {
        	weight_textview.setText(sweight + " " + getString(R.string.kg));
        	weight_textview_tmp.setText(sweight);
        	PublicData.weightVal_unit = 1; //kg
        	// mTmpUnit ends up following the weight unit, because this assignment runs after the
        	// one in the height branch.
        	mTmpUnit = 1;
        }
        Log.d(TAG, "<<===init mTmpUnit:" + mTmpUnit);
		// Date text order follows the app language: month/day/year for en, year/month/day for zh
		// and day/month/year otherwise, so 1982-3-7 shows as 3 / 7 / 1982 in en.
		if ("en".equals(PublicData.currentLang)) {
			tv_date_show.setText(arrMonth[this.current_month_item] + " / " + arrDay[this.current_day_item] + " / " + arrYear[this.current_year_item]);
		} else if ("zh".equals(PublicData.currentLang)) {
			tv_date_show.setText(arrYear[this.current_year_item] + " / " + arrMonth[this.current_month_item] + " / " + arrDay[this.current_day_item]);
		} else {
			tv_date_show.setText(arrDay[this.current_day_item] + " / " + arrMonth[this.current_month_item] + " / " + arrYear[this.current_year_item]);
		}
		regImgUrl = (String) ConfigHelper.getSharePref(getActivity(), "setting", "img_face_key", ConfigHelper.DATA_STRING);
		// SEX_ITEM true maps to sex "0" and the first gender label; the handler writes the same
		// mapping back after a successful upload.
		boolean is = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting", "SEX_ITEM", ConfigHelper.DATA_BOOLEAN);
		if (is) {
			sex = "0";
			tv_gender.setText(PublicData.arrgender[0]);
		} else {
			sex = "1";
			tv_gender.setText(PublicData.arrgender[1]);
		}
		
		// Snapshot of the labels exactly as loaded; the handler replaces these with the current
		// values after a successful upload.
		mBeforeWeight = weight_textview.getText().toString();
		mBeforeHeight = height_textview.getText().toString();
	}

    // 隐藏虚拟键盘
    public void hindSoftWindow() {

        // Hides the keyboard opened for the name field, using that field's window token, before a
        // popup or picker is shown.
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edittext_name.getWindowToken(), 0);
    }

    // 弹出生日选择框
    public void getDate() {
        // Opens a date picker seeded from the calendar values: on the first call they are read
        // from the preferences (full year, 1-based month), later they are the last accepted pick.
        // The picker is capped at today, and a later date is also rejected in the listener.
        String strDate = "";
        Calendar mNowTime = Calendar.getInstance();
       if (mIsFirst) {
    	current_year = (Integer) ConfigHelper.getSharePref(getActivity(),"setting", "YEAR_ITEM", ConfigHelper.DATA_INT);
  		current_month = (Integer)ConfigHelper.getSharePref(getActivity(), "setting", "MONTH_ITEM", ConfigHelper.DATA_INT);
  		current_day = (Integer) ConfigHelper.getSharePref(getActivity(),"setting", "DAY_ITEM", ConfigHelper.DATA_INT);
       }
      // These checks only touch the item indexes; the dialog itself is seeded from current_year,
      // current_month and current_day.
      if (this.current_year_item < 0) {
        this.current_year_item = 82;
      }
      if (this.current_month_item < 0) {
        this.current_month_item = 1;
      }
      if (this.current_day_item < 0) {
        this.current_day_item = 1;
      }
      int year = this.current_year;
      // DatePickerDialog counts months from 0, so stored month 3 (March) is passed as 2.
      int month = this.current_month - 1;
      int day = this.current_day;
      Log.d(TAG, "year,month,day" + year + " , " + month + ", " + day);

        mDatePickDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Only a callback from a picker that is on screen is taken as the user's choice.
				if (view.isShown()) {
					Calendar cal = Calendar.getInstance();
	            	cal.set(year, monthOfYear, dayOfMonth);
	            	// A date after the current time marks the birth date invalid and leaves every
	            	// birth date field and label as it was.
	            	if (cal.getTimeInMillis() > System.currentTimeMillis()) {
	            		mBrithDayInvalid = true;
	            	} else {
	            		mBrithDayInvalid = false;
	                	// 暂存year和month
	                	BaseSettingActivity.this.current_day_item = dayOfMonth - 1;
	                	// The pick is stored twice, as array indexes (1985-03-07 gives year 85,
	                	// month 2, day 6) and as calendar values, and mIsFirst turns false so the
	                	// next dialog opens on this pick instead of the preferences.
	                	BaseSettingActivity.this.current_month_item = monthOfYear;
	                	BaseSettingActivity.this.current_year_item = year - 1900;
	                	mIsFirst = false;
	                	
	                	BaseSettingActivity.this.current_year = year;
	                	BaseSettingActivity.this.current_month = monthOfYear + 1;
	                	BaseSettingActivity.this.current_day = dayOfMonth;
	                	// The labels are rebuilt in the same year-dash and month-dash-day form
	                	// initView uses, because mRunnable reads them back as the birthday.
	                	BaseSettingActivity.this.textview_year.setText(Integer.toString(year) + "-");
	                	BaseSettingActivity.this.textview_month_day.setText(arrMonth[BaseSettingActivity.this.current_month_item] + "-" + arrDay[BaseSettingActivity.this.current_day_item]);

	                	if ("en".equals(PublicData.currentLang)) {
	            			tv_date_show.setText(monthOfYear + 1 + " / " + dayOfMonth + " / " + year);
	            		} else if ("zh".equals(PublicData.currentLang)) {
	            			tv_date_show.setText(year + " / " + (monthOfYear + 1) + " / " + dayOfMonth);
	            		} else {
	            			tv_date_show.setText(dayOfMonth + " / " + (monthOfYear + 1) + " / " + year);
	            		}
	            	}
				}
			}
        }, year, month, day);
        
        DatePicker dp = mDatePickDialog.getDatePicker();
        // setMaxDate takes milliseconds; capping at the moment the dialog opens keeps later dates
        // out of the picker.
        dp.setMaxDate(mNowTime.getTime().getTime());
        
        mDatePickDialog.show();
        Log.d(TAG, "----选择返回:" + strDate);
    }

    private void edittext_hide_input() {
    }

    // 返回
    public void btn_return_clicked(View view) {
        getActivity().finish();
    }
    /**
     * True until the first accepted pick; getDate reads the birth date from the preferences only
     * while it is true.
     */
    boolean mIsFirst = true;
    /**
     * Set when the last pick was after the current time, and cleared by the next accepted pick.
     */
    private boolean mBrithDayInvalid = false;
    // 保存
    @SuppressLint("NewApi")
	public void btn_ok_clicked(View view) {
    	isConnected = false;
    	current_name = edittext_name.getText().toString().trim();
    	PublicData.BindingPedometer = PublicData.isBindingPedometer(getActivity(), 3);
        if (PublicData.BindingPedometer) {
            final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
            //但手机没有开启蓝牙功能的时候,提示打开蓝牙
            if (!mBluetoothAdapter.isEnabled()) {
                Toast.makeText(getActivity(), R.string.open_bluetooth_device, Toast.LENGTH_SHORT).show();
            } else {
            	mProgressDialog = ProgressDialog.show(getActivity(), null,  getString(R.string.loading_setting), true, true);
            	mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
            	sendOrder();
            }
        }
  
    }

    // 检查是否输入姓名
    private boolean check() {
        // Shows a dialog for the first missing field, name before gender, and returns true only
        // when both are set; a name made only of spaces passes, since the text is not trimmed
        // here.
        boolean flag = false;
        // 检查姓名是否为空
        if ("".equals(edittext_name.getText().toString())) {
            DialogUtil.commonDialog(
                    getActivity(),
                    getString(R.string.app_name),
                    getString(R.string.reg_username_null)
            );
        } else if ("".equals(sex)) {
            DialogUtil.commonDialog(
                    getActivity(),
                    getString(R.string.app_name),
                    getString(R.string.reg_gender_null)
            );
        } else {
            flag = true;
        }
        return flag;
    }
    private boolean checkpwd() {
    	// Checks in order that the old, new and repeated passwords are not empty, that the new two
    	// match, and that the new one is 6 to 16 characters inclusive. The first failure shows a
    	// single dialog and returns false.
    	boolean flag = false;
    	if ("".equals(oldpassword.getText().toString())) {
    		DialogUtil.commonDialog(
    				getActivity(),
    				getString(R.string.app_name),
    				getString(R.string.inputoldpassword)
    				);
    	} else if ("".equals(newpassword.getText().toString())) {
    		DialogUtil.commonDialog(
    				getActivity(),
    				getString(R.string.app_name),
    				getString(R.string.inputnewpassword)
    				);
    	} else if ("".equals(repeatedpassword.getText().toString())) {
    		DialogUtil.commonDialog(
    				getActivity(),
    				getString(R.string.app_name),
    				getString(R.string.inputrepeatedpassword)
    				);
    	} else if (!newpassword.getText().toString().equals(repeatedpassword.getText().toString())) {
    		DialogUtil.commonDialog(
    				getActivity(),
    				getString(R.string.app_name),
    				getString(R.string.notconformity)
    				);
    	} else if (newpassword.getText().toString().length() < 6 || newpassword.getText().toString().length() > 16) {
    		DialogUtil.commonDialog(
    				getActivity(),
    				getString(R.string.app_name),
    				getString(R.string.password_length)
    				);
    	} else {
    		flag = true;
    	}
    	return flag;
    }
    @Override
    public void onPause() {
    	super.onPause();
    }

    @Override
    public void onResume() {
    	// The app language is refreshed before the fragment resumes; initView and the date
    	// listener read PublicData.currentLang to order the date text.
    	PublicData.getCurSystemLang(getActivity());
    	super.onResume();
    }

    @SuppressLint("NewApi")
    public void test() {
    	PublicData.BindingPedometer = PublicData.isBindingPedometer(getActivity(), 3);
        Logger.d(TAG, ">>>>>>>BindingPedometer>>>>>:" + PublicData.BindingPedometer);
        if (PublicData.BindingPedometer) {
            final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
            //但手机没有开启蓝牙功能的时候,提示打开蓝牙
            if (!mBluetoothAdapter.isEnabled()) {
                Toast.makeText(getActivity(), R.string.open_bluetooth_device, Toast.LENGTH_SHORT).show();
            } else {
            	mProgressDialog = ProgressDialog.show(getActivity(), null,  getString(R.string.loading_setting), true, true); // 之后关闭
            	mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
            	sendOrder();
            	Logger.i(TAG, "a======================================a");
            	Logger.i(TAG, "mBluetoothLeService=[" + mBluetoothLeService + "]");
            	Logger.i(TAG, "Characteristic_1=" + mGattPedometerCharacteristic_1 + " Characteristic_2=" +mGattPedometerCharacteristic_2);
            	if (mGattPedometerCharacteristic_1 != null && mGattPedometerCharacteristic_2 != null) {
            		
            		//同步时间
            		Calendar calendar = Calendar.getInstance();
            		byte[] bytes2 = {0x6E, 0x01, 0x15, (NumberUtils.intToByteArray(calendar.get(Calendar.YEAR)))[3], (NumberUtils.intToByteArray(calendar.get(Calendar.YEAR)))[2], 
            				(NumberUtils.intToByteArray(calendar.get(Calendar.MONTH) + 1))[3], 
            				(NumberUtils.intToByteArray(calendar.get(Calendar.DAY_OF_MONTH)))[3],
            				(NumberUtils.intToByteArray(calendar.get(Calendar.MINUTE)))[3],
            				(NumberUtils.intToByteArray(calendar.get(Calendar.SECOND)))[3], (byte)0x8f};
            		
            		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            		Logger.i(TAG, "当前时间=" + s.format(calendar.getTime()));
        			Logger.i(TAG, "设置的当前时间bytes2=" + NumberUtils.bytes2HexString(bytes2));
            		mBluetoothLeService.sendDataToPedometer(bytes2);
            	}
            }
        }
    }

    public void birth_clicked(View view) {
    		getDate();
    }

    /* height */
    public void height_clicked(View view) {
        // Opens a fresh height popup seeded from the raw value in height_textview_tmp rather than
        // the label. On save it writes the label, the temp value and mHeight from PublicData's
        // selection, and converts the weight into the same unit system.
        edittext_hide_input();
        cur_height_unit = PublicData.heightVal_unit;
        Log.d(TAG, "<<===mTmpUnit:" + mTmpUnit);
         // The previous popup is dropped so the new one is built with the current value and
         // mTmpUnit.
         if(wheelWindowHeight != null){
             wheelWindowHeight.dismiss();
             wheelWindowHeight = null;
         }
        int height_index1 = 0; //当前身高集合索引
        int height_index2 = 0;
        String sheight = height_textview_tmp.getText().toString();
        weight_textview_tmp.getText().toString();
       
        try {
        	// For ft/in the wheel indexes come from total inches: 70 gives 70/12 - 3 = 2 and 70 %
        	// 12 = 10. For cm they are the integer part minus 90 and the first decimal digit:
        	// "170.5" gives 80 and 5, "170" gives 80 and 0. Text that fails to parse leaves both
        	// at 0.
        	if (cur_height_unit == 0) {
					height_index1 = (Integer.parseInt(sheight)) / 12 - 3;
					height_index2 = Integer.parseInt(sheight) % 12;
			} else { //cm
				String[] s1 = sheight.split("\\.");
				if (s1 != null) {
				if (s1.length == 1) {
					height_index1 = Integer.parseInt(s1[0]) - 90;
					height_index2 = 0;
				} else if (s1.length == 2) {
					height_index1 = Integer.parseInt(s1[0]) - 90;
					height_index2 = Integer.parseInt(s1[1].substring(0, 1));
				}
				}
				
			}
		} catch (Exception e) {
		}
        
        
        if (wheelWindowHeight == null) {
        	wheelWindowHeight = new NewHeightPop(
                    getActivity(),PublicData.arrHeight_Int,
                    height_index1,
                    null,
                    height_index2,
                    null,
                    mTmpUnit,
                    8,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            switch (arg0.getId()) {
                                case R.id.HeightWheelSave:
                                	 // The selection is read from PublicData.heightVal_int,
                                	 // heightVal_dec and heightVal_unit.
                                	 if (PublicData.heightVal_unit == 0) {
                                		/* 保存，初始化值，使用 添加ft in + */
                                		 PublicData.heightVal_unit = 0;
                                		 // In ft/in the label joins the feet entry from
                                		 // arrHeightFt_Int with the inch value and an inch mark.
                                		 height_textview.setText(PublicData.arrHeightFt_Int[PublicData.heightVal_int] + PublicData.heightVal_dec + "\" " + PublicData.arrHeightUnit[PublicData.heightVal_unit]);
                                   		 BaseSettingActivity.this.current_height_item = PublicData.heightVal_int;
                                   		 heightVal_s = PublicData.arrHeightFt_Int[BaseSettingActivity.this.current_height_item];
                                  	     // mHeight becomes total inches, the text before the
                                  	     // apostrophe times 12 plus the inch value: an entry of 5'
                                  	     // with 10 gives 70.
                                  	     mHeight = String.valueOf(Integer.parseInt(heightVal_s.split("'")[0])*12 + PublicData.heightVal_dec);
                                	     height_textview_tmp.setText(mHeight);
                                	     mTmpUnit = 0;
                                	     //被动变化的weight
                                	     if (PublicData.weightVal_unit == 1) {
                                	    	 // Saving height in ft/in moves a kilogram weight to
                                	    	 // pounds: 70 kg becomes 70 × 2.2046226 = 154.32,
                                	    	 // formatted with two decimals for both the label and
                                	    	 // the temp view.
                                	    	 PublicData.weightVal_unit = 0;
                                	    	 double tmp = Float.valueOf(weight_textview_tmp.getText().toString()) * 2.2046226;
                                	    	 String a0 = String.format("%.2f", tmp);
                                	    	 weight_textview.setText( a0 + " " + PublicData.arrWeightUnit[PublicData.weightVal_unit]);
                                	    	 weight_textview_tmp.setText(a0);
                                	     }
                                	     PublicData.weightVal_unit = 0;
                                	 } else {
                                		 PublicData.heightVal_unit = 1;
                                		 // In cm the label joins the centimetre entry, a dot and
                                		 // the decimal wheel value, such as 170.5.
                                		 height_textview.setText(PublicData.arrHeight_Int[PublicData.heightVal_int] + "." + PublicData.heightVal_dec + " " + PublicData.arrHeightUnit[PublicData.heightVal_unit]);
                                   		 BaseSettingActivity.this.current_height_item = PublicData.heightVal_int; // + 90 = realHeight
                                   		 heightVal_s = PublicData.arrHeight_Int[BaseSettingActivity.this.current_height_item];
                                   		 mHeight = heightVal_s + "." + PublicData.heightVal_dec;
                                   	     height_textview_tmp.setText(mHeight);
                                   	     mTmpUnit = 1;
                                   	  //被动变化的weight
                                	     if (PublicData.weightVal_unit == 0) {
                                	    	 // Saving height in cm moves a pound weight to
                                	    	 // kilograms: 154.32 × 0.4535924 is about 69.998.
                                	    	 PublicData.weightVal_unit = 1;
                                	    	 double tmp = Float.valueOf(weight_textview_tmp.getText().toString()) * 0.4535924;
                                	    	 
                                	    	 String str = Double.toString(tmp);  
                                             int start = str.indexOf(".");
                                             String str0 = (int)tmp + "";
                                             int end = start + 2;
                                             String a0;
                        					 try {
                        						 // Cutting at the point plus two keeps one decimal
                        						 // digit, so 69.998 shows as 69.9; the two-decimal
                        						 // format is used only if the cut throws.
                        						 a0 = str.substring(0, end);
											} catch (Exception e) {
												a0 = String.format("%.2f", tmp);
											}
                                	    	 
                                	    	 weight_textview.setText( a0 + " " + PublicData.arrWeightUnit[PublicData.weightVal_unit]);
                                	    	 weight_textview_tmp.setText(a0);
                                	     }
                                	     PublicData.weightVal_unit = 1;
                                	 }  
                                    Log.d(TAG, "<<===onclick save /mTmpUnit:" + String.valueOf(mTmpUnit));
                                	wheelWindowHeight.dismiss();
                                    break;
                                default:
                               	wheelWindowHeight.dismiss();
                                    break;
                            }
                        }
                    }
            );
        }
        wheelWindowHeight.showAtLocation((View) this.getActivity().findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
   
    /**
     * Hold the stored items as text after loading, then the wheel entry chosen by the last popup
     * save.
     */
    private String heightVal_s,weightVal_s;
    
 //gender
    public void gender_clicked(View view) {
    	// The wheel starts on the current sex. The popup is built once and reused, so only its
    	// current item changes between openings.
    	mCurrentItem = Integer.parseInt(sex);
        edittext_hide_input();
        if (genderwheel == null) {
        	genderwheel = new SelectWheelPopupWindow2(getActivity(),PublicData.arrgender, 8, Integer.parseInt(sex),new OnWheelScrollListener() {
				
				@Override
				public void onScrollingStarted(WheelView wheel) {
					
					
				}
				
				@Override
				public void onScrollingFinished(WheelView wheel) {
					// Only a finished scroll updates mCurrentItem. Save commits it to sex and the
					// label, while Cancel puts the wheel back on the saved sex so the next opening
					// shows it.
					mCurrentItem = wheel.getCurrentItem();
				}
			}, null, new View.OnClickListener() {
                 @Override
                 public void onClick(View arg0) {
                      switch (arg0.getId()) {
                            case R.id.WheelCancel:
                            	genderwheel.setWheelCurrentItem(Integer.parseInt(sex));
                            	genderwheel.dismiss();
                                break;
                            case R.id.WheelSave:
                            	sex = Integer.toString(mCurrentItem);
                                tv_gender.setText(PublicData.arrgender[Integer.parseInt(sex)]);
                                genderwheel.dismiss();
                                break;
                       }
                  }
            });
        }

        genderwheel.showAtLocation((View) this.getActivity().findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    // weight
    public void weight_clicked(View view) {
        // Same flow as height_clicked: a fresh popup seeded from weight_textview_tmp, and a save
        // in one unit system converts the height to match.
        edittext_hide_input();
        cur_weight_unit = PublicData.weightVal_unit;
        Log.d(TAG, "<<===mTmpUnit:" + mTmpUnit);
         if(wheelWindowWeight != null){
             wheelWindowWeight.dismiss();
             wheelWindowWeight = null;
         }
        int weight_index1 = 0;
        int weight_index2 = 0;
        height_textview_tmp.getText().toString();
        String sweight = weight_textview_tmp.getText().toString();
       
        try {
	       // The first wheel index is the integer part minus 70 for pounds or minus 30 for
	       // kilograms, the second the first decimal digit: "154.3" lbs gives 84 and 3, "69.9" kg
	       // gives 39 and 9. Text that fails to parse leaves 0 and 0.
	       String[] s1 = sweight.split("\\.");
   			if (s1 != null) {
	   			if (s1.length == 1) {
	   				if (cur_weight_unit == 0) {
	   					weight_index1 = (Integer.parseInt(s1[0])) - 70;
	   				} else {
	   					weight_index1 = Integer.parseInt(s1[0]) - 30;
	   				}
	   				weight_index2 = 0;
				} else if (s1.length == 2) {
					if (cur_weight_unit == 0) {
						weight_index1 = (Integer.parseInt(s1[0])) - 70;
	   				} else {
	   					weight_index1 = Integer.parseInt(s1[0]) - 30;
	   				}
					weight_index2 = Integer.parseInt(s1[1].substring(0, 1));
				}
   			}
   				
   		} catch (Exception e) {
   		}
        
        
        if (wheelWindowWeight == null) {
        	wheelWindowWeight = new NewWeightPop(
                    getActivity(),PublicData.arrWeight_Int,
                    weight_index1,
                    null,
                    weight_index2,
                    null,
                    mTmpUnit,
                    8,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            switch (arg0.getId()) {
                                case R.id.WeightWheelSave:
                                	if (PublicData.weightVal_unit == 0) {
                                		 PublicData.weightVal_unit = 0;
                                		 // In pounds the label and mWeight are the pound entry, a
                                		 // dot and the decimal wheel value.
                                		 weight_textview.setText(PublicData.arrWeightlbs_Int[PublicData.weightVal_int] + "." + PublicData.weightVal_dec + " " + PublicData.arrWeightUnit[PublicData.weightVal_unit]);
                                   		 BaseSettingActivity.this.current_weight_item = PublicData.weightVal_int;
                                   		 weightVal_s = PublicData.arrWeightlbs_Int[BaseSettingActivity.this.current_weight_item];
                                   	     mWeight = PublicData.arrWeightlbs_Int[PublicData.weightVal_int] + "." + PublicData.weightVal_dec;
                                   	     weight_textview_tmp.setText(mWeight);
                                   	     mTmpUnit = 0;
                                   	  //被动变化的height
                                	     if (PublicData.heightVal_unit == 1) {
                                	    	 // Saving weight in pounds moves a cm height to inches
                                	    	 // with feet clamped to 3..7: 175 cm gives (int)(175 ×
                                	    	 // 0.3937008) = 68, shown as 5'8.
                                	    	 PublicData.heightVal_unit = 0;
                                	    	 int tmp = (int) Float.valueOf(height_textview_tmp.getText().toString()).floatValue();
                                	    	 tmp = (int) (tmp * 0.3937008);
                                	    	 int a1 = tmp / 12;
                                	    	 int a2 = tmp % 12;
                                	    	 if (a1 > 7) {
												a1 = 7;
											} else if (a1 < 3) {
												a1 = 3;
											}
                                	    	 // The clamped feet are folded back into total inches,
                                	    	 // so the temp value always matches the label.
                                	    	 tmp = a1 * 12 + a2;
                                	    	 height_textview.setText(a1 + "'" + a2 + "\" " + PublicData.arrHeightUnit[PublicData.heightVal_unit]);
                                	    	 height_textview_tmp.setText(tmp + "");
                                	     }
                                	     PublicData.heightVal_unit = 0;
                                	}else {
                                		PublicData.weightVal_unit = 1;
                                   	 weight_textview.setText(PublicData.arrWeight_Int[PublicData.weightVal_int] + "." + PublicData.weightVal_dec + " " + PublicData.arrWeightUnit[PublicData.weightVal_unit]);
                               		 BaseSettingActivity.this.current_weight_item = PublicData.weightVal_int;
                               		 weightVal_s = PublicData.arrWeight_Int[BaseSettingActivity.this.current_weight_item];
                               	     mWeight = PublicData.arrWeight_Int[PublicData.weightVal_int] + "." + PublicData.weightVal_dec;
                               	     weight_textview_tmp.setText(mWeight);
                               	     mTmpUnit = 1;
                               	  //被动变化的height
                                	     if (PublicData.heightVal_unit == 0) {
                                	    	 // Saving weight in kilograms moves an inch height to
                                	    	 // whole centimetres: 68 × 2.54 = 172.72 becomes 172.
                                	    	 PublicData.heightVal_unit = 1;
                                	    	 int tmp = (int) Float.valueOf(height_textview_tmp.getText().toString()).floatValue();
                                	    	 tmp =(int) (tmp * 2.54D);
                                	    	 height_textview.setText(tmp + " " + PublicData.arrHeightUnit[PublicData.heightVal_unit]);
                                	    	 height_textview_tmp.setText(tmp + "");
                                	     }
                                	     PublicData.heightVal_unit = 1;
                                	}
                                	
                                    Log.d(TAG, "<<===onclick save /mTmpUnit:" + String.valueOf(mTmpUnit));
                                	wheelWindowWeight.dismiss();
                                    break;
                                default:
                               		 wheelWindowWeight.dismiss();
                                    break;
                            }
                            wheelWindowWeight.dismiss();
                        }
                    }
            );
            
        }
        wheelWindowWeight.showAtLocation((View) this.getActivity().findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    // 上传修改信息到微网站
    private Thread mThread;

    /**
     * Runs on the looper of the thread that constructed the fragment, so every UI update here
     * happens on that thread. PROGRESSBAR_HIDE comes from the Bluetooth timer or a reply, -4 to 3
     * mirror the parse results posted by the two worker threads, 4 means no network and -5 comes
     * from onActivityResult. Cases -4 to 4 dismiss the progress dialog after showing their
     * message.
     */
    private Handler mHandler = new Handler() {
    	public void handleMessage(android.os.Message msg) {
    		switch (msg.what) {
    		case PROGRESSBAR_HIDE:
    			if (mProgressDialog != null && mProgressDialog.isShowing()) {
    				mProgressDialog.dismiss();
    			}
    			// 提示是否连接上设备
    			if (!isConnected) {
    				Toast.makeText(getActivity(), R.string.no_found_device, Toast.LENGTH_SHORT).show();
    			}
    			break;
    		case -5:
    			Toast.makeText(getActivity(), getResources().getString(R.string.again), Toast.LENGTH_SHORT).show();
    			break;
    		case -4:
    			Log.d(TAG, (String) msg.obj);
    			DialogUtil.commonDialog(getActivity(), getActivity().getString(R.string.app_name),getResources().getString(R.string.NetWorkError));
    			if (mProgressDialog != null) {
     				mProgressDialog.dismiss();
     			}
    			break;
    		case -3:
    			Log.d(TAG, (String) msg.obj);
    			DialogUtil.commonDialog(getActivity(), getActivity().getString(R.string.app_name),"ParseException");
    			if (mProgressDialog != null) {
     				mProgressDialog.dismiss();
     			}
    			break;
    		case -2:
    			Log.d(TAG, (String) msg.obj);
    			DialogUtil.commonDialog(getActivity(), getActivity().getString(R.string.app_name),"ClientProtocolException");
    			if (mProgressDialog != null) {
     				mProgressDialog.dismiss();
     			}
    			break;
    		case -1:
    			Log.d(TAG, (String) msg.obj);
    			DialogUtil.commonDialog(getActivity(), getActivity().getString(R.string.app_name),getResources().getString(R.string.server_not_respond));
    			if (mProgressDialog != null) {
     				mProgressDialog.dismiss();
     			}
    			break;
    		case 0:
    		    DialogUtil.commonDialog(getActivity(), getActivity().getString(R.string.app_name), getActivity().getString(R.string.revisedsuccessfully));

                // Both success flows end on the profile panel with isVisible true, so the back
                // button leaves the screen again.
                main.setVisibility(View.VISIBLE);
                isVisible = true;
                layout_modify_password.setVisibility(View.GONE);
                tv_save.setVisibility(View.VISIBLE);
                title.setText(R.string.base_setting);
                btn_modify_pwd.setVisibility(View.GONE);
                // The password thread posts the Integer resource id while the profile thread posts
                // a String, so this test tells the two successes apart.
                if (Integer.valueOf(R.string.operation_success).equals(msg.obj)) { // the password changed: the profile edits were not sent
                    mProgressDialog.dismiss();
                    break;
                }
                
    			// operation success
    			//修改成功之后更新本地配置文件
    			ConfigHelper.setSharePref(getActivity(), "setting", "CURRENT_NAME_ITEM", edittext_name.getText().toString());
    			
                // Sex "0" is stored as SEX_ITEM true, the same mapping initView reads.
                boolean tmp = false;
                if ("0".equals(sex)) {
                	tmp = true;
                }
                // The current values become the before values only once the server has accepted
                // them.
                mBeforeHeight = mCurHeight;
                mBeforeWeight = mCurWeight;
                if (mBrithDayInvalid) {
                	current_year_item = current_year_item - 1900;
                	current_month_item = current_month_item - 1;
                	current_day_item = current_day_item - 1;
                }
                
                ConfigHelper.setSharePref(getActivity(), "setting", "SEX_ITEM", tmp);
                // Indexes are turned back into real values for storage: year index 82 writes 1982
                // and month index 2 writes 3, which initView reverses on the next load.
                ConfigHelper.setSharePref(getActivity(), "setting", "YEAR_ITEM", Integer.parseInt(arrYear[current_year_item]));
                ConfigHelper.setSharePref(getActivity(), "setting", "MONTH_ITEM", Integer.parseInt(arrMonth[current_month_item]));
                ConfigHelper.setSharePref(getActivity(), "setting", "DAY_ITEM", Integer.parseInt(arrDay[current_day_item]));
                ConfigHelper.setSharePref(getActivity(), "setting", "img_face_key", regImgUrl);

                //save imgs
                FileOpreateUtils.copyfile(new File(PublicData.SAVE_IMG_PATH, CROPED_FACE_IMG), new File(PublicData.SAVE_IMG_PATH, SAVED_FACE_IMG), true); //save img
    			//服务器成功后再改变本地height
    			String height = height_textview_tmp.getText().toString();
    			// Height and weight are stored as the raw temp text in the current unit; an empty
    			// value leaves the old preference in place.
    			String weight = weight_textview_tmp.getText().toString();
    			mHeight = height;
    			mWeight = weight;
    			if (!"".equals(mHeight)) {
    				ConfigHelper.setSharePref(getActivity(), "setting", "info_height", mHeight); 
    			}
    			if (!"".equals(mWeight)) {
    				ConfigHelper.setSharePref(getActivity(), "setting", "info_weight", mWeight); 
    			}
    			Log.d(TAG, "info_h:" + mHeight + " info_w: " + mWeight);
    			// The unit codes were filled in by mRunnable before its request, so they match
    			// what was just uploaded; the password flow never reaches these lines.
    			if (!"".equals(mHeightUnit)) ConfigHelper.setSharePref(getActivity(), "setting", "heightunit", mHeightUnit);
    			if (!"".equals(mWeightUnit)) ConfigHelper.setSharePref(getActivity(), "setting", "weightunit", mWeightUnit);
    			Log.d("new-test", "save height,weight,hu,wu" + mHeight + " ," +  mWeight + " ," +  mHeightUnit + " ,"+  mWeightUnit);
    			if (mProgressDialog != null) {
     				mProgressDialog.dismiss();
     			}
    			break;
    		case 1:
    			Log.d(TAG, (String) msg.obj);
    			DialogUtil.commonDialog(getActivity(), getActivity().getString(R.string.app_name), (String) msg.obj);
    			if (mProgressDialog != null) {
     				mProgressDialog.dismiss();
     			}
    			break;
    		case 2:
    			Log.d(TAG, (String) msg.obj);
    			DialogUtil.commonDialog(getActivity(), getActivity().getString(R.string.app_name), "ERROR RESPOND INFO");
    			if (mProgressDialog != null) {
     				mProgressDialog.dismiss();
     			}
    			break;
    		case 3:
    			Log.d(TAG, (String) msg.obj);
    			DialogUtil.commonDialog(getActivity(), getActivity().getString(R.string.app_name), "JSONException");
    			if (mProgressDialog != null) {
     				mProgressDialog.dismiss();
     			}
    			break;
    		case 4:
    			Log.d(TAG, (String) msg.obj);
    			DialogUtil.commonDialog(getActivity(), getActivity().getString(R.string.app_name), getActivity().getString(R.string.not_network));
    			if (mProgressDialog != null) {
     				mProgressDialog.dismiss();
     			}
    			break;
    		default:
    			break;
    		}
    	};
    };

    // 异步线程发送修改的信息到服务器
    Runnable mRunnable = new Runnable() {

        // Worker thread for the profile upload: it builds the form body, sends it through
        // httpUtil, lets HttpResDataService classify the answer and posts the matching code to
        // mHandler, which does all UI and preference work.
        @Override
        public void run() {
        	Log.d(TAG,"---mRunnable---");
            // ---------------配置文件---------------------------------
            PropertiesUtil pu = new PropertiesUtil();
            pu.initResRawPropFile(getActivity(), R.raw.server);
            Properties props = pu.getPropsObj();
            // The endpoint is the server.set.userinfo entry of the raw server properties, with a
            // built-in default.
            String url = props.getProperty("server.set.userinfo", "http://api.example/sport/api/set_user_info");
            Log.d(TAG,"请求地址：" + url);
            String method = "post";
            String userId = (String) ConfigHelper.getCommonSharePref(getActivity(), "setting", "CURRENT_USERID_ITEM", ConfigHelper.DATA_STRING);
            String mail = (String) ConfigHelper.getSharePref(getActivity(), "setting", "CURRENT_EMAIL_ITEM1", ConfigHelper.DATA_STRING);
            
            String height = height_textview_tmp.getText().toString();
            String weight = weight_textview_tmp.getText().toString();
            
            Log.d("new-test", "cur_h_w "+ height + " ," + weight);
            
            
            // The server's unit code is the inverse of the local one: local 0 (ft/in, lbs) is sent
            // as "1" and local 1 as "0", while mHeightUnit and mWeightUnit keep the local code for
            // the handler to store.
            String heightUnit = "0";
            Log.d(TAG, "<<==height>>:" + height);
            Log.d(TAG, "<<==mail>>:" + mail);
             //高度单位
            if (PublicData.heightVal_unit == 0) {
            	heightUnit = "1";
            	mHeightUnit = "0";
            } else {
            	mHeightUnit = "1";
            }
            //体重单位
            String weightUnit = "0";
        	if (PublicData.weightVal_unit == 0) {
        		weightUnit = "1";
        		mWeightUnit = "0";
        	} else {
        		mWeightUnit = "1";
        	}
      
        	//生日处理
          String year = textview_year.getText().toString();
          String monthandday = textview_month_day.getText().toString();

          String params;
			  // The name goes through JSONObject.quote, which adds the surrounding quotes and
			  // escapes quotes and control characters; the other values sit between literal
			  // quotes. The whole JSON text is the value of the userInfo form field.
			  params = "userInfo=" + "{\"userId\":\"" + userId + "\",\"userName\":"
			  			+ JSONObject.quote(edittext_name.getText().toString()) + ",\"gender\":\""
						+ sex + "\",\"email\":\"" + mail + "\",\"height\":\""
						+ height + "\",\"heightUnit\":\"" + heightUnit + "\",\"weight\":\""
						+ weight + "\",\"weightUnit\":\"" + weightUnit + "\",\"birthDay\":\""
						+ year + monthandday + "\",\"nickName\":"
						+ JSONObject.quote(edittext_name.getText().toString()) + ",\"telephone\":\"\",\"city\":\"\",\"imgUrl\":\"\",\"QQ\":\"\",\"weibo\":\"\"}";
			  Log.d(TAG,"update params: " + params);
			  // The request blocks this worker thread; the body is read from the shared httpUtil
			  // right after it returns.
			  int respondStatus = httpUtil.httpReq(method, url, params);
			  String respondBody = httpUtil.httpResponseResult;
			  if (getActivity() == null) {
				  return; // the screen was left while the server answered
			  }
			  
			  HttpResDataService httpResDataService = new HttpResDataService(getActivity().getApplicationContext());
			  int i = httpResDataService.commonParse(respondStatus, respondBody, "3");
			  Log.i(TAG,"------------->>>:" + i);
			  // Each parse result is posted with the same what value, so mHandler's cases match
			  // these one for one.
			  switch(i){
			  	case -4://IOException
			  		mHandler.obtainMessage(-4, "IOException!").sendToTarget();
			  		break;
			  	case -3://ParseException
			  		mHandler.obtainMessage(-3, "ParseException!").sendToTarget();
			  		break;
			  	case -2://ClientProtocolException
			  		mHandler.obtainMessage(-2, "ClientProtocolException!").sendToTarget();
			  		break;
			  	case -1://SERVER IS NOT RESPOND
			  		mHandler.obtainMessage(-1, "SERVER IS NOT RESPOND!").sendToTarget();
			  		break;
			  	case 0://operation success
			  		mHandler.obtainMessage(0, "operation success!").sendToTarget();
			  		Intent intent = new Intent();
			  		break;
			  	case 1://error status
			  		String resultCode = httpResDataService.getResultCode();
						String msg = "";
						// Known result codes get localized text; any other code is reported as
						// "[code]ERROR!".
						if ("9999".equals(resultCode)) {
							msg = getString(R.string.program_exception);
						}else if ("4001".equals(resultCode)) {
							msg = getString(R.string.login_username_exist);
						}else if ("7794".equals(resultCode)) {
							//昵称存在
							msg = getString(R.string.nickname_exist);
						}
						if ("".equals(msg)) {
							msg = "[" + resultCode + "]ERROR!";
						}
						Log.e(TAG, "msg=>>" + msg);
						mHandler.obtainMessage(1, msg).sendToTarget();
			  		break;
			  	case 2://ERROR RESPOND INFO!
			  		mHandler.obtainMessage(2, "ERROR RESPOND INFO!").sendToTarget();
			  		break;
			  	case 3://JSONException
			  		mHandler.obtainMessage(3, "JSONException!").sendToTarget();
			  		break;
			  	default:
			  		break;
			  }
  			}

        	
    };
    //修改密码
    public void btn_changepwd_clicked() {
        // Switches the shared view to the password panel and clears the three fields; isVisible
        // false makes the back button return to the profile panel instead of leaving the screen.
        title.setText(R.string.changepassword);
        main.setVisibility(View.GONE);
        isVisible = false;
        layout_modify_password.setVisibility(View.VISIBLE);
        tv_save.setVisibility(View.GONE);
        btn_modify_pwd.setVisibility(View.VISIBLE);
        oldpassword.setText("");
        newpassword.setText("");
        repeatedpassword.setText("");
    }
    public void btn_modifypwd_clicked(View view) {
    // Nothing is sent unless checkpwd passes; without a network the no-network message goes
    // straight to mHandler and no progress dialog is shown.
    if (checkpwd()) {
    	if (httpUtil.isNetworkConnected()) {
    		String title = getActivity().getString(R.string.app_name);
			String message = getActivity().getString(R.string.loading);
			mProgressDialog = DialogUtil.comProDialog(getActivity(), title, message);
			mProgressDialog.show();
			mThread = new Thread(mRunnable2);
			mThread.start();
		} else {
			mHandler.obtainMessage(4, "Not NetworkConnected!").sendToTarget();
		}
    }
    }
    /**
     * Worker thread for the password change, sent as the accountId, oldPassword and newPassword
     * form fields; its results use the same codes as mRunnable.
     */
    Runnable mRunnable2 = new Runnable() {

        @Override
        public void run() {
        	Log.d(TAG,"---mRunnable2---");
            PropertiesUtil pu = new PropertiesUtil();
            pu.initResRawPropFile(getActivity(), R.raw.server);
            Properties props = pu.getPropsObj();
            String url = props.getProperty("server.modify.password", "http://api.example/sport/api/modify_password");
            Log.d(TAG,"请求地址：" + url);
            String method = "post";
            // The account id comes from CURRENT_REGID_ITEM, not the user id used by the profile
            // upload.
            String regId = (String) ConfigHelper.getSharePref(getActivity(), "setting", "CURRENT_REGID_ITEM", ConfigHelper.DATA_STRING);
            String oldPassword = oldpassword.getText().toString();
            String newPassword = newpassword.getText().toString();
              String params;
    		  params = "accountId=" + regId + "&oldPassword=" + oldPassword + "&newPassword=" + newPassword;
    		  int respondStatus = httpUtil.httpReq(method, url, params);
    		  String respondBody = httpUtil.httpResponseResult;
    		  if (getActivity() == null) {
    			  return; // the screen was left while the server answered
    		  }

    		  HttpResDataService httpResDataService = new HttpResDataService(getActivity().getApplicationContext());
    		  int i = httpResDataService.commonParse(respondStatus, respondBody, "");
    		  Log.i(TAG,"------------->>>:" + i);
    		  switch(i){
    		  	case -4://IOException
    		  		mHandler.obtainMessage(-4, "IOException!").sendToTarget();
    		  		break;
    		  	case -3://ParseException
    		  		mHandler.obtainMessage(-3, "ParseException!").sendToTarget();
    		  		break;
    		  	case -2://ClientProtocolException
    		  		mHandler.obtainMessage(-2, "ClientProtocolException!").sendToTarget();
    		  		break;
    		  	case -1://SERVER IS NOT RESPOND
    		  		mHandler.obtainMessage(-1, "SERVER IS NOT RESPOND!").sendToTarget();
    		  		break;
    		  	case 0://operation success
    		  		// Success carries the string resource id as an Integer, which mHandler uses to
    		  		// skip the profile bookkeeping.
    		  		mHandler.obtainMessage(0, R.string.operation_success).sendToTarget();
    		  		Intent intent = new Intent();
    		  		break;
    		  	case 1://error status
    		  		String resultCode = httpResDataService.getResultCode();
    					String msg = "";
    					// Result code 1111 gets the wrong old password text; any other code is
    					// shown as "[code]ERROR!".
    					if ("1111".equals(resultCode)) {
    						msg = getString(R.string.oldincorrect);
    					}
    					if ("".equals(msg)) {
    						msg = "[" + resultCode + "]ERROR!";
    					}
    					Log.e(TAG, "msg=>>" + msg);
    					mHandler.obtainMessage(1, msg).sendToTarget();
    		  		break;
    		  	case 2://ERROR RESPOND INFO!
    		  		mHandler.obtainMessage(2, "ERROR RESPOND INFO!").sendToTarget();
    		  		break;
    		  	case 3://JSONException
    		  		mHandler.obtainMessage(3, "JSONException!").sendToTarget();
    		  		break;
    		  	default:
    		  		break;
    		  }
  			}

        	
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

	/**
	 * Read from MAC_KEY just before each connect; onServiceConnected also connects to it.
	 */
	private String mDeviceAddress;

    private void bindLeService() {
		Intent gattServiceIntent = new Intent(getActivity(), BluetoothLeService.class);
		getActivity().bindService(gattServiceIntent, mServiceConnection, getActivity().BIND_AUTO_CREATE);  
		getActivity().registerReceiver(mGattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter());// 注册Receiver
	}
    /**
     * Asks the bound service, if there is one, to connect to the stored device address, and in
     * every case schedules PROGRESSBAR_HIDE in 30 seconds so the dialog closes even when no reply
     * comes.
     */
    private void sendOrder() {
    	if (mBluetoothLeService != null) {
    		mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
 		boolean result = mBluetoothLeService.connect(mDeviceAddress);
 		Log.d(TAG, "mBluetoothLeService.connect(mDeviceAddress)--》clicked--》"+result);
		}
    	Logger.i(TAG, "bindLeService()-sendOrder");
    	mHandler.sendEmptyMessageDelayed(PROGRESSBAR_HIDE, 30000);
	}
    /**
     * Handles 6-byte device replies. Any reply sets isConnected, which silences the timeout toast.
     * For a reply with 0x0C in byte 3, 0x00 in byte 4 stores the profile items and leaves the
     * dialog for the timer, and any other status closes it at once. A reply with 0x15 in byte 3
     * closes the dialog whatever its status.
     */
    private void parseBytesArray(byte[] byteArray) {
    	Log.d(TAG, "<<==>>进入解析数据");   
    	isConnected = true;
	if ((byteArray.length == 6) && (byteArray[0] == (byte)0x6E) && (byteArray[1] == (byte)0x01) && (byteArray[2] == (byte)0x01) && (byteArray[3] == (byte)0x0C) && (byteArray[5] == (byte)0x8F)) {
			if (byteArray[4] == 0x00) {
				ConfigHelper.setSharePref(getActivity(),"setting", "CURRENT_NAME_ITEM", current_name);
				ConfigHelper.setSharePref(getActivity(), "setting","SEX_ITEM", Integer.parseInt(sex));
				ConfigHelper.setSharePref(getActivity(), "setting","YEAR_ITEM", current_year_item);
				ConfigHelper.setSharePref(getActivity(), "setting","MONTH_ITEM", current_month_item);
				ConfigHelper.setSharePref(getActivity(), "setting","DAY_ITEM", current_day_item);
				ConfigHelper.setSharePref(getActivity(), "setting","HEIGHT_ITEM", current_height_item);
				ConfigHelper.setSharePref(getActivity(), "setting","WEIGHT_ITEM", current_weight_item);
			} else {
				//failed
				mHandler.sendEmptyMessage(PROGRESSBAR_HIDE);
			}
		} else if ((byteArray.length == 6) && (byteArray[0] == (byte)0x6E) && (byteArray[1] == (byte)0x01) && (byteArray[2] == (byte)0x01) && (byteArray[3] == (byte)0x15) && (byteArray[5] == (byte)0x8F)) {
			//同步时间
			mHandler.sendEmptyMessage(PROGRESSBAR_HIDE);
			if (byteArray[4] == 0x00) {
				
			}
		}
	}
    private byte[] getSynPerSonData() {
    	byte[] bytes = new byte[]{0x6E, 0x01, 0x0C, 0x00, 0x07, (byte)0xBA, 0x08, 0x02, (byte)0xAA, 0x58, 0x1B, (byte)0x8F};
    	try {
	         boolean IsMal = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting", "SEX_ITEM", ConfigHelper.DATA_BOOLEAN);
	         int current_height = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "HEIGHT_ITEM", ConfigHelper.DATA_INT) ;
	         int current_weight = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "WEIGHT_ITEM", ConfigHelper.DATA_INT) ;
	         int current_year = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "YEAR_ITEM", ConfigHelper.DATA_INT) ;
	         int current_month = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "MONTH_ITEM", ConfigHelper.DATA_INT) ;
	         int current_day = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "DAY_ITEM", ConfigHelper.DATA_INT) ;
	
	         if (IsMal) {
	             bytes[3] = 0x00;
	         } else {
	             bytes[3] = 0x01;
	         }
	         if (current_height < 50 || current_height > 280) {
	             current_height = 170;
	         }
	         if (current_weight < 2000 || current_weight > 40000) { 
	             current_weight = 7500;
	         }
	         if (current_year < 1900 ) {
	             current_year = 2014;
	         }
	         if (current_month < 1 || current_month > 12) {
	             current_month = 1;
	         }
	         if (current_day < 1 || current_day > 31) {
	             current_day = 1;
	         }
	         bytes[4] = NumberUtils.intToByteArray(current_year)[3];
	         bytes[5] = NumberUtils.intToByteArray(current_year)[2];
	         bytes[6] = (byte) current_month;
	         bytes[7] = (byte) current_day;
	         bytes[8] = (byte) current_height;
	         bytes[9] = NumberUtils.intToByteArray(current_weight * 100)[3];
	         bytes[10] = NumberUtils.intToByteArray(current_weight * 100)[2];
	         Log.d(TAG, NumberUtils.binaryToHexString(bytes));
    	} catch (Exception e) {
    	}
         return bytes;
    }
	// Code to manage Service lifecycle.
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			// The binder is the service's LocalBinder; as soon as the service is available it is
			// asked to connect to mDeviceAddress, which should already be set.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			mBluetoothLeService.connect(mDeviceAddress);
			Log.i(TAG, "onServiceConnected()-->mBluetoothLeService=" + mBluetoothLeService);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Clearing the reference makes sendOrder skip connecting until the service binds
			// again.
			mBluetoothLeService = null;
		}
	};
    
	// Handles various events fired by the Service.
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Actions are compared as literal strings; connection events only flip mConnected, and
			// only data events pass the EXTRA_DATA bytes to parseBytesArray.
			final String action = intent.getAction();
			Logger.i(TAG, "BroadcastReceiver.action=" + action);
			if ("cn.avitor.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {
				mConnected = true;
			} else if	 ("cn.avitor.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED".equals(action)) {
				mConnected = false;
			} else if ("cn.avitor.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				Log.d(TAG, "<<==>>BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)");
			} else if ("cn.avitor.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {
				byte[] bytes = intent.getByteArrayExtra("cn.avitor.selnorex.pedometer.service.EXTRA_DATA");
				Logger.i(TAG, "获取到的数据：" + NumberUtils.bytes2HexString(bytes));
				parseBytesArray(bytes);
			}
		}
	};
	/**
	 * mConnected follows the connected and disconnected broadcasts, while isConnected records
	 * whether any reply arrived since the last save to the device.
	 */
	private boolean mConnected = false;
    private boolean isConnected = false;
    
	private TextView tv_email;
	
	/**
	 * Recognizes horizontal flings longer than 120 px at more than 200 px/s in either direction;
	 * both are consumed without any further effect.
	 */
	private class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
    	/*
    	 * 用户轻触触摸屏，由1个MotionEvent ACTION_DOWN触发
    	 * 只要手指压在屏幕上即为true
    	 */
    	public boolean onDown(MotionEvent e) {
    		// Returning true from onDown is what makes GestureDetector go on to report the fling.
    		return true;
    	}
    	
    	@Override
    	/*
    	 * 用户（手指）滑动
    	 * e1：第1个ACTION_DOWN MotionEvent
    	 * e2：最后一个ACTION_MOVE MotionEvent
    	 * velocityX：X轴上的移动速度，像素/秒
    	 * velocityY：Y轴上的移动速度，像素/秒
    	 */
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) >200){
				//向左滑动
				return true;
			} else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) >200){
				//向右滑动
				return true;
			}
			return false;
		}
    }

	/**
	 * Profile labels before and after the current edit; the before values are replaced by the
	 * current ones on a successful upload.
	 */
	private String mBeforeWeight = "";
	private String mCurWeight = "";
	private String mBeforeHeight = "";
	private String mCurHeight = "";
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		Logger.i(TAG, "requestCode="+requestCode+" resultCode="+resultCode);
       super.onActivityResult(requestCode, resultCode, data);
       // A cancelled Bluetooth request shows a toast. A finished device sync (RESULT_DATA_LOADED
       // for REQUEST_DATA_LOADED) goes on to the same upload a direct save starts. Result code
       // 1112 from any request posts the -5 message.
       if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
           Toast.makeText(getActivity(), R.string.open_bluetooth_device, Toast.LENGTH_SHORT).show();
           return;
       } else if (requestCode == REQUEST_DATA_LOADED && resultCode == RESULT_DATA_LOADED) {
    	   if (httpUtil.isNetworkConnected()) {
       		String title = getActivity().getString(R.string.app_name);
   			String message = getActivity().getString(R.string.loading);
   			mProgressDialog = DialogUtil.comProDialog(getActivity(), title, message);
   			mProgressDialog.show();
   			mThread = new Thread(mRunnable);        
   		    mThread.start();
   			} else {
   				mHandler.obtainMessage(4, "Not NetworkConnected!").sendToTarget();
   			}
       } else if(resultCode == 1112) {
    	   mHandler.obtainMessage(-5, "finish close").sendToTarget();
       }
    }

    // 身高单位与本地保存的不一致时返回true
    private boolean isUnitChanged() {
        // True when no height unit is stored yet or the stored code differs from
        // PublicData.heightVal_unit: stored "1" with current 0 gives true. Only the height unit is
        // compared.
        String tmpUnit = (String) ConfigHelper.getSharePref(getActivity(), "setting", "heightunit", ConfigHelper.DATA_STRING);
        return tmpUnit == null || tmpUnit.equals("") || PublicData.heightVal_unit != Integer.parseInt(tmpUnit);
    }

    // 保存:已绑定设备且单位变化时先同步到设备,否则直接上传
    public void btn_save_clicked(View view) {
        Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>");
        // After check passes, a bound pedometer with a changed unit goes through
        // SynBaseInfoActivity first and the upload follows in onActivityResult; otherwise the
        // upload starts here. ver_minor is only logged.
        if (check()) {
            String pedometerMac = (String) ConfigHelper.getSharePref(getActivity(), "setting", "CURRENT_BIND_ID_ITEM", ConfigHelper.DATA_STRING);
            int ver_minor = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "CURRENT_VER_MINOR_ITEM", ConfigHelper.DATA_INT);
            Log.d(TAG, "<<===ver_minor:" + ver_minor);
            if (pedometerMac != null && !"".equals(pedometerMac) && isUnitChanged()) {
                final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
                // No adapter means the phone has no Bluetooth; a disabled adapter triggers the
                // system enable request instead of going on.
                if (mBluetoothAdapter == null) {
                    Toast.makeText(getActivity(), R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
                } else if (!mBluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    getActivity().startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                } else {
                    String height = height_textview_tmp.getText().toString();
                    String weight = weight_textview_tmp.getText().toString();
                    // 设备使用公制单位
                    if (PublicData.heightVal_unit == 0) {
                        // Inches become whole centimetres: 70 × 2.54 = 177.8 becomes 177, passed
                        // as "177.0".
                        int tmp = (int) Float.parseFloat(height);
                        height = Float.toString((int) (tmp * 2.54));
                    }
                    if (PublicData.weightVal_unit == 0) {
                        // Pounds become kilograms without rounding: 154.32 gives about 69.998.
                        double d2 = Double.parseDouble(weight);
                        weight = Double.toString(0.4535924 * d2);
                    }
                    mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
                    Intent mIntent = new Intent(getActivity(), SynBaseInfoActivity.class);
                    mIntent.putExtra("mac", mDeviceAddress);
                    mIntent.putExtra("sex", sex);
                    mIntent.putExtra("height", height);
                    mIntent.putExtra("weight", weight);
                    // The birth date goes out as array strings, so year index 82 sends "1982" and
                    // month index 2 sends "3".
                    mIntent.putExtra("year", arrYear[current_year_item]);
                    mIntent.putExtra("month", arrMonth[current_month_item]);
                    mIntent.putExtra("day", arrDay[current_day_item]);
                    mIntent.putExtra("unit", PublicData.heightVal_unit);
                    // The fragment's own startActivityForResult is used, so the result arrives in
                    // this fragment's onActivityResult.
                    startActivityForResult(mIntent, REQUEST_DATA_LOADED);
                }
            } else {
                Log.d(TAG, "<<===直接上传");
                if (httpUtil.isNetworkConnected()) {
                    String title = getActivity().getString(R.string.app_name);
                    String message = getActivity().getString(R.string.loading);
                    mProgressDialog = DialogUtil.comProDialog(getActivity(), title, message);
                    mProgressDialog.show();
                    mThread = new Thread(mRunnable);
                    mThread.start();
                } else {
                    mHandler.obtainMessage(4, "Not NetworkConnected!").sendToTarget();
                }
            }
        }
    }
	
	/**
	 * Gender wheel position from the last finished scroll, committed by the Save button.
	 */
	int mCurrentItem = 0;

  private void getGattServiceAndSendData() {

		mGattPedometerService = mBluetoothLeService.getPedometerGattService();
		Logger.i(TAG, "Characteristic_1=" + mGattPedometerCharacteristic_1 + " Characteristic_2=" +mGattPedometerCharacteristic_2);
		if (mGattPedometerCharacteristic_1 != null && mGattPedometerCharacteristic_2 != null) {
			byte[] bytes = new byte[12];
			
			bytes[0] = (byte)0x6E; //0X6E
			bytes[1] = (byte)0x01; //VER
			bytes[2] = (byte)0x0C;
			if (Integer.parseInt(sex) == 0) { //male 0   female 1
				bytes[3] = 0x00;
			} else {
				 bytes[3] = 0x01;
			}
			int y = current_year_item + 1900;
			int m = current_month_item + 1;
			int d = current_day_item + 1;
			bytes[4] = NumberUtils.intToByteArray(y)[3];
			bytes[5] = NumberUtils.intToByteArray(y)[2];
			bytes[6] = NumberUtils.intToByteArray(m)[3];
			bytes[7] = NumberUtils.intToByteArray(d)[3];
			int h = current_height_item + 90;
			bytes[8] = NumberUtils.intToByteArray(h)[3]; //cm
			int w = (current_weight_item + 30) * 100;
			bytes[9] = NumberUtils.intToByteArray(w)[3];
			bytes[10] = NumberUtils.intToByteArray(w)[2];
			bytes[11] = (byte)0x8F; //end 0x8F
			Logger.i(TAG, "设置的bytes=" + NumberUtils.bytes2HexString(bytes));
			mBluetoothLeService.sendDataToPedometer(bytes);// 发送数据到UART
		}
    }
  private BluetoothGattService mGattPedometerService;
  
  private BluetoothGattCharacteristic mGattPedometerCharacteristic_1;
  
  private BluetoothGattCharacteristic mGattPedometerCharacteristic_2;
private BroadcastReceiver mBatteryInfoReceiver=new BroadcastReceiver() {
    public void onReceive(Context arg0, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            //获取当前电量
            int level = intent.getIntExtra("level", 0);
            //电量的总刻度
            int scale = intent.getIntExtra("scale", 100);
            //把它转成百分比
            int percent = level * 100 / scale;
            Log.d(TAG, "===电量：" + percent + "%");
            top_title_battery.setText(percent+"%");
            
            SimpleDateFormat    sDateFormat    =   new    SimpleDateFormat("HH:mm");     
            String    date    =    sDateFormat.format(new    java.util.Date());    
            top_title_time.setText(date);
        }
    }
};
    /**
     * Routes every click on the screen by view id; the four profile rows hide the keyboard before
     * opening their popup or picker.
     */
    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_left:
                	// From the profile panel, back starts MainActivity with dateType
                	// settings_item_key, finishes this activity and slides out; from the password
                	// panel it restores the profile panel instead.
                	if (isVisible) {
                    isVisible = false;
                    Intent mIntent = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle = new Bundle();// 创建Bundle对象
                    bundle.putString("dateType", "settings_item_key");
                    mIntent.putExtras(bundle);
                    getActivity().startActivity(mIntent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                	}else {//修改密码按钮-->返回
                		isVisible = true;
                		 main.setVisibility(View.VISIBLE);
                         layout_modify_password.setVisibility(View.GONE);
                         tv_save.setVisibility(View.VISIBLE);
                         title.setText(R.string.base_setting);
                         btn_modify_pwd.setVisibility(View.GONE);
                	}
                    break;
                case R.id.tv_save:
                    btn_save_clicked(v);
                    break;
                case R.id.modify_password:
                    btn_changepwd_clicked();
                    break;
                case R.id.layout_birthdate:
                    hindSoftWindow();
                    birth_clicked(v);
                    break;
                case R.id.layout_gender:
                    hindSoftWindow();
                    gender_clicked(v);
                    break;
                case R.id.layout_height:
                    hindSoftWindow();
                    height_clicked(v);
                    break;
                case R.id.layout_weight:
                    hindSoftWindow();
                    weight_clicked(v);
                    break;
                case R.id.btn_modify_pwd:
                	btn_modifypwd_clicked(v);
                	break;
                default:
                    break;
            }
        }

    }

}
