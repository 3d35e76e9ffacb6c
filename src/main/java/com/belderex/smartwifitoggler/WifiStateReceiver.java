/*
 * Reacts to screen, WiFi state, WiFi network, WiFi P2P and connectivity broadcasts, plus the app's
 * own start/stop, toast and keep-alive actions, by updating flags on WifiMonitorService and
 * calling its methods. The action selects one branch of a single if-else chain, so each intent is
 * handled by at most one branch. Screen-off records when WiFi was on and arms the sleep checks.
 * Screen-on, enable and disconnect events decide, from timeout preferences in seconds, whether to
 * disable WiFi at once or start a disable alarm. Connect and disconnect events also switch mobile
 * data, network mode and the keyguard, and write short stat codes to the AP database.
 */
package com.belderex.smartwifitoggler;

import android.annotation.TargetApi;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.util.Calendar;

/**
 * Keeps no state of its own beyond the service reference; every flag it reads or sets lives on
 * WifiMonitorService, static or per instance, and is shared with other components such as
 * UserPresentReceiver.
 */
class WifiStateReceiver extends BroadcastReceiver{
    final WifiMonitorService service;

    WifiStateReceiver(WifiMonitorService service) {
        this.service = service;
    }

    /**
     * TargetApi only silences API-level lint checks for this method; the API 18 call to
     * isScanAlwaysAvailable below is still guarded by a runtime SDK_INT check.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onReceive(Context context, Intent intent) {
        Main2.writeLog(service, "Action Received: " + intent.getAction());

        if(intent.getAction().equals("com.belderex.smartwifitoggler.start_stop")) {
            // RESET matches neither ENABLED nor CONNECTED, so after a start or stop the next
            // enable and connect broadcasts are not skipped as repeats when their EN and CN stats
            // are written.
            WifiMonitorService.lastConnectionState = "RESET";
            WifiMonitorService.lastWifiState = "RESET";

            Main2.writeLog(service, "start_stop intent!");
        } else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            // Screen on stops the screen-off machinery (periodic alarm, sleep check) and restarts
            // the hopper. Hopper and sleepPolicy are created lazily so they are never used while
            // null.
            service.cancelPeriodicAlarm();
            service.stopSleepCheck();
            // Wall-clock milliseconds since the epoch, read through Calendar.
            WifiMonitorService.screenOnTime = Calendar.getInstance().getTimeInMillis();
            // unlockPending stays set until UserPresentReceiver sees ACTION_USER_PRESENT or a
            // keyguard re-enable on disconnect clears it; while it is set, a flagged network's
            // keyguard disable is deferred.
            service.unlockPending = true;
            if(WifiMonitorService.wifiHopper == null)
                WifiMonitorService.wifiHopper = new WifiHopper(this.service);
            WifiMonitorService.wifiHopper.start();
            if(service.sleepPolicy == null)
                service.sleepPolicy = new SleepPolicy(service);
            service.sleepPolicy.cancelSleep();
            RateNotifier.showRateNotification(service);
            Main2.log("blScreenOffSigUpdatePossible: " + (service.sleepCellUpdatePossible ? "true" : "false"));
            Main2.log("pref: " + PreferenceHelper.getIntPref(service, "sleep_cell_info_update_supported"));
            Main2.log("lScreenOffSigUpdateConfTime: " + WifiMonitorService.sleepCellUpdateTime);
            Main2.log("Dif: " + (System.currentTimeMillis() - WifiMonitorService.sleepCellUpdateTime));

            // Records that cell info can update during sleep. Sleep-cell detection must be on, the
            // service must have noted the possibility, the feature must not yet be recorded, and
            // the update time must be positive and over 2000 ms old. Example: an update 5000 ms
            // before this screen-on passes, but one 1500 ms before does not.
            if(PreferenceHelper.getIntPref(service, "use_sleepcell_detection") == 1 &&
                    service.sleepCellUpdatePossible &&
                    PreferenceHelper.getIntPref(service, "sleep_cell_info_update_supported") == 0 &&
                    WifiMonitorService.sleepCellUpdateTime > 0 && (System.currentTimeMillis() - WifiMonitorService.sleepCellUpdateTime) > 2000) {

                Main2.log("Possibility noted");
                Main2.log("lScreenOffSigUpdateConfTime: " + WifiMonitorService.sleepCellUpdateTime);
                // Once stored as 1, the third condition above keeps this block from running again.
                PreferenceHelper.putIntPref(service, "sleep_cell_info_update_supported", 1);
            }

            // The check above reads sleepCellUpdateTime, so it runs before it is cleared
            // here.
            service.lastScreenOffSignalTime = 0;
            service.clearSleepCellUpdate();

            NetworkInfo wifiNetwork = service.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // WiFi counts as idle when it is on but neither connected nor connecting, or reports
            // connected with no BSSID; only then does the disable logic below run. When it is
            // connected or connecting, or WiFi is off, handleWifiState decides instead.
            if((service.wifiManager.isWifiEnabled() && !wifiNetwork.isConnectedOrConnecting()) ||
                    (service.wifiManager.isWifiEnabled() && wifiNetwork.isConnected() == true && service.wifiManager.getConnectionInfo().getBSSID() == null)) {

                // p2pConnected is set by the P2P branch further down. While a P2P link is up,
                // trial_timeout replaces discon_timeout and rescheduleDisableAlarm is called
                // without the elapsed-time check.
                if(service.p2pConnected) {
                    Main2.log("Screen on - WiFiP2P is connected. Starting delayed disabled trigger");

                    int iDelay = PreferenceHelper.getIntPref(service, "trial_timeout");
                    if(iDelay == 0) {
                        Main2.writeLog(service, "Delay is 0. Aborting alarm reset.");
                    }
                    service.rescheduleDisableAlarm(iDelay);
                    Main2.writeLog(service, "Alarm reset at TRIGGER -- WiFiP2P");
                } else {
                    Main2.writeLog(service, "WiFI enabled without connection");

                    // A discon_timeout of 0 leaves WiFi alone on this path; nothing beyond the log
                    // happens.
                    int iDelay = PreferenceHelper.getIntPref(service, "discon_timeout");
                    if(iDelay == 0) {
                        Main2.writeLog(service, "Delay is zero");
                    } else {
                        // Has it been |iDelay| seconds since screen is off?
                        long lSecsSinceScreenOff = (Calendar.getInstance().getTimeInMillis() - WifiMonitorService.screenOffTime) / 1000;
                        Main2.writeLog(service, "It's been " + lSecsSinceScreenOff + " secs since screen was off, and delay is " + iDelay + " secs");
                        // screenOffTime holds the screen-off moment only if WiFi was on then;
                        // 0 means there is no start point. Elapsed is then forced to 0, which
                        // skips the immediate disable. Example: screen off 150 s ago with delay
                        // 120 disables now. At 60 s, remaining is logged as 60, but the alarm is
                        // started with the full iDelay of 120.
                        if(WifiMonitorService.screenOffTime == 0)
                            lSecsSinceScreenOff = 0;

                        if(lSecsSinceScreenOff != 0  && lSecsSinceScreenOff >= iDelay) {
                            Main2.writeLog(service, "Disabling WIFI -- SCREEN ON");

                            WifiMonitorService.disableWifi(service);
                        } else if(iDelay > lSecsSinceScreenOff || iDelay != 0 && lSecsSinceScreenOff == 0) {
                            long remainingSecs = iDelay - lSecsSinceScreenOff;
                            Main2.writeLog(service, "Still remaining " + remainingSecs + " secs. Starting disable alarm.");
                            // An existing disable alarm is kept rather than restarted.
                            if(!service.hasDisableAlarm()) {
                                service.rescheduleDisableAlarm(iDelay);
                                Main2.writeLog(service, "Alarm set at SCREEN ON");
                            } else {
                                Main2.writeLog(service, "Alarm already enabled");
                            }
                        }
                    }
                }
            } else if((service.wifiManager.isWifiEnabled() && wifiNetwork.isConnectedOrConnecting()) ||
                    !service.wifiManager.isWifiEnabled()) {
                Main2.writeLog(service, service.wifiManager.isWifiEnabled() ? ("WiFi enabled and connected or connecting") : ("WiFi disabled"));
                service.handleWifiState();
            }
        } else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            // Zeroing before the WiFi check means a screen-off with WiFi already off leaves no
            // start point; the WiFi enabled branch sets it later if WiFi comes on while the screen
            // stays off.
            WifiMonitorService.screenOffTime = 0;
            if(service.wifiManager.isWifiEnabled())
                WifiMonitorService.screenOffTime = Calendar.getInstance().getTimeInMillis();

            // Stop WifiHopper while the screen is off if it runs only when awake
            if (PreferenceHelper.getIntPref(service, "awake_only") == 1 && WifiMonitorService.wifiHopper != null) {
                WifiMonitorService.wifiHopper.stop();
            }

            if(service.sleepPolicy == null)
                service.sleepPolicy = new SleepPolicy(service);

            // A false result from scheduleSleep(false) starts the service's own periodic and sleep
            // checks; a true result skips them.
            if(!service.sleepPolicy.scheduleSleep(false)) {
                // Start checks for sleep scheme
                service.startPeriodicChecks();
                service.startSleepCheck();
            }
        } else if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // Connectivity changes only schedule a modem check 3000 ms ahead; modemWatcher does
            // the work.
            service.modemWatcher.scheduleCheck(3000);
        } else if(intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            // The extra defaults to -1 when absent, which matches neither ENABLED nor DISABLED, so
            // such an intent does nothing beyond this log.
            Main2.log("State is: " + intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1));
            if(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1) == WifiManager.WIFI_STATE_ENABLED) {
                Main2.log("WiFi Enabled");
                // Turning WiFi on while the screen is off starts the screen-off clock now, because
                // the screen-off branch set it only if WiFi was already on.
                if(service.isScreenOff())
                    WifiMonitorService.screenOffTime = Calendar.getInstance().getTimeInMillis();

                // toggling is read before it is cleared, so enabledByService tells whether the
                // service turned WiFi on. Below, it picks S or U stat labels and trial_timeout
                // over user_timeout.
                boolean enabledByService = WifiMonitorService.toggling;
                WifiMonitorService.setToggling(false);

                if(enabledByService == false) {
                    WifiMonitorService.resetLockState();
                    WifiMonitorService.cancelWarningNotification(service);
                }

                service.markWifiOn();

                // Enabling a locked WiFi counts as an unlock unless wifiEnableOverride is set; the
                // UL stat gets S for a service enable and U for a user one.
                if(WifiMonitorService.isLocked() && !WifiMonitorService.wifiEnableOverride) {
                    WifiMonitorService.unlockWifi(service);
                    service.apDatabase.insertStat("UL", (enabledByService ? "S" : "U"));
                    service.startPeriodicChecks();
                    service.refreshNotification();
                }

                if(service.isScreenOff())
                    service.startSleepCheck();

                // The override is consumed after the lock check, so it spares only this one enable
                // from the unlock.
                WifiMonitorService.wifiEnableOverride = false;

                Main2.writeLog(service, "WIFI Enabled");
                // A user enable writes EN/U unless the last state was already ENABLED or WiFi was
                // on at start (enabledOnStart); a service enable writes EN/S unless the last state
                // was already ENABLED.
                if(enabledByService == false &&
                        WifiMonitorService.lastWifiState != "ENABLED" && !WifiMonitorService.enabledOnStart) {
                    service.apDatabase.insertStat("EN", "U");

                    Main2.writeLog(service, "WIFI was enabled by user.");
                } else if(enabledByService == true && WifiMonitorService.lastWifiState != "ENABLED") {
                    Main2.writeLog(service, "WIFI was enabled by service.");
                    service.apDatabase.insertStat("EN", "S");

                    WifiMonitorService.lastWifiState = "USER";
                }

                // Start-up flags are cleared after the first enable so that later events are
                // counted normally.
                WifiMonitorService.wifiOffOnStart = false;
                WifiMonitorService.enabledOnStart = false;
                WifiMonitorService.lastWifiState = "ENABLED";
                // If the newly enabled WiFi has no connection or no BSSID, a disable alarm is
                // armed unless one is pending. It uses trial_timeout for a service enable and
                // user_timeout for a user enable, and nothing is armed when the value is 0.
                // Example: a user enable with user_timeout 300 sets a 300 s alarm.
                if(service.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected() == false ||
                        service.wifiManager.getConnectionInfo().getBSSID() == null) {
                    Main2.writeLog(service, "Starting disable timer");
                    if(!service.hasDisableAlarm()) {
                        int iDelay;
                        if(enabledByService)
                            iDelay = PreferenceHelper.getIntPref(service, "trial_timeout");
                        else
                            iDelay = PreferenceHelper.getIntPref(service, "user_timeout");
                        if(iDelay == 0) {
                            Main2.writeLog(service, "Delay is 0. Aborting setting alarm.");
                        }
                        else {
                            Main2.writeLog(service, "Timeout in " + Integer.toString(iDelay) + " secs");
                            service.rescheduleDisableAlarm(iDelay);
                            Main2.writeLog(service, "Alarm set at WIFI STATE CHANGE -- ENABLED");
                        }
                    } else {
                        Main2.writeLog(service, "Already started");
                    }
                }
            } else if(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1) == WifiManager.WIFI_STATE_DISABLED) {
                // Turning WiFi off ends the screen-off clock, so a later screen-on finds no start
                // point and cannot disable at once from a stale time.
                WifiMonitorService.screenOffTime = 0;
                // Device info
                String sManufacturer = Build.MANUFACTURER;
                String sModel = Build.MODEL;
                // The model alone is logged when it already begins with the manufacturer name,
                // which avoids printing the name twice.
                if (sModel.startsWith(sManufacturer)) {
                    Main2.writeLog(service, "Device type: " + sModel);
                } else {
                    Main2.writeLog(service, "Device type: " + sManufacturer + " " + sModel);
                }
                Main2.writeLog(service, "OS: " + Build.VERSION.SDK_INT);
                try {
                    Main2.writeLog(service, "Build: " + Build.DISPLAY);
                } catch(Exception ex) {
                    // Ignore if unable to retrieve build value
                }
                // connectedOnStart is cleared on every WiFi off, including the start-up one, so
                // the next connection counts as new and can write CN.
                WifiMonitorService.connectedOnStart = false;

                // When WiFi was off at start, the first DISABLED broadcast only clears
                // wifiOffOnStart and returns, so it changes no stats, lock or alarm.
                if(WifiMonitorService.wifiOffOnStart) {
                    WifiMonitorService.wifiOffOnStart = false;
                    return;
                }

                Main2.writeLog(service, "WIFI Disabled");

                WifiMonitorService.showFailedAttemptNotification(service);

                // Both time totals are added up and the sleep check is stopped on any disable that
                // gets past the start-up return.
                service.accumulateWifiOnTime();
                service.accumulateConnectedTime();
                service.stopSleepCheck();

                // A disable by the service (toggling) only clears the flag. Any other disable
                // counts as a user one: DC if the last state was CONNECTED, then DS/U, DISABLED as
                // the last state and, with lockWifiOption on, a lock.
                if(WifiMonitorService.toggling == true) {
                    WifiMonitorService.setToggling(false);
                } else {
                    if(WifiMonitorService.lastConnectionState == "CONNECTED") {
                        service.apDatabase.insertStat("DC", "");
                    }
                    WifiMonitorService.lastConnectionState = "DISCONNECTED";

                    if(!WifiMonitorService.wifiOffOnStart) {
                        service.apDatabase.insertStat("DS", "U");
                    }

                    WifiMonitorService.lastWifiState = "DISABLED";

                    // Even for a user disable, locking needs lockWifiOption and is skipped in the
                    // two cases tested below.
                    if(!WifiMonitorService.wifiOffOnStart && WifiMonitorService.lockWifiOption) {
                        // Preventions for locking WiFi
                        if(!service.powerManager.isScreenOn() && PreferenceHelper.getIntPref(service, "sleep_lock") == 1) { // Screen off and sleep prevention in effect
                            Main2.log("Ignoring lock due to SleepLockPrevention");
                        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && service.isAirplaneModeOn() && service.wifiManager.isScanAlwaysAvailable()) { // Airplane mode enabled and WiFi scan always available
                            Main2.log("Ignoring lock due to scanalwaysavailable and airplane mode.");
                        } else { // Lock the WiFi
                            Main2.log("Disable was by user. locking wifi");
                            WifiMonitorService.lockWifi(service);
                            service.apDatabase.insertStat("LK", "U");
                            PreferenceHelper.putIntPref(service, "locked_status", 1);
                            service.refreshNotification();
                        }
                    }
                }

                // Periodic checks restart after every disable that gets past the start-up return,
                // whether by the user or by the service.
                service.startPeriodicChecks();

                WifiMonitorService.wifiOffOnStart = false;
                Main2.writeLog(service, "Stopping WIFI enabled timer");
                // WiFi is already off, so any pending disable alarm is cancelled.
                if(service.hasDisableAlarm()) {
                    service.cancelDisableAlarm();
                    Main2.writeLog(service, "Timer stopped at WIFI STATE CHANGE -- DISABLED");
                }
                else {
                    Main2.writeLog(service, "Timer was already stopped");
                }
            }
        } else if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            // A missing network info extra is only logged.
            NetworkInfo ni = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            if(ni == null) {
                Main2.log("networkInfo is null");
            } else {
                // Only WiFi network info is handled. CONNECTED counts only with a non-null BSSID,
                // so CONNECTED without one matches neither branch.
                if(ni.getType() == ConnectivityManager.TYPE_WIFI) {
                    Main2.writeLog(service, "WIFI connectivity changed. State is " + ni.getDetailedState().toString());
                    if(ni.getDetailedState().equals(NetworkInfo.DetailedState.CONNECTED)
                            && service.wifiManager.getConnectionInfo().getBSSID() != null) {
                        if(service.sleepPolicy == null)
                            service.sleepPolicy = new SleepPolicy(service);

                        // When scheduleSleep(true) returns true, the rest of the connect handling
                        // is skipped: no hopper, stats, alarm cancel or keyguard change.
                        if(service.sleepPolicy.scheduleSleep(true))
                            return;

                        Main2.writeLog(service, "WIFI is connected");
                        // Only a lockApId above 0 is counted. The stored count becomes
                        // failedAttempts + 1, e.g. 4 becomes 5.
                        if(WifiMonitorService.lockApId > 0)
                            service.apDatabase.updateAverageFailed(WifiMonitorService.lockApId, (WifiMonitorService.failedAttempts + 1));

                        // Notify the network mode toggler
                        try {
                            // The toggler is created on first use, and its failures are logged
                            // without stopping the connect handling.
                            if(service.networkModeToggler == null)
                                service.networkModeToggler = new NetworkModeToggler(service);
                            service.networkModeToggler.requestNetworkMode(ConnectionState.CONNECTED);
                        } catch(Exception ex) {
                            Main2.log("Failed to toggle network mode: " + ex.getMessage());
                        }

                        // Turn mobile data off if data toggling is enabled
                        if(PreferenceHelper.getIntPref(service, "toggle_data") == 1) {
                            try {
                                // From Lollipop on, mobile data is switched off through a root
                                // shell running svc data disable. waitFor blocks this receiver
                                // until su exits. Any failure, including a missing su, lands in
                                // the catch.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    Process su = Runtime.getRuntime().exec("su");
                                    DataOutputStream outputStream = new DataOutputStream(su.getOutputStream());
                                    outputStream.writeBytes("svc data disable\n");
                                    outputStream.flush();
                                    outputStream.writeBytes("exit\n");
                                    outputStream.flush();
                                    su.waitFor();
                                } else {
                                    // Below Lollipop, setMobileDataEnabled is looked up by
                                    // reflection, so a missing method throws and lands in the
                                    // catch.
                                    Method dataMethod = ConnectivityManager.class.getMethod("setMobileDataEnabled", boolean.class);
                                    ConnectivityManager connMgr = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
                                    dataMethod.invoke(connMgr, false);
                                }
                                // DF/S is written only when the switch did not throw.
                                service.apDatabase.insertStat("DF", "S");
                            } catch(Exception ex) {
                                Main2.log("Toggle Mobile data: toggle failed - " + ex.getMessage());
                            }
                        }
                        if(WifiMonitorService.wifiHopper == null)
                            WifiMonitorService.wifiHopper = new WifiHopper(service);
                        WifiMonitorService.wifiHopper.updateBlacklist();
                        WifiMonitorService.wifiHopper.start();
                        service.markConnected();
                        WifiMonitorService.resetLockState();
                        // The SSID arrives wrapped in quotes, which are stripped before the
                        // lookup. A failed lookup leaves lastNetworkId and apConnSince unchanged.
                        if(service.wifiManager.getConnectionInfo().getSSID() != null) {
                            try {
                                service.lastNetworkId = service.apDatabase.getAccessPointByName(service.wifiManager.getConnectionInfo().getSSID().replace("\"", "").replace("'", ""), "").id;
                                service.apConnSince = SystemClock.elapsedRealtime();
                            } catch(Exception ex) {
                                // Ignore failed database retrievals
                            }
                        }

                        // CN is written only for a real change: not for the connection present at
                        // start, and not when the last state is already CONNECTED.
                        if(WifiMonitorService.connectedOnStart == false &&
                                WifiMonitorService.lastConnectionState != "CONNECTED") {
                            service.apDatabase.insertStat("CN", "");
                        }
                        // Start-up flags are cleared on the first connect so that later events are
                        // counted normally.
                        WifiMonitorService.lastConnectionState = "CONNECTED";
                        WifiMonitorService.wifiOffOnStart = false;
                        WifiMonitorService.connectedOnStart = false;

                        service.startupInProgress = true;

                        Main2.writeLog(service, "Setting regular alarm");
                        // Disable the disabled alarm
                        Main2.writeLog(service, "Stopping WIFI enabled alarm");
                        // The connection makes the disable timeout moot, so a pending disable
                        // alarm is cancelled; the disconnect branch arms a new one.
                        if(service.hasDisableAlarm()) {
                            service.cancelDisableAlarm();
                            Main2.writeLog(service, "Alarm stopped at CONNECTIVITY CHANGE -- CONNECTED");
                        } else {
                            Main2.writeLog(service, "Alarm wasn't started");
                        }

                        // Disable the keyguard for networks flagged for it
                        try {
                            // The keyguard flag is looked up by SSID with the same quote
                            // stripping. With the screen off, or a first unlock pending
                            // (unlockPending), disabling is deferred through keyguardDeferred to
                            // UserPresentReceiver. Otherwise it is disabled now.
                            if(service.apDatabase.getDisableKeyguard(service.wifiManager.getConnectionInfo().getSSID().replace("\"", "").replace("'", "")) == 1) {
                                Main2.log("Connected - Disabling Keyguard");
                                service.keyguardDisabled = true;
                                if(service.isScreenOff() || service.unlockPending) {
                                    service.keyguardDeferred = true;
                                    if(service.unlockPending)
                                        Main2.log("Keyguard - first unlock is pending");
                                    else
                                        Main2.log("Keyguard - Screen is off. Disabling later.");
                                } else {
                                    Main2.log("Screen is on. Disabling now.");
                                    // An immediate disable sends one Keyguard/Service/Disabled
                                    // event with value 1, the same event UserPresentReceiver sends
                                    // for a deferred one.
                                    service.keyguardLock.disableKeyguard();

                                    // Analytics - Keyguard Disabled
                                    Tracker t = GoogleAnalytics.getInstance(context).newTracker(R.xml.tracker);
                                    t.enableAdvertisingIdCollection(true);
                                    t.send(new HitBuilders.EventBuilder()
                                            .setCategory("Keyguard")
                                            .setAction("Service")
                                            .setLabel("Disabled")
                                            .setValue(1)
                                            .build()
                                    );
                                }
                            }

                        } catch(Exception ex) {
                            // Ignore failed database retrievals
                        }
                        // A failure to save the connected cell is swallowed so it cannot end the
                        // connect handling.
                        try {
                            service.saveConnectedCell();
                        } catch(Exception ex) {
                            // Ignore failures
                        }
                    } else if(ni.getDetailedState().equals(NetworkInfo.DetailedState.DISCONNECTED)) {
                        // Connected time is totalled before lastNetworkId and apConnSince are
                        // reset to -1 below.
                        service.accumulateConnectedTime();
                        Main2.writeLog(service, "WIFI disconnected");
                        // Remembers the network just left: previousApId receives the network id
                        // and lastDisconnectTime the time of the disconnect.
                        if(service.lastNetworkId != -1) {
                            service.previousApId = service.lastNetworkId;
                            service.lastDisconnectTime = SystemClock.elapsedRealtime();
                        }
                        service.lastNetworkId = -1;
                        service.apConnSince = -1;
                        // DC is written once per disconnect and only while WiFi is still on; a
                        // disconnect with WiFi already off writes nothing here.
                        if(WifiMonitorService.lastConnectionState != "DISCONNECTED"
                                && service.wifiManager.isWifiEnabled()) {
                            service.apDatabase.insertStat("DC", "");
                        }
                        WifiMonitorService.lastConnectionState = "DISCONNECTED";

                        // Notify the network mode toggler
                        try {
                            if(service.networkModeToggler == null)
                                service.networkModeToggler = new NetworkModeToggler(service);
                            service.networkModeToggler.requestNetworkMode(ConnectionState.DISCONNECTED);
                        } catch(Exception ex) {
                            Main2.log("Failed to toggle network mode: " + ex.getMessage());
                        }

                        // Turn mobile data on if data toggling is enabled
                        if(PreferenceHelper.getIntPref(service, "toggle_data") == 1) {
                            try {
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    // Mirrors the connect case but enables mobile data; DO/S is
                                    // written only when the switch did not throw.
                                    Process su = Runtime.getRuntime().exec("su");
                                    DataOutputStream outputStream = new DataOutputStream(su.getOutputStream());
                                    outputStream.writeBytes("svc data enable\n");
                                    outputStream.flush();
                                    outputStream.writeBytes("exit\n");
                                    outputStream.flush();
                                    su.waitFor();
                                } else {
                                    Method dataMethod = ConnectivityManager.class.getMethod("setMobileDataEnabled", boolean.class);
                                    ConnectivityManager connMgr = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
                                    dataMethod.invoke(connMgr, true);
                                }
                                service.apDatabase.insertStat("DO", "S");
                            } catch(Exception ex) {
                                Main2.log("Toggle Mobile data: toggle failed - " + ex.getMessage());
                            }
                        }

                        // If the keyguard was disabled on connect, re-enable it
                        if(service.keyguardDisabled) {
                            Main2.log("Disconnected - Enabling Keyguard");
                            service.keyguardLock.reenableKeyguard();
                            service.keyguardDisabled = false;
                            service.unlockPending = false;

                            // Lock the screen if it's off
                            if(service.isScreenOff()) {
                                // With the screen off, a dim wake lock that wakes the screen is
                                // held for 250 ms before the lock attempt; exceptions from the
                                // sleep and the device policy calls are ignored.
                                PowerManager.WakeLock lock = service.powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "com.belderex.smartwifitoggler.KEYGUARD_REENABLE");
                                lock.acquire();
                                try {
                                    Thread.sleep(250);
                                } catch (Exception ex) {
                                }
                                try {
                                    DevicePolicyManager dpm = (DevicePolicyManager) service.getSystemService(Context.DEVICE_POLICY_SERVICE);
                                    ComponentName devAdminReceiver = new ComponentName(service, MyDeviceAdminReceiver.class);
                                    boolean admin = dpm.isAdminActive(devAdminReceiver);
                                    // lockNow needs MyDeviceAdminReceiver to be an active device
                                    // admin; without that, no lock is requested.
                                    if (admin)
                                        dpm.lockNow();
                                } catch(Exception ex) {
                                }
                                // The wake lock is released after the lock attempt, whether or not
                                // lockNow ran.
                                lock.release();
                            }
                        }

                        Main2.writeLog(service, ("Is wifi enabled? " + (service.wifiManager.isWifiEnabled() ? "Yes" : "No")));
                        Main2.writeLog(service, ("Is disabled alarm already started? " + (service.hasDisableAlarm() ? "Yes" : "no")));
                        // Losing the connection with WiFi still on arms a discon_timeout alarm
                        // when none is pending, and 0 skips it. Example: discon_timeout 180 arms a
                        // 180 s alarm, which the connect branch cancels if WiFi reconnects first.
                        if(service.wifiManager.isWifiEnabled() && !service.hasDisableAlarm()) {
                            Main2.writeLog(service, "WIFI is enabled without connection");
                            Main2.writeLog(service, "Starting disable timer");
                            int iDelay = PreferenceHelper.getIntPref(service, "discon_timeout");
                            if(iDelay == 0) {
                                Main2.writeLog(service, "Delay is 0. Aborting setting disable timer.");
                            }
                            else {
                                service.rescheduleDisableAlarm(iDelay);
                                Main2.writeLog(service, "Alarm started at CONNECTIVITY CHANGE -- DISCONNECTED");
                            }
                        }
                    }
                }
            }
        } else if(intent.getAction().equals("com.belderex.smartwifitoggler.toast_wifi_enabled")) {
            // Toast actions show nothing while the screen is off, and they need wifi_state_toast
            // set to 1.
            if(service.isScreenOff())
                return;

            int iShowToasts = PreferenceHelper.getIntPref(service, "wifi_state_toast");
            if(iShowToasts == 1)
                Toast.makeText(service, "Smart WiFi Toggler - " + service.getString(R.string.srv_toast_wifi_enabled), Toast.LENGTH_SHORT).show();
        } else if(intent.getAction().equals("com.belderex.smartwifitoggler.toast_wifi_disabled")) {
            // The same rules as the enabled toast apply.
            if(service.isScreenOff())
                return;

            int iShowToasts = PreferenceHelper.getIntPref(service, "wifi_state_toast");
            if(iShowToasts == 1)
                Toast.makeText(service, "Smart WiFi Toggler - " + service.getString(R.string.srv_taost_wifi_disabled), Toast.LENGTH_SHORT).show();
        } else if(intent.getAction().equals("com.belderex.smartwifitoggler.CID")) {
            int iCID = intent.getIntExtra("CID", 8888);
            int iNET = intent.getIntExtra("NET", -1);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && intent != null && intent.getAction() != null
                && intent.getAction().equals(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

            // p2pConnected only records the P2P link state; the screen-on branch reads it to
            // choose trial_timeout.
            if (networkInfo.isConnected()) {
                service.p2pConnected = true;
                Main2.log("WiFiP2P connected. Delay disabling WiFi.");
            } else {
                // It's a disconnect
                service.p2pConnected = false;
                Main2.log("WiFiP2P disconencted.");
            }
        } else if(intent.getAction().equals("com.belderex.smartwifitoggler.keepalive_setalarm")) {
            // Reset next alarm
            if(service.keepAliveAlarm == null) {
                service.keepAliveAlarm = new KeepAliveAlarm(service, service);
            }

            // keepAliveAlarm is created on first use, then the next keep-alive alarm is set.
            service.keepAliveAlarm.reschedule();
        }
    }
}
