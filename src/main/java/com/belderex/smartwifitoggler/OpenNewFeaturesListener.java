/*
 * Preference click handler on the About screen that opens the NewFeatures activity after setting
 * the static NewFeatures.targetActivity to PreferencesAbout.
 */
package com.belderex.smartwifitoggler;

import android.content.Intent;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

class OpenNewFeaturesListener implements OnPreferenceClickListener {

	final PreferencesAbout about;
	
	OpenNewFeaturesListener(PreferencesAbout about) {
		this.about = about;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The static field is set before the activity starts so it already holds PreferencesAbout
		// when NewFeatures runs.
		NewFeatures.targetActivity = PreferencesAbout.class;
		Intent newfeaturesIntent = new Intent(about, NewFeatures.class);
        about.startActivity(newfeaturesIntent);
		return false;
	}
	
}
