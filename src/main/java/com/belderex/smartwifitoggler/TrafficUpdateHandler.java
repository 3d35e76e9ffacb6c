/*
 * Periodic tick for WifiMonitorService, driven by message 2. Each tick saves the wifi connected
 * time and on time to preferences, adds the time since apConnSince to the current network's
 * connection total, and schedules the next tick unless reconnectStopped is set.
 */
package com.belderex.smartwifitoggler;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public class TrafficUpdateHandler extends Handler
{
    final WifiMonitorService service;

    public TrafficUpdateHandler(WifiMonitorService service)
    {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (msg.what == 2)
        {
            // times[0] is stored as the connected time and times[1] as the on time.
            long[] times = WifiMonitorService.getWifiTimes(service, false);
            PreferenceHelper.putLongPref(service, "wifi_connected_time", times[0]);
            PreferenceHelper.putLongPref(service, "wifi_on_time", times[1]);
            if (service.apConnSince > 0)
            {
                // Milliseconds since apConnSince, cast to int. apConnSince is reset afterwards
                // so each interval is counted once.
                int elapsed = (int)(SystemClock.elapsedRealtime() - service.apConnSince);
                service.apDatabase.incrementConnTime(elapsed, service.lastNetworkId);
                service.apConnSince = SystemClock.elapsedRealtime();
            }
            if (!WifiMonitorService.reconnectStopped)
            {
                // The next tick comes in 10 seconds, or in 5 seconds while the screen is off,
                // which gives 5 * 1000 = 5000 ms.
                int delay = 10;
                if (service.isScreenOff())
                {
                    delay = 5;
                }
                delay *= 1000;
                sendEmptyMessageDelayed(2, delay);
            }
        }
    }
}
