package com.belderex.smartwifitoggler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.SystemClock;

/*
 * Class used to monitor and handle the WiFi Sleep Policy
 */
public class SleepPolicy {

    /**
     * Holds the one pending sleep alarm. It is replaced on each schedule and set to null only by
     * cancelSleep().
     */
    PendingIntent sleepIntent = null;   // Alarm intent that fires the WiFi sleep policy
    Context context = null;             // Stores the context passed to the constructor
    AlarmManager alarmManager = null;   // The Android Alarm Manager
    WifiManager wifiManager = null;     // WifiManager, used to check WiFi state and connection info
    PowerManager powerManager = null;   // PowerManager to check if the screen is off or on

    // Constructor
    public SleepPolicy(Context context) {
        // Get an instance of the context
        this.context = context;
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    // Schedules WiFi Sleep Policy alarm
    public synchronized boolean scheduleSleep(boolean forceDisable) {
        // Returns true only when an alarm was set. Any exception, including from the preference
        // lookups, returns false with no alarm.
        try {
            // First step is to check whether WiFi is enabled
            // and whether the screen is currently off
            if (!wifiManager.isWifiEnabled()) {
                return false;
            } else if (powerManager.isScreenOn()) {
                return false;
            }

            // Second step: cancel any currently pending alarms
            if (this.sleepIntent != null) {
                // Cancelled before the SSID and policy checks, so a later false return leaves no
                // sleep alarm pending.
                alarmManager.cancel(this.sleepIntent);
                this.sleepIntent.cancel();
            }

            Main2.log("SleepPolicy: executing");

            // Third step is to extract the SSID
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null || wifiInfo.getSSID() == null) {
                return false;
            } else {
                // Replace any quote marks we might get from the SSID
                String sanitizedSSID = wifiInfo.getSSID().replace("\"", "").replace("'", "");

                // Finally, check whether the WiFi sleep policy being active and whether the current SSID is monitored
                if (shouldApplySleepPolicy() == false || PreferenceHelper.isSleepManageEntry(context, sanitizedSSID) == false) {
                    return false;
                }

                // Get the policy delay in seconds
                int delaySecs = PreferenceHelper.getIntPref(context, "sleep_delay");

                // If we're receiving a forceDisable request, we'll bypass the default delay
                // and set the timer to 1 second.
                if (forceDisable == true || delaySecs == 0) {
                    // A delay of 0 and forced requests both become 1 second, which is 1000 ms
                    // below. A 30 second delay gives 30000 ms.
                    delaySecs = 1;
                }

                // Set an alarm with a unique intent to apply the sleep policy
                this.sleepIntent = PendingIntent.getService(context, 12,
                        new Intent("com.belderex.smartwifitoggler.wifisleeppolicy", null, context, WifiMonitorService.class), 0);
                // The request code 12 PendingIntent built above is separate from the trigger (10)
                // and hopper (11) ones. ELAPSED_REALTIME_WAKEUP wakes the device when the delay
                // ends.
                this.alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + (delaySecs * 1000), sleepIntent);

                Main2.log("SleepPolicy: alarm set");
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    // Cancels any pending WiFi sleep policy alarm
    public synchronized void cancelSleep() {
        if (this.sleepIntent != null) {
            this.alarmManager.cancel(this.sleepIntent);
            this.sleepIntent.cancel();

            this.sleepIntent = null;
        }
    }

    // Checks whether to apply the WiFi sleep policy now
    public boolean shouldApplySleepPolicy() {
        try {
            // Get the sleep policy type (always, never and on battery).
            String sSleepPolicyType = PreferenceHelper.getStringPref(context, "sleep_policy");
            // A missing or non-numeric preference throws here, and the catch returns false, so the
            // policy is treated as off.
            int sleepPolicyType = Integer.parseInt(sSleepPolicyType);

            // First, check if the sleep policy is set to "Never"
            if (sleepPolicyType == 0) {
                return false;
            }

            // Check whether the phone is on battery
            IntentFilter batteryChangeIntent = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // A null receiver registers nothing and only returns the last sticky battery
            // broadcast.
            Intent batteryStatus = context.registerReceiver(null, batteryChangeIntent);
            int pluggedType = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // Only AC and USB count as charging. Any other plugged value, including the -1
            // default, counts as on battery.
            boolean isCharging = pluggedType == BatteryManager.BATTERY_PLUGGED_AC ||
                                 pluggedType == BatteryManager.BATTERY_PLUGGED_USB;

            if (sleepPolicyType == 2 ||                         // If the sleep policy is set to "Always"
                (sleepPolicyType == 1 && isCharging == false)) {   // If the sleep policy is set to "When on battery"
                return true;
            } else {
                return false;
            }
        } catch(Exception ex){
            return false;
        }
    }
}
