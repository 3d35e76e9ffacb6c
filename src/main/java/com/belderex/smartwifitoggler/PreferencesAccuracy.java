/*
 * Manages the accuracy settings for barometer use and cell signal-strength influence, and passes
 * changes on to WifiMonitorService. onCreate builds the screen, sets summaries from the stored
 * values and binds to the service only if it is already running. While the screen is resumed,
 * onSharedPreferenceChanged reacts to edits. Barometer changes start or stop the bound service's
 * barometer polling, and signal_strength changes refresh the summary and call the static
 * WifiMonitorService.setInfluence. The service is unbound in onDestroy.
 */
package com.belderex.smartwifitoggler;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

public class PreferencesAccuracy extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
	SharedPreferences prefs;
	/**
	 * Used only to switch barometer polling. It is checked for null before each use and cleared on
	 * unbind.
	 */
	WifiMonitorService service;
	ListPreference signalStrengthPref;	
	CheckBoxPreference barometerPref;	
	/**
	 * Non-null after a bind attempt, which prevents a second bind and tells unbindWifiService
	 * whether there is anything to release.
	 */
	ServiceConnection serviceConnection;
	/**
	 * Cached signal_strength level. The values 0 to 3 map to none, weak, average and strong; any
	 * other value gets the unknown summary.
	 */
	int signalStrength;
	
	public String getResourceString(int nr){
		return getResources().getString(nr);
	}
	
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {        
		super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
		// Kept so the same instance can register and unregister this change listener.
		prefs=PreferenceManager.getDefaultSharedPreferences(this);
        addPreferencesFromResource(R.xml.preferences_accuracy);
        
        //honeycomb or ICS (SDK11) as supported sdk version
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			ActionBar actionBar = getSupportActionBar();
			if(actionBar!=null){
				actionBar.setDisplayHomeAsUpEnabled(true);	
			}
		} 
		
		signalStrengthPref=(ListPreference)getPreferenceScreen().findPreference("signal_strength");	
		barometerPref=(CheckBoxPreference)getPreferenceScreen().findPreference("barometer");

        
        // /////////////////////////////////////////////////////////////////////////////////////////////
        // check if the device has a barometer
		PackageManager pm = this.getPackageManager();
		// The sensor check runs only on Gingerbread or later. On older versions, or on devices
		// without a barometer, the entry is disabled and the stored value is forced to 0 to match
		// it.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD&&pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER)){
			if(PreferenceHelper.getIntPref(this,"barometer")==1)barometerPref.setSummary(getResourceString(R.string.xml_pref_barometer_summOn));
			else barometerPref.setSummary(getResourceString(R.string.xml_pref_barometer_summOff));	
		}else{
			barometerPref.setEnabled(false);
			barometerPref.setSummary(getResourceString(R.string.xml_pref_barometer_nosupport));
			// The listener is registered only in onResume, so this write does not reach
			// onSharedPreferenceChanged.
			PreferenceHelper.putIntPref(this,"barometer", 0);		
		}
		 
		signalStrength=PreferenceHelper.getIntPref(this,"signal_strength");
		updateSignalStrengthSummary();

		// bind sensor service
		bindWifiService();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Changes are handled only while the screen is in the foreground; onCreate already covered
	    // the initial state.
	    prefs.registerOnSharedPreferenceChangeListener(this);
	}	
	
	@Override
	public void onPause() {
	    super.onPause();
	    prefs.unregisterOnSharedPreferenceChangeListener(this);
	}	
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    unbindWifiService();
	}	
	
	private void bindWifiService(){
        try{
			// Binding is attempted only while the service is reported as running, so this screen
			// does not rely on BIND_AUTO_CREATE to bring it up.
			if(WifiMonitorService.isServiceRunning(this)&&serviceConnection==null){
				serviceConnection = new AccuracyServiceConnection(this);
				Intent i = new Intent(this, WifiMonitorService.class);
				bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
			}		
        }catch(Exception e){
        	Main2.writeLog(this, "Binding exception: "+e.getMessage());
        }
	}

	private void unbindWifiService() {
        try{
			if (serviceConnection != null) {
				unbindService(serviceConnection);
			}	
        }catch(Exception e){
        	Main2.writeLog(this, "Unbinding exception: "+e.getMessage());
        }
 		service=null;
	}
	
	private void updateSignalStrengthSummary(){
		// Example: a stored 2 shows the average summary, while 5 or -1 falls to the default and
		// shows the unknown summary.
		switch(signalStrength){
		case 0: signalStrengthPref.setSummary(getResourceString(R.string.pref_cell_sig_influence_none)); break;
		case 1: signalStrengthPref.setSummary(getResourceString(R.string.pref_cell_sig_influence_weak));	break;
		case 2: signalStrengthPref.setSummary(getResourceString(R.string.pref_cell_sig_influence_average));	break;
		case 3: signalStrengthPref.setSummary(getResourceString(R.string.pref_cell_sig_influence_strong));	break;
		default: signalStrengthPref.setSummary(getResourceString(R.string.pref_cell_sig_influence_unkown));
		}		
	}

	//called when the option buttons have been pressed
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	   switch (item.getItemId()) {
	      case android.R.id.home: //navigation up
	    	Intent upIntent = new Intent(this, PreferencesMain.class);
	        upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(upIntent);
	        break;
	   }
	   return true;
	}
	
	
	
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key){
   	 	try{   	 	
	   	 	if(key.equals("barometer")){
	   	 		// Reads through the prefs instance that reported the change rather than through
	   	 		// the getIntPref shortcut.
	   	 		boolean useBarometer=PreferenceHelper.readIntPref(prefs,this,"barometer")==1;
	   	 		// Polling is switched only when the service is bound and running; otherwise only
	   	 		// the summary below changes.
	   	 		if(service!=null&&WifiMonitorService.isServiceRunning(this)){
	   	 			if(useBarometer)service.barometerMonitor.startPolling();
	   	 			else service.barometerMonitor.stopPolling();
	   	 		}
				if(PreferenceHelper.getIntPref(this,"barometer")==1)barometerPref.setSummary(getResourceString(R.string.xml_pref_barometer_summOn));
				else barometerPref.setSummary(getResourceString(R.string.xml_pref_barometer_summOff));
	   	 	}else if(key.equals("signal_strength")){
	   	 		signalStrength=PreferenceHelper.readIntPref(prefs,this,"signal_strength");
	   	 		updateSignalStrengthSummary();
	   	 		// setInfluence is static, so the new level takes effect even when no service is
	   	 		// bound.
	   	 		WifiMonitorService.setInfluence(signalStrength); 
	   	 	}
   	 	}catch(Exception e){
			// Any exception raised while reacting to a change shows the pref_save_err toast
			// instead of ending the activity.
			Toast.makeText(this, getResourceString(R.string.pref_save_err), Toast.LENGTH_SHORT).show();
    	} 
    }
}
