/*
 * Keeps the service's restedStartEnabled flag in step with the phone's call state. Ringing or an
 * active call turns it off. Idle or any other state restores it from the service's
 * check_restedStart setting.
 */
package com.dordenia.android.vplfree;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.json.JSONException;

final class CallStateListener extends PhoneStateListener {


	private StartService service;

	CallStateListener(StartService service) {
		this.service = service;

	}

	@Override
	public final void onCallStateChanged(int state, String incomingNumber) {

		try {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				service.restedStartEnabled = service.settings.getBoolean("check_restedStart");
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				service.restedStartEnabled = false;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				service.restedStartEnabled = false;
				break;
			default:
				service.restedStartEnabled = service.settings.getBoolean("check_restedStart");
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.onCallStateChanged(state, incomingNumber);
	}

}
