/*
 * Opens a time picker for a row's end time, seeded with the timer's to and from values and the
 * flag false. The result goes to ToTimePickedListener with the row position.
 */
package com.belderex.smartwifitoggler;

import android.view.View;

class ToTimeClickListener implements View.OnClickListener {
	final ScheduleAdapter adapter;
	ToTimeClickListener(ScheduleAdapter adp){adapter=adp;}
  @Override
  public void onClick(View v) {
  	TimePickerFragment tpf = new TimePickerFragment();
  	tpf.showPicker(adapter.activity.getSupportFragmentManager(), "Time",
  			adapter.activity.timers.get((Integer)v.getTag()).to, false,
  			adapter.activity.timers.get((Integer)v.getTag()).from);
  	tpf.setTarget(new ToTimePickedListener(this), (Integer)v.getTag());
  }
}
