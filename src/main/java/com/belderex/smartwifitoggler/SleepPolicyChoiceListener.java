/*
 * Handles a pick in the sleep policy list opened by WifiPolicyListener. It stores the matching
 * wifi_policy_values entry under sleep_policy and sends an analytics event naming the choice. It
 * then either opens the delay dialog or refreshes the summary.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

class SleepPolicyChoiceListener implements DialogInterface.OnClickListener
{
	
		final WifiPolicyListener owner;
		
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which indexes wifi_policy_values directly, so the shown list must have the same order as
		// that array and no more rows than it.
		String values[] = owner.misc.getResources().getStringArray(R.array.wifi_policy_values);
		PreferenceHelper.putStringPref(owner.misc,"sleep_policy",values[which]);
		
		// Analytics label for the chosen policy:
		// 0 -> "do_nothing", 1 -> "plugged", otherwise "always"
		
		try {
			String policyOption = "";
			
			if (which == 0)
				policyOption = "do_nothing";
			else if (which == 1)
				policyOption = "plugged";
			else
				policyOption = "always";
			
			// Any exception in the analytics block, such as from the Application cast, is
			// swallowed so the chosen policy still takes effect.
			Tracker t = ((MyApplication) owner.misc.getApplication()).getTracker();
			t.send(new HitBuilders.EventBuilder()
				.setCategory("sleep_policy")
				.setAction("toggle")
				.setLabel(policyOption)
				.setValue(1)
				.build());
		} catch(Exception e) {}
		
		// Row 0 refreshes the summary right away. Every other row opens the delay dialog through
		// showDelayDialog instead.
		if (which > 0)
			owner.misc.showDelayDialog();
		else
			owner.misc.updateSleepSummary();
		dialog.dismiss();
	}
		
	SleepPolicyChoiceListener(WifiPolicyListener obj){
			this.owner = obj;
	}
}
