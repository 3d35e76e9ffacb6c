/*
 * On each broadcast it receives, checks WifiMonitorService's static serviceRunning flag. If the
 * service is running, it logs and broadcasts a request for the keep-alive alarm to be set again.
 * Otherwise it restarts the service with a startup intent that sets force to true, unless the
 * graceful_shutdown preference is 1.
 */
package com.belderex.smartwifitoggler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KeepAliveHandler extends BroadcastReceiver {
    @Override
    public void onReceive(final Context ctx, Intent data) {
        if (WifiMonitorService.serviceRunning) {
            
        	Main2.log("KeepAliveHandler: Service is running.");
        	// ask for the keep-alive alarm to be set again
        	ctx.sendBroadcast(new Intent("com.belderex.smartwifitoggler.keepalive_setalarm"));
        	
        }
        else {
        	int gfShutdown = PreferenceHelper.getIntPref(ctx, "graceful_shutdown");
        	// A value of 1 only logs: nothing is restarted and no new alarm is requested.
        	if (gfShutdown == 1) {
        		Main2.log("KeepAliveHandler: Service was gracefully shut down.");
        	}
        	else {
	            // Service isn't running! Call it back to life
	            Main2.log("KeepAliveHandler: Service is dead. Resurrecting...");
	            Intent resurrect = new Intent("com.belderex.smartwifitoggler.startup",
	                    null, ctx, WifiMonitorService.class);
	            resurrect.putExtra("force",true);
	            ctx.startService(resurrect);	
        	}
        }
    }
}
