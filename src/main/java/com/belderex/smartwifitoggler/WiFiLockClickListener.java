/*
 * Shows an explanation dialog when a preference click finds the screen's sleepLockPref checked.
 * The dialog has a single dismiss button, handled by WiFiLockNoticeListener.
 */
package com.belderex.smartwifitoggler;

import android.app.AlertDialog;
import android.preference.Preference;

class WiFiLockClickListener implements Preference.OnPreferenceClickListener{
	final PreferencesWiFiLock preferences;
	
	WiFiLockClickListener(PreferencesWiFiLock activity) {
		this.preferences = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		
		// Nothing is shown if sleepLockPref is unchecked when this handler runs. The method
		// returns false in both cases.
		if (preferences.sleepLockPref.isChecked())
		{
			AlertDialog.Builder builder=new AlertDialog.Builder(preferences);
			builder.setTitle(preferences.getText(R.string.xml_pref_wifilock_sleeplock_title));
			builder.setMessage(preferences.getText(R.string.xml_pref_wifilock_sleeplock_explain));
			builder.setPositiveButton(preferences.getText(R.string.ads_clickme_button_dis),new WiFiLockNoticeListener(WiFiLockClickListener.this));
			builder.show();
		}
	return false;
	}

}
