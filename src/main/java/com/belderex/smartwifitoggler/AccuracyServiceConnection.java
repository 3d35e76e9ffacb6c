package com.belderex.smartwifitoggler;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Sets accuracy.service while bound and clears it on disconnect, so users of that field must allow
 * for null.
 */
class AccuracyServiceConnection implements ServiceConnection {
	final PreferencesAccuracy accuracy;
	
	AccuracyServiceConnection(PreferencesAccuracy accuracy) {
		this.accuracy = accuracy;
	}
	
	// Called when the connection with the service disconnects unexpectedly
	public void onServiceDisconnected(ComponentName className) {
		this.accuracy.service = null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// This is called when the connection with the service has been
        // established, giving us the object we can use to
        // interact with the service.
		WifiMonitorBinder binder = (WifiMonitorBinder) service;
		
		// Throws ClassCastException if the binder is not a WifiMonitorBinder.
		this.accuracy.service = binder.getService();
	}
}
