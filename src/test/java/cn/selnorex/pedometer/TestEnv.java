package cn.selnorex.pedometer;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cloud.StandInServer;
import cn.selnorex.pedometer.service.BluetoothLeService;
import wristband.StandInBand;

import static org.robolectric.Shadows.shadowOf;

/** The stand-ins as the app meets them: the cloud server on 127.0.0.1 and the band in reach. */
public final class TestEnv {
	private static StandInServer server;

	private TestEnv() {
	}

	/** the stand-in cloud server, started once for the whole run (server.properties points at it) */
	public static synchronized StandInServer server() {
		// One server per JVM, shared by every test and never stopped, so tests keep their data
		// apart with unique e-mails.
		if (server == null) {
			try {
				server = new StandInServer();
				server.start();
			} catch (IOException e) {
				// A start failure fails the caller instead of returning null.
				throw new RuntimeException(e);
			}
		}
		return server;
	}

	/** Bluetooth on, the band in reach, and bindService(BluetoothLeService) handing on a real service */
	public static StandInBand band() {
		// a new phone process: nothing linked yet (the service's statics outlive a test in this JVM)
		BluetoothLeService.isConnected = false;
		BluetoothLeService.bluetoothdevice = null;
		BluetoothLeService.lastpairedble = null;
		BluetoothLeService.mDeviceAddress = null;
		StandInBand band = StandInBand.install();
		Application app = RuntimeEnvironment.getApplication();
		BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
		// Every bindService to BluetoothLeService gets this one service's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
				service.onBind(null));
		return band;
	}

	/** moves the app's clock on by millis, in steps, giving the app's own threads (HTTP calls) real time to answer */
	public static void settle(long millis) {
		// Rounds up to 100 ms steps, so settle(150) runs two. Each step sleeps 20 ms of real time,
		// so settle(3000) takes about 600 ms.
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early.
				return;
			}
		}
	}

	/** the activity the given one started last, created and resumed, or null */
	public static Activity next(Activity from) {
		// This consumes the intent, so each call yields the next started activity only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// An intent without a component ends the chain.
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
					intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** every visible text on the screen, in order */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// A hidden view hides its whole subtree; the rest is read depth first.
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}
}
