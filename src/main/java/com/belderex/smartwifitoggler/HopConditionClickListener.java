/*
 * Preference click handler that shows a two-row list dialog, immediate or wait, built from the
 * PreferencesWiFiHopper screen's strings. The chosen row goes to HopConditionChoiceListener, which
 * reaches the screen through this object's preferences field.
 */
package com.belderex.smartwifitoggler;

import android.app.AlertDialog;
import android.preference.Preference;
import android.widget.ArrayAdapter;

class HopConditionClickListener implements Preference.OnPreferenceClickListener{
	
	final PreferencesWiFiHopper preferences;
	
	HopConditionClickListener(PreferencesWiFiHopper activity) {
		this.preferences = activity;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		
		// Row order matters: HopConditionChoiceListener treats position 0 as immediate and
		// position 1 as wait.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(preferences, android.R.layout.simple_list_item_1, new String[] { preferences.getResourceString(R.string.xml_pref_wifihopper_hopcondition_choice_immediate),preferences.getResourceString(R.string.xml_pref_wifihopper_hopcondition_choice_wait)});
		final AlertDialog.Builder builder = new AlertDialog.Builder(preferences);
		builder.setAdapter(adapter, new HopConditionChoiceListener(HopConditionClickListener.this));
		builder.show();
		return false;
	}

}
