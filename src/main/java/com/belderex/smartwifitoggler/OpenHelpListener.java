/*
 * Preference click handler that starts the Help activity from the About screen; returning false
 * leaves the preference's default click handling in place.
 */
package com.belderex.smartwifitoggler;

import android.content.Intent;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

class OpenHelpListener implements OnPreferenceClickListener {

	final PreferencesAbout about;
	
	OpenHelpListener(PreferencesAbout about) {
		this.about = about;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent helpIntent = new Intent(about, Help.class);
        about.startActivity(helpIntent);
		return false;
	}
	
}
