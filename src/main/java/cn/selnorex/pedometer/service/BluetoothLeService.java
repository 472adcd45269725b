/*
 * Runs the GATT link to the band as a bound service. connect() opens the client, the callback
 * discovers the UART service and writes the TX descriptor, and that write's completion marks the
 * link live with isConnected and ACTION_GATT_SERVICES_DISCOVERED. Outgoing frames are split into
 * packets in one queue and written strictly one at a time, each finished write releasing the next.
 * Incoming notification parts collect until a part ends in 8F, then go out as one
 * ACTION_DATA_AVAILABLE broadcast. Every send arms a five-second timer that a complete incoming
 * frame or reset() cancels.
 */
package cn.selnorex.pedometer.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import cn.selnorex.pedometer.utils.SendCode;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

/**
 * The link to the band: connect, discover the UART service, enable its notifications, then announce the link
 * (ACTION_GATT_SERVICES_DISCOVERED). Frames (6E ... 8F) are written to RX; replies come as notifications on TX,
 * are joined into whole frames and broadcast as ACTION_DATA_AVAILABLE with EXTRA_DATA.
 */
public class BluetoothLeService extends Service {
	private final static String TAG = "BluetoothLeService";

	/**
	 * Every broadcast carries EXTRA_DATA, which holds an empty array for all actions except
	 * ACTION_DATA_AVAILABLE.
	 */
	public final static String ACTION_GATT_CONNECTED = "cn.avitor.selnorex.pedometer.service.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "cn.avitor.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "cn.avitor.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "cn.avitor.selnorex.pedometer.service.ACTION_DATA_AVAILABLE";
	public final static String ACTION_GATT_TIMEOUT = "cn.avitor.selnorex.pedometer.service.ACTION_GATT_TIMEOUT";
	public final static String EXTRA_DATA = "cn.avitor.selnorex.pedometer.service.EXTRA_DATA";

	// the band's UART service: the app writes to RX, the band notifies on TX
	public final static UUID UART_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	public final static UUID UART_RX_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	public final static UUID UART_TX_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	/**
	 * Client Characteristic Configuration descriptor of TX, written in onServicesDiscovered to
	 * switch notifications on at the band.
	 */
	public final static UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Milliseconds from the latest send until mTimeOut fires, unless a whole frame has arrived
	 * first.
	 */
	public final static long SEND_TIMEOUT = 5000;
	/**
	 * Twenty bytes fit one write under the default ATT MTU of 23, which includes 3 bytes of
	 * header.
	 */
	private final static int PACKET_SIZE = 20;

