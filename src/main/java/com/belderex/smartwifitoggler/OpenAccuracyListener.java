/*
 * Preference click handler that starts the PreferencesAccuracy screen from the main settings
 * activity; returning false leaves default click handling in place.
 */
package com.belderex.smartwifitoggler;

import android.content.Intent;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

class OpenAccuracyListener implements OnPreferenceClickListener {

	final PreferencesMain main;
	
	OpenAccuracyListener(PreferencesMain main) {
		this.main = main;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent intent = new Intent(this.main, PreferencesAccuracy.class);
		this.main.startActivity(intent);
		return false;
	}
	
}
