/*
 * Repeats wifi scans for WifiMonitorService while the device is not connected, driven by message
 * 1. Each run stops the forced scan if wifi is off, scanStopped is set, or a BSSID shows a
 * connection; otherwise it starts a scan and posts message 1 again in 15 seconds.
 */
package com.belderex.smartwifitoggler;

import android.os.Handler;
import android.os.Message;

public class WifiScanHandler extends Handler
{
    final WifiMonitorService service;

    public WifiScanHandler (WifiMonitorService service)
    {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (msg.what == 1) // run it again
        {
            if (!service.wifiManager.isWifiEnabled() || WifiMonitorService.scanStopped)
            {
                Main2.writeLog(service, "Quitting wifi scan");
                service.stopForcedScan();
                return;
            }
            // A null connection info also stops scanning; scanning continues only while the BSSID
            // is null, meaning the device is not associated.
            if (service.wifiManager.getConnectionInfo() == null || service.wifiManager.getConnectionInfo().getBSSID() != null)
            {
                Main2.writeLog(service, "Stopping wifi scan. Already connected");
                service.stopForcedScan();
                return;
            }
            Main2.writeLog(service, "Scanning networks...");
            service.wifiManager.startScan();
            // The repeat is posted through the static WifiMonitorService.scanHandler rather than
            // through this instance.
            WifiMonitorService.scanHandler.sendEmptyMessageDelayed(1, 15000L); // 15 secs
        }
    }
}
