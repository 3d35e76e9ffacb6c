/*
 * A plain tap on a trigger row only passes its position to the activity's toggleSelection; it
 * neither opens nor expands the row.
 */
package com.belderex.smartwifitoggler;

import android.view.View;
import android.widget.AdapterView;

class TriggerItemClickListener implements AdapterView.OnItemClickListener {
	final Triggers2 triggers;
	
	TriggerItemClickListener(final Triggers2 p) {
		triggers = p;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		triggers.toggleSelection(pos);
	}

}
