package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class AutoUnlockTimerSaveListener  implements DialogInterface.OnClickListener
{
	
		final PreferencesWiFiLock preferences;
		
		AutoUnlockTimerSaveListener(PreferencesWiFiLock activity) {
			this.preferences = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// Empty input, or a value below 1, leaves auto_unlock_timer as it was.
			if (preferences.timerInput.getText().toString().length() > 0)
			{
				int i = Integer.parseInt(preferences.timerInput.getText().toString());
				if (i >= 1)
				{
					PreferenceHelper.putIntPref(preferences,"auto_unlock_timer",i);
				}
			}
		}

	}
