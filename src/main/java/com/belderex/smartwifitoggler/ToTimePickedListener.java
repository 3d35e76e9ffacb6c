package com.belderex.smartwifitoggler;

import android.widget.Toast;

class ToTimePickedListener implements TimerTimeSelectionListener
{
	final ToTimeClickListener adapter;
	ToTimePickedListener(ToTimeClickListener adp){adapter = adp;}
	
	public void onTimeSelected(int reqCode)
	{
		// A negative code means the pick was rejected and nothing is saved.
		if (reqCode < 0)
		{
			Toast.makeText(adapter.adapter.activity, adapter.adapter.activity.getResourceString(R.string.sch_ch_toast_to_gt_from), Toast.LENGTH_SHORT).show();
		}
		else
		{
			// The code is the timer position; that timer is persisted, then the list is rebuilt.
			adapter.adapter.activity.timerManager.updateTimer(adapter.adapter.activity.timers.get(reqCode));
			adapter.adapter.activity.updateViews();
		}
	}
}
