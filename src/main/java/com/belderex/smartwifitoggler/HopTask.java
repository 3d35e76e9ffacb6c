/*
 * Waits for the network to go quiet before hopping to the hopper's chosen target. Baseline byte
 * counters are taken on the calling thread, the background step sleeps for the configured wait,
 * and the result step compares device-wide traffic since then. Under 1000 bytes each way it
 * switches networks and schedules the next scan; otherwise it retries through WifiTrafficRetryTask
 * or gives up and rescans.
 */
package com.belderex.smartwifitoggler;

import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

class HopTask extends AsyncTask<Void, Void, Void> {

    final WifiHopper hopper;
    /**
     * Stays 0 unless hop_condition is "1", so the traffic comparison then spans almost no time.
     */
    int waitMillis;

    long txStart = 0;
    long rxStart = 0;
    WifiManager wifiManager;

    public HopTask(WifiHopper hopper, WifiManager wifiManager) {
        this.hopper = hopper;
        this.wifiManager = wifiManager;
    }

    @Override
    public void onPreExecute() {
        this.txStart = TrafficStats.getTotalTxBytes();
        this.rxStart = TrafficStats.getTotalRxBytes();
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (PreferenceHelper.getStringPref(this.hopper.context, "hop_condition").equals("1")) {
            // Look at traffic
            waitMillis = PreferenceHelper.getIntPref(hopper.context, "wifihopper_traffic_wait_period") * 1000;

            try { Thread.sleep(waitMillis); } catch(Exception ex) { }
        }

        return null;
    }

    @Override
    public void onPostExecute(Void none) {
        long curTxBytes = TrafficStats.getTotalTxBytes();
        long curRxBytes = TrafficStats.getTotalRxBytes();
        long txDiff = curTxBytes - txStart;
        long rxDiff = curRxBytes - rxStart;

        Main2.log("WiFiHopper: Data usage during the past " + (waitMillis/1000) + " secs = D:" + rxDiff + "|U:" + txDiff);

        // Both directions must be under 1000 bytes, so 1500 bytes down with 0 up still counts as
        // traffic.
        if (txDiff < 1000 && rxDiff < 1000) {
            // All clear. We can hop
            Main2.log("WiFiHopper: Hopping now.");
            // Set before switching so that updateBlacklist can later check whether the connection
            // landed on the target.
            hopper.hopPending = true;
            this.wifiManager.disconnect();
            this.wifiManager.enableNetwork(hopper.targetNetworkId, true);
            this.wifiManager.reconnect();
            // enableNetwork with true disables every other network, so the previous network is
            // re-enabled here without connecting to it.
            this.wifiManager.enableNetwork(hopper.currentNetworkId, false);

            // Schedule the next scan
            hopper.scheduleScan();

            hopper.status = "started";

            if (hopper.wakeLock != null) {
                hopper.wakeLock.release();
                hopper.wakeLock = null;
            }
        } else {
            hopper.trafficAttempts++;
            Main2.log("WiFiHopper: Traffic! Can't hop yet. Attempt is = " + hopper.trafficAttempts);
            int maxAttempts = PreferenceHelper.getIntPref(hopper.context, "wifihopper_traffic_no_of_attempts");
            maxAttempts += 1; // Add 1 to the traffic attempts number

            // requestScan resets trafficAttempts to 0. With the preference at 2, the fourth busy
            // check gives up and the earlier ones retry. The wake lock stays held while retrying.
            if (hopper.trafficAttempts > maxAttempts) {
                Main2.log("WiFiHopper: There's still traffic! Will scan again.");
                hopper.scheduleScan();

                hopper.status = "started";

                if (hopper.wakeLock != null) {
                    hopper.wakeLock.release();
                    hopper.wakeLock = null;
                }
            } else {
                // Check the traffic again before hopping
                (new WifiTrafficRetryTask(this)).execute((Void[]) null);
            }
        }
    }
}
