/*
 * When the wed toggle in a trigger row is clicked, stores its state in days[2] of the trigger at
 * the tag's position, persists that trigger and redraws.
 */
package com.belderex.smartwifitoggler;

import android.view.View;

class WedToggleListener implements View.OnClickListener {
	final TriggerAdapter adapter;
	
	WedToggleListener(final TriggerAdapter p) {
		adapter = p;
	}
	
	public void onClick(View v) {
		SWTToggle t = (SWTToggle) v;
		
    	final int pos = (Integer) v.getTag();
    	
    	int checked;
    	
    	// days holds 1 for on and 0 for off, and getView tests for 1.
    	checked = (t.isChecked()) ? 1 : 0;
    	adapter.triggers.triggers.get(pos).days[2] = checked;
    	
    	adapter.triggers.store.updateTrigger(adapter.triggers.triggers.get(pos));

    	adapter.triggers.updateView();
	}

}
