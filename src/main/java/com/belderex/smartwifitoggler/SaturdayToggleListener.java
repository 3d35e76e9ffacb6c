/*
 * Handles taps on a row's Saturday toggle. The tag gives the timer position, saturday takes the
 * checked state, and the timer is saved and the list redrawn.
 */
package com.belderex.smartwifitoggler;

import android.view.View;

class SaturdayToggleListener implements View.OnClickListener {
	final ScheduleAdapter adapter;
	SaturdayToggleListener(ScheduleAdapter adp){adapter=adp;}
  @Override
	public void onClick(View v) {
	SWTToggle togSat = (SWTToggle)v;
	int pos = ((Integer)(v.getTag())).intValue();
	adapter.activity.timers.get(pos).saturday = togSat.isChecked();
	adapter.activity.database.updateTimer(adapter.activity.timers.get((Integer)(v.getTag())));
	adapter.activity.updateViews();
  }
}
