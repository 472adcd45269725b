/*
 * Stand-in for the wristband: the W00x Bluetooth LE band the app pairs with, a device that can't be had here.
 * Built on Robolectric's Bluetooth shadows (test classpath only). install() turns the phone's Bluetooth on and puts
 * the band in reach; advertise() answers the app's LE scan; a GATT connection to ADDRESS finds the band's UART
 * service (BluetoothLeService's UUIDs) and its notifications. Each frame the app writes (6E 01 <cmd> ... 8F) is
 * answered from the band's own state, the records it holds and the settings the app wrote to it, with the frames
 * the app parses: the ack 6E 01 01 <cmd> <status> 8F or a reply, numbers little-endian, at most 20 bytes a
 * notification. Every field is public, for a test or the start command to set and read back.
 */
package wristband;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import cn.selnorex.pedometer.service.BluetoothLeService;

import static org.robolectric.Shadows.shadowOf;

public class StandInBand {
	public static final String NAME = "W002 BAND"; // the app's scan takes names holding "W00"
	public static final String ADDRESS = "C4:00:00:00:00:01";

	// what the band holds
	public String watchId = "W00X0000000000000001"; // 20 characters
	public String hardwareVersion = "W002 HW V1.0 2016-01"; // 20 characters
	public int versionMajor = 2, versionMinor = 16;
	public int battery = 16; // in 5% steps
	public int energy, calories, steps; // today's totals
	public final List<int[]> sportRecords = new ArrayList<int[]>(); // {time (s), steps, calories}
	public final List<int[]> sleepRecords = new ArrayList<int[]>(); // {type, time (s)}
	public int sleepingSince; // sleep mode started at (s); 0: awake
	public boolean silent; // takes every write, answers none

	// what the app wrote
	public final List<byte[]> received = new ArrayList<byte[]>(); // every whole frame, in order
	public byte[] clock; // year (2 bytes), month, day, hour, minute, second
	public byte[] userInfo = new byte[8]; // sex, year (2), month, day, height (cm), weight (kg * 100, 2)
	public byte[] sleepWindow; // bedtime hour, minute, wake hour, minute; all 0: auto sleep off
	public byte[] inactivity; // 01, switch and weekdays, interval, start h m, end h m, steps (2)
	public int stepGoal, calorieGoal, distanceGoal, displayFormat, notifications, brightness, language;
	public final Map<Integer, int[]> alarms = new TreeMap<Integer, int[]>(); // hour * 60 + minute -> {hour, minute, weekdays, kind}

	private BluetoothAdapter adapter;
	private BluetoothDevice device;
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic tx;
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** the phone's Bluetooth on and the band in reach */
	public static StandInBand install() {
		StandInBand band = new StandInBand();
		Context context = RuntimeEnvironment.getApplication();
		band.adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(band.adapter).setEnabled(true);
		band.device = band.adapter.getRemoteDevice(ADDRESS);
		shadowOf(band.device).setName(NAME);
		shadowOf(band.device).setGattConnectionInterceptor(band::connected);
		return band;
	}

