package com.belderex.smartwifitoggler;

import android.os.Binder;

/**
 * Local binder that hands clients in the same process the running service itself.
 */
public class WifiMonitorBinder extends Binder {

	final WifiMonitorService service;
	public WifiMonitorBinder(WifiMonitorService service) {
		this.service = service;
	}
	/**
	 * Returns the instance of that service so that the client can use it
	 * directly.
	 * 
	 * @return instance of {@link WifiMonitorService}.
	 */
	WifiMonitorService getService() {
		return service;
	}
}
