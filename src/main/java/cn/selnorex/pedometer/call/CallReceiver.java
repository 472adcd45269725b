/*
 * Turns the phone-state broadcast extras into a TelephonyManager call-state constant and hands it,
 * with the incoming number, to a new CallListener.
 */
package cn.selnorex.pedometer.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * 来电状态广播(android.intent.action.PHONE_STATE)，交给 CallListener 处理
 */
public class CallReceiver extends BroadcastReceiver {
	private static final String TAG = "CallReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		Log.d(TAG, "<<==call state:" + state);
		// Any state other than ringing or off-hook, including a missing extra, is treated as idle.
		int callState = TelephonyManager.CALL_STATE_IDLE;
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state))
			callState = TelephonyManager.CALL_STATE_RINGING;
		else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state))
			callState = TelephonyManager.CALL_STATE_OFFHOOK;
		// A new listener is built for each broadcast, so this receiver carries no call state from
		// one broadcast to the next.
		new CallListener(context).onCallStateChanged(callState, number);
	}
}
