/*
 * Tracks whether the phone is ringing or in a call through a static flag that any code can read.
 * Each broadcast swaps in a fresh call-state listener. That listener's callbacks set the flag to
 * true for the ringing or off-hook state and to false for any other state.
 */
package sedi.configuration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class IncomingBroadcastReceiver extends BroadcastReceiver {

    /**
     * Only the listener's callback writes this flag, so it stays false until the first callback
     * arrives.
     */
    public static boolean isCallNow = false;

    /**
     * Kept static so that a later broadcast, handled by a new receiver instance, can still
     * unregister the listener added by an earlier one.
     */
    private static PhoneStateListener lastListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            TelephonyManager tmgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Every broadcast registers a fresh listener in place of the previous one. The system
            // calls it back with the current state and with each later change.
            if (lastListener != null) tmgr.listen(lastListener, PhoneStateListener.LISTEN_NONE);
            MyPhoneStateListener PhoneListener = new MyPhoneStateListener();
            tmgr.listen(PhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            lastListener = PhoneListener;
        } catch (Exception e) {
            Log.e("Phone Reciver Error", " " + e);
        }
    }

    private class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    isCallNow = true;
                    break;
                default:
                    isCallNow = false;
            }
        }
    }
}
