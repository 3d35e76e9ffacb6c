/*
 * Builds and shows the hop threshold dialog. Its views are stored on the PreferencesWiFiHopper
 * screen as thresholdLayout, thresholdBar, thresholdLabel and fiveGhzNotice.
 * ThresholdSeekBarListener and ThresholdSaveListener, which reach the screen through this object,
 * read them later. The seek bar works in steps of 5: position p stands for a threshold of (p + 1)
 * * 5.
 */
package com.belderex.smartwifitoggler;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

class ThresholdDialogClickListener implements Preference.OnPreferenceClickListener{
	final PreferencesWiFiHopper preferences;

	ThresholdDialogClickListener(PreferencesWiFiHopper mycaller) {
		this.preferences = mycaller;
	}

	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		AlertDialog.Builder builder=new AlertDialog.Builder(preferences);
		LayoutInflater inflater = (LayoutInflater) preferences.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		preferences.thresholdLayout=inflater.inflate(R.layout.wifihopper_threshold,null);
		preferences.thresholdBar=(SeekBar)preferences.thresholdLayout.findViewById(R.id.progress);
		// A max of 9 gives ten positions, 0 to 9, which map to thresholds 5 to 50.
		preferences.thresholdBar.setMax(9);
		// This is the reverse mapping: a stored 25 gives 25/5 - 1 = 4. Integer division rounds
		// down, so 27 also gives 4. SeekBar clamps any result outside 0 to 9.
		preferences.thresholdBar.setProgress((PreferenceHelper.getIntPref(preferences,"hop_threshold")/5)-1 );
		
		preferences.thresholdLabel=(TextView)preferences.thresholdLayout.findViewById(R.id.text);
		// The label reads the bar back rather than the pref, so it shows the rounded and clamped
		// value.
		preferences.thresholdLabel.setText(preferences.getResourceString(R.string.xml_pref_wifihopper_hopthreshold_summ,(preferences.thresholdBar.getProgress()+1)*5));
		
		preferences.fiveGhzNotice=(TextView)preferences.thresholdLayout.findViewById(R.id.target_5ghz);
		final int prefer5ghz=PreferenceHelper.getIntPref(preferences,"prefer_5ghz");
		// The 5 GHz notice is visible only when prefer_5ghz is exactly 1.
		if (prefer5ghz == 1)
			preferences.fiveGhzNotice.setVisibility(View.VISIBLE);
		else{
			preferences.fiveGhzNotice.setVisibility(View.GONE);
		}
		// The listener is attached after the initial setProgress, so that first setProgress call
		// does not fire it.
		preferences.thresholdBar.setOnSeekBarChangeListener(new ThresholdSeekBarListener(ThresholdDialogClickListener.this));
		builder.setView(preferences.thresholdLayout);
		builder.setPositiveButton(preferences.getResourceString(R.string.sch_ch_layout_btn_save),new ThresholdSaveListener(ThresholdDialogClickListener.this));
		builder.setNegativeButton(preferences.getResourceString(R.string.file_layout_btn_cancel),new ThresholdCancelListener(ThresholdDialogClickListener.this));
		builder.show();
		return false;
	}


}
