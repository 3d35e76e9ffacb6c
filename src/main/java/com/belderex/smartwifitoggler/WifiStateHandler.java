/*
 * Handles message 0 as one pass of a WiFi connection check for WifiMonitorService. A disconnect
 * counts when WiFi is on but neither connected nor connecting, or when it has no BSSID. The pass
 * then records the disconnect in the service's fields, logs a DC stat on the transition and arms
 * the disable timer from discon_timeout. Finally it posts the next check to sleepCheckHandler one
 * second later.
 */
package com.belderex.smartwifitoggler;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public class WifiStateHandler extends Handler {
	int checkCount = 0;
	final WifiMonitorService service;
	public WifiStateHandler(WifiMonitorService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		// With WiFi off the pass ends without re-posting, so checks stop until another message 0
		// arrives.
		if (msg.what == 0) {
			if (!service.wifiManager.isWifiEnabled()) {
				// disabled. Do nothing
				Main2.log("WiFi is disabled");
			} else {
				// wifi is enabled. check if connected
				NetworkInfo netInfo = service.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				if (service.wifiManager.getConnectionInfo() != null) {
					// The post-increment makes this log on passes 1, 6, 11 and so on.
					if ((checkCount++ % 5) == 0)
						Main2.log("WiFi is enabled. Sig str: "
								+ service.wifiManager.getConnectionInfo().getRssi() + " BSSID is: "
								+ service.wifiManager.getConnectionInfo().getBSSID());
				}

				if (!netInfo.isConnectedOrConnecting()
						|| (service.wifiManager.getConnectionInfo().getBSSID() == null)) {
					service.accumulateConnectedTime();

					// handle connection lost
					if (service.lastNetworkId != -1) {
						// The AP just left becomes previousApId, which CheckNearWifiTask uses in
						// its altitude filter.
						service.previousApId = service.lastNetworkId;
						service.lastDisconnectTime = SystemClock.elapsedRealtime();
					}
					service.lastNetworkId = -1;

					service.apConnSince = -1;

					Main2.writeLog(service, "WIFI disconnected");

					if (WifiMonitorService.lastConnectionState != "DISCONNECTED") {

						if (service.wifiManager.isWifiEnabled()) {
							service.apDatabase.insertStat("DC", "");
						}
					}

					WifiMonitorService.lastConnectionState = "DISCONNECTED";

					// handle the disable alarm
					Main2.log("Neither connected nor connecting");
					if (!service.hasDisableAlarm()) {
						Main2.log("setting alarm");
						// only if alarm is not already there.
						int delay = PreferenceHelper.getIntPref(service, "discon_timeout");
						if (delay == 0) {
							Main2.writeLog(service, "Delay is 0. Aborting setting disable timer.");
							// This return also skips the one-second re-post below.
							return;
						} else {
                            service.rescheduleDisableAlarm(delay);
							Main2.writeLog(service, "Alarm started at MY CONNECTIVITY CHANGE -- DISCONNECTED");
						}
					}
				}
				if (!service.sleepCheckStopped)
					WifiMonitorService.sleepCheckHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	}
}
