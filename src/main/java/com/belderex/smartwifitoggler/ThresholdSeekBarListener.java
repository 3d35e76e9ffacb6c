/*
 * Keeps the threshold dialog's label in step with the seek bar as it moves. Nothing is stored
 * until the save button is pressed.
 */
package com.belderex.smartwifitoggler;

import android.widget.SeekBar;

class ThresholdSeekBarListener implements SeekBar.OnSeekBarChangeListener{

	final ThresholdDialogClickListener parent;
	
		ThresholdSeekBarListener(ThresholdDialogClickListener obj)
		{
			this.parent=obj;
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			
			// The bar is read through the screen's thresholdBar field rather than the progress
			// argument. Both refer to the same bar, because ThresholdDialogClickListener attaches
			// this listener to thresholdBar.
			parent.preferences.thresholdLabel.setText(parent.preferences.getResourceString(R.string.xml_pref_wifihopper_hopthreshold_summ,(parent.preferences.thresholdBar.getProgress()+1)*5));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
	
}
