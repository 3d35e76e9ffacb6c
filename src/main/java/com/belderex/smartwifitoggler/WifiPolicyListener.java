/*
 * Picks which dialog to show on click from misc.isWifiSleepPolicyNever. When that is false, a
 * statement dialog offers a nevermind button handled by SleepPolicyNoneListener and a button
 * handled by WirelessSettingsListener. When it is true, a list of the wifi_policy array entries is
 * shown and the pick goes to SleepPolicyChoiceListener.
 */
package com.belderex.smartwifitoggler;

import android.app.AlertDialog;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

class WifiPolicyListener implements OnPreferenceClickListener {

	final PreferencesMisc misc;
	
	WifiPolicyListener(PreferencesMisc misc) {
		this.misc = misc;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {		
		if (!misc.isWifiSleepPolicyNever()) {			
			AlertDialog.Builder statementDialog = new AlertDialog.Builder(this.misc);
			statementDialog.setTitle(this.misc.getText(R.string.xml_pref_wifi_policy_title));
			statementDialog.setMessage(this.misc.getText(R.string.xml_pref_wifi_policy_msg));
			statementDialog.setNegativeButton(this.misc.getText(R.string.xml_pref_wifi_policy_nevermind), new SleepPolicyNoneListener(this));
			statementDialog.setPositiveButton(this.misc.getText(R.string.xml_pref_wifi_policy_doit), new WirelessSettingsListener(this));
			statementDialog.show();		
		} else {
			AlertDialog.Builder statementDialog = new AlertDialog.Builder(this.misc);
			statementDialog.setTitle(this.misc.getText(R.string.xml_pref_misc_sleep_wifi));
			statementDialog.setItems(this.misc.getResources().getStringArray(R.array.wifi_policy), new SleepPolicyChoiceListener(this));
			statementDialog.show();
		}		
		// Returning false reports the click as not handled, so the preference's default click
		// handling still runs.
		return false;
	}

}
