/*
 * Opens a time picker for a row's start time, seeded with the timer's from and to values and the
 * flag true. The result goes to FromTimePickedListener with the row position as its code.
 */
package com.belderex.smartwifitoggler;

import android.view.View;

class FromTimeClickListener implements View.OnClickListener {
	final ScheduleAdapter adapter;
	FromTimeClickListener(ScheduleAdapter adp){adapter=adp;}
  @Override
public void onClick(View v) {
	  TimePickerFragment tpf = new TimePickerFragment();
	  tpf.showPicker(adapter.activity.getSupportFragmentManager(), "Time",
			  			adapter.activity.timers.get((Integer)v.getTag()).from, true,
			  			adapter.activity.timers.get((Integer)v.getTag()).to);
	  tpf.setTarget(new FromTimePickedListener(this), (Integer)v.getTag());
  }
}
