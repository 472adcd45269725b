package cn.selnorex.pedometer.utils;

import android.content.Context;

import java.util.Locale;

/**
 * State shared by the screens and services of the app.
 */
public class PublicData {

	// application context for code that has none of its own (ConfigHelper calls from views, services...)
	public static Context appContext2 = null;

	// "" or the first three letters of the band name chosen in the scan (APP, TX_, W00)
	public static String mSelectDeviceType = "";
	// "" or "L28": type of the bound band
	public static String mBindDeviceType = "";
	public static boolean BindingPedometer = false;
	public static boolean isSynningSportData = false;
	// the cloud keeps sleep records in band time: add the zone offset to the query window
	public static boolean mIsNeedAdd8Hour = true;

	// cached region of the local sport / sleep tables, in days since 1970-01-01 (TimesrUtils.getUnixDate)
	public static long synSport_date_begin = 0;
	public static long synSport_date_end = 0;
	public static long synSleep_date_begin = 0;

	// tab TurnOnZefit goes back to: 3 settings, 2 reminders, else sports (1: came from login)
	public static int Is2ActivityIndex = 0;

	public static String currentLang = "en";
	public static String SAVE_IMG_PATH = "";

	// goals read from the cloud at login
	public static int cloud_goal_step = 10000;
	public static int cloud_goal_dis = 5;
	public static int cloud_goal_cal = 350;
	public static int cloud_goal_sleep = 8;
	public static int cloud_goal_activity = 30;

	// firmware names / types the update check asks for
	public static final String UPDATA_FIRMWARE_NAME = "W00";
	public static final String UPDATA_FIRMWARE_TYPE = "1";
	public static final String UPDATA_FIRMWARE_NAME_W00B = "W00B";
	public static final String UPDATA_FIRMWARE_TYPE_W00B = "2";

	// wheel lists: 0 = male, 1 = female (SEX_ITEM true = male)
	public static String[] arrgender = { "Male", "Female" };
	// unit 0: ft in / lbs, unit 1: cm / kg
	public static String[] arrHeightUnit = { "ft in", "cm" };
	public static String[] arrWeightUnit = { "lbs", "kg" };
	public static String[] arrHeight_Int = range(90, 250, "");		// index + 90 = cm
	public static String[] arrHeight_Dec = range(0, 9, ".");		// ".0" .. ".9"
	public static String[] arrHeightFt_Int = range(3, 7, "'");		// index + 3 = feet: "3'" .. "7'"
	public static String[] arrHeightFt_Dec = range(0, 11, "\"");	// inches: "0\"" .. "11\""
	public static String[] arrWeight_Int = range(30, 250, "");		// index + 30 = kg
	public static String[] arrWeightlbs_Int = range(70, 551, "");	// index + 70 = lbs
	public static String[] arrWeight_Dec = range(0, 9, ".");

	// current wheel positions (defaults: 170.0 cm, 66.0 kg)
	public static int heightVal_int = 80;
	public static int heightVal_dec = 0;
	public static int heightVal_unit = 1;
	public static int weightVal_int = 36;
	public static int weightVal_dec = 0;
	public static int weightVal_unit = 1;

	private static String[] range(int from, int to, String mark) {
		String[] arr = new String[to - from + 1];
		for (int i = 0; i < arr.length; i++) {
			int v = from + i;
			arr[i] = ".".equals(mark) ? mark + v : v + mark;
		}
		return arr;
	}

	public static void InitDragListData(Context context) {
		appContext2 = context;
	}

	public static String getCurSystemLang(Context context) {
		currentLang = Locale.getDefault().getLanguage();
		return currentLang;
	}

	public static void setCurrentLang(Context context) {
		currentLang = context.getResources().getConfiguration().locale.getLanguage();
	}

	/** true when a band is bound to this account and its address is known */
	public static boolean isBindingPedometer(Context context, int type) {
		return isBindingPedometer(context, true);
	}

	public static boolean isBindingPedometer(Context context, boolean showTip) {
		String id = (String) ConfigHelper.getSharePref(context, "setting", "CURRENT_BIND_ID_ITEM", ConfigHelper.DATA_STRING);
		String mac = (String) ConfigHelper.getSharePref(context, "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
		return id != null && !"".equals(id) && mac != null && !"".equals(mac);
	}
}
