/*
 * Preference click listener for the translation entry of PreferencesAbout: it starts a view intent
 * for the xml_pref_translate_url address from that activity.
 */
package com.belderex.smartwifitoggler;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

class TranslateClickListener implements OnPreferenceClickListener {

	final PreferencesAbout about;
	
	TranslateClickListener(PreferencesAbout about) {
		this.about = about;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Opens the translation page, whose address is the text of xml_pref_translate_url.
		Intent translateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(about.getResourceString(R.string.xml_pref_translate_url)));
        about.startActivity(translateIntent);
		// Returning false leaves the click unhandled, so the preference's default handling still
		// runs.
		return false;
	}
	
}
