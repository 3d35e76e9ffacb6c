/*
 * Shows a dialog of trigger action labels when a row's action area is clicked; the clicked view's
 * tag holds the trigger's position in the activity's triggers list. That trigger goes into the
 * activity's shared pendingTrigger field before the dialog shows, and ActionSelectedListener reads
 * it back when a label is picked.
 */
package com.belderex.smartwifitoggler;

import android.app.AlertDialog;
import android.os.Build;
import android.view.View;
import android.widget.ArrayAdapter;

class ActionChooserClickListener implements View.OnClickListener {
	final TriggerAdapter adapter;
	
	ActionChooserClickListener(final TriggerAdapter p) {
		adapter = p;
	}
	
	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(adapter.triggers);

		builder.setTitle(adapter.triggers.loadString(R.string.tr_ch_diag_action_title));
		
		// Honeycomb and later use the platform's simple list item layout, and older versions use
		// the app's own item layout.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(adapter.triggers, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? 
										android.R.layout.simple_list_item_1 : 
										R.layout.trigger_chooser_action_item);
		
		String[] labels = adapter.triggers.getResources().getStringArray(R.array.triggers);
	    
	    for(int i = 0; i < labels.length; i++) {
	    	arrayAdapter.add(labels[i]);
	    }
	    
	    // Stored in pendingTrigger so ActionSelectedListener can update it. Labels must match
	    // R.array.trigger_values by index.
	    adapter.triggers.pendingTrigger = adapter.triggers.triggers.get((Integer) v.getTag());

		builder.setAdapter(arrayAdapter, new ActionSelectedListener(this));
		
		builder.show();
	}
}
