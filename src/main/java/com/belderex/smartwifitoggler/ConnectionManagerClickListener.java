/*
 * Preference click handler on the PreferencesMisc screen that starts the ConnectionManager
 * activity. Returning false tells the preference framework that the click was not consumed.
 */
package com.belderex.smartwifitoggler;

import android.content.Intent;
import android.preference.Preference;

class ConnectionManagerClickListener implements Preference.OnPreferenceClickListener{
	final PreferencesMisc preferences;
	
	ConnectionManagerClickListener(PreferencesMisc activity) {
		this.preferences = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		final Intent intent = new Intent(preferences,ConnectionManager.class);
		preferences.startActivity(intent);
		return false;
	}

}
