/*
 * Handles a pick in the action dialog: the picked index selects an entry of
 * R.array.trigger_values, whose integer code becomes pendingTrigger's action, then the trigger is
 * stored and the list redrawn.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class ActionSelectedListener implements DialogInterface.OnClickListener {
	final ActionChooserClickListener parent;
	
	ActionSelectedListener(final ActionChooserClickListener p) {
		parent = p;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String[] values = parent.adapter.triggers.getResources().getStringArray(R.array.trigger_values);
		
		// Picking the third label parses values[2]; a value that is not an integer throws
		// NumberFormatException.
		parent.adapter.triggers.pendingTrigger.action = WifiTrigger.actionFromCode(Integer.parseInt(values[which]));
		
		parent.adapter.triggers.store.updateTrigger(parent.adapter.triggers.pendingTrigger);
		
		parent.adapter.triggers.updateView();
	}

}
