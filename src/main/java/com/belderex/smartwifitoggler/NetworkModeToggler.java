/*
 * Turns a WiFi connected or disconnected event into a network mode broadcast when the
 * cm_toggle_network preference is on. requestNetworkMode records the state and the mode read from
 * a string preference, and broadcasts at once when no call is active. During a call, if
 * cm_toggle_in_call is "1", it registers CallStateListener to replay the stored mode when the call
 * ends. The static context is shared with that listener.
 */
package com.belderex.smartwifitoggler;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class NetworkModeToggler {

	static Context context;
	TelephonyManager telephonyManager;
	PhoneStateListener callStateListener;
	int networkMode = 0;
	public ConnectionState connectionState;	
	public NetworkModeToggler(Context context) {
		NetworkModeToggler.context = context;
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		callStateListener = new CallStateListener(this);
	}
	public void requestNetworkMode(ConnectionState stateFlag) {
		try {
			if (PreferenceHelper.getIntPref(context, "cm_toggle_network") != 0) {
				// Both fields are set before parsing, so a non-numeric preference leaves the state
				// updated and the mode at 0, and the exception is logged.
				connectionState = stateFlag;
				networkMode = 0;

				Main2.log("CMNet: network mode change requested for " + stateFlag.toString());
				// The stored string is parsed as the mode: a preference value of "2" is sent as
				// the extra networkMode 2.
				if (stateFlag == ConnectionState.CONNECTED)
					networkMode = Integer.parseInt(PreferenceHelper.getStringPref(context, "cm_wifi_connected"));
				else if (stateFlag == ConnectionState.DISCONNECTED)
					networkMode = Integer.parseInt(PreferenceHelper.getStringPref(context, "cm_wifi_disconnected"));

				if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
					broadcastNetworkMode(networkMode);
				} else {
					// Unless cm_toggle_in_call is "1", a request made during a call is never
					// broadcast.
					if (PreferenceHelper.getStringPref(context, "cm_toggle_in_call").equals("1")) {
						// we´re in a call, listen for call state

						Main2.log("CMNet: Listening to call state change. Mode is "
								+ telephonyManager.getCallState());
						telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
					}
				}

			}
		} catch (Exception ex) {
			Main2.log("CMNet: toggle request exception: " + ex.getMessage());
		}
	}
	void broadcastNetworkMode(int networkMode) {

		Main2.log("CMNet: Broadcasting network mode change to " + networkMode);
		Intent intent = new Intent("com.android.internal.telephony.MODIFY_NETWORK_MODE");
		intent.putExtra("networkMode", networkMode);
		context.sendBroadcast(intent);
	}
	public void cancelCallStateListener() {
		Main2.log("CMNet: Canceled call state change listener");
		try {
			telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		} catch (Exception ex) {
		}
	}



}
