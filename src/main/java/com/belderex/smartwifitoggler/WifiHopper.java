package com.belderex.smartwifitoggler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Periodically scans for a saved network whose access point is stronger than the current one and
 * hops to it. Targets that fail to connect are blacklisted.
 */
public class WifiHopper {
    WifiManager wifiManager = null;
    Context context = null;
    List scanResults;
    List savedNetworks = null;
    BroadcastReceiver receiver = null;
    PendingIntent scanIntent = null;
    AlarmManager alarmManager = null;
    int targetNetworkId = 0; // Target network ID, which is the strongest hotspot found
    int currentNetworkId = 0;
    /**
     * -999 is below any real RSSI, so the first qualifying access point always becomes the best.
     */
    int bestLevel = -999;
    String targetSsid = "";
    String targetBssid = "";
    /**
     * Set by HopTask just before hopping and consumed by updateBlacklist().
     */
    boolean hopPending = false;
    /**
     * Counts traffic checks that blocked the current hop. It is reset on every new scan.
     */
    int trafficAttempts = 0;
    HopTask hopTask = null;
    PowerManager.WakeLock wakeLock = null;
    PowerManager powerManager = null;
    boolean running = false;
    /**
     * Only scan results that follow our own startScan() are processed.
     */
    boolean awaitingScan = false;
    List blacklist = null;
    /**
     * Takes one of the values "started", "scanning", "hopping" or "stopped".
     */
    public String status = "";

    // Constructor. Acquires an instance of the Context
    // and sets up alarm receiver
    public WifiHopper(Context context) {
        this.context = context;
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        this.alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        this.powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        this.blacklist = new ArrayList();

        // Setup the alarm handler class
        receiver = new WifiHopperReceiver(this);
    }

    // Setup an alarm to scan
    public void scheduleScan() {
        // Get the scan interval
        int interval = Integer.parseInt(PreferenceHelper.getStringPref(context, "scan_interval"));
        // The preference is in minutes, so "5" gives 300000 ms. A non-numeric value throws.
        interval = interval * 60 * 1000;

        // Setup an alarm to trigger a signal check
        this.scanIntent = PendingIntent.getBroadcast(context, 11,
                new Intent("com.belderex.smartwifitoggler.signalcheck"), 0);
        // Reusing request code 11 with the same action yields the same PendingIntent, so this
        // replaces any earlier signal check alarm.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + interval, scanIntent);
        Main2.log("WiFiHopper: New alarm in " + (interval/1000) + " secs.");
    }

    // The start method registers the receiver for scan results and signal check alarms
    // and sets up the first signal check alarm
    public void start() {
        Main2.log("WiFiHopper: start request received");
        // Clearing this means updateBlacklist() won't act on a hop target left over from before
        // the restart.
        this.hopPending = false;
        if (PreferenceHelper.getIntPref(this.context, "is_enabled") != 1) {
            Main2.log("WiFiHopper: Hopper is disabled");
            return;
        } else if (PreferenceHelper.getIntPref(this.context, "awake_only") == 1 && powerManager.isScreenOn() == false) {
            // If the wifi hopper is set to run only while awake and the screen is currently off,
            // then we'll just exit now...
            Main2.log("WiFiHopper: Awake only is set and the screen is currently off.");
            return;
        }

        synchronized(this) {
            // The running flag keeps the receiver from being registered twice. stop() unregisters
            // both filters with one call.
            if (this.running == false) {
                Main2.log("WiFiHopper: Starting hopper.");
                this.running = true;
                this.context.registerReceiver(this.receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                this.context.registerReceiver(this.receiver, new IntentFilter("com.belderex.smartwifitoggler.signalcheck"));

                // Get the scan interval
                int interval = Integer.parseInt(PreferenceHelper.getStringPref(this.context, "scan_interval"));
                interval = interval * 60 * 1000;
                Main2.log("WiFiHopper: Interval is " + (interval/1000) + " secs.");

                // Finally check if the hopper is set to run only when awake and to start as soon as possible
                if (PreferenceHelper.getIntPref(this.context, "awake_only") == 1
                    && PreferenceHelper.getIntPref(this.context, "awake_only_asa") == 1) {
                    // Checks 1 second after a screen-on start instead of waiting the full
                    // interval.
                    interval = 1000;
                    Main2.log("WiFiHopper: awake only is set. Initial interval changed to 1 sec.");
                }

                // Setup an alarm to trigger a signal check
                this.scanIntent = PendingIntent.getBroadcast(context, 11,
                        new Intent("com.belderex.smartwifitoggler.signalcheck"), 0);
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + interval, this.scanIntent);
            } else {
                Main2.log("WiFiHopper: Hopper already started.");
            }
            status = "started";
        }
    }