	/** the band's advertisement, heard by each LE scan running now */
	public void advertise() {
		byte[] name = NAME.getBytes();
		byte[] record = new byte[name.length + 2]; // one AD structure: length, 09 (complete local name), the name
		record[0] = (byte) (name.length + 1);
		record[1] = 0x09;
		System.arraycopy(name, 0, record, 2, name.length);
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<BluetoothAdapter.LeScanCallback>(
				shadowOf(adapter).getLeScanCallbacks())) {
			// Heard only when a test calls advertise(), once per running scan and with a fixed
			// RSSI of -50, unlike a real band, which keeps advertising by itself until a link is
			// made.
			scan.onLeScan(device, -50, record);
		}
	}

	// the app called connectGatt: offer the UART service, then come up a moment later as a real link does
	private void connected(BluetoothGatt g) {
		gatt = g;
		final ShadowBluetoothGatt link = shadowOf(g);
		app = link.getGattCallback();
		BluetoothGattService uart = new BluetoothGattService(BluetoothLeService.UART_SERVICE_UUID,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		uart.addCharacteristic(new BluetoothGattCharacteristic(BluetoothLeService.UART_RX_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		tx = new BluetoothGattCharacteristic(BluetoothLeService.UART_TX_UUID,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		tx.addDescriptor(new BluetoothGattDescriptor(BluetoothLeService.CCCD_UUID,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		uart.addCharacteristic(tx);
		link.addDiscoverableService(uart);
		link.allowCharacteristicNotification(tx);
		// the band sits between the link and the app's callback, to see what the app writes
		link.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
				app.onDescriptorWrite(g, d, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				take(c.getValue());
				app.onCharacteristicWrite(g, c, status);
			}
		});
		handler.post(new Runnable() {
			public void run() {
				link.notifyConnection(ADDRESS);
			}
		});
	}

	private void take(byte[] write) {
		if (write.length > 1 && write[0] == 0x6E && write[1] == 0x01) {
			pending.reset(); // a new frame begins
		}
		pending.write(write, 0, write.length);
		byte[] f = pending.toByteArray();
		// a push of text (B2, B6) sent in 20-byte packets gives the text's length at [3]
		int need = write.length == 20 && (f[2] == (byte) 0xB2 || f[2] == (byte) 0xB6) ? (f[3] & 0xFF) + 5 : 0;
		if (f[f.length - 1] != (byte) 0x8F || f.length < need) {
			return;
		}
		pending.reset();
		received.add(f);
		if (silent) {
			return;
		}
		final List<byte[]> replies = answer(f);
		handler.post(new Runnable() {
			public void run() {
				for (byte[] reply : replies) {
					for (int i = 0; i < reply.length && shadowOf(gatt).isConnected(); i += 20) {
						byte[] part = Arrays.copyOfRange(reply, i, Math.min(i + 20, reply.length));
						tx.setValue(part);
						app.onCharacteristicChanged(gatt, tx, part);
					}
				}
			}
		});
	}

	private List<byte[]> answer(byte[] f) {
		List<byte[]> out = new ArrayList<byte[]>();
		int cmd = f[2] & 0xFF;
		int status = 0;
		byte[] payload = Arrays.copyOfRange(f, 3, f.length - 1);
		ByteBuffer in = ByteBuffer.wrap(f).order(ByteOrder.LITTLE_ENDIAN);
		switch (cmd) {
		case 0x03: // device info: 1 battery, 2 hardware version, 3 firmware version
			out.add(f[3] == 1 ? frame(0x00, new byte[] { (byte) battery })
					: f[3] == 2 ? frame(0x08, hardwareVersion.getBytes())
					: frame(0x09, new byte[] { (byte) versionMajor, (byte) versionMinor }));
			return out;
		case 0x04:
			out.add(frame(0x04, watchId.getBytes()));
			return out;
		case 0x0F:
			out.add(frame(0x0F, le(16).putInt(energy).putInt(calories).putInt(steps).putInt(stepGoal).array()));
			return out;
		case 0x30: // record counts: 1 sport, 2 sleep
			out.add(f[3] == 1 ? frame(0x12, le(4).putInt(sportRecords.size()).array())
					: frame(0x15, le(4).putInt(sleepRecords.size()).array()));
			return out;
		case 0x1B: // sleep data waiting
			out.add(frame(0x15, le(4).putInt(sleepRecords.size()).array()));
			return out;
		case 0x06:
			for (int[] r : sportRecords) {
				out.add(frame(0x05, le(15).put((byte) 0).putInt(r[0]).putInt(r[1]).putInt(r[2]).array()));
			}
			status = sportRecords.isEmpty() ? 4 : 0;
			break;
		case 0x31:
			for (int[] r : sleepRecords) {
				out.add(frame(0x13, le(5).put((byte) r[0]).putInt(r[1]).array()));
			}
			break;
		case 0x32: // 1 delete sport records, 2 delete sleep records, 4 delete only when told
			if (f[3] == 1) {
				sportRecords.clear();
			} else if (f[3] == 2) {
				sleepRecords.clear();
			}
			break;
		case 0x14:
			out.add(frame(0x0B, userInfo));
			return out;
		case 0x0C:
		case 0x12:
			userInfo = payload;
			break;
		case 0x15:
			clock = payload;
			break;
		case 0x0D:
			stepGoal = in.getInt(3);
			break;
		case 0xA2: // 1 calories, 2 distance (m)
			if (f[3] == 1) {
				calorieGoal = in.getInt(4);
			} else {
				distanceGoal = in.getInt(4);
			}
			break;
		case 0x34:
			displayFormat = f[3] & 0xFF;
			break;
		case 0xB4:
			notifications = f[3] & 0xFF;
			break;
		case 0xB8:
			out.add(frame(0xB4, new byte[] { (byte) notifications }));
			return out;
		case 0x36: // 20 sleep now, 40 wake up, else the auto sleep window
			if (f[3] == 0x20 && sleepingSince != 0) {
				out.add(frame(0x1B, le(4).putInt(sleepingSince).array()));
				return out;
			} else if (f[3] == 0x20) {
				sleepingSince = (int) (System.currentTimeMillis() / 1000);
			} else if (f[3] == 0x40) {
				sleepingSince = 0;
			} else {
				sleepWindow = payload;
			}
			break;
		case 0x37:
			brightness = f[3];
			break;
		case 0x43:
			inactivity = payload;
			break;
		case 0x23:
			language = f[4];
			break;
		case 0x40: // kind (FF: other), hour, minute, weekdays (bit 0 Monday); one alarm a time, as deleting goes by time
			alarms.put(f[4] * 60 + f[5], new int[] { f[4], f[5], f[6] & 0xFF, f[3] & 0xFF });
			break;
		case 0x09: // delete the alarm at hour, minute
			alarms.values().removeIf(a -> a[0] == f[3] && a[1] == f[4]);
			break;
		case 0x21:
			alarms.clear();
			break;
		case 0x41:
			for (Map.Entry<Integer, int[]> a : alarms.entrySet()) {
				int[] v = a.getValue();
				out.add(frame(0x40, new byte[] { (byte) v[3], (byte) v[0], (byte) v[1], (byte) v[2] }));
			}
			break;
		default: // pushes of calls, messages and counts, and the rest: taken
			break;
		}
		out.add(frame(0x01, new byte[] { (byte) cmd, (byte) status }));
		return out;
	}

	private static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	// 6E 01 <cmd> <payload> 8F
	private static byte[] frame(int cmd, byte[] payload) {
		byte[] f = new byte[payload.length + 4];
		f[0] = 0x6E;
		f[1] = 0x01;
		f[2] = (byte) cmd;
		System.arraycopy(payload, 0, f, 3, payload.length);
		f[f.length - 1] = (byte) 0x8F;
		return f;
	}
}
