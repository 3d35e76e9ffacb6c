/*
 * Backs the WiFi hopper settings screen. onCreate loads the preferences, enables the dependent
 * options only while is_enabled is checked and writes the scan interval, threshold, hop condition
 * and blacklist summaries. It also attaches dialog click listeners and binds to WifiMonitorService
 * if that service is already running; onDestroy undoes that binding. Between onResume and onPause,
 * onSharedPreferenceChanged validates the scan interval and blacklist strings, asks for
 * confirmation when awake_only is switched on and refreshes summaries. A change to is_enabled also
 * sends the service a start intent carrying the hopper action.
 */
package com.belderex.smartwifitoggler;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

public class PreferencesWiFiHopper extends SherlockPreferenceActivity 
implements SharedPreferences.OnSharedPreferenceChangeListener
{
	SharedPreferences prefs;
	CheckBoxPreference enabledPref;
	CheckBoxPreference awakeOnlyPref;
	CheckBoxPreference prefer5GhzPref;
	CheckBoxPreference strongSignalPref;
	EditTextPreference scanIntervalPref;
	EditTextPreference blacklistPref;
	PreferenceScreen hopConditionPref;
	PreferenceScreen hopThresholdPref;
	EditText dialogInput = null;
	View thresholdLayout = null;
	View hopLayout = null;
	
	SeekBar thresholdBar = null;
	TextView thresholdLabel = null;
	TextView fiveGhzNotice = null;
	
	/**
	 * service is cleared on unbind; a non-null serviceConnection marks that a bind was requested
	 * and prevents a second one.
	 */
	WifiMonitorService service;
	ServiceConnection serviceConnection;
	
	public String getResourceString(final int resourceId) {
    	return getResources().getString(resourceId);
    }
    
    public String getResourceString(final int resourceId, final Object ... formatArgs) {
    	return getResources().getString(resourceId, formatArgs);
    }
	
	@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		addPreferencesFromResource(R.xml.preferences_wifihopper);
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			// Show app Up button on action bar
			ActionBar ab = getSupportActionBar();
			if (ab != null)
				ab.setDisplayHomeAsUpEnabled(true);
        }
		
		enabledPref = (CheckBoxPreference) getPreferenceScreen().findPreference("is_enabled");
		awakeOnlyPref = (CheckBoxPreference) getPreferenceScreen().findPreference("awake_only");
		prefer5GhzPref = (CheckBoxPreference) getPreferenceScreen().findPreference("prefer_5ghz");
		strongSignalPref = (CheckBoxPreference) getPreferenceScreen().findPreference("strong_signal");
		scanIntervalPref = (EditTextPreference) getPreferenceScreen().findPreference("scan_interval");
		blacklistPref = (EditTextPreference) getPreferenceScreen().findPreference("blacklist");
		hopConditionPref = (PreferenceScreen) getPreferenceScreen().findPreference("hop_condition");
		hopThresholdPref = (PreferenceScreen) getPreferenceScreen().findPreference("hop_threshold");
		
		// All seven options depend on the master switch. onSharedPreferenceChanged updates the
		// same list, so a new dependent option has to be added in both places.
		awakeOnlyPref.setEnabled(enabledPref.isChecked());
		prefer5GhzPref.setEnabled(enabledPref.isChecked());
		strongSignalPref.setEnabled(enabledPref.isChecked());
		scanIntervalPref.setEnabled(enabledPref.isChecked());
		hopConditionPref.setEnabled(enabledPref.isChecked());
		hopThresholdPref.setEnabled(enabledPref.isChecked());
		blacklistPref.setEnabled(enabledPref.isChecked());
		
		// scan_interval is kept as a string and shown as stored.
		scanIntervalPref.setSummary(getResourceString(R.string.xml_pref_wifihopper_scan_internval_summ,
				PreferenceHelper.getStringPref(this, "scan_interval")));
		
		hopThresholdPref.setSummary(getResourceString(R.string.xml_pref_wifihopper_hopthreshold_summ,
				PreferenceHelper.getIntPref(this, "hop_threshold")));
		
		hopThresholdPref.setOnPreferenceClickListener(new ThresholdDialogClickListener(this));
		
		// Hop condition "0" means immediate hopping. Any other value shows the no-traffic text,
		// filled with the wait period, attempt count and retry interval.
		if (PreferenceHelper.getStringPref(this, "hop_condition").equals("0"))
		{
			hopConditionPref.setSummary(getResourceString(R.string.xml_pref_wifihopper_hopcondition_summ_immediate));
		}
		else
		{
			hopConditionPref.setSummary(getResourceString(R.string.xml_pref_wifihopper_hopcondition_summ_no_traffic,
					PreferenceHelper.getIntPref(this, "wifihopper_traffic_wait_period"), 
					PreferenceHelper.getIntPref(this, "wifihopper_traffic_no_of_attempts"), 
					PreferenceHelper.getIntPref(this, "wifihopper_traffic_next_attempt_interval")));
		}
		
		// The blacklist string is parsed: a positive number is shown in the summary, and 0 or a
		// negative number shows the off text.
		if (Integer.parseInt(PreferenceHelper.getStringPref(this, "blacklist")) > 0)
			blacklistPref.setSummary(getResourceString(R.string.xml_pref_wifihopper_blacklist_summ, PreferenceHelper.getStringPref(this, "blacklist")));
		else
			blacklistPref.setSummary(getResourceString(R.string.xml_pref_wifihopper_blacklist_summOff));
		
		hopConditionPref.setOnPreferenceClickListener(new HopConditionClickListener(this));
		
		// Binding comes last, so the screen is fully set up even if it fails, since
		// bindHopperService only logs its errors.
		bindHopperService();
	}
	
	@Override
	public void onResume() {
		super.onResume();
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
		unbindHopperService();
	}

	private void bindHopperService() {
		try {
			// Binds only when the service already runs and no connection exists yet.
			// BIND_AUTO_CREATE keeps the service alive while bound, and failures go to the log
			// rather than the user.
			if (WifiMonitorService.isServiceRunning(this) &&
					this.serviceConnection == null) {
				serviceConnection = new HopperServiceConnection(this);
				Intent bindIntent = new Intent(this, WifiMonitorService.class);
				
				bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
		} catch (Exception e) {
			Main2.writeLog(this, "Binding exception: " + e.getMessage());
		}
	}
	
	private void unbindHopperService() {
		try {
			// A connection is unbound only if one was created; an exception from unbindService is
			// logged, and service is cleared in every case.
			if (serviceConnection != null) { 
				unbindService(serviceConnection);
			}
		} catch (Exception e) {
			Main2.writeLog(this, "Unbinding exception: " + e.getMessage());
		}
		service = null;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up returns to PreferencesMain with FLAG_ACTIVITY_CLEAR_TOP, clearing the activities
        // above it in the task; every item is reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home: {
                Intent intent = new Intent(this, PreferencesMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
                }
            }
        return true;
    }
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// Only a change to is_enabled sets this, and the reload is sent after the key branches
			// have run.
			boolean reloadService = false;
			
			// The blacklist and scan_interval branches first replace any string that is not an
			// optional minus followed by one to nine digits, so parseInt cannot overflow. "12abc"
			// and even "1234567890", which would fit an int, are replaced by the default. "-2"
			// passes the pattern and, for the blacklist, shows the off text.
			if (key.equals("is_enabled")) {
				awakeOnlyPref.setEnabled(enabledPref.isChecked());
				prefer5GhzPref.setEnabled(enabledPref.isChecked());
				strongSignalPref.setEnabled(enabledPref.isChecked());
				scanIntervalPref.setEnabled(enabledPref.isChecked());
				hopConditionPref.setEnabled(enabledPref.isChecked());
				hopThresholdPref.setEnabled(enabledPref.isChecked());
				blacklistPref.setEnabled(enabledPref.isChecked());
				reloadService = true;
			} else if (key.equals("blacklist")) {
				// override empty string, or one that is no int, -> 3
				if (!PreferenceHelper.getStringPref(this, "blacklist").matches("-?\\d{1,9}"))
					PreferenceHelper.putStringPref(this, "blacklist", "3");
				
				// After that override the value is a number of at most nine digits, so parsing the
				// blacklist cannot fail.
				if (Integer.parseInt(PreferenceHelper.getStringPref(this, "blacklist")) > 0)
					blacklistPref.setSummary(getResourceString(R.string.xml_pref_wifihopper_blacklist_summ, PreferenceHelper.getStringPref(this, "blacklist")));
				else
					blacklistPref.setSummary(getResourceString(R.string.xml_pref_wifihopper_blacklist_summOff));
			} else if (key.equals("awake_only") && PreferenceHelper.getIntPref(this, "awake_only") == 1) {
				// Reached only when awake_only reads as 1, so switching it on asks a yes/no
				// question whose answers go to two listener objects. Switching it off matches no
				// branch and shows nothing.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResourceString(R.string.xml_pref_wifihopper_scan_awake_only_ASA));
				builder.setPositiveButton(getResourceString(R.string.intro_layout_yes), new AwakeOnlyEnableListener(this));
				builder.setNegativeButton(getResourceString(R.string.intro_layout_no), new AwakeOnlyDisableListener(this));
				AlertDialog d = builder.create();
				d.show();
			} else if (key.equals("scan_interval")) {
				// override empty string, or one that is no int, -> 5
				if (!PreferenceHelper.getStringPref(this, "scan_interval").matches("-?\\d{1,9}"))
					PreferenceHelper.putStringPref(this, "scan_interval", "5");
				
				// override less than 1 -> 5
				if (Integer.parseInt(PreferenceHelper.getStringPref(this, "scan_interval")) < 1)
					PreferenceHelper.putStringPref(this, "scan_interval", "5");
				
				// Example: "0" passes the pattern but is below 1 and becomes "5", "abc" becomes
				// "5", and "10" is kept and shown.
				scanIntervalPref.setSummary(getResourceString(R.string.xml_pref_wifihopper_scan_internval_summ,
						PreferenceHelper.getStringPref(this, "scan_interval")));
			} else if (key.equals("hop_condition")) {
				if (PreferenceHelper.getStringPref(this, "hop_condition").equals("0"))
				{
					hopConditionPref.setSummary(getResourceString(R.string.xml_pref_wifihopper_hopcondition_summ_immediate));
				}
				else
				{
					hopConditionPref.setSummary(getResourceString(R.string.xml_pref_wifihopper_hopcondition_summ_no_traffic,
							PreferenceHelper.getIntPref(this, "wifihopper_traffic_wait_period"), 
							PreferenceHelper.getIntPref(this, "wifihopper_traffic_no_of_attempts"), 
							PreferenceHelper.getIntPref(this, "wifihopper_traffic_next_attempt_interval")));
				}
			}
			
			if (reloadService) {
				Intent hopperIntent = new Intent(this, WifiMonitorService.class);
				// The intent carries the hopper action string; startService starts
				// WifiMonitorService if needed and hands it this intent.
				hopperIntent.setAction("com.belderex.smartwifitoggler.wifihopper");
				startService(hopperIntent);
			}
		} catch (Exception e) {
			// Any exception ends the handler with an error toast, so a reload not yet sent is
			// skipped.
			Toast.makeText(this, getResourceString(R.string.pref_save_err), Toast.LENGTH_SHORT).show();
		}
	}
}
