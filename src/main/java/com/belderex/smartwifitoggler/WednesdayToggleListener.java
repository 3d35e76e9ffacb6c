/*
 * Handles taps on a row's Wednesday toggle. The tag gives the timer position, wednesday takes the
 * toggle's checked state, and the timer is saved and the list redrawn.
 */
package com.belderex.smartwifitoggler;

import android.view.View;

class WednesdayToggleListener implements View.OnClickListener {
	final ScheduleAdapter adapter;
	WednesdayToggleListener(ScheduleAdapter adp){adapter=adp;}
  @Override
	public void onClick(View v) 
  {
  	SWTToggle togWed = (SWTToggle)v;
  	int pos = ((Integer)(v.getTag())).intValue();
  	adapter.activity.timers.get(pos).wednesday = togWed.isChecked();
  	adapter.activity.database.updateTimer(adapter.activity.timers.get((Integer)(v.getTag())));
  	adapter.activity.updateViews();
  }
}
