/*
 * Defers a network mode broadcast that NetworkModeToggler could not send during a call. When the
 * call state returns to idle, it compares the WiFi connection that ConnectivityManager reports
 * with the state recorded in the toggler. It broadcasts the stored mode only if the two still
 * agree, then unregisters itself, so it acts once per deferred request.
 */
package com.belderex.smartwifitoggler;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class CallStateListener extends PhoneStateListener {
	final NetworkModeToggler toggler;

	CallStateListener(NetworkModeToggler toggler) {
		super();
		this.toggler = toggler;
	}

	public void onCallStateChanged(int state, String IncomingNumber) {

		Main2.log("CMNet: Call state changed: " + state);
		if (state == TelephonyManager.CALL_STATE_IDLE) {

			// check if WIFI state has changed
			try {
				ConnectivityManager netConnMgr = (ConnectivityManager) NetworkModeToggler.context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				// A mismatch means WiFi changed during the call, so the stored mode no longer fits
				// the connection and is dropped.
				if ((toggler.connectionState == ConnectionState.CONNECTED && netConnMgr.getNetworkInfo(
						ConnectivityManager.TYPE_WIFI).isConnected())
						|| (toggler.connectionState == ConnectionState.DISCONNECTED && (!netConnMgr
								.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()))) {

					// WIFI connected and mode is connected, or, WIFI is
					// disconnected and mode is disconnected
					toggler.broadcastNetworkMode(toggler.networkMode);

				} else {
					Main2.log("CMNet: WiFi state changed. Old State: " + toggler.connectionState.toString()
							+ " | New State: "
							+ (netConnMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected() ? "connected"
							: "disconnected"));
				}
			} catch (Exception ex) {
				Main2.log("CMNet: Delayed network mode toggle exception: " + ex.getMessage());
			}

			try {
				// This runs only on idle; ringing and offhook changes leave the listener
				// registered.
				toggler.telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
			} catch (Exception e) {
			}
		}

	}
}
