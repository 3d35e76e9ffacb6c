/*
 * A long press on a trigger row starts the action mode with the pressed position if none is
 * running, then toggles that row's selection.
 */
package com.belderex.smartwifitoggler;

import android.view.View;
import android.widget.AdapterView;

class TriggerLongClickListener implements AdapterView.OnItemLongClickListener {
	final Triggers2 triggers;
	
	TriggerLongClickListener(final Triggers2 p) {
		triggers = p;
	}
	
    @Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {
    	if(triggers.actionMode == null) triggers.actionMode = triggers.startActionMode(new TriggerActionModeCallback(triggers, pos));
    	
		triggers.toggleSelection(pos);
		
		// Returning true consumes the long press, so the item click listener does not also toggle
		// the row.
		return true;
	}
}
