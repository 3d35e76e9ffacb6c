/*
 * Stores the sleep detection toggle as a 1 or 0 preference each time it is clicked, using the
 * toggle's checked state at that moment.
 */
package com.belderex.smartwifitoggler;

import android.app.AlertDialog;
import android.view.View;

class SleepCellClickListener implements View.OnClickListener
{
	final PeriodicWiFiCheck activity;
	SleepCellClickListener(PeriodicWiFiCheck act) {activity = act;}
  		
	@Override
	public void onClick(View arg0) 
	{
		PreferenceHelper.putIntPref(activity, "use_sleepcell_detection", (activity.sleepDetectionToggle.isChecked()) ? 1 : 0);
		// Turning the toggle on shows a notice dialog with a single close button. Turning it off
		// resets both sleep_cell_info_update preferences to 0 and restores the default label text.
		if (activity.sleepDetectionToggle.isChecked())
		{
			AlertDialog.Builder sleepCellDiag = new AlertDialog.Builder(activity);
			sleepCellDiag.setTitle(activity.getResourceString(R.string.sch_tm_diag_notice_title));
			sleepCellDiag.setMessage(activity.getResourceString(R.string.sch_tm_diag_notice_body));
			sleepCellDiag.setPositiveButton(activity.getResourceString(R.string.sch_tm_diag_close), new SleepCellDialogDismissListener(this));
			sleepCellDiag.show();
		}
		else
		{
			PreferenceHelper.putIntPref(activity, "sleep_cell_info_update_notified", 0);
			PreferenceHelper.putIntPref(activity, "sleep_cell_info_update_supported", 0);
			activity.sleepDetectionText.setText(activity.getResources().getString(R.string.chb_sig_detection_text));
		}
	}
}
