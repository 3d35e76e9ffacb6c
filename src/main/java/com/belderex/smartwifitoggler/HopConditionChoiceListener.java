/*
 * Handles the row picked in the hop condition list shown by HopConditionClickListener. Row 0
 * stores "0" under hop_condition and stops. Row 1 stores "1" and then opens a second dialog asking
 * for the no-traffic wait period. That dialog's EditText is kept in the screen's shared
 * dialogInput field, so NoTrafficWaitSaveListener can read it when Save is pressed. The screen is
 * reached through parent.preferences.
 */
package com.belderex.smartwifitoggler;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

class HopConditionChoiceListener  implements DialogInterface.OnClickListener {
		final HopConditionClickListener parent;

		HopConditionChoiceListener(HopConditionClickListener obj) {
			this.parent = obj;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the list row index: 0 is immediate and 1 is wait. Any other index stores
			// nothing and opens nothing.
			if (which == 0) {
				PreferenceHelper.putStringPref(parent.preferences,
						"hop_condition", Integer.toString(which));
			} else {
				if (which == 1) {
					// hop_condition is stored as "1" before the wait period is entered, so
					// cancelling the next dialog still leaves the wait condition selected.
					PreferenceHelper.putStringPref(parent.preferences,
							"hop_condition", Integer.toString(which));
					// Ask for the no-traffic wait period

					AlertDialog.Builder builder = new AlertDialog.Builder(
							parent.preferences);
					builder.setMessage(parent.preferences
							.getResourceString(R.string.xml_pref_wifihopper_hopcondition_choice_wait_notrafficduration));

					// A new EditText replaces dialogInput each time this dialog opens. The save
					// handler therefore reads the field of the most recently opened dialog.
					parent.preferences.dialogInput = new EditText(parent.preferences);
					parent.preferences.dialogInput
							.setHint(parent.preferences
									.getResourceString(R.string.xml_pref_wifihopper_hopcondition_choice_wait_notrafficduration_min));
					// The signed flag allows negative input; NoTrafficWaitSaveListener saves only
					// values of 1 or more.
					parent.preferences.dialogInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
					builder.setView(parent.preferences.dialogInput);
					builder.setPositiveButton(
							parent.preferences
							.getResourceString(R.string.sch_ch_layout_btn_save),
							new NoTrafficWaitSaveListener(
									HopConditionChoiceListener.this));
					builder.setNegativeButton(
							parent.preferences
									.getResourceString(R.string.file_layout_btn_cancel),
							new HopConditionCancelListener(
									HopConditionChoiceListener.this));
					builder.show();
				}
			}

		}

	}
