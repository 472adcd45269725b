/*
 * Runs the account screens (welcome, register, login, forgot password, logout from settings) under
 * Robolectric against the one test server that TestEnv.server() starts for the whole run. Each
 * test checks what the server recorded, what landed in the "setting" preferences and the local
 * database, and which screen was started next. The helpers chain together: type fills a field, and
 * click presses a button and then calls await. await idles the app while a progress dialog is up,
 * so each step sees the finished outcome. Because the server and the statics outlive single tests,
 * every test uses fresh addresses from mail.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cloud.StandInServer;
import cn.lbb.w00x.R;
import cn.selnorex.pedometer.TestEnv;
import cn.selnorex.pedometer.model.RemindNotesData;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SportsData;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.utils.PublicData;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Shared counter for mail. It is static because the server keeps its accounts between tests.
	 */
	private static int n;
	private StandInServer server;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		server = TestEnv.server();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE);
		// A static of the app that survives from one test to the next in this JVM. It is reset so
		// a previous test's value cannot steer which screen comes next.
		PublicData.Is2ActivityIndex = 0;
	}

	private static String mail(String who) {
		return who + (++n) + "." + System.nanoTime() + "@example.com";
	}

	/**
	 * Returns the activity so calls nest, as in type(type(a, email, x), password, y).
	 */
	private static Activity type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
		return a;
	}

	private static Activity click(Activity a, int id) {
		a.findViewById(id).performClick();
		return await(a);
	}

	private static Activity await(Activity a) {
		// Stops when the latest dialog is no longer a showing ProgressDialog, such as once a
		// message box replaced it, or once a screen has been started. Otherwise it gives up after
		// 150 steps of 100 ms of app time. peekNextStartedActivity leaves the intent in place for
		// TestEnv.next to take. If no progress dialog appears at all, it returns at once.
		for (int i = 0; i < 150 && ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing() && shadowOf(a).peekNextStartedActivity() == null; i++)
			TestEnv.settle(100);
		return a;
	}

	private static String dialog() {
		// Message text of the newest alert dialog, which is where every refusal and the reset
		// confirmation are read from.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private Activity welcome() {
		return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
	}

	private Activity loginScreen() {
		return TestEnv.next(click(welcome(), R.id.btn_login));
	}

	private Activity logIn(String mail, String password) {
		Activity login = type(type(loginScreen(), R.id.login_email, mail), R.id.login_password, password);
		return click(login, R.id.btn_login);
	}

	@Test
	public void registerCreatesTheAccountAndLogsIn() {
		String mail = mail("reg");
		// The register screen is the activity the welcome screen starts from its register button.
		Activity reg = TestEnv.next(click(welcome(), R.id.btn_reg));
		type(type(type(reg, R.id.reg_email, mail), R.id.reg_username, "Ann"), R.id.reg_password, "pw1234");
		click(reg, R.id.btn_reg);
		StandInServer.Account a = server.account(mail);
		assertEquals("pw1234", a.password);
		assertEquals("Ann", a.userName);
		assertEquals(a.userId, prefs.getString("CURRENT_USERID_ITEM", ""));
		assertEquals(a.id, prefs.getString("CURRENT_REGID_ITEM", ""));
		assertEquals(mail, prefs.getString("login_username_key", ""));
		assertTrue(reg.isFinishing());
		// After a successful registration the register screen finishes and opens the login screen.
		// await lets that screen log in on its own with the new credentials. Without a watchId on
		// the account it then moves on to SetUpDeviceActivity.
		Activity login = TestEnv.next(reg);
		assertTrue(await(login) instanceof LoginActivity);
		assertFalse(a.token.isEmpty());
		assertEquals("pw1234", prefs.getString("current_password_item_key", ""));
		assertTrue(TestEnv.next(login) instanceof SetUpDeviceActivity);
	}

	@Test
	public void registerFormChecksAndServerRefusal() {
		Activity reg = TestEnv.next(click(welcome(), R.id.btn_reg));
		String taken = mail("taken");
		server.addAccount(taken, "x");
		// Counted before the refusals, so the test can show that none of them created an account.
		int accounts = server.accounts.size();
		String[][] cases = { { "", "Ann", "pw", "Please enter your e-mail" },
				{ "ann@example", "Ann", "pw", "The e-mail address is not valid" },
				{ "ann@example.com", "", "pw", "Please enter your name" },
				{ "ann@example.com", "Ann", "", "Please enter your password" },
				{ taken, "Ann", "pw", "This e-mail is already in use" } };
		// The same register screen is reused for every case. All three fields are retyped each
		// time, so nothing carries over from the case before. The order covers an empty address,
		// an address with no dot in its domain, an empty name, an empty password, and finally an
		// address already taken.
		for (String[] c : cases) {
			type(type(type(reg, R.id.reg_email, c[0]), R.id.reg_username, c[1]), R.id.reg_password, c[2]);
			click(reg, R.id.btn_reg);
			assertEquals(c[3], dialog());
		}
		assertEquals(accounts, server.accounts.size());
		assertEquals("x", server.account(taken).password);
		assertEquals("", prefs.getString("login_username_key", ""));
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void logInFillsTheSettingsFromTheServer() {
		String mail = mail("login");
		StandInServer.Account a = server.addAccount(mail, "secret1");
		a.goals.put("steps_target", 12345);
		a.goals.put("sleep_target", 7);
		Map<String, String> r = new HashMap<String, String>();
		r.put("id", "41");
		// Repeat days, "HH:mm" time, type bits, text and status form one reminder row as the
		// server returns it at login.
		r.put("repeat", "1000001");
		r.put("time", "07:30");
		r.put("type", "00000010");
		r.put("text", "pills");
		r.put("status", "1");
		a.reminds.add(r);
		a.sleepStart = "22:15";
		a.sleepEnd = "06:45";
		a.sleepStatus = "0";
		// As the assertions below pair them, the first and third characters turn the call and SMS
		// switches on, and the second turns the missed-call switch off. syncStatus "1" maps to
		// ALWAYS_ON_KEY.
		a.notiStatus = "1010000";
		a.syncStatus = "1";
		Activity login = logIn(mail, "secret1");
		assertEquals(a.userId, prefs.getString("CURRENT_USERID_ITEM", ""));
		assertEquals(mail, prefs.getString("login_username_key", ""));
		assertEquals(a.token, prefs.getString("access_token_key", ""));
		assertEquals(12345, prefs.getInt("total_target_steps_key", 0));
		assertEquals(7, prefs.getInt("total_target_sleep_key", 0));
		List<RemindNotesData> notes = new DBService(login).getRemindNotesList();
		assertEquals(1, notes.size());
		assertEquals(41, notes.get(0).remind_id);
		assertEquals("pills", notes.get(0).remind_text);
		// "07:30" must come back as 7 hours 30 minutes, that is 450 minutes, and type "00000010"
		// as remind_type 1.
		assertEquals(7 * 60 + 30, notes.get(0).remind_time_hours * 60 + notes.get(0).remind_time_minutes);
		assertEquals(1, notes.get(0).remind_type);
		assertFalse(prefs.getBoolean("AUTOSLEEP_SW_ITEM_KEY", true));
		assertEquals(22, prefs.getInt("SLEEP_BEDTIMEH_KEY", 0));
		assertEquals(45, prefs.getInt("SLEEP_AWAKETIMEM_KEY", 0));
		assertTrue(prefs.getBoolean("NOTI_CALLSW_ITEM_KEY", false));
		assertFalse(prefs.getBoolean("NOTI_MISCALLSW_ITEM_KEY", true));
		assertTrue(prefs.getBoolean("NOTI_SMSSW_ITEM_KEY", false));
		assertTrue(prefs.getBoolean("ALWAYS_ON_KEY", false));
		// A fresh login clears the logout flag to 0. The logout test expects 1 after logging out.
		assertEquals(0, prefs.getInt("logout_key", -1));
		assertTrue(TestEnv.next(login) instanceof SetUpDeviceActivity);
	}

	@Test
	public void anAddressTypedWithSpacesAndAPasswordWithAnAmpersandLogInAgainKeepingLocalData() {
		String mail = mail("spaced");
		server.addAccount(mail, "se&cret1");
		// The server holds only the address without spaces, so this login passes only if the
		// spaces are trimmed. The password must also reach the server whole, ampersand included.
		Activity login = logIn(" " + mail + " ", "se&cret1");
		assertTrue(TestEnv.next(login) instanceof SetUpDeviceActivity);
		assertEquals(mail, prefs.getString("login_username_key", ""));
		DBService db = new DBService(login);
		db.saveSportsData(new SportsData(1, 1700000000L, 321, 0, 12));
		// Logging in again to the same account from the same screen must keep the sports row saved
		// in between. Compare the end of the logout test, where a different account empties the
		// tables.
		assertTrue(TestEnv.next(click(login, R.id.btn_login)) instanceof SetUpDeviceActivity);
		assertEquals(1, db.getSportsDataCount());
	}

	@Test
	public void logInChecksAndServerRefusals() {
		String mail = mail("refused");
		server.addAccount(mail, "right1");
		Activity login = loginScreen();
		String[][] cases = { { "", "pw", "Please enter your e-mail" },
				{ "refused.example.com", "pw", "The e-mail address is not valid" },
				{ mail, "", "Please enter your password" }, { mail, "wrong1", "Wrong e-mail or password" },
				{ mail("nobody"), "pw", "This account does not exist" } };
		for (String[] c : cases) {
			type(type(login, R.id.login_email, c[0]), R.id.login_password, c[1]);
			click(login, R.id.btn_login);
			assertEquals(c[2], dialog());
		}
		assertEquals("", server.account(mail).token);
		assertEquals("", prefs.getString("CURRENT_USERID_ITEM", ""));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void savedCredentialsLogInAgainAtTheNextStart() {
		String mail = mail("again");
		StandInServer.Account a = server.addAccount(mail, "secret2");
		a.watchId = "W00A1B2C3D4E5F607080";
		// This account carries a watchId, so the login goes to MainActivity instead of
		// SetUpDeviceActivity.
		assertTrue(TestEnv.next(logIn(mail, "secret2")) instanceof MainActivity);
		String token = a.token;
		DBService db = new DBService(RuntimeEnvironment.getApplication());
		db.saveSportsData(new SportsData(1, 1700000000L, 321, 0, 12));
		// A new welcome screen goes straight on to the login screen with the saved address already
		// filled in.
		Activity login = TestEnv.next(welcome());
		assertEquals(mail, ((TextView) login.findViewById(R.id.login_email)).getText().toString());
		// Waits for the automatic login. A new token proves it really reached the server, and the
		// watchId comes back as the bound band's id.
		await(login);
		assertNotEquals(token, a.token);
		assertEquals("W00A1B2C3D4E5F607080", prefs.getString("CURRENT_BIND_ID_ITEM", ""));
		assertTrue(TestEnv.next(login) instanceof MainActivity);
		assertEquals(1, db.getSportsDataCount());
	}

	@Test
	public void forgotPasswordResetsItOnTheServer() {
		String mail = mail("forgot");
		StandInServer.Account a = server.addAccount(mail, "old123");
		Activity forgot = TestEnv.next(click(loginScreen(), R.id.login_forgot_password));
		click(type(forgot, R.id.reset_email, mail), R.id.btn_reset_pwd);
		// On success the screen shows "Success", and the server's password is no longer the old
		// one.
		assertEquals("Success", dialog());
		assertNotEquals("old123", a.password);
	}

	@Test
	public void forgotPasswordChecksAndServerRefusal() {
		Activity forgot = TestEnv.next(click(loginScreen(), R.id.login_forgot_password));
		String[][] cases = { { "", "Please enter your e-mail" }, { "who@", "The e-mail address is not valid" },
				{ mail("unknown"), "This account does not exist" } };
		for (String[] c : cases) {
			click(type(forgot, R.id.reset_email, c[0]), R.id.btn_reset_pwd);
			assertEquals(c[1], dialog());
		}
	}

	@Test
	public void logOutStopsAutomaticLoginAndAnotherAccountClearsLocalData() {
		String mail = mail("out");
		server.addAccount(mail, "secret4").watchId = "W08D8E982DE159C864FA";
		Activity main = TestEnv.next(logIn(mail, "secret4"));
		DBService db = new DBService(main);
		db.saveSportsData(new SportsData(1, 1700000000L, 321, 0, 12));
		db.saveSleepData(new SleepData(2, 1700000000L));
		// Switches to the settings tab, whose logout button is clicked next. settle lets the tab
		// change take effect first.
		main.findViewById(R.id.tab_rb_c).performClick();
		TestEnv.settle(100);
		click(main, R.id.settings_logout);
		Activity welcome = TestEnv.next(main);
		assertTrue(welcome instanceof WelcomeActivity);
		// After logging out, the welcome screen starts nothing by itself, and logout_key is 1.
		assertNull(shadowOf(welcome).getNextStartedActivity());
		assertEquals(1, prefs.getInt("logout_key", 0));
		Dialog shown = ShadowAlertDialog.getLatestAlertDialog();
		Activity login = TestEnv.next(welcome());
		assertEquals(mail, ((TextView) login.findViewById(R.id.login_email)).getText().toString());
		// The same dialog object is still the latest, so the login screen, although it prefilled
		// the address, showed no progress dialog and did not log in by itself.
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, db.getSportsDataCount());
		String other = mail("other");
		server.addAccount(other, "secret5");
		type(type(login, R.id.login_email, other), R.id.login_password, "secret5");
		assertTrue(TestEnv.next(click(login, R.id.btn_login)) instanceof SetUpDeviceActivity);
		// Logging in as a different account empties both the sports and the sleep tables, and
		// clears the bound band id left by the first account.
		assertEquals(0, db.getSportsDataCount() + db.getSleepDataCount());
		assertEquals(server.account(other).userId, prefs.getString("CURRENT_USERID_ITEM", ""));
		assertEquals("", prefs.getString("CURRENT_BIND_ID_ITEM", ""));
	}
}
