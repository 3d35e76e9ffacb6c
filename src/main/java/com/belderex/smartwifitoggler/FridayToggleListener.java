/*
 * Handles taps on a row's Friday toggle. The tag gives the timer position, friday takes the
 * toggle's checked state, and the timer is saved and the list redrawn.
 */
package com.belderex.smartwifitoggler;

import android.view.View;

class FridayToggleListener implements View.OnClickListener {
	final ScheduleAdapter adapter;
	FridayToggleListener(ScheduleAdapter adp){adapter=adp;}
  @Override
	public void onClick(View v) 
  {
  	SWTToggle togFri = (SWTToggle)v;
  	int pos = ((Integer)(v.getTag())).intValue();
  	adapter.activity.timers.get(pos).friday = togFri.isChecked();
  	adapter.activity.database.updateTimer(adapter.activity.timers.get((Integer)(v.getTag())));
  	adapter.activity.updateViews();
  }
}
