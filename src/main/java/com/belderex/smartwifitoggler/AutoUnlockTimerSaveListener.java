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
			// Empty input, a value below 1, or one that is no int leaves auto_unlock_timer as it was.
			if (preferences.timerInput.getText().toString().length() > 0)
			{
				int i;
				try
				{
					i = Integer.parseInt(preferences.timerInput.getText().toString());
				}
				catch (NumberFormatException e)
				{
					return;
				}
				if (i >= 1)
				{
					PreferenceHelper.putIntPref(preferences,"auto_unlock_timer",i);
				}
			}
		}

	}
