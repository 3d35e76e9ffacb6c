/*
 * Preference click handler that passes the main settings screen to Main2.openGetPro and returns
 * false so default handling continues.
 */
package com.belderex.smartwifitoggler;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

class Main2Listener implements OnPreferenceClickListener {

	final PreferencesMain main;
	
	Main2Listener(PreferencesMain main) {
		this.main = main;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		Main2.openGetPro(this.main);
		return false;
	}
	
}
