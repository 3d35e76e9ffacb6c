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
		// The view and its widgets are kept on the activity because the seek-bar and save
		// listeners read them there.
		preferences.thresholdView=inflater.inflate(R.layout.wifihopper_threshold,null);
		preferences.thresholdSeekBar=(SeekBar)preferences.thresholdView.findViewById(R.id.progress);
		// Progress 0..9 maps to a threshold of (progress+1)*5, which is 5..50 in steps of 5.
		preferences.thresholdSeekBar.setMax(9);
		// This is the inverse mapping: a stored 25 gives 25/5-1 = 4. Integer division rounds odd
		// values down, so 27 also gives 4.
		preferences.thresholdSeekBar.setProgress((PreferenceHelper.getIntPref(preferences,"hop_threshold")/5)-1 );
		
		preferences.thresholdText=(TextView)preferences.thresholdView.findViewById(R.id.text);
		preferences.thresholdText.setText(preferences.getLocalizedString(R.string.xml_pref_wifihopper_hopthreshold_summ,(preferences.thresholdSeekBar.getProgress()+1)*5));
		
		preferences.target5GhzText=(TextView)preferences.thresholdView.findViewById(R.id.target_5ghz);
		// The 5 GHz notice shows only when prefer_5ghz is exactly 1.
		final int prefer5ghz=PreferenceHelper.getIntPref(preferences,"prefer_5ghz");
		if (prefer5ghz == 1)
			preferences.target5GhzText.setVisibility(View.VISIBLE);
		else{
			preferences.target5GhzText.setVisibility(View.GONE);
		}
		preferences.thresholdSeekBar.setOnSeekBarChangeListener(new ThresholdSeekBarListener(ThresholdDialogClickListener.this));
		builder.setView(preferences.thresholdView);
		builder.setPositiveButton(preferences.getLocalizedString(R.string.sch_ch_layout_btn_save),new ThresholdSaveListener(ThresholdDialogClickListener.this));
		builder.setNegativeButton(preferences.getLocalizedString(R.string.file_layout_btn_cancel),new ThresholdCancelListener(ThresholdDialogClickListener.this));
		builder.show();
		return false;
	}


}
