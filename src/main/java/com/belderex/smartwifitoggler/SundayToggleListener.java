/*
 * Handles taps on a row's Sunday toggle. The tag position selects the timer, sunday takes the
 * checked state, and the timer is saved and redrawn.
 */
package com.belderex.smartwifitoggler;

import android.view.View;

class SundayToggleListener implements View.OnClickListener {
	final ScheduleAdapter adapter;
	SundayToggleListener(ScheduleAdapter adp){adapter=adp;}
  @Override
	public void onClick(View v) {
	SWTToggle togSun = (SWTToggle)v;
	int pos = ((Integer)(v.getTag())).intValue();
	adapter.activity.timers.get(pos).sunday = togSun.isChecked();
	adapter.activity.database.updateTimer(adapter.activity.timers.get(pos));
	adapter.activity.updateViews();
 }
}
