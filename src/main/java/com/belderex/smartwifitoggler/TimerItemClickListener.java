package com.belderex.smartwifitoggler;

import android.view.View;
import android.widget.AdapterView;

class TimerItemClickListener implements AdapterView.OnItemClickListener {
	final PeriodicWiFiCheck activity;
	TimerItemClickListener(PeriodicWiFiCheck act){activity=act;}
  @Override
  public void onItemClick(AdapterView arg0, View arg1, int position, long arg3) {
    // A plain tap toggles the row's selection, the same as a long press.
    activity.toggleSelection(position);
  }
}
