/*
 * Forwards a tap on a list row to activity.toggleSelection with the row's position; the other
 * callback arguments are ignored.
 */
package com.belderex.smartwifitoggler;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
	final PeriodicWiFiCheck activity;
	ItemClickListener(PeriodicWiFiCheck act){activity=act;}
  @Override
  public void onItemClick(AdapterView arg0, View arg1, int position, long arg3) {
    activity.toggleSelection(position);
  }
}
