/*
 * Button handler that sets sleep_policy to the string "0", refreshes the PreferencesMisc sleep
 * summary, and closes the dialog.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class SleepPolicyNoneListener implements DialogInterface.OnClickListener
{
	
		final WifiPolicyListener owner;
		SleepPolicyNoneListener(WifiPolicyListener obj){
			this.owner=obj;
		}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		PreferenceHelper.putStringPref(owner.misc,"sleep_policy","0");
		owner.misc.updateSleepSummary();
		dialog.dismiss();
	}

}
