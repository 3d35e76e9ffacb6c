/*
 * On a long press, starts the action mode if none is active, then toggles the pressed row's
 * selection.
 */
package com.belderex.smartwifitoggler;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final PeriodicWiFiCheck activity;
	ItemLongClickListener(PeriodicWiFiCheck act){activity=act;}
  @Override
  public boolean onItemLongClick(AdapterView arg0, View arg1, int position, long arg3) {
  	if (activity.actionMode == null)
		{
			activity.actionMode = activity.startActionMode(new PeriodicWiFiCheckActionModeCallback(activity, position));
		}
  	activity.toggleSelection(position);
  	
  	// Returning true marks the long press as consumed, so no ordinary item click follows it.
  	return true;
  }
}
