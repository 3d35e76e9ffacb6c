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
			// Empty input, or a value below 1, leaves auto_unlock_timer as it was. So does what the
			// signed field lets through but does not parse (a lone sign, too many digits).
			if (preferences.timerInput.getText().toString().length() > 0)
			{
				int i = 0;
				try {
					i = Integer.parseInt(preferences.timerInput.getText().toString());
				} catch (NumberFormatException e) {
				}
				if (i >= 1)
				{
					PreferenceHelper.putIntPref(preferences,"auto_unlock_timer",i);
				}
			}
		}

	}
