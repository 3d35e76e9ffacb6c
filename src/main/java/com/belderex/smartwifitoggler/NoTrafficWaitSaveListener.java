/*
 * Saves the no-traffic wait period typed into the dialog opened by HopConditionChoiceListener.
 * When the value is valid, it then chains to a dialog asking for the number of attempts and the
 * retry interval. The input comes from the screen's shared dialogInput field. The new dialog's
 * inflated view is stored in the shared hopLayout field, which NoTrafficAttemptsSaveListener reads
 * later. The screen is reached through two parent links.
 */
package com.belderex.smartwifitoggler;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;

class NoTrafficWaitSaveListener implements DialogInterface.OnClickListener {

	final HopConditionChoiceListener parent;

	NoTrafficWaitSaveListener(HopConditionChoiceListener obj) {
		this.parent = obj;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// Empty input skips the whole handler, including the explicit dismiss at the end.
		if (!parent.parent.preferences.dialogInput.getText().toString()
				.equals("")) {
			int i = Integer
					.parseInt(parent.parent.preferences.dialogInput.getText()
							.toString());
			// A value below 1 is not stored and opens no follow-up dialog, but the current dialog
			// is still dismissed.
			if (i >= 1) {
				PreferenceHelper.putIntPref(parent.parent.preferences,
						"wifihopper_traffic_wait_period", i);

				// The summary is updated at once, so it shows the new wait period even if the
				// follow-up dialog is cancelled. Attempts and interval come from their currently
				// stored values.
				parent.parent.preferences.hopConditionPref
						.setSummary(parent.parent.preferences
								.getResourceString(R.string.xml_pref_wifihopper_hopcondition_summ_no_traffic,
										PreferenceHelper
												.getIntPref(
														parent.parent.preferences,
														"wifihopper_traffic_wait_period"),
										PreferenceHelper
												.getIntPref(
														parent.parent.preferences,
														"wifihopper_traffic_no_of_attempts"),
										PreferenceHelper
												.getIntPref(
														parent.parent.preferences,
														"wifihopper_traffic_next_attempt_interval")));

				// Now,ask for no of attempts
				LayoutInflater inflater = (LayoutInflater) parent.parent.preferences
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				AlertDialog.Builder builder = new AlertDialog.Builder(
						parent.parent.preferences);
				builder.setMessage(parent.parent.preferences
						.getResourceString(R.string.xml_pref_wifihopper_hopcondition_choice_wait_notrafficattempts));

				// The view is kept on the screen so NoTrafficAttemptsSaveListener finds
				// wifihopper_x and wifihopper_y in this exact view at click time. Opening the
				// dialog again replaces it.
				parent.parent.preferences.hopLayout = inflater
						.inflate(R.layout.wifihopper_traffic_recheck, null);
				builder.setView(parent.parent.preferences.hopLayout);
				builder.setPositiveButton(
						parent.parent.preferences
								.getResourceString(R.string.sch_ch_layout_btn_save),
						new NoTrafficAttemptsSaveListener(
								NoTrafficWaitSaveListener.this));
				builder.setNegativeButton(
						parent.parent.preferences
								.getResourceString(R.string.file_layout_btn_cancel),
						new NoTrafficAttemptsCancelListener(
								NoTrafficWaitSaveListener.this));
				builder.show();
			}

			dialog.dismiss();
		}
	}

}
