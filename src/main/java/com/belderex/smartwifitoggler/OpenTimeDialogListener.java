/*
 * Opens a time picker for the trigger at the clicked view's tag position; TimeSelectedListener,
 * given the same position, stores the trigger and redraws once a time is chosen.
 */
package com.belderex.smartwifitoggler;

import android.view.View;

class OpenTimeDialogListener implements View.OnClickListener {
	final TriggerAdapter adapter;
	
	OpenTimeDialogListener(final TriggerAdapter p) {
		adapter = p;
	}
	
	@Override
	public void onClick(View v) {
		TimePickerFragment2 picker = new TimePickerFragment2();
		picker.showPicker(adapter.triggers.getSupportFragmentManager(), "Time", adapter.triggers.triggers.get((Integer) v.getTag()));
		picker.setCallback(new TimeSelectedListener(this), (Integer) v.getTag());
	}
}
