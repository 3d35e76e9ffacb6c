/*
 * Preference click handler on the PreferencesTimers screen that starts the Triggers2 activity.
 * Returning false tells the framework the click was not consumed.
 */
package com.belderex.smartwifitoggler;

import android.content.Intent;
import android.preference.Preference;

class Triggers2ClickListener implements Preference.OnPreferenceClickListener{
	final PreferencesTimers preferences;

	Triggers2ClickListener(PreferencesTimers mycaller) {
		this.preferences = mycaller;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent myIntent = new Intent(preferences,Triggers2.class);
		preferences.startActivity(myIntent);
		
		return false;
	}

}