    // The scan request method runs on the timer event.
    public void requestScan() {
        Main2.log("WiFiHopper: Scan requested");

        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        int connectionLevel = connectionInfo.getRssi();

        // At -55 dBm or stronger, with strong_signal set, no scan is made and only the next check
        // is scheduled.
        if (connectionLevel >= -55 && PreferenceHelper.getIntPref(this.context, "strong_signal") == 1) {
            Main2.log("WiFiHopper: Current strength is good enough (" + String.valueOf(connectionLevel) + ").");
            scheduleScan();
        } else if (wifiManager.isWifiEnabled()) {
            savedNetworks = wifiManager.getConfiguredNetworks();
            Main2.log("WiFiHopper: scanning..." + (savedNetworks != null ? "there are " + savedNetworks.size() + " saved networks." : "couldn't get saved networks."));
            // Each scan starts a fresh round of traffic retries for HopTask.
            trafficAttempts = 0;
            // Set before startScan() so results arriving at once are accepted.
            awaitingScan = true;
            wifiManager.startScan();
            status = "scanning";
        } else {
            // Interesting, the current status of WiFi now != WiFi enabled
            Main2.log("WiFiHopper: WiFi is disabled. Stopping.");
            stop();
        }
    }

    // Stops the hopper:
    // 1. Unregisters the receiver. The next time the hopper is needed, the receiver
    //    will need to be re-registered, using the start() method
    // 2. Cancels any pending alarms
    public void stop() {
        // Set outside the lock, so status reads "stopped" even when the hopper was not running.
        status = "stopped";

        synchronized(this) {
            Main2.log("WiFiHopper: Stop requested.");
            if (this.running == true) {
                this.running = false;

                // Unregister the receiver
                try { this.context.unregisterReceiver(this.receiver); }catch(Exception ex) {}

                // Cancel any pending alarms
                if (this.scanIntent != null) { this.alarmManager.cancel(this.scanIntent); }

                Main2.log("WiFiHopper: Unregistered handler and canceled alarm.");
            }
        }
    }

    // Returns the difference between 2 levels
    public int levelDifference(int a, int b) {
        // Shifting both by 100 cancels out, so the result is a - b. For example, -60 and -70 give
        // 10.
        int a2 = a + 100;
        int b2 = b + 100;
        return a2 - b2;
    }

    // Updates the blacklist after a hop attempt and removes the currently connected BSSID from it
    public void updateBlacklist() {
        boolean found = false;

        // The blacklist step runs only once after each hop attempt.
        if (hopPending == true) {
            boolean blacklistEnabled = PreferenceHelper.getIntPref(context, "blacklist") > 0;
            Main2.log("WiFiHopper: Hop attempted");
            Main2.log("WiFiHopper: Hop Name: " + targetSsid + "; Hop MAC: " + targetBssid
                    + "; Current SSID: " + wifiManager.getConnectionInfo().getSSID().replace("\"", "").replace("'", "")
                    + "; Current BSSID: " + wifiManager.getConnectionInfo().getBSSID());
            hopPending = false; // Reset for later use

            // A hop counts as failed when the connection ends up on a different SSID or BSSID than
            // the target.
            if (targetSsid.equals("") == false &&
                    targetBssid.equals("") == false &&
                    blacklistEnabled == true &&
                    (wifiManager.getConnectionInfo().getSSID().replace("\"", "").replace("'", "").equals(targetSsid) == false
                            || wifiManager.getConnectionInfo().getBSSID().equals(targetBssid) == false)) {
                // Loop the blacklist and let's see if the current target network is already there or not
                for (int i = 0; i < blacklist.size() && found == false; i++) {
                    if (((BlacklistEntry) blacklist.get(i)).ssid.equals(targetSsid) == true &&
                            ((BlacklistEntry) blacklist.get(i)).bssid.equals(targetBssid) == true) {
                        // Already in the blacklist, so add 1 to the attempts count
                        Main2.log("WiFiHopper: Already blacklisted. Adding attempts (" + ((BlacklistEntry) blacklist.get(i)).attempts + 1 + ")");
                        found = true;
                        ((BlacklistEntry) blacklist.get(i)).attempts++;
                    }
                }

                // If the current target SSID and current MAC aren't already in the list,
                // then put this into the blacklist
                if (found == false) {
                    Main2.log("WiFiHopper: Added to black list");
                    // New entries start at one attempt.
                    blacklist.add(new BlacklistEntry(this, targetSsid, targetBssid));
                }
            }
        }

        // Now loop the blacklist after updating it and prune it
        found = false;
        // Reaching a BSSID clears its entry, whether or not a hop was pending. Only the first
        // matching entry is removed, and the loop stops right after removal so no shifted index is
        // read.
        String currentBSSID = wifiManager.getConnectionInfo().getBSSID();
        for(int i=0; blacklist != null && i<blacklist.size() && found==false; i++) {
            if (((BlacklistEntry) blacklist.get(i)).bssid.equals(currentBSSID) == true) {
                // Connected to this BSSID now, so remove it from the blacklist
                Main2.log("WiFiHopper: Removing " + currentBSSID + " from blacklist.");
                found = true;
                blacklist.remove(i);
            }
        }
    }
}
