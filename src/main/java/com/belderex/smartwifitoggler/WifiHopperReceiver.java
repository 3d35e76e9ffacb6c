/*
 * Handles both the hopper's scan-results broadcasts and its signalcheck alarm, working entirely on
 * the shared WifiHopper state. When the alarm fires, it either stops the hopper (awake-only mode
 * with the screen off) or calls requestScan. When results arrive for a scan the hopper requested,
 * it takes the current access point's scanned level and can boost 5GHz levels. It then picks the
 * strongest saved, non-blacklisted access point that beats the current one. If one is found it
 * holds a wake lock and runs HopTask; otherwise it schedules the next scan.
 */
package com.belderex.smartwifitoggler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

class WifiHopperReceiver extends BroadcastReceiver {

    /**
     * Every field this receiver reads or writes lives on this hopper; it keeps no state of its
     * own.
     */
    final WifiHopper hopper;

    WifiHopperReceiver(WifiHopper hopper) {
        this.hopper = hopper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Main2.log("WiFiHopper: " + intent.getAction());
        // Returns before touching status or scheduling, so no new alarm is set while stopped.
        if (hopper.running == false) {
            Main2.log("WiFiHopper: Service not running.");
            return;
        }
        hopper.status = "started";

        // Fetch the connectivity manager
        ConnectivityManager connManager = (ConnectivityManager) hopper.context.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        // A missing manager, WiFi being off, or WiFi not being connected stops the hopper instead
        // of rescheduling; start() must run again to resume.
        if (hopper.wifiManager == null ||
                hopper.wifiManager.isWifiEnabled() == false ||
                connManager == null ||
                connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected() == false) {
            Main2.log("WiFiHopper: No WiFi connection. Stopping.");
            hopper.stop();
        } else {
            // Only acts on results while awaitingScan is set by requestScan, so scans started
            // elsewhere are ignored.
            if (hopper.awaitingScan == true && intent.getAction() != null && intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                Main2.log("WiFiHopper: Scan result received");
                // The attempt count at which a blacklist entry blocks a target; the check below
                // needs it above 0, so 0 never blocks.
                int blacklistAttempts = Integer.parseInt(PreferenceHelper.getStringPref(hopper.context, "blacklist"));
                boolean found = false;
                // Cleared before processing so a repeated results broadcast does nothing until the
                // next requestScan.
                hopper.awaitingScan = false;
                hopper.scanResults = hopper.wifiManager.getScanResults();

                // savedNetworks is null when requestScan could not read the configured networks.
                if (hopper.scanResults.size() == 0 || hopper.savedNetworks == null) {
                    Main2.log("WiFiHopper: Scan result: No hotspots");
                    hopper.scheduleScan();
                } else {
                    WifiInfo connectionInfo = hopper.wifiManager.getConnectionInfo();

                    if (connectionInfo == null || connectionInfo.getSSID() == null || connectionInfo.getBSSID() == null) {
                        // No connection info; nothing to do but wait for the next interval
                        hopper.scheduleScan();
                    } else {
                        // Quotes are stripped here and from every scanned and saved SSID below so
                        // the three sources compare equal.
                        String curSSID = connectionInfo.getSSID().replace("\"", "").replace("'", "");
                        String curBSSID = connectionInfo.getBSSID();
                        // The connection RSSI is the fallback, replaced below by the scanned level
                        // if the connected access point appears; curScanFrequency stays 0 when it
                        // doesn't, which the 5GHz checks treat as below 4000.
                        int curLevel = connectionInfo.getRssi();
                        int curNetworkId = connectionInfo.getNetworkId();
                        Main2.log("WiFiHopper: reported signal level is " + curLevel);
                        boolean prefer5GHz = PreferenceHelper.getIntPref(hopper.context, "prefer_5ghz") == 1;
                        int curScanFrequency = 0;

                        // Look through what we got to get the signal level of the current hotspot
                        for (int i = 0; i < hopper.scanResults.size(); i++) {
                            Main2.log("WiFiHopper: " + ((ScanResult) hopper.scanResults.get(i)).SSID + " (" + ((ScanResult) hopper.scanResults.get(i)).level + ")");
                            // Needs both SSID and BSSID to match; if several entries match, the
                            // last one wins.
                            if (((ScanResult) hopper.scanResults.get(i)).SSID.replace("\"", "").replace("'", "").equals(curSSID) == true &&
                                ((ScanResult) hopper.scanResults.get(i)).BSSID.equals(curBSSID) == true) {

                                curLevel = ((ScanResult) hopper.scanResults.get(i)).level;
                                curScanFrequency = ((ScanResult) hopper.scanResults.get(i)).frequency;
                                Main2.log("WiFiHopper: scanned signal level for connected hotspot is " + curLevel);
                            }
                        }

                        // Loop the saved networks
                        hopper.bestLevel = -999;

                        // If the preference is set to 5GHz, boost the current AP signal when it is 5GHz
                        // and boost the scanned 5GHz signals depending on their level.
                        if (prefer5GHz == true) {
                            // A connected 5GHz access point gets 15 added, e.g. -70 becomes -55.
                            if (curScanFrequency > 4000) {
                                curLevel += 15;
                            }

                            for(int i=0;i<hopper.scanResults.size();i++) {
                                if (((ScanResult) hopper.scanResults.get(i)).frequency >= 4000) {
                                    // Boost by scanned level: at or below -90 adds 0, -85 adds 5,
                                    // -80 adds 10, -75 adds 15, stronger adds 20. For example, -82
                                    // becomes -72. The level is written back into the ScanResult,
                                    // so the loop below compares boosted values.
                                    int addition = 0;
                                    if (((ScanResult) hopper.scanResults.get(i)).level <= -90) {
                                        addition += 0;
                                    } else if (((ScanResult) hopper.scanResults.get(i)).level <= -85) {
                                        addition += 5;
                                    } else if (((ScanResult) hopper.scanResults.get(i)).level <= -80) {
                                        addition += 10;
                                    } else if (((ScanResult) hopper.scanResults.get(i)).level <= -75) {
                                        addition += 15;
                                    } else {
                                        addition += 20;
                                    }
                                    ((ScanResult) hopper.scanResults.get(i)).level += addition;
                                }
                            }
                        }
                        Main2.log("WiFiHopper: " + (prefer5GHz == true ? "5GHz boosted" : " no 5GHz boost"));
                        Main2.log("WiFiHopper: Searching for a better signal");

                        // Stored so HopTask can re-enable this network after switching away from
                        // it.
                        hopper.currentNetworkId = hopper.wifiManager.getConnectionInfo().getNetworkId();
                        // Minimum gain, in the same units as the levels, that a scanned access
                        // point must have over the current one.
                        int hopThreshold = PreferenceHelper.getIntPref(hopper.context, "hop_threshold");
                        String configSSID, compConfigSSID;
                        String compScanSSID, scanBSSID;
                        int scanLevel = -99;
                        // Pairs each saved network with each scanned access point by SSID, so only
                        // networks already configured on the device can become targets.
                        for (int i = 0; i < hopper.savedNetworks.size(); i++) {
                            configSSID = ((WifiConfiguration) hopper.savedNetworks.get(i)).SSID;

                            if (configSSID != null) {
                                compConfigSSID = configSSID.replace("\"", "").replace("'", "");
                                // Loop the scanned SSIDs and see if any of them are on the saved list
                                for (int x = 0; x < hopper.scanResults.size(); x++) {
                                    scanLevel = ((ScanResult) hopper.scanResults.get(x)).level;
                                    compScanSSID = ((ScanResult) hopper.scanResults.get(x)).SSID;
                                    scanBSSID = ((ScanResult) hopper.scanResults.get(x)).BSSID;
                                    compScanSSID = compScanSSID.replace("\"", "").replace("'", "");

                                    // If the hotspot being looked at is already the connected one, then ignore it
                                    if (scanBSSID.equals(curBSSID) == false && ((WifiConfiguration) hopper.savedNetworks.get(i)).networkId != curNetworkId) {
                                        // The hopping criteria is the difference between signals of the current AP signal and the scanned one.
                                        // When prefer 5GHz is set and the current AP is 2.4GHz, any 5GHz AP
                                        // that is at least as strong is enough.
                                        if (compScanSSID.equals(compConfigSSID) == true
                                                && ((prefer5GHz == true && curScanFrequency < 4000
                                                    && ((ScanResult) hopper.scanResults.get(x)).frequency >= 4000
                                                    && hopper.levelDifference(scanLevel, curLevel) >= 0)
                                                || (hopper.levelDifference(scanLevel, curLevel) >= hopThreshold))) {

                                            // Keeps only the strongest candidate across all pairs;
                                            // bestLevel was reset to -999 above, and on a tie the
                                            // earlier one stays.
                                            if (hopper.bestLevel < scanLevel) {

                                                Main2.log("WiFiHopper: Better signal from " + compScanSSID);

                                                // Looks good. We need to check now if this SSID/BSSID is blacklisted or not
                                                boolean isBlackListed = false;
                                                // Blocks only when the entry's attempts equal the
                                                // preference exactly; with the preference at 3, an
                                                // entry at 2 attempts is still allowed.
                                                for (int b = 0; b < hopper.blacklist.size(); b++) {
                                                    if (((BlacklistEntry) hopper.blacklist.get(b)).ssid.equals(compScanSSID) == true &&
                                                            ((BlacklistEntry) hopper.blacklist.get(b)).bssid.equals(scanBSSID) == true && blacklistAttempts > 0 &&
                                                            blacklistAttempts == ((BlacklistEntry) hopper.blacklist.get(b)).attempts) {
                                                        isBlackListed = true;
                                                        break;
                                                    }
                                                }

                                                if (isBlackListed == false) {
                                                    // The SSID comes from the saved configuration and
                                                    // the BSSID from the scan; updateBlacklist compares
                                                    // both against the connection after the hop.
                                                    hopper.targetNetworkId = ((WifiConfiguration) hopper.savedNetworks.get(i)).networkId;
                                                    hopper.targetSsid = ((WifiConfiguration) hopper.savedNetworks.get(i)).SSID.replace("\"", "").replace("'", "");
                                                    hopper.targetBssid = ((ScanResult) hopper.scanResults.get(x)).BSSID;
                                                    // Records the boosted level when 5GHz is preferred,
                                                    // so later candidates must beat that value.
                                                    hopper.bestLevel = scanLevel;
                                                    found = true;
                                                } else {
                                                    Main2.log("WiFiHopper: " + compScanSSID + "(" + scanBSSID + ") is blacklisted");
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // targetNetworkId, targetSsid and targetBssid now hold the last accepted
                        // candidate, which is the strongest one.
                        if (found == true) {
                            // Found something. Notify that we're doing a Hop
                            hopper.status = "hopping";

                            // Found a better signal!
                            // Hold a wake lock and start the hop task
                            Main2.log("WiFi Hopper: Scheduling a hop to " + hopper.targetSsid + "(" + hopper.targetBssid + ")");
                            // The lock is created once and reused; HopTask releases it and clears
                            // the field once it hops or gives up.
                            if (hopper.wakeLock == null) {
                                hopper.wakeLock = hopper.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WiFiHopper");
                            }

                            // Keeps the CPU awake through HopTask's traffic wait and any retries.
                            hopper.wakeLock.acquire();
                            hopper.hopTask = new HopTask(hopper, hopper.wifiManager);
                            // HopTask takes its baseline traffic counters at this point, before
                            // its background wait starts.
                            hopper.hopTask.execute((Void[]) null);
                        } else {
                            // No candidate found, so the next check comes after scan_interval
                            // minutes.
                            hopper.scheduleScan();
                            Main2.log("WiFiHopper: No stronger hotpots found.");
                        }
                    }
                }
            } else if (intent.getAction() != null && intent.getAction().equals("com.belderex.smartwifitoggler.signalcheck")) {
                // If we're here the alarm has gone off. Stop if the hopper only runs while awake
                // and the screen is off, otherwise scan
                if (PreferenceHelper.getIntPref(hopper.context, "awake_only") == 1 &&
                    hopper.powerManager.isScreenOn() == false) {

                    // stop() unregisters this receiver and cancels the alarm; start() must
                    // register it again.
                    hopper.stop();
                } else {
                    // requestScan reschedules if the signal is strong enough, starts a scan with
                    // awaitingScan set, or stops if WiFi is off.
                    hopper.requestScan();
                }
            }
        }
    }
}
