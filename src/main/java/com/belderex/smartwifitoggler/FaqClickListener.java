/*
 * Preference click listener for the FAQ entry of PreferencesAbout: it builds a view intent from a
 * string resource and starts it from that activity.
 */
package com.belderex.smartwifitoggler;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

class FaqClickListener implements OnPreferenceClickListener {

	final PreferencesAbout about;
	
	FaqClickListener(PreferencesAbout about) {
		this.about = about;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Opens the FAQ page, whose address is the text of xml_pref_faq_summ.
		Intent faqIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(about.getResourceString(R.string.xml_pref_faq_summ)));
        about.startActivity(faqIntent);
		// Returning false reports the click as not handled, so the preference's default handling
		// still runs.
		return false;
	}
	
}
