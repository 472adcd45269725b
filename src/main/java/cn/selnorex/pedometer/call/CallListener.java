/*
 * Watches phone call state and shows a long toast with the number when a call that was ringing
 * goes straight back to idle without being answered. The previous state and the last ringing
 * number live in static fields, so every instance shares them and they persist between callbacks.
 */
package cn.selnorex.pedometer.call;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

public class CallListener extends PhoneStateListener {
    private static final String TAG = "CallListener";
    private Context context;
    /**
     * Starts at IDLE, so the first callback can never raise the toast.
     */
    private static int lastetState = TelephonyManager.CALL_STATE_IDLE;
    private static String lastCallNo = null;

    public CallListener(Context context) {
        this.context = context;
    }
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        Log.v(TAG, "<<==CallListener call state changed : " + incomingNumber);
        TelephonyManager telMan = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        Log.d(TAG, "<<==state:" + state + "  " + lastCallNo);
        // This check must run before lastetState is overwritten below. RINGING then IDLE gives the
        // toast, but RINGING, OFFHOOK, IDLE does not, because the prior state is then OFFHOOK.
        if (lastetState == TelephonyManager.CALL_STATE_RINGING && state == TelephonyManager.CALL_STATE_IDLE && lastCallNo != null) {
            Toast.makeText(context, "miss call： " + lastCallNo, Toast.LENGTH_LONG).show();
        }
        lastetState = state;
        switch (state) {
        case TelephonyManager.CALL_STATE_IDLE:
        {
            Log.d(TAG, "<<==IDLE");
        }
            break;
        case TelephonyManager.CALL_STATE_RINGING:
        {
            // Only the ringing state records the number, and it stays set afterwards.
            lastCallNo = incomingNumber;
            Log.d(TAG, "<<==RINGING");
        }
            break;
        case TelephonyManager.CALL_STATE_OFFHOOK:
            Log.d(TAG, "<<==OFFHOOK");
            break;
        default:
            break;
        }
    }

    private void procMissedCall(String incomingNumber) {
    }
    
    /**
     * Counts call-log rows with type 3 (CallLog.Calls.MISSED_TYPE) and new=1, that is, missed
     * calls not yet acknowledged. Returns 0 when the query yields no cursor.
     */
    private int readMissCall(){
        int num = 0;
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] {CallLog.Calls.TYPE}, " type=? and new=?", new String[] {"3","1"}, "date desc");     

        if(cursor != null){
            num = cursor.getCount();
            Log.d(TAG, "<<==cursor count is " + num);
            cursor.close();
        }
        return num;
    }
}
