/*
 * Robolectric tests that drive the profile, goals and reminder screens through MainActivity,
 * chosen by its "dateType" extra, against an in-memory StandInServer account and a StandInBand.
 * They check the account fields, the band's stored values, the shared preferences and the reminder
 * table. Each test gets a new account; it either signs in through LoginActivity or uses seed,
 * which writes the sign-in preferences directly. The helpers click views, run the main looper or
 * let time pass through TestEnv.settle, and read the latest dialog, popup or started activity to
 * see what happened.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cloud.StandInServer;
import cn.lbb.w00x.R;
import cn.selnorex.pedometer.TestEnv;
import cn.selnorex.pedometer.model.RemindNotesData;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.utils.ConfigHelper;
import cn.selnorex.pedometer.utils.PublicData;
import kankan.wheel.widget.WheelView;
import wristband.StandInBand;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileGoalsRemindsTest {
	/**
	 * Application context used for preferences, string lookups and building intents.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private StandInServer server;
	private StandInServer.Account account;
	private StandInBand band;
	private String mail;

	@Before
	public void setUp() {
		server = TestEnv.server();
		band = TestEnv.band();
		// nanoTime makes each test's address different from the others.
		mail = "p" + System.nanoTime() + "@example.com";
		account = server.addAccount(mail, "secret1");
		// These statics carry over between tests in the same process, so they are reset here.
		PublicData.Is2ActivityIndex = 0;
		PublicData.mBindDeviceType = "";
	}

	// logs in through the login screen; bound: this phone bound the band to the account before
	private Activity login(String password, boolean bound) {
		// A bound band means the account and the preferences both hold the band's watch id and
		// address before login.
		if (bound) {
			account.watchId = band.watchId;
			pref("CURRENT_BIND_ID_ITEM", band.watchId);
			pref("MAC_KEY", StandInBand.ADDRESS);
		}
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.login_email)).setText(mail);
		((TextView) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// Checks once per simulated second, up to 20 times, for the login screen to finish, then
		// returns the screen it started.
		for (int i = 0; i < 20; i++) {
			TestEnv.settle(1000);
			if (login.isFinishing()) {
				return TestEnv.next(login);
			}
		}
		throw new AssertionError("no login");
	}

	private void pref(String key, Object value) {
		ConfigHelper.setSharePref(app, "setting", key, value);
	}

	/**
	 * type is the ConfigHelper type code: these tests pass 1 for strings and 2 for ints.
	 */
	private Object pref(String key, int type) {
		return ConfigHelper.getSharePref(app, "setting", key, type);
	}

	private Activity open(String dateType) {
		return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("dateType", dateType))
				.setup().get();
	}

	/**
	 * Returns the next started activity after three simulated seconds, so assertNull(click(...))
	 * means the screen stayed in place.
	 */
	private Activity click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		TestEnv.settle(3000);
		return TestEnv.next(screen);
	}

	// a tap, and the screen handling it
	private void tap(View v) {
		// Idling the main looper runs work posted by the click without moving the clock forward.
		v.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private String message() {
		// Message of the most recent alert dialog, which is how the screens report success or
		// refusal.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	// the popup shown now: turn its wheel to the item (a drag ending there), or press its button
	private View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private void turn(int wheelId, int item) {
		// The wheel ids 1, 2 and 3 used below are plain numeric ids inside the height and weight
		// popups.
		WheelView wheel = (WheelView) popup().findViewById(wheelId);
		wheel.setCurrentItem(item);
		// setCurrentItem alone does not count as a change; a down, move and up sequence makes the
		// wheel finish a drag on that item.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			wheel.onTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
		}
	}

	@Test
	public void profileIsSavedToTheServerAndSurvivesARestart() {
		login("secret1", false);
		Activity profile = click(open("settings_item_key"), R.id.settings_my_profile);
		type(profile, R.id.edittext_name, "Robin \"Q\"");
		tap(profile.findViewById(R.id.layout_gender));
		turn(R.id.wheel_gender, 1);
		tap(popup().findViewById(R.id.WheelSave));
		tap(profile.findViewById(R.id.layout_birthdate));
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so 4 is saved as month 5 without zero padding.
		date.updateDate(1985, 4, 20);
		tap(date.getButton(Dialog.BUTTON_POSITIVE));
		tap(profile.findViewById(R.id.layout_height));
		// Height wheel item = cm minus 90, and the second wheel gives tenths: 91 and 5 give 181.5;
		// the weight wheel is kg minus 30, so 42 and 3 give 72.3.
		turn(1, 181 - 90);
		turn(2, 5);
		tap(popup().findViewById(R.id.HeightWheelSave));
		tap(profile.findViewById(R.id.layout_weight));
		turn(1, 72 - 30);
		turn(2, 3);
		tap(popup().findViewById(R.id.WeightWheelSave));
		assertNull(click(profile, R.id.tv_save));

		assertEquals(app.getString(R.string.revisedsuccessfully), message());
		assertEquals("Robin \"Q\"", account.userName);
		assertEquals("1", account.gender);
		assertEquals("1985-5-20", account.birthDate);
		assertEquals("181.5", account.height);
		assertEquals("72.3", account.weight);
		assertEquals("0", account.heightUnit);
		// Without a bound band the profile save sends nothing to the band.
		assertTrue(band.received.isEmpty());
		List<String> shown = TestEnv.texts(open("settings_my_profile_item_key").getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Robin \"Q\"", "Female", "5 / 20 / 1985", "181.5 cm", "72.3 kg")));
	}

	@Test
	public void changedUnitsGoToTheBandThroughSynBaseInfoThenToTheServer() {
		login("secret1", true);
		Activity profile = open("settings_my_profile_item_key");
		tap(profile.findViewById(R.id.layout_height));
		// Wheel 3 picks the unit, 0 for feet and inches and 1 for cm; the feet wheel is feet minus
		// 3, so items 2 and 9 give 5'9".
		turn(3, 0);
		turn(1, 5 - 3);
		turn(2, 9);
		tap(popup().findViewById(R.id.HeightWheelSave));
		assertEquals("5'9\" ft in", text(profile, R.id.height_textview));
		assertEquals("132.28 lbs", text(profile, R.id.weight_textview));
		Activity syn = click(profile, R.id.tv_save);
		assertTrue(syn instanceof SynBaseInfoActivity);
		TestEnv.settle(1000);
		assertEquals(1, band.displayFormat);
		// 69 inches × 2.54 = 175.26, stored as 175.
		assertEquals(175, band.userInfo[5] & 0xFF); // the personal info goes first, in cm
		assertEquals(333, shadowOf(syn).getResultCode());
		assertTrue(syn.isFinishing());
		// Hands SynBaseInfoActivity's result code 333 back to the profile screen, which then saves
		// to the server.
		shadowOf(profile).receiveResult(syn.getIntent(), 333, shadowOf(syn).getResultIntent());
		TestEnv.settle(2000);

		assertEquals(app.getString(R.string.revisedsuccessfully), message());
		// 5 ft 9 in is stored as 69 inches; the server marks imperial as "1", while the local
		// preferences store "0" for the same choice.
		assertEquals("69", account.height);
		assertEquals("1", account.heightUnit);
		assertEquals("132.28", account.weight);
		assertEquals("1", account.weightUnit);
		assertEquals("0", pref("heightunit", 1));
		assertEquals("0", pref("weightunit", 1));
	}

	@Test
	public void metricChosenOnTheHeightWheelSendsTheWeightShownToTheBand() {
		// The account starts in imperial: 69 inches and 154 lbs.
		account.height = "69";
		account.heightUnit = "1";
		account.weight = "154";
		account.weightUnit = "1";
		login("secret1", true);
		Activity profile = open("settings_my_profile_item_key");
		tap(profile.findViewById(R.id.layout_height));
		turn(3, 1);
		turn(1, 175 - 90);
		tap(popup().findViewById(R.id.HeightWheelSave));
		// 154 lbs ÷ 2.2046 is about 69.85, shown as 69.8 kg.
		assertEquals("69.8 kg", text(profile, R.id.weight_textview));
		assertTrue(click(profile, R.id.tv_save) instanceof SynBaseInfoActivity);
		TestEnv.settle(1000);
		// Bytes 6 and 7 of the band's user info form a little-endian 16-bit weight.
		assertEquals(6900, (band.userInfo[6] & 0xFF) | (band.userInfo[7] & 0xFF) << 8); // kg * 100
	}

	@Test
	public void profileRefusalsShowTheirMessages() {
		// seed without a band: signed in through preferences, so the saved name starts empty.
		seed(false);
		StandInServer.Account other = server.addAccount("o" + mail, "secret1");
		other.nickName = "Taken " + System.nanoTime();
		Activity profile = open("settings_my_profile_item_key");
		type(profile, R.id.edittext_name, "");
		assertNull(click(profile, R.id.tv_save));
		// An empty name is refused before anything reaches the server.
		assertEquals(app.getString(R.string.reg_username_null), message());
		type(profile, R.id.edittext_name, other.nickName);
		assertNull(click(profile, R.id.tv_save));
		assertEquals(app.getString(R.string.nickname_exist), message());
		// Both refusals leave the server name at its default, the part of the address before "@".
		assertEquals(mail.split("@")[0], account.userName);
		assertEquals("", pref("CURRENT_NAME_ITEM", 1));
	}

	@Test
	public void aChangedPasswordLogsTheUserIn() {
		login("secret1", false);
		Activity profile = open("settings_my_profile_item_key");
		// The typed name is not saved by the password change: afterwards the stored name matches
		// the server's name.
		type(profile, R.id.edittext_name, "Not saved");
		tap(profile.findViewById(R.id.modify_password));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.layout_modify_password).getVisibility());
		type(profile, R.id.oldpassword, "secret1");
		type(profile, R.id.newpassword, "newpass1");
		type(profile, R.id.repeatedpassword, "newpass1");
		assertNull(click(profile, R.id.btn_modify_pwd));
		assertEquals(app.getString(R.string.revisedsuccessfully), message());
		assertEquals("newpass1", account.password);
		assertEquals(account.userName, pref("CURRENT_NAME_ITEM", 1));
		assertTrue(click(open("settings_item_key"), R.id.settings_logout) instanceof WelcomeActivity);
		// With no bound band, login with the new password leads to SetUpDeviceActivity.
		assertTrue(login("newpass1", false) instanceof SetUpDeviceActivity);
	}

	@Test
	public void aProfileLeftWhileTheServerAnswersTakesTheAnswerQuietly() {
		seed(false);
		final List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions thrown on any thread are collected instead of ending the run, so the final
		// check can show that none happened.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				crashes.add(e);
			}
		});
		try {
			// Once for the profile save and once for the password change, each on a new screen
			// that is destroyed right after the tap.
			for (int button : new int[] { R.id.tv_save, R.id.btn_modify_pwd }) {
				ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
						new Intent(app, MainActivity.class).putExtra("dateType", "settings_my_profile_item_key")).setup();
				type(c.get(), R.id.edittext_name, "Robin");
				type(c.get(), R.id.oldpassword, "secret1");
				type(c.get(), R.id.newpassword, "newpass1");
				type(c.get(), R.id.repeatedpassword, "newpass1");
				synchronized (server) { // the server answers once the screen is closed
					tap(c.get().findViewById(button));
					c.pause().stop().destroy();
				}
				TestEnv.settle(1000);
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before); // later tests keep the usual handler
		}
		// The password change still reaches the server even though its screen is gone.
		assertEquals("newpass1", account.password);
		assertEquals("[]", crashes.toString());
	}

	@Test
	public void passwordChecksAndTheServersRefusal() {
		seed(false);
		Activity profile = open("settings_my_profile_item_key");
		tap(profile.findViewById(R.id.modify_password));
		// Each row is old, new and repeated password, then the name of the expected string
		// resource; 5 and 17 characters are both refused for length, and a wrong old password is
		// refused by the server.
		String[][] cases = { { "", "", "", "inputoldpassword" }, { "secret1", "", "", "inputnewpassword" },
				{ "secret1", "abcdef", "", "inputrepeatedpassword" }, { "secret1", "abcdef", "abcdeg", "notconformity" },
				{ "secret1", "abcde", "abcde", "password_length" },
				{ "secret1", "abcdefghijklmnopq", "abcdefghijklmnopq", "password_length" },
				{ "wrong11", "abcdef", "abcdef", "oldincorrect" } };
		for (String[] c : cases) {
			type(profile, R.id.oldpassword, c[0]);
			type(profile, R.id.newpassword, c[1]);
			type(profile, R.id.repeatedpassword, c[2]);
			assertNull(click(profile, R.id.btn_modify_pwd));
			// getIdentifier turns the resource name into an id; the name also serves as the
			// assertion message.
			assertEquals(c[3], app.getString(app.getResources().getIdentifier(c[3], "string", app.getPackageName())), message());
		}
		assertEquals("secret1", account.password);
	}

	@Test
	public void goalsGoToThePrefsTheBandTheServerAndTheHomePage() {
		login("secret1", true);
		Activity goals = click(open("settings_item_key"), R.id.settings_goals);
		type(goals, R.id.et_goal_steps, "12000");
		type(goals, R.id.et_goal_distance, "8");
		type(goals, R.id.et_goal_calories, "500");
		type(goals, R.id.et_goal_sleep, "7");
		assertNull(click(goals, R.id.btn_goals_save));

		assertEquals(app.getString(R.string.success), message());
		assertEquals(12000, band.stepGoal);
		assertEquals(500, band.calorieGoal);
		// The distance goal of 8 km goes to the band in metres.
		assertEquals(8000, band.distanceGoal);
		assertEquals("{steps_target=12000, distance_target=8, calories_target=500, sleep_target=7, active_target=30}",
				account.goals.toString());
		assertEquals(7, pref("total_target_sleep_key", 2));
		String home = TestEnv.texts(open("").getWindow().getDecorView()).toString();
		// The home page, opened with an empty dateType, shows each new goal next to a progress
		// value of 0.
		assertTrue(home, home.contains("0 / 12000") && home.contains("/ 8 km") && home.contains("0 / 500") && home.contains("/ 7 h"));
	}

	@Test
	public void goalRangesMilesAndFailures() {
		seed(true);
		pref("heightunit", "0");
		Activity goals = open("settings_goals_item_key");
		// Out-of-range values are corrected: steps 0 becomes 7000, calories 9000 becomes 5000 and
		// an empty sleep goal becomes 8.
		type(goals, R.id.et_goal_steps, "0");
		type(goals, R.id.et_goal_distance, "3");
		type(goals, R.id.et_goal_calories, "9000");
		type(goals, R.id.et_goal_sleep, "");
		click(goals, R.id.btn_goals_save);
		assertEquals(app.getString(R.string.success), message());
		assertEquals(7000, band.stepGoal);
		assertEquals(5000, band.calorieGoal);
		// With "heightunit" at "0" the distance is in miles: 3 × 1609.34 ≈ 4828 metres.
		assertEquals(4828, band.distanceGoal);
		assertEquals("8", text(goals, R.id.et_goal_sleep));
		assertEquals(8, (int) account.goals.get("sleep_target"));

		// A silent band never answers, so after 18 simulated seconds the save reports
		// setting_failed.
		band.silent = true;
		type(goals, R.id.et_goal_steps, "9000");
		click(goals, R.id.btn_goals_save);
		TestEnv.settle(18000);
		assertEquals(app.getString(R.string.setting_failed), message());
		assertEquals(7000, band.stepGoal);
		assertEquals(7000, (int) account.goals.get("steps_target"));
		// The band and the server keep 7000, but the preference already holds the new 9000.
		assertEquals(9000, pref("total_target_steps_key", 2));
	}

	private void seed(boolean bound) {
		// Writes the sign-in preferences directly so a screen can be opened without going through
		// login.
		pref("CURRENT_USERID_ITEM", account.userId);
		pref("CURRENT_REGID_ITEM", account.id);
		if (bound) {
			pref("CURRENT_BIND_ID_ITEM", band.watchId);
			pref("MAC_KEY", StandInBand.ADDRESS);
		}
	}

	private void addReminder(Activity screen, int hour, int minute, int[] days, int type, String text) {
		// The form opens on the add button only while it is hidden.
		if (screen.findViewById(R.id.layout_remind_add).getVisibility() != View.VISIBLE) {
			tap(screen.findViewById(R.id.btn_remind_add));
		}
		tap(screen.findViewById(R.id.tv_remind_time));
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		tap(time.getButton(Dialog.BUTTON_POSITIVE));
		ViewGroup week = (ViewGroup) screen.findViewById(R.id.layout_remind_week);
		// days must be sorted, because binarySearch is used; index 0 is the first checkbox.
		for (int i = 0; i < 7; i++) { // the form keeps the last reminder's days: the user sets each one
			((CheckBox) week.getChildAt(i)).setChecked(Arrays.binarySearch(days, i) >= 0);
		}
		((Spinner) screen.findViewById(R.id.sp_remind_type)).setSelection(type - 1);
		// The spinner position is type minus 1.
		type(screen, R.id.et_remind_text, text);
		click(screen, R.id.btn_remind_save);
	}

	private List<String> listed(Activity screen) {
		return TestEnv.texts(screen.findViewById(R.id.lv_reminds));
	}

	@Test
	public void remindersAreAddedListedAndDeletedOnTheBandTheServerAndTheTable() {
		login("secret1", true);
		Activity reminds = open("remind_item_key");
		// Days 0 and 4 are Monday and Friday; type 4 is shown as Medicine.
		addReminder(reminds, 6, 30, new int[] { 0, 4 }, 4, "Pills");
		assertEquals(app.getString(R.string.success), message());
		addReminder(reminds, 22, 5, new int[0], 4, "Bed");
		// The newer reminder is listed first; a reminder with no days shows an empty day field.
		assertEquals("[22:05   Medicine  Bed, 06:30  Mon Fri  Medicine  Pills]", listed(reminds).toString());
		// Band alarms are keyed by minutes since midnight; days 0 and 4 become mask 0x11, and the
		// band type is 3 for spinner type 4.
		assertArrayEquals(new int[] { 6, 30, 0x11, 3 }, band.alarms.get(6 * 60 + 30));
		assertArrayEquals(new int[] { 22, 5, 0, 3 }, band.alarms.get(22 * 60 + 5));
		assertEquals(2, account.reminds.size());
		Map<String, String> pills = account.reminds.get(0);
		// The server keeps the repeat days as "0010001" and the type as a one-hot string.
		assertEquals("06:30 0010001 00000001 Pills", pills.get("time") + " " + pills.get("repeat") + " " + pills.get("type") + " " + pills.get("text"));
		List<RemindNotesData> rows = new DBService(app).getRemindNotesList();
		assertEquals(pills.get("id"), "" + rows.get(1).remind_id);
		// The table stores the week days in the opposite order from the server string.
		assertEquals("1000100", rows.get(1).remind_week);

		ListView list = (ListView) reminds.findViewById(R.id.lv_reminds);
		// Position 1 is the Pills row; confirming the dialog deletes it from the band, the server
		// and the table.
		list.performItemClick(list.getChildAt(1), 1, 1);
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE));
		TestEnv.settle(3000);
		assertEquals(app.getString(R.string.success), message());
		assertEquals("[22:05   Medicine  Bed]", listed(reminds).toString());
		assertEquals("[" + (22 * 60 + 5) + "]", band.alarms.keySet().toString());
		assertEquals(1, account.reminds.size());
		assertEquals(1, new DBService(app).getRemindNotesList().size());
	}

	@Test
	public void remindersNeedABandAndADistinctTimeAndAnAnswer() {
		seed(false);
		Activity reminds = open("remind_item_key");
		// With no bound band, the add button opens TurnOnZefit instead of the form.
		Activity turnOn = click(reminds, R.id.btn_remind_add);
		assertTrue(turnOn instanceof TurnOnZefit);
		// Back from TurnOnZefit reopens MainActivity on the reminder page.
		turnOn.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("remind_item_key", shadowOf(turnOn).getNextStartedActivity().getStringExtra("dateType"));

		seed(true);
		// A stored 7:00 reminder makes a new 7:00 one be refused as a duplicate time.
		new DBService(app).saveRemindNotesData(new RemindNotesData(-1, 1, "Up", 7, 0, "1111100", 1));
		reminds = open("remind_item_key");
		addReminder(reminds, 7, 0, new int[0], 1, "");
		assertEquals(app.getString(R.string.remind_same_time), message());
		// After the band fails to answer, the reminder is saved neither on the server nor in the
		// table.
		band.silent = true;
		addReminder(reminds, 8, 0, new int[0], 1, "");
		TestEnv.settle(18000);
		assertEquals(app.getString(R.string.setting_failed), message());
		assertTrue(account.reminds.isEmpty());
		assertEquals(1, new DBService(app).getRemindNotesList().size());
	}

	@Test
	public void aReminderTheServerHoldsComesBackAtLogin() {
		// A reminder held only by the server, with type "00000100" and repeat "1000000".
		Map<String, String> r = new HashMap<String, String>();
		r.put("id", "77");
		r.put("time", "09:15");
		r.put("repeat", "1000000");
		r.put("type", "00000100");
		r.put("text", "Standup");
		r.put("status", "1");
		account.reminds.add(r);
		login("secret1", true);
		RemindNotesData row = new DBService(app).getRemindNotesList().get(0);
		// At login it is stored as type 5 with the week string reversed, and listed as a Sunday
		// Meeting.
		assertEquals("77 5 0000001", row.remind_id + " " + row.remind_type + " " + row.remind_week);
		assertEquals("[09:15  Sun  Meeting  Standup]", listed(open("remind_item_key")).toString());
	}
}
