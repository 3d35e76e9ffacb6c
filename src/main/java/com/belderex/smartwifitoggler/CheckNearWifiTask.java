/*
 * Checks in the background, for WifiMonitorService, whether any known access point nearby is also
 * a network saved in Android. doInBackground sleeps a second and gives up when the service is
 * locked or airplane mode is on. It then refreshes service.knownAps, optionally filters them by
 * barometric altitude, turns WiFi on and matches the scanned SSIDs against the configured
 * networks. A match records that AP's id as the lock id and keeps WiFi on; no match disables WiFi.
 * onPostExecute always calls finishNearbyCheck and starts a forced scan only on true.
 */
package com.belderex.smartwifitoggler;

import android.annotation.TargetApi;
import android.hardware.SensorManager;
import android.net.wifi.WifiConfiguration;
import android.os.AsyncTask;
import android.os.Build;

import java.util.List;

public class CheckNearWifiTask extends AsyncTask<Void, Void, Boolean> {

	final WifiMonitorService service;
	public CheckNearWifiTask(WifiMonitorService service) {
		this.service = service;
	}

	@Override
	public void onPreExecute() {
		Main2.log("CheckNearWIFITask_onPreExecute()");
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return runCheck(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {		
		finishCheck(result);
	}

	@Override
	protected void onCancelled(){
		// Cancellation calls finishNearbyCheck just as the normal end does, but never starts a
		// forced scan.
		service.finishNearbyCheck();
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	protected Boolean runCheck(Void... params){
		Main2.log("Waiting for 1 sec");
		try {
			Thread.sleep(1000);
		} catch (Exception ex) {}

		if (WifiMonitorService.isLocked()) {
			return false;
		}

		if (service.isAirplaneModeOn()) {
			Main2.log("Airplane mode enabled.");
			return false;
		}


		service.knownAps = service.findKnownAps();
		if (service.knownAps != null && service.knownAps.size() > 0) {

			try {
				for (int i = 0; i < service.knownAps.size(); i++) {
					Main2.log("Hotspot " + i + ": " + service.knownAps.get(i).ssid);
				}
			} catch (Exception ex) {}

			Main2.log("There seems to be auto-connect enabled APs near by...");
			// An AP is rejected only when its id equals previousApId and its altitude is invalid.
			// The loop stops at the first AP that is not rejected.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && PreferenceHelper.getIntPref(service, "barometer") == 1) {
				// Altitude is computed from the last pressure reading against standard sea-level
				// pressure; for example, a reading of 1000 gives about 111 m.
				float altitude = SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE,
						WifiMonitorService.lastPressure);
				int i = 0;
				for (i = 0; i < service.knownAps.size(); i++) {
					AccessPoint ap = service.knownAps.get(i);
					if (ap.id == service.previousApId && (!service.apDatabase.isAltitudeInRange(ap.id, altitude))) {
						Main2.log("AP: " + ap.ssid + " has an invalid altitude");
					} else {
						break;
					}
				}
				// i reaches the list size only if every AP was rejected, for example a
				// single-entry list holding the previous AP at a wrong altitude.
				if (i == service.knownAps.size()) {
					Main2.log("None of the APs have correct altitude");
					return false;
				}
			}

			Main2.writeLog(service, "Checking if any of these are remembered by android. Enabling WIFI to do so...");

			WifiMonitorService.enableWifiInternal(service, false);

			// wait up to 5 seconds for WIFI to come up
			for (int attempt = 0; attempt < 10 && (!service.wifiManager.isWifiEnabled()); attempt++) {
				try {
					Thread.sleep(500);
				} catch (Exception ex) {}
			}

			if (!service.wifiManager.isWifiEnabled()) {
				Main2.log("Failed to enable WiFi");
				return false;
			}

			List<WifiConfiguration> androidList = service.wifiManager.getConfiguredNetworks();

			if (!service.wifiManager.isWifiEnabled())
				return false;

			if (androidList == null) {
				Main2.writeLog(service, "Couldn't get android WiFi list");
			} else {
				Main2.writeLog(service, "Android has " + androidList.size() + " WiFi's saved");
				if (androidList.size() == 0) {
					try {
						// An empty list is fetched again once a second for up to 15 seconds; a
						// non-empty result or an interrupt ends the retries.
						for (int i = 0; i < 15
								&& (androidList == null || androidList.size() == 0); i++) {
							Thread.sleep(1000);
							androidList = service.wifiManager.getConfiguredNetworks();
						}
					} catch (Exception ex) {}
					Main2.writeLog(service,
							"Checked again... "
									+ (androidList != null ? "now it has "
											+ androidList.size() + " WiFi's saved" : "Now it's null!"));
				}
			}

			boolean found = false;
			// A null list skips matching entirely, so found stays false and WiFi is disabled
			// below. The outer loop stops at the first AP with a match, so later APs are neither
			// locked nor marked.
			for (int is = 0; !found && (is < service.knownAps.size())
					&& (androidList != null); is++) {
				// Android returns WifiConfiguration SSIDs wrapped in quotes, so every double and
				// single quote is stripped: a stored "Home" then equals a scanned Home.
				for (int k = 0; !found && k < androidList.size(); k++) {
					if (androidList.get(k) == null) {
						Main2.writeLog(service,
								"android_list entry " + k + " is null");
						continue;
					}
					if (androidList.get(k).SSID == null) {
						Main2.writeLog(service,
								"android_list entry " + k + " has null SSID");
						continue;
					}

					// check if the SSID returned by android is the same as that returned by the
					// scanner
					if (service.knownAps
							.get(is).ssid.equals((androidList
									.get(k).SSID
									.replace("\"", "")
									.replace("'", "")))) {
						WifiMonitorService.setLockApIdIfChanged(service.knownAps.get(is).id);

						// android recognizes the AP
						found = true;
					}
				}
				// Only APs that were checked before the first match and not found get marked
				// non-auto in the AP database.
				if (!found) {
					// this AP is not saved in android
					service.apDatabase.setAccessPointAuto(service.knownAps.get(is).ssid, false);
				}
			}

			if (!found) {
				// none of the APs got recognized by android
				Main2.writeLog(service, "No remembered APs found. Disabling WIFI");
				WifiMonitorService.disableWifi(service);
			} else {
				Main2.writeLog(service, "Remembred WIFI(s) found in this area. Leaving WIFI on and forcing scan.");
				return true;
			}

		} else {
			Main2.log("Reseting attempts @ CheckNearWiFiTask: Unknown cells");

			WifiMonitorService.resetLockState();

			// nothing is recognized nearby; if WIFI is enabled, start the disable timer.
			if (service.wifiManager.isWifiEnabled()) {
				Main2.writeLog(service, "WIFI is enabled without connection. Starting disable timer.");
				if (!service.hasDisableAlarm()) {
					// This timer uses the trial_timeout preference, unlike the discon_timeout that
					// WifiStateHandler uses after a disconnect.
					int delay = PreferenceHelper.getIntPref(service, "trial_timeout");
					// A zero delay arms no alarm.
					if (delay == 0)
						Main2.writeLog(service, "delay 0");
					service.rescheduleDisableAlarm(delay);
					Main2.writeLog(service, "Disable timer started at HANDLE WAKE -- WIFI ENABLED WITHOUT CONNECTION");
				} else {
					Main2.writeLog(service, "Disable timer already started.");
				}
			}
			return false;
		}

		// Reached only after the no-match branch has disabled WiFi.
		return false;
	}

	protected void finishCheck(Boolean rememberedApFound){
		service.finishNearbyCheck();
		// A true result means WiFi was left on near a remembered AP, so a forced scan follows.
		if (rememberedApFound) {
			service.startForcedScan();
		}
	}

}
