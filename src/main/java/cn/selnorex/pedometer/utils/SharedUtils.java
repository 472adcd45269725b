/*
 * Keeps a few app settings in one SharedPreferences file named by FILE_NAME: a welcome flag under
 * MODE_NAME, an app version under "Verson", and the firmware version under the key "userName".
 * Readers open the file with MODE_PRIVATE and writers with MODE_APPEND. Each writer calls commit,
 * which writes synchronously before returning.
 */
package cn.selnorex.pedometer.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtils {
	public static final String FILE_NAME = "";
	public static final String MODE_NAME = "welcome";

	public static boolean getWelcomeShared(Context cxt) {
		SharedPreferences sp = cxt.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		// Returns false until wirteWelcomeShared has stored a value.
		return sp.getBoolean(MODE_NAME, false);
	}

	public static void wirteWelcomeShared(Context cxt, boolean isFirst) {
		SharedPreferences sp = cxt.getSharedPreferences(FILE_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor eg = sp.edit();
		eg.putBoolean(MODE_NAME, isFirst);
		eg.commit();
	}
	public static void wirteVerson(Context cxt,String verson) {
		SharedPreferences sp = cxt.getSharedPreferences(FILE_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor eg = sp.edit();
		eg.putString("Verson", verson);
		eg.commit();
	}
	public static String getVerson(Context cxt) {
		SharedPreferences sp = cxt.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString("Verson", "verson");
	}
	
	public static void wirteFirmwareVersion(Context cxt,String firmwareVersion) {
		SharedPreferences sp = cxt.getSharedPreferences(FILE_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor eg = sp.edit();
		eg.putString("userName", firmwareVersion);
		eg.commit();
	}
	public static String getFirmwareVersion(Context cxt) {
		SharedPreferences sp = cxt.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		// Falls back to "0" when no firmware version was written, just as getVerson falls back to
		// "verson".
		return sp.getString("userName", "0");
	}
	
}
