/*
 * Drives the settings pages of MainActivity and checks that each change reaches three places: the
 * band from TestEnv.band(), the account on the server from TestEnv.server(), and the "setting"
 * preferences. Each test opens a page through a settings row and clicks switches, rows and dialog
 * buttons. It then waits in said() for the page's progress dialog to end and asserts on the
 * message and on the stored values. Failures are forced with band.silent, with an unknown user id
 * in the preferences, or by removing MAC_KEY; these tests check that switches turn back and
 * preferences stay unwritten.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cloud.StandInServer;
import cn.lbb.w00x.R;
import cn.selnorex.pedometer.TestEnv;
import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.SynBlueToothDataService;
import wristband.StandInBand;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsTest {
	/**
	 * setUp reassigns all three before each test, so every test starts with a new account bound to
	 * the band.
	 */
	private StandInBand band;
	private StandInServer.Account account;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// These fields are static, so a new test instance does not reset them; each test starts
		// disconnected and outside auto sync mode.
		BluetoothLeService.isConnected = false;
		BluetoothLeService.NeedSynTime = false;
		BluetoothLeService.SendTimeOut = true;
		SynBlueToothDataService.isInAutoSynMode = false;
		band = TestEnv.band();
		// The nanoTime suffix gives each run of setUp a new address, so addAccount is not asked
		// for the same mail twice.
		account = TestEnv.server().addAccount("prefs" + System.nanoTime() + "@example.com", "secret1");
		account.watchId = band.watchId;
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE);
		// The page code reads the user id, band address and bound watch id from here; several
		// tests later change or remove one of them to make a save fail.
		prefs.edit().putString("CURRENT_USERID_ITEM", account.userId).putString("MAC_KEY", StandInBand.ADDRESS)
				.putString("CURRENT_BIND_ID_ITEM", band.watchId).commit(); // as login and binding leave them
	}

	/**
	 * Opens the settings list of MainActivity, which the "settings_item_key" extra selects, clicks
	 * the given row, and returns the activity TestEnv.next gives back for that click.
	 */
	private static Activity open(int row) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("dateType",
				"settings_item_key");
		Activity settings = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		settings.findViewById(row).performClick();
		return TestEnv.next(settings);
	}

	/**
	 * Clicks the given button of the latest dialog, which must be an AlertDialog, then settles 300
	 * ms so the work the click starts can run.
	 */
	private static void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		TestEnv.settle(300);
	}

	/**
	 * Polls at most 500 times, idling the main looper and sleeping 20 ms each time, so it waits
	 * about 10 s of real time. If a ProgressDialog is still the latest dialog after that, its own
	 * message is returned.
	 */
	private static String said() throws InterruptedException { // the page's answer, once its progress dialog is gone
		for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Clicking the row must open a TimePickerDialog as the latest dialog, or the cast fails; the
	 * chosen time is set and confirmed with the positive button.
	 */
	private static void pick(Activity page, int row, int hour, int minute) {
		page.findViewById(row).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static Activity openList() { // btn_left2 leads to the list, but the page opens on auto sleep with it hidden
		Activity page = open(R.id.settings_advanced);
		page.findViewById(R.id.btn_left2).performClick();
		return page;
	}

	/**
	 * Clicks the page's back control and checks that the page finishes and the next activity is
	 * the settings list again, shown by its extra and its notification row.
	 */
	private static void backToSettings(Activity page, View back) {
		back.performClick();
		Activity settings = TestEnv.next(page);
		assertTrue(page.isFinishing());
		assertEquals("settings_item_key", settings.getIntent().getStringExtra("dateType"));
		assertNotNull(settings.findViewById(R.id.settings_notifi));
	}

	@Test
	public void autoSleepGoesToBandServerAndPreferences() throws Exception {
		Activity page = open(R.id.settings_advanced);
		CheckBox autoSleep = (CheckBox) page.findViewById(R.id.btn_sleepsw);
		// The default bedtime shown before any change.
		assertEquals("23:00", ((TextView) page.findViewById(R.id.tv_bedtime)).getText().toString());
		autoSleep.performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Success", said());
		// The window goes to the band as four bytes, hour and minute of bedtime then of wake time,
		// so turning on sends 23:00 to 7:00.
		assertArrayEquals(new byte[] { 23, 0, 7, 0 }, band.sleepWindow);
		pick(page, R.id.layout_sleep_bedtime, 22, 30);
		pick(page, R.id.layout_sleep_wakeuptime, 6, 45);
		page.findViewById(R.id.tv_save).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Success", said());
		assertArrayEquals(new byte[] { 22, 30, 6, 45 }, band.sleepWindow);
		// The server keeps the times as "HH:mm" strings: 6:45 becomes "06:45".
		assertEquals(Arrays.asList("22:30", "06:45", "1"),
				Arrays.asList(account.sleepStart, account.sleepEnd, account.sleepStatus));
		// The preferences keep the four parts as separate ints.
		assertEquals(Arrays.asList(22, 30, 6, 45), Arrays.asList(prefs.getInt("SLEEP_BEDTIMEH_KEY", -1),
				prefs.getInt("SLEEP_BEDTIMEM_KEY", -1), prefs.getInt("SLEEP_AWAKETIMEH_KEY", -1),
				prefs.getInt("SLEEP_AWAKETIMEM_KEY", -1)));
		assertTrue(prefs.getBoolean("AUTOSLEEP_SW_ITEM_KEY", false));

		autoSleep.performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Success", said());
		// new byte[4] is four zeros, so turning off clears the band's window.
		assertArrayEquals(new byte[4], band.sleepWindow);
		assertEquals("0", account.sleepStatus);
		assertFalse(prefs.getBoolean("AUTOSLEEP_SW_ITEM_KEY", true));
		backToSettings(page, page.findViewById(R.id.btn_left1));
	}

	@Test
	public void autoSleepNotTakenTurnsTheSwitchBack() throws Exception {
		Activity page = open(R.id.settings_advanced);
		CheckBox autoSleep = (CheckBox) page.findViewById(R.id.btn_sleepsw);
		Dialog before = ShadowDialog.getLatestDialog();
		page.findViewById(R.id.layout_sleep_bedtime).performClick(); // no times to pick while it is off
		assertSame(before, ShadowDialog.getLatestDialog());
		autoSleep.performClick();
		answer(DialogInterface.BUTTON_NEGATIVE);
		// Declining with "No" unchecks the switch and sends nothing to the band.
		assertFalse(autoSleep.isChecked());
		assertTrue(band.received.isEmpty());

		band.silent = true;
		autoSleep.performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// The silent band never answers, so the page gives up within the 15 s settled here.
		TestEnv.settle(15000);
		assertEquals("Setting failed", said());
		assertFalse(autoSleep.isChecked());

		band.silent = false;
		// An unknown user id lets the band part succeed while the server refuses.
		prefs.edit().putString("CURRENT_USERID_ITEM", "nobody").commit();
		autoSleep.performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		TestEnv.settle(15000);
		assertEquals("Setting failed", said());
		// The band did get the window, yet the switch turns back, the account keeps its values and
		// the preference key is never written.
		assertArrayEquals(new byte[] { 23, 0, 7, 0 }, band.sleepWindow);
		assertFalse(autoSleep.isChecked());
		assertEquals("1", account.sleepStatus);
		assertEquals("23:00", account.sleepStart);
		assertFalse(prefs.contains("AUTOSLEEP_SW_ITEM_KEY"));
	}

	@Test
	public void advancedRowsGoToBandServerAndPreferences() throws Exception {
		Activity page = openList();
		page.findViewById(R.id.layout_pushset).performClick();
		page.findViewById(R.id.togCall).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Success", said());
		// Compares only the last packet the band received, the one the call push toggle sent.
		assertArrayEquals(new byte[] { 0x6E, 1, (byte) 0xB0, 9, (byte) 0x8F }, band.received.get(band.received.size() - 1));
		assertTrue(prefs.getBoolean("is_call_push", false));

		// btn_left2 returns to the advanced list before the next row.
		page.findViewById(R.id.btn_left2).performClick();
		page.findViewById(R.id.layout_country).performClick();
		Activity country = TestEnv.next(page);
		shadowOf((ListView) country.findViewById(R.id.country_list)).performItemClick(2);
		assertTrue(country.isFinishing());
		assertEquals(124, prefs.getInt("country_code_key", -1));

		// The third brightness level is stored as 3 while the band receives 2.
		page.findViewById(R.id.img_bri03).performClick();
		assertEquals("Success", said());
		assertEquals(2, band.brightness);
		assertEquals(3, prefs.getInt("BRIGHTNESS_ITEM_KEY", -1));

		page.findViewById(R.id.layout_inactivity).performClick();
		assertEquals("10:00", ((TextView) page.findViewById(R.id.tv_start)).getText().toString());
		page.findViewById(R.id.cbx_inactivitysw).performClick();
		// Toggling days one and five gives the repeat string "1000100", with '1' at the first and
		// fifth places.
		page.findViewById(R.id.togglebutton_time1).performClick();
		page.findViewById(R.id.togglebutton_time5).performClick();
		((Spinner) page.findViewById(R.id.intervalSpn)).setSelection(3);
		TestEnv.settle(300); // the spinner tells its choice after its next layout
		pick(page, R.id.layout_inactivity_start, 9, 30);
		pick(page, R.id.layout_inactivity_end, 18, 0);
		page.findViewById(R.id.tv_save).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Success", said());
		assertArrayEquals(new byte[] { 1, (byte) 0x91, 60, 9, 30, 18, 0, 100, 0 }, band.inactivity);
		assertEquals(Arrays.asList("09:30", "18:00", "60", "1000100", "1"),
				Arrays.asList(account.stayRemind.get("startTime"), account.stayRemind.get("endTime"),
						account.stayRemind.get("interval"), account.stayRemind.get("repeat"), account.stayRemind.get("status")));
		// Start and end are stored as minutes after midnight: 9 × 60 + 30 = 570 and 18 × 60 =
		// 1080.
		assertEquals(Arrays.asList(true, 60, 570, 1080, "1000100"), Arrays.asList(prefs.getBoolean("INACTIVITY_SW_KEY", false),
				prefs.getInt("INACTIVITY_INTERVAL_KEY", -1), prefs.getInt("INACTIVITY_START_KEY", -1),
				prefs.getInt("INACTIVITY_END_KEY", -1), prefs.getString("INACTIVITY_WEEKS_KEY", "")));
	}

	@Test
	public void advancedRowsNotTakenAreNotSaved() throws Exception {
		Activity page = openList();
		page.findViewById(R.id.layout_inactivity).performClick();
		// Saving with no day picked shows the select_day_no toast and sends nothing to the band.
		page.findViewById(R.id.tv_save).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(page.getString(R.string.select_day_no), ShadowToast.getTextOfLatestToast());
		assertTrue(band.received.isEmpty());

		// A day is picked so the save passes the day check and fails only at the server.
		page.findViewById(R.id.togglebutton_time2).performClick();
		prefs.edit().putString("CURRENT_USERID_ITEM", "nobody").commit();
		page.findViewById(R.id.tv_save).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		TestEnv.settle(15000);
		assertEquals("Setting failed", said());
		assertNotNull(band.inactivity);
		assertTrue(account.stayRemind.isEmpty());
		assertFalse(prefs.contains("INACTIVITY_WEEKS_KEY"));

		// From here on the band is silent, for brightness and then for SMS push.
		band.silent = true;
		page.findViewById(R.id.btn_left2).performClick();
		page.findViewById(R.id.img_bri01).performClick();
		TestEnv.settle(15000);
		assertEquals("Setting failed", said());
		assertFalse(prefs.contains("BRIGHTNESS_ITEM_KEY"));

		page.findViewById(R.id.layout_pushset).performClick();
		ToggleButton sms = (ToggleButton) page.findViewById(R.id.togSMS);
		sms.performClick();
		// Declining the SMS toggle unchecks it; confirming with a silent band fails and unchecks
		// it too.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(sms.isChecked());
		sms.performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		TestEnv.settle(15000);
		assertEquals("Setting failed", said());
		assertFalse(sms.isChecked());
		assertFalse(prefs.contains("is_sms_push"));
	}

	@Test
	public void dateFormatGoesToTheBand() throws Exception {
		Activity page = open(R.id.settings_timeformat);
		assertEquals(View.GONE, page.findViewById(R.id.ll_day_mon).getVisibility());
		page.findViewById(R.id.layout_dateformat_mdw).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Success", said());
		assertEquals(4, band.displayFormat);
		assertNotNull(band.clock);
		assertEquals(2, prefs.getInt("DATE_TYPE_ITEM_KEY", -1));
		assertEquals(View.VISIBLE, page.findViewById(R.id.iv_dateformat_mdw).getVisibility());
		backToSettings(page, page.findViewById(R.id.btn_left1));
	}

	@Test
	public void clockTypeFromTheAdvancedListGoesToTheBand() throws Exception {
		// Picking 12-hour shows its tick before the answer; once confirmed, the band gets format 1
		// and the preference "12".
		Activity page = openList();
		page.findViewById(R.id.layout_timeformat).performClick();
		page.findViewById(R.id.layout_timeformat_12).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.iv_timeformat_12).getVisibility());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Success", said());
		assertEquals(1, band.displayFormat);
		assertEquals("12", prefs.getString("time_format_key", ""));
	}

	@Test
	@Config(qualifiers = "fr")
	public void dayFirstLanguagesGetDayFirstFormats() throws Exception {
		Activity page = open(R.id.settings_timeformat);
		assertEquals(View.GONE, page.findViewById(R.id.ll_mon_day).getVisibility());
		page.findViewById(R.id.layout_dateformat_dm).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Success", said());
		assertEquals(0x0E, band.displayFormat);
		assertEquals(10, prefs.getInt("DATE_TYPE_ITEM_KEY", -1));
	}

	@Test
	public void dateFormatUnansweredFails() throws Exception {
		Activity page = open(R.id.settings_timeformat);
		page.findViewById(R.id.layout_dateformat_mdb).performClick();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(band.received.isEmpty());

		band.silent = true;
		page.findViewById(R.id.layout_dateformat_mdb).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		TestEnv.settle(20000);
		assertEquals("Setting failed", said());
		assertFalse(prefs.contains("DATE_TYPE_ITEM_KEY"));
	}

	/**
	 * Parallel arrays: index i pairs a switch with its preference key, with bit i of
	 * band.notifications and with place i of account.notiStatus. On this page btn_sleepsw is the
	 * switch with the SMS key.
	 */
	private static final int[] SWITCHES = { R.id.noti_call_btn, R.id.noti_missed_btn, R.id.btn_sleepsw,
			R.id.noti_email_btn, R.id.noti_social_btn, R.id.noti_cal_btn, R.id.noti_anti_btn };
	private static final String[] KEYS = { "NOTI_CALLSW_ITEM_KEY", "NOTI_MISCALLSW_ITEM_KEY", "NOTI_SMSSW_ITEM_KEY",
			"NOTI_EMAILSW_ITEM_KEY", "NOTI_SOCSW_ITEM_KEY", "NOTI_CALSW_ITEM_KEY", "NOTI_ANTILOST_SW_ITEM_KEY" };

	@Test
	public void eachNotificationSwitchGoesToBandServerAndPreferences() throws Exception {
		Activity page = open(R.id.settings_notifi);
		// Switches are turned on one by one, so after switch i the mask is (2 << i) - 1 and the
		// status string has i + 1 ones: for i = 2 that is 7 and "1110000", and for i = 6 it is
		// 0x7F and "1111111".
		for (int i = 0; i < SWITCHES.length; i++) {
			page.findViewById(SWITCHES[i]).performClick();
			assertEquals("Success", said());
			assertEquals(KEYS[i], (2 << i) - 1, band.notifications);
			assertEquals(KEYS[i], "1111111".substring(0, i + 1) + "0000000".substring(i + 1), account.notiStatus);
			assertTrue(KEYS[i], prefs.getBoolean(KEYS[i], false));
		}
		// Turning call off again clears bit 0: 0x7F becomes 0x7E and the first place becomes '0'.
		page.findViewById(R.id.noti_call_btn).performClick();
		assertEquals("Success", said());
		assertEquals(0x7E, band.notifications);
		assertEquals("0111111", account.notiStatus);
		assertFalse(prefs.getBoolean("NOTI_CALLSW_ITEM_KEY", true));
		backToSettings(page, page.findViewById(R.id.btn_left1));
	}

	@Test
	public void aNotificationSwitchNotTakenTurnsBack() throws Exception {
		Activity page = open(R.id.settings_notifi);
		// btn_sleepsw is the third switch here, the SMS one.
		CheckBox sms = (CheckBox) page.findViewById(R.id.btn_sleepsw);
		prefs.edit().putString("CURRENT_USERID_ITEM", "nobody").commit();
		sms.performClick();
		assertEquals("Setting failed", said());
		// The band got 0x04, the SMS bit alone, although the server refused and the switch turned
		// back.
		assertEquals(0x04, band.notifications);
		assertFalse(sms.isChecked());

		prefs.edit().putString("CURRENT_USERID_ITEM", account.userId).commit();
		band.silent = true;
		CheckBox email = (CheckBox) page.findViewById(R.id.noti_email_btn);
		email.performClick();
		// With the band silent the page waits out its timeout, covered by the 18.5 s settled.
		TestEnv.settle(18500);
		assertEquals("Setting failed", said());
		assertFalse(email.isChecked());
		assertEquals("1111111", account.notiStatus);

		// Without a stored band address, clicking sends no packet at all and the switch turns
		// back.
		prefs.edit().remove("MAC_KEY").commit();
		int sent = band.received.size();
		CheckBox call = (CheckBox) page.findViewById(R.id.noti_call_btn);
		call.performClick();
		TestEnv.settle(500);
		assertFalse(call.isChecked());
		assertEquals(sent, band.received.size());
		assertEquals(Arrays.asList(false, false, false), Arrays.asList(prefs.contains("NOTI_SMSSW_ITEM_KEY"),
				prefs.contains("NOTI_EMAILSW_ITEM_KEY"), prefs.contains("NOTI_CALLSW_ITEM_KEY")));
	}

	@Test
	public void aboutShowsTheVersionsAndOpensTheFaq() {
		RuntimeEnvironment.getApplication().getSharedPreferences("", Context.MODE_PRIVATE).edit()
				.putString("userName", "2.16").commit(); // the firmware version, as binding leaves it
		Activity page = open(R.id.settings_about_us);
		assertEquals("2.16", ((TextView) page.findViewById(R.id.soft_ware_version)).getText().toString());
		assertEquals("1.0", ((TextView) page.findViewById(R.id.app_version)).getText().toString());
		page.findViewById(R.id.faq_help_Btn).performClick();
		Activity help = TestEnv.next(page);
		assertEquals("http://127.0.0.1:18080/app/help/w00/en/index.html",
				shadowOf((WebView) help.findViewById(R.id.faqWebView)).getLastLoadedUrl());
		((ViewGroup) help.findViewById(R.id.title).getParent()).getChildAt(0).performClick();
		assertTrue(help.isFinishing());
		backToSettings(page, ((ViewGroup) page.findViewById(R.id.title).getParent()).getChildAt(0));
	}
}
