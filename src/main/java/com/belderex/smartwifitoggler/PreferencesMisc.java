/*
 * Backs the miscellaneous settings screen, where the user picks a mobile network mode for when
 * WiFi is connected and for when it is disconnected, chooses in-call behaviour and sees the WiFi
 * sleep policy summary. onCreate loads the preference XML and picks GSM or CDMA mode lists from
 * the phone type. loadModeIndices then turns the stored modes into list positions, and onCreate
 * writes the list and sleep summaries. Between onResume and onPause the activity listens for
 * preference changes and refreshes enabled states and summaries as stored values change.
 */
package com.belderex.smartwifitoggler;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.analytics.HitBuilders;

public class PreferencesMisc extends SherlockPreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	SharedPreferences prefs;
	CheckBoxPreference toggleNetworkPref;
	CheckBoxPreference toggleDataPref;
	PreferenceScreen sleepManagePref;
	PreferenceScreen sleepPolicyPref;
	PreferenceScreen rootPref;
	ListPreference wifiConnectedPref;
	ListPreference wifiDisconnectedPref;
	ListPreference inCallPref;

	/**
	 * Positions of the stored connected and disconnected modes within modeValues, used to pick the
	 * label from modeNames; -1 means no match has been found yet.
	 */
	int connectedIndex = -1;
	int disconnectedIndex = -1;
	/**
	 * Kept as a field rather than a local so the dialog's number box stays reachable from this
	 * activity after showDelayDialog returns.
	 */
	EditText delayEdit = null;
	/**
	 * Parallel arrays filled in onCreate: modeNames[i] is the label shown for the stored value
	 * modeValues[i].
	 */
	String[] modeNames;
	String[] modeValues;

	public String getResourceString(int resID) {
		return this.getResources().getString(resID);
	}

	public String getResourceString(int resID, Object... args) {
		return this.getResources().getString(resID, args);
	}

	@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
        
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The XML has to be added before the findPreference lookups below, which would otherwise
        // find nothing.
        addPreferencesFromResource(R.xml.preferences_misc);
        
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			ActionBar ab = getSupportActionBar();
			if (ab != null)
				ab.setDisplayHomeAsUpEnabled(true);
        }
        
        wifiConnectedPref = (ListPreference)getPreferenceScreen().findPreference("cm_wifi_connected");
        wifiDisconnectedPref = (ListPreference)getPreferenceScreen().findPreference("cm_wifi_disconnected");
        
        inCallPref = (ListPreference)getPreferenceScreen().findPreference("cm_toggle_in_call");
        
        toggleNetworkPref = (CheckBoxPreference)getPreferenceScreen().findPreference("cm_toggle_network");
        toggleDataPref = (CheckBoxPreference)getPreferenceScreen().findPreference("toggle_data");
        sleepPolicyPref = (PreferenceScreen)getPreferenceScreen().findPreference("sleep_policy_sc");
        sleepManagePref = (PreferenceScreen)getPreferenceScreen().findPreference("sleep_manage");
        rootPref = (PreferenceScreen)getPreferenceScreen().findPreference("root");

        // The three lists are usable only while the cm_toggle_network box is checked;
        // onSharedPreferenceChanged repeats this when that box changes.
        wifiConnectedPref.setEnabled(toggleNetworkPref.isChecked());
        wifiDisconnectedPref.setEnabled(toggleNetworkPref.isChecked());
        inCallPref.setEnabled(toggleNetworkPref.isChecked());
        
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        
        // Only PHONE_TYPE_GSM gets the GSM lists; every other phone type, including CDMA and none,
        // falls back to the CDMA lists.
        if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
        	modeNames = getResources().getStringArray(R.array.net_mods_gsm);
        	modeValues = getResources().getStringArray(R.array.net_mods_gsm_values);
        } else {
        	modeNames = getResources().getStringArray(R.array.net_mods_cdma);
        	modeValues = getResources().getStringArray(R.array.net_mods_cdma_values);
        }
        
        wifiConnectedPref.setEntries(modeNames);
        wifiConnectedPref.setEntryValues(modeValues);
        wifiDisconnectedPref.setEntries(modeNames);
        wifiDisconnectedPref.setEntryValues(modeValues);
        
        // Must run after modeValues is set above and before the summaries below, which index
        // modeNames with the computed positions.
        loadModeIndices();
        
        wifiConnectedPref.setSummary(getResourceString(R.string.xml_pref_cm_wifi_connected_summ,modeNames[connectedIndex]));
		wifiDisconnectedPref.setSummary(getResourceString(R.string.xml_pref_cm_wifi_disconnected_summ,modeNames[disconnectedIndex]));
		
		// The in-call value is parsed as an integer: 0 selects the do-nothing summary and any
		// other number the do-after summary.
		if (Integer.parseInt(PreferenceHelper.getStringPref(this, "cm_toggle_in_call")) == 0) {
			inCallPref.setSummary(getResourceString(R.string.xml_pref_cm_in_call_summ_do_nothing));
		} else {
			inCallPref.setSummary(getResourceString(R.string.xml_pref_cm_in_call_summ_do_after));
		}
		
        // Update sleep summary label
        updateSleepSummary();
        
        rootPref.setOnPreferenceClickListener(new RootCheckListener(this));
        
        sleepPolicyPref.setOnPreferenceClickListener(new WifiPolicyListener(this));
        
        sleepManagePref.setOnPreferenceClickListener(new ConnectionManagerClickListener(this));
    }
	
	//
    // Displays the dialog where users can edit the sleep delay
    //
    final void showDelayDialog() 
    {
    	// The current sleep_delay is prefilled and fully selected so typing replaces it, and the
    	// signed number input type also admits a minus sign. Save and cancel go to separate
    	// listener objects that receive this activity.
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getText(R.string.xml_pref_wifi_policy_delay));
		builder.setMessage(getResourceString(R.string.xml_pref_wifi_policy_delay_msg));
		delayEdit = new EditText(this);
		delayEdit.setText(Integer.toString(PreferenceHelper.getIntPref(this, "sleep_delay")));
		delayEdit.selectAll();
		delayEdit.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED);
		builder.setView(delayEdit);
		builder.setPositiveButton(getResourceString(R.string.sch_ch_layout_btn_save), new SleepDelaySaveListener(this));

		builder.setNegativeButton(getResourceString(R.string.file_layout_btn_cancel), new SleepDelayCancelListener(this));

		builder.show();
    }
    
    //
    // Update the sleep summary
    //
    final void updateSleepSummary()
    {
        // sleep_policy is stored as a string and parsed. Policies 1 and 2 format sleep_delay into
        // their text; for example, a delay of 10 fills 10 into the charging text for policy 1.
        // Policy 0, or any other number, shows the zero text without a delay.
        switch(Integer.parseInt(PreferenceHelper.getStringPref(this, "sleep_policy")))
		{
			case 1: sleepPolicyPref.setSummary(getResourceString(R.string.xml_pref_misc_sleep_wifi_summ_charging, 
										PreferenceHelper.getIntPref(this, "sleep_delay"))); break;
			case 2: sleepPolicyPref.setSummary(getResourceString(R.string.xml_pref_misc_sleep_wifi_summ_nonzero, 
										PreferenceHelper.getIntPref(this, "sleep_delay"))); break;
			default: sleepPolicyPref.setSummary(getText(R.string.xml_pref_misc_sleep_wifi_summ_zero)); break;
		}
		
    }
    
    //
    // Load indices of displayed modes of the network connected/disconnected list
    //
    private void loadModeIndices()
    {
    	// One pass over modeValues serves both stored modes; if a value appears twice, the later
    	// position wins.
    	String connectedMode = PreferenceHelper.getStringPref(this,"cm_wifi_connected");
    	String disconnectedMode = PreferenceHelper.getStringPref(this,"cm_wifi_disconnected");
    	
    	for (int i=0; modeValues != null && i<modeValues.length; i++)
    	{
    		if (modeValues[i].equals(connectedMode))
    			connectedIndex = i; 
    		
    		if (modeValues[i].equals(disconnectedMode))
    			disconnectedIndex = i;
    	}
    	
    	// An index still at -1 means nothing was matched; 0 makes the summary name the first mode
    	// instead of indexing before the array start.
    	if (connectedIndex == -1)
    		connectedIndex = 0;
    	
    	if (disconnectedIndex == -1)
    		disconnectedIndex = 0;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause limits summary updates to the time the
		// screen is in front.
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
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action bar Up item is handled. It returns to PreferencesMain, and
        // FLAG_ACTIVITY_CLEAR_TOP clears the activities above it in the task rather than stacking
        // another copy. Every item is reported as handled.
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
			// Each key refreshes only what depends on it, and other keys are ignored. A network
			// toggle change also sends an analytics event labelled enabled or disabled with value
			// 1.
			if (key.equals("cm_toggle_network")) {
				wifiConnectedPref.setEnabled(toggleNetworkPref.isChecked());
				wifiDisconnectedPref.setEnabled(toggleNetworkPref.isChecked());
				inCallPref.setEnabled(toggleNetworkPref.isChecked());
				
				((MyApplication)getApplication()).getTracker().send(new HitBuilders.EventBuilder().
				        setCategory("cm_net_toggle").setAction("toggle").setLabel(toggleNetworkPref.isChecked() ? "enabled" : "disabled").setValue(1).build());
			} else if ((key.equals("cm_wifi_connected")) || (key.equals("cm_wifi_disconnected"))) {
				// A change to either list recomputes both positions, since one scan yields both,
				// then rewrites both summaries.
				loadModeIndices();
				wifiConnectedPref.setSummary(getResourceString(R.string.xml_pref_cm_wifi_connected_summ,modeNames[connectedIndex]));
				wifiDisconnectedPref.setSummary(getResourceString(R.string.xml_pref_cm_wifi_disconnected_summ,modeNames[disconnectedIndex]));
			} else if (key.equals("cm_toggle_in_call")) {
				if (Integer.parseInt(PreferenceHelper.getStringPref(this, "cm_toggle_in_call")) == 0) {
					inCallPref.setSummary(getResourceString(R.string.xml_pref_cm_in_call_summ_do_nothing));
				} else {
					inCallPref.setSummary(getResourceString(R.string.xml_pref_cm_in_call_summ_do_after));
				}
			}
		} catch (Exception e) {
			// Any failure here, for example a stored value that does not parse as an integer, only
			// shows a short error toast, and the summaries keep their old text.
			Toast.makeText(this, getResourceString(R.string.pref_save_err), Toast.LENGTH_SHORT).show();
		}
	}
	
	public boolean isWifiSleepPolicyNever() {
		boolean isNever = false;
				
		// Before Android 4.2 the sleep policy lives in Settings.System and from then on in
		// Settings.Global. An unset value reads as 0, so the method returns true only when the
		// stored policy equals WIFI_SLEEP_POLICY_NEVER.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.WIFI_SLEEP_POLICY, 0) == android.provider.Settings.System.WIFI_SLEEP_POLICY_NEVER) {
				isNever = true;
			}
		} else {
			if (android.provider.Settings.Global.getInt(getContentResolver(), android.provider.Settings.Global.WIFI_SLEEP_POLICY, 0) == android.provider.Settings.Global.WIFI_SLEEP_POLICY_NEVER) {
				isNever = true;
			}
		}
		
		return isNever;
	}
}
