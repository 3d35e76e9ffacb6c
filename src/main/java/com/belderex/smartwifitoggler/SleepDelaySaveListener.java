/*
 * Reads the number typed in PreferencesMisc.delayEdit, stores it under sleep_delay, and refreshes
 * the sleep summary.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class SleepDelaySaveListener implements DialogInterface.OnClickListener{
	final PreferencesMisc preferences;
	
	SleepDelaySaveListener(PreferencesMisc activity) {
		this.preferences = activity;
	}

	@Override
		public void onClick(DialogInterface dialog, int which) {
		try
		{
			// Text that does not parse throws inside the try, which skips the store but not the
			// summary refresh. Any parsed int is stored as is, including 0 or a negative.
			int i=Integer.parseInt(preferences.delayEdit.getText().toString());
			
			
			PreferenceHelper.putIntPref(preferences,"sleep_delay",i);
		}
		catch(Exception exc){
			
		}
		
		preferences.updateSleepSummary();
		}
}
