/*
 * Holds one hop target the connection failed to land on, keyed by SSID and BSSID, counting
 * attempts from one.
 */
package com.belderex.smartwifitoggler;

class BlacklistEntry {
    final WifiHopper owner;
    public String ssid;
    public String bssid;
    public int attempts;
    public BlacklistEntry(WifiHopper owner, String ssid, String bssid) {
        this.owner = owner;
        this.ssid = ssid;
        this.bssid = bssid;
        this.attempts = 1;
    }
}
