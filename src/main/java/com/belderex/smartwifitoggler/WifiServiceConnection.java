/*
 * Binding callback for the Wi-Fi monitor service; it stores the bound service on the activity.
 */
package com.belderex.smartwifitoggler;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class WifiServiceConnection implements ServiceConnection {
	final PeriodicWiFiCheck activity;
	WifiServiceConnection(PeriodicWiFiCheck act){activity=act;}
  @Override
  public void onServiceDisconnected(ComponentName name) {
    // Cleared on disconnect, so callers must check service for null.
    activity.service = null;
  }
  
  @Override
  public void onServiceConnected(ComponentName name, IBinder binder) {
    // The cast requires a WifiMonitorBinder. Periodic checks start only if a service was returned
    // and isServiceRunning reports it running.
    WifiMonitorBinder wmb = (WifiMonitorBinder)binder;
    activity.service = wmb.getService();
    if (activity.service!=null && WifiMonitorService.isServiceRunning(activity))
      activity.service.startPeriodicChecks();
  }
}
