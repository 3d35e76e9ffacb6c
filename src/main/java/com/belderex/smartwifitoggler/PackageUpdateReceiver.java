/*
 * Restarts WifiMonitorService with the startup action after this app's package is replaced, but
 * only when the graceful_shutdown preference reads 0. The broadcast must be PACKAGE_REPLACED and
 * carry a data string containing this package name. Any other broadcast, or any exception thrown
 * during the check, leaves the service unstarted.
 */
package com.belderex.smartwifitoggler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageUpdateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// start Service again
  		Intent serviceIntent = new Intent(context, WifiMonitorService.class);
		serviceIntent.setAction("com.belderex.smartwifitoggler.startup");
		
		boolean pkgReplace=false;
		//check if the service wasn't properly closed and then start it again
		try{
			if(intent!=null&&intent.getAction()!=null&&intent.getAction().compareTo(Intent.ACTION_PACKAGE_REPLACED)==0){
		        String data = intent.getDataString();
		        if(data!=null&&data.contains("com.belderex.smartwifitoggler")){
		    		if(PreferenceHelper.getIntPref(context,"graceful_shutdown")==0){
		    			pkgReplace=true;	
		    		}			
		        }
			}
		}catch(Exception e){}
	
		if(pkgReplace){
			Main2.writeLog(context, "package update Startup...");
  			context.startService(serviceIntent);			
		}
	}
}
