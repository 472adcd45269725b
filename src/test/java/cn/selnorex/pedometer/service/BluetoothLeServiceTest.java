package cn.selnorex.pedometer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.selnorex.pedometer.utils.SendCode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wristband.StandInBand;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {
	/**
	 * The receiver fills this in delivery order, and actions() and data(i) read it. Tests clear it
	 * before each step they check.
	 */
	private final List<Intent> heard = new ArrayList<Intent>();
	private StandInBand band;
	private BluetoothLeService service;

	@Before
	public void setUp() {
		band = StandInBand.install();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent);
			}
		}, BluetoothLeService.makeGattUpdateIntentFilter());
		service = ((BluetoothLeService.LocalBinder) Robolectric.buildService(BluetoothLeService.class).create().get()
				.onBind(null)).getService();
		// These flags are static, so their values outlive a test. Setting both here undoes the
		// SendTimeOut = false left by the timeout test.
		BluetoothLeService.NeedSynTime = true;
		BluetoothLeService.SendTimeOut = true;
		assertTrue(service.connect(StandInBand.ADDRESS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> actions() {
		List<String> actions = new ArrayList<String>();
		for (Intent i : heard) {
			// Drops the package prefix so assertions can use short names such as
			// ACTION_DATA_AVAILABLE.
			actions.add(i.getAction().replace("cn.avitor.selnorex.pedometer.service.", ""));
		}
		return actions;
	}

	private byte[] data(int i) {
		return heard.get(i).getByteArrayExtra(BluetoothLeService.EXTRA_DATA);
	}

	@Test
	public void linksAnnouncesAndSendsTheClock() {
		assertEquals(Arrays.asList("ACTION_GATT_CONNECTED", "ACTION_GATT_SERVICES_DISCOVERED", "ACTION_DATA_AVAILABLE"),
				actions());
		assertTrue(BluetoothLeService.isConnected);
		assertEquals(StandInBand.NAME, BluetoothLeService.bluetoothdevice.getName());
		// The band acks the clock write (command 0x15) as 6E 01 01 15 00 8F: reply code 01, then
		// the command, then status 0.
		assertArrayEquals(new byte[] { 0x6E, 1, 1, 0x15, 0, (byte) 0x8F }, data(2));
		// The clock's first two bytes are the year, low byte first: 2024 is sent as E8 07, and
		// 0xE8 | 0x07 << 8 gives 2024.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), (band.clock[0] & 0xFF) | (band.clock[1] & 0xFF) << 8);
		assertEquals(0, data(0).length);

		heard.clear();
		BluetoothLeService.NeedSynTime = false;
		service.connect(StandInBand.ADDRESS); // the linked band: announced again at once
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("ACTION_GATT_SERVICES_DISCOVERED"), actions());
	}

	@Test
	public void aCommandIsAnsweredInOneFrame() {
		heard.clear();
		new SendCode(service).setGoalSteps(12345);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(12345, band.stepGoal);
		assertArrayEquals(new byte[] { 0x6E, 1, 1, 0x0D, 0, (byte) 0x8F }, data(0));
		assertEquals(1, heard.size());
	}

	@Test
	public void aReplyInTwoNotificationsIsJoined() {
		heard.clear();
		new SendCode(service).getWatchId(); // sent twice: two replies of 20 + 4 bytes
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("ACTION_DATA_AVAILABLE", "ACTION_DATA_AVAILABLE"), actions());
		for (int i = 0; i < 2; i++) {
			// The reply is the 20-character id plus 4 framing bytes. The band sends it as
			// notifications of 20 and 4 bytes, yet each intent must carry all 24.
			assertEquals(24, data(i).length);
			// Offset 3 skips 6E, 01 and the command byte.
			assertEquals(band.watchId, new String(data(i), 3, 20));
		}
	}

	@Test
	public void aWriteLeftUnansweredTimesOut() {
		heard.clear();
		service.sendDataToPedometer(null);
		band.silent = true;
		service.sendDataToPedometer(new byte[] { 0x6E, 1, 3, 3, (byte) 0x8F });
		// Advancing the looper by SEND_TIMEOUT lets the service's pending timeout run while the
		// silent band gives no reply.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BluetoothLeService.SEND_TIMEOUT));
		assertEquals(Arrays.asList("ACTION_GATT_TIMEOUT"), actions());
		assertEquals(0, data(0).length);
		assertEquals(2, band.received.size()); // the clock and this one

		BluetoothLeService.SendTimeOut = false; // now the link is dropped instead
		service.sendDataToPedometer(new byte[] { 0x6E, 1, 3, 3, (byte) 0x8F });
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BluetoothLeService.SEND_TIMEOUT));
		assertEquals(Arrays.asList("ACTION_GATT_TIMEOUT", "ACTION_GATT_DISCONNECTED"), actions());
		assertFalse(BluetoothLeService.isConnected);
	}
}
