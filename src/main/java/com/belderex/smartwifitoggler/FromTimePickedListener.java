package com.belderex.smartwifitoggler;

import android.widget.Toast;

class FromTimePickedListener implements TimerTimeSelectionListener
{
	final FromTimeClickListener adapter;
	FromTimePickedListener(FromTimeClickListener adp){adapter=adp;}
	
	public void onTimeSelected(int reqCode)
	{
		// A negative code means the pick was rejected; the toast says the end must be after the
		// start.
		if (reqCode < 0)
		{
			Toast.makeText(adapter.adapter.activity, adapter.adapter.activity.getResourceString(R.string.sch_ch_toast_to_gt_from), Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Otherwise the code is the timer position: that timer is saved and the list is
			// rebuilt.
			adapter.adapter.activity.timerManager.updateTimer(adapter.adapter.activity.timers.get(reqCode));
			adapter.adapter.activity.updateViews();
		}
	}
}
