/*
 * Preference click handler on the PreferencesTimers screen that starts the PeriodicWiFiCheck
 * activity. It returns false, reporting the click as not consumed.
 */
package com.belderex.smartwifitoggler;

import android.content.Intent;
import android.preference.Preference;

class PeriodicWiFiCheckClickListener implements Preference.OnPreferenceClickListener{
	final PreferencesTimers preferences;

	PeriodicWiFiCheckClickListener(PreferencesTimers mycaller) {
		this.preferences = mycaller;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent myIntent = new Intent(preferences,PeriodicWiFiCheck.class);
		preferences.startActivity(myIntent);
		
		return false;
	}

}
