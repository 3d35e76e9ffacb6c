/*
 * Stores the threshold chosen on the seek bar and sets the preference summary from the stored
 * value.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class ThresholdSaveListener  implements DialogInterface.OnClickListener {

	final ThresholdDialogClickListener parent;

	ThresholdSaveListener(ThresholdDialogClickListener obj) {
		this.parent = obj;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Position 0 to 9 maps to 5 to 50; for example, position 3 stores 20.
		PreferenceHelper.putIntPref(parent.preferences, "hop_threshold",
				((parent.preferences.thresholdBar.getProgress() + 1) * 5));
		// The summary is read back from the stored pref rather than from the bar.
		parent.preferences.hopThresholdPref
				.setSummary(parent.preferences
						.getResourceString(R.string.xml_pref_wifihopper_hopthreshold_summ,
								PreferenceHelper.getIntPref(parent.preferences,
										"hop_threshold")));
		dialog.dismiss();
	}

}
