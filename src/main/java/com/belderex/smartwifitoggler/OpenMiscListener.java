/*
 * Preference click handler that starts the PreferencesMisc screen from the main settings activity;
 * returning false leaves default click handling in place.
 */
package com.belderex.smartwifitoggler;

import android.content.Intent;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

class OpenMiscListener implements OnPreferenceClickListener {

	final PreferencesMain main;
	
	OpenMiscListener(PreferencesMain main) {
		this.main = main;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent intent = new Intent(this.main, PreferencesMisc.class);
		this.main.startActivity(intent);
		return false;
	}
	
}
