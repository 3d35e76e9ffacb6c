/*
 * Receives the start-time picker result. A negative code shows a warning toast and saves nothing;
 * any other code is used as the timers index, and that timer is saved as it stands and the list
 * redrawn.
 */
package com.belderex.smartwifitoggler;

import android.widget.Toast;

class FromTimePickedListener implements TimeSelectionListener
{
	final FromTimeClickListener parent;
	FromTimePickedListener(FromTimeClickListener par){parent=par;}
	
	public void onTimeSelected(int reqCode)
	{
		if (reqCode < 0)
		{
			Toast.makeText(parent.adapter.activity, parent.adapter.activity.getResourceString(R.string.sch_ch_toast_to_gt_from), Toast.LENGTH_SHORT).show();
		}
		else
		{
			parent.adapter.activity.database.updateTimer(parent.adapter.activity.timers.get(reqCode));
			parent.adapter.activity.updateViews();
		}
	}
}
