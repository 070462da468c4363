/*
 * Turns phone-state broadcasts into call-started and call-ended callbacks on an optional listener.
 * It reads the state from TelephonyManager: idle maps to callEnded and off-hook maps to callStart.
 * SMS broadcasts return at once, and ringing triggers nothing.
 */
package com.alvatia.ringhandling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

public class RingOnIncomingCall extends BroadcastReceiver {

	/**
	 * While this is null, every call event is silently dropped, so callers must assign it before
	 * broadcasts arrive.
	 */
	public RingOnIncomingCallListener listener = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String action = intent.getAction();
		
        if (action.equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)) {
        	return;
        }
        
        if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
	        // The current state is queried from the service rather than read from the intent
	        // extras.
	        switch (telephony.getCallState()) {
		        case TelephonyManager.CALL_STATE_IDLE:
		        	if (listener != null)
		        		listener.callEnded();
		            break;
		        case TelephonyManager.CALL_STATE_OFFHOOK:
		        	if (listener != null)
		        		listener.callStart();
		            break;
		        case TelephonyManager.CALL_STATE_RINGING:
		            // Ringing is not handled
		            break;
	        }
        }
	}

}