	/** send the clock to the band as soon as it is linked */
	public static boolean NeedSynTime = false;
	/** a write left unanswered: true broadcasts ACTION_GATT_TIMEOUT, false drops the link */
	public static boolean SendTimeOut = true;
	/**
	 * Static so that other classes can read the link state; it is true only between linked() and
	 * reset(), and not yet at STATE_CONNECTED.
	 */
	public static boolean isConnected = false;
	public static BluetoothDevice bluetoothdevice;
	public static BluetoothDevice lastpairedble;
	public static String mDeviceAddress;
	public static long lastSendCommandTime = 0;

	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	/**
	 * mTimeOut is posted here, so it runs on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Packets waiting to be written, in order; they are touched only inside the synchronized send,
	 * writeNext and reset.
	 */
	private final LinkedList<byte[]> mPackets = new LinkedList<byte[]>();
	/**
	 * True while a write has been issued and its onCharacteristicWrite is still pending; send
	 * starts writing only when it is false.
	 */
	private boolean mWriting = false;
	/**
	 * Notification parts of the frame being received, kept until one of them ends with 8F.
	 */
	private final ByteArrayOutputStream mFrame = new ByteArrayOutputStream();

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		mBluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		close();
		super.onDestroy();
	}

	/**
	 * Fires when no whole frame came back within SEND_TIMEOUT of the last send. SendTimeOut
	 * chooses between telling receivers and dropping the link; dropping it leads to
	 * STATE_DISCONNECTED, which runs reset().
	 */
	private final Runnable mTimeOut = new Runnable() {
		@Override
		public void run() {
			Log.w(TAG, "no answer from the band");
			if (SendTimeOut) {
				broadcastUpdate(ACTION_GATT_TIMEOUT, new byte[0]);
			} else if (mBluetoothGatt != null) {
				mBluetoothGatt.disconnect();
			}
		}
	};

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Connecting does not set isConnected; service discovery leads on to the descriptor
			// write and then linked().
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcastUpdate(ACTION_GATT_CONNECTED, new byte[0]);
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// reset() runs first, so receivers of the broadcast already see isConnected false
				// and an empty queue.
				reset();
				broadcastUpdate(ACTION_GATT_DISCONNECTED, new byte[0]);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService uart = gatt.getService(UART_SERVICE_UUID);
			BluetoothGattCharacteristic tx = uart == null ? null : uart.getCharacteristic(UART_TX_UUID);
			// A failed discovery, or a band without the UART TX characteristic, ends the link; the
			// STATE_DISCONNECTED that follows broadcasts it.
			if (status != BluetoothGatt.GATT_SUCCESS || tx == null) {
				Log.w(TAG, "UART service not found, status " + status);
				gatt.disconnect();
				return;
			}
			// Both steps are needed: the local registration routes notifications to
			// onCharacteristicChanged, and the descriptor write asks the band to send them.
			gatt.setCharacteristicNotification(tx, true);
			BluetoothGattDescriptor descriptor = tx.getDescriptor(CCCD_UUID);
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// The TX descriptor is the only one written, so its completion means notifications are
			// on and the link is ready.
			linked();
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Each finished write releases the next queued packet; an empty queue clears mWriting.
			writeNext();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			byte[] data = characteristic.getValue();
			mFrame.write(data, 0, data.length);
			// Example: a 30-byte reply that arrives as a 20-byte part and then a 10-byte part
			// ending in 8F is broadcast once, as 30 bytes. A complete frame cancels the timeout; a
			// single part does not.
			if (data[data.length - 1] == (byte) 0x8F) { // a frame ends with 8F; a long one comes in several parts
				mHandler.removeCallbacks(mTimeOut);
				broadcastUpdate(ACTION_DATA_AVAILABLE, mFrame.toByteArray());
				// toByteArray has already given the broadcast its own copy, so clearing here lets
				// the next part start a new frame.
				mFrame.reset();
			}
		}
	};

	private void broadcastUpdate(String action, byte[] data) {
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_DATA, data);
		sendBroadcast(intent);
	}

	// notifications are on: the band is linked
	private void linked() {
		// isConnected is set before set_time, so any send made from there passes the connected
		// check in send; lastpairedble keeps the device that was last linked.
		isConnected = true;
		lastpairedble = bluetoothdevice;
		if (NeedSynTime) {
			new SendCode(this).set_time();
		}
		broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, new byte[0]);
	}

	/**
	 * Returns false without trying when there is no adapter or the address is malformed. A true
	 * result means an attempt has started, not that the band is linked;
	 * ACTION_GATT_SERVICES_DISCOVERED reports that.
	 */
	public boolean connect(String address) {
		if (mBluetoothAdapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
			Log.w(TAG, "BluetoothAdapter not initialized or bad address: " + address);
			return false;
		}
		// Already linked to this address: no new connection is made, and linked() simply reruns,
		// so NeedSynTime is honoured and the discovered broadcast repeats.
		if (isConnected && mBluetoothGatt != null && address.equals(mDeviceAddress)) {
			linked();
			return true;
		}
		// Any previous client is released and its queue dropped before connecting anew;
		// autoConnect false makes this a direct attempt.
		close();
		bluetoothdevice = mBluetoothAdapter.getRemoteDevice(address);
		mDeviceAddress = address;
		mBluetoothGatt = bluetoothdevice.connectGatt(this, false, mGattCallback);
		return true;
	}

	/**
	 * Clears all pending state and releases the client; close itself broadcasts nothing.
	 */
	public void close() {
		reset();
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	/**
	 * Synchronized with send and writeNext, so the queue is never cleared between a poll and its
	 * write.
	 */
	private synchronized void reset() {
		isConnected = false;
		mHandler.removeCallbacks(mTimeOut);
		mPackets.clear();
		mWriting = false;
		mFrame.reset();
	}

	public BluetoothGattService getPedometerGattService() {
		return mBluetoothGatt == null ? null : mBluetoothGatt.getService(UART_SERVICE_UUID);
	}

	/** writes a frame in one write */
	public void sendDataToPedometer(byte[] data) {
		if (data != null) {
			// A packet size equal to the length makes the whole frame one packet.
			send(data, data.length);
		}
	}

	/** writes a frame in packets of 20 bytes */
	public void sendLargeData(byte[] data) {
		// Example: 45 bytes go out as packets of 20, 20 and 5.
		send(data, PACKET_SIZE);
	}

	private synchronized void send(byte[] data, int packetSize) {
		// Frames are dropped silently while not linked, with no client, or when empty.
		if (!isConnected || mBluetoothGatt == null || data.length == 0) {
			return;
		}
		for (int i = 0; i < data.length; i += packetSize) {
			mPackets.add(Arrays.copyOfRange(data, i, Math.min(i + packetSize, data.length)));
		}
		lastSendCommandTime = System.currentTimeMillis();
		// Each send restarts the timer, so the deadline is SEND_TIMEOUT after the latest send.
		mHandler.removeCallbacks(mTimeOut);
		mHandler.postDelayed(mTimeOut, SEND_TIMEOUT);
		// While a write is pending the new packets just wait; onCharacteristicWrite will reach
		// them.
		if (!mWriting) {
			writeNext();
		}
	}

	// one write at a time: the next packet goes when the last one is written
	private synchronized void writeNext() {
		byte[] packet = mPackets.poll();
		// An empty queue leaves mWriting false, so the next send starts writing again.
		mWriting = packet != null;
		if (mWriting) {
			BluetoothGattCharacteristic rx = getPedometerGattService().getCharacteristic(UART_RX_UUID);
			rx.setValue(packet);
			// A refused write clears mWriting, so the next send calls writeNext again.
			if (!mBluetoothGatt.writeCharacteristic(rx)) {
				mWriting = false;
			}
		}
	}

	/**
	 * Registers for all five actions that this service broadcasts.
	 */
	public static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_GATT_CONNECTED);
		intentFilter.addAction(ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(ACTION_DATA_AVAILABLE);
		intentFilter.addAction(ACTION_GATT_TIMEOUT);
		return intentFilter;
	}
}
