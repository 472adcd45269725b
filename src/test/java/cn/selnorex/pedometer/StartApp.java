package cn.selnorex.pedometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (not a test): starts the app as a phone does, under Robolectric, with the stand-in server and
 * band running, and shows the screen: its texts, and target/screen.png.
 *   mvn -q test -Dtest=StartApp -Dsteps="click:btn_login;text:login_email=me@example.com;..."
 * Each step acts on the screen shown: click:ID clicks a view, text:ID=VALUE types into it, band:advertise lets the
 * band be found by a scan running now, item:ID=N picks the list's N-th row, dialog:ok (or cancel) answers the dialog
 * shown, wait:MS lets time pass; a screen that another one starts is followed, and a service it starts runs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		// Started before the first screen so its first requests reach the server.
		TestEnv.server();
		wristband.StandInBand band = TestEnv.band();
		// The launcher activity the manifest declares, built as a phone would start it.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		TestEnv.settle(3000);
		String steps = System.getProperty("steps", "");
		Map<String, ServiceController<?>> running = new HashMap<>();
		// Without a steps property, the start screen is shown as is.
		for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
			// Limit 2 keeps any ':' in the value.
			String[] kv = step.split(":", 2);
			if (kv[0].equals("band")) {
				band.advertise();
			} else if (kv[0].equals("wait")) {
				TestEnv.settle(Long.parseLong(kv[1]));
			} else if (kv[0].equals("dialog")) {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// Anything but "ok" presses the negative button; this throws if no dialog has been
				// shown.
				d.getButton(kv[1].equals("ok") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
			} else {
				// Limit 2 keeps any '=' in a typed value; click and item take the id from the
				// first part.
				String[] idValue = kv[1].split("=", 2);
				View v = screen.findViewById(screen.getResources().getIdentifier(idValue[0], "id", screen.getPackageName()));
				// Pull-to-refresh wraps the list, and the item step needs the list inside it.
				if (v instanceof PullToRefreshAdapterViewBase) {
					v = ((PullToRefreshAdapterViewBase<?>) v).getRefreshableView();
				}
				if (kv[0].equals("item")) {
					AdapterView<?> list = (AdapterView<?>) v;
					// N is the zero-based position, also passed as the row id.
					int n = Integer.parseInt(idValue[1]);
					// getView builds a real row for the listener to receive.
					list.performItemClick(list.getAdapter().getView(n, null, list), n, n);
				} else if (kv[0].equals("text")) {
					((TextView) v).setText(idValue[1]);
				} else {
					v.performClick();
				}
			}
			TestEnv.settle(3000);
			// Follows each newly started screen until none is left, so the next step acts on the
			// last one.
			for (Activity next = TestEnv.next(screen); next != null; next = TestEnv.next(screen)) {
				screen = next;
				TestEnv.settle(3000);
			}
			// the services the app started run, as on a phone (bound ones are handed on by TestEnv.band)
			for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
				String name = i.getComponent().getClassName();
				// One controller per service class, so onCreate runs once and later starts reach
				// the same instance.
				if (!running.containsKey(name)) {
					running.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create());
				}
				running.get(name).withIntent(i).startCommand(0, 1);
				TestEnv.settle(3000);
			}
		}
		View root = screen.getWindow().getDecorView();
		System.out.println("== " + screen.getClass().getSimpleName() + ": " + TestEnv.texts(root));
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
		}
		// Sized from the laid-out decor view, so the image follows the @Config qualifiers.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// Relative to the working directory; target must exist.
		FileOutputStream out = new FileOutputStream("target/screen.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
