/*
 * Callback from the time picker: given a position, it stores the trigger at that position through
 * store and redraws the list. It reads no time itself.
 */
package com.belderex.smartwifitoggler;

class TimeSelectedListener implements TimeSelectionListener2 {
	final OpenTimeDialogListener parent;
	
	TimeSelectedListener(final OpenTimeDialogListener p) {
		parent = p;
	}
	
	@Override
	public void onTimeSelected(int pos) {
		parent.adapter.triggers.store.updateTrigger(parent.adapter.triggers.triggers.get(pos));
		parent.adapter.triggers.updateView();
	}
}
