package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class IntervalConfirmListener implements DialogInterface.OnClickListener
{
	final IntervalClickListener parent;
	final int position;
	IntervalConfirmListener(IntervalClickListener par, int pos){parent = par; position = pos;}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		//check if we should update the value of the interval
		int intervEntry = -1;
		try
		{
			// Empty text, non-digits or values beyond int range throw here and leave -1.
			intervEntry = Integer.parseInt(parent.adapter.activity.editText.getText().toString());
		}
		catch (Exception ex)
		{
			
		}
		
		// For example, "3" keeps the old interval and "30" sets 30 minutes.
		if (intervEntry >= 5) //interval must be at least 5 mins
		{
			parent.adapter.activity.timers.get(position).interval = intervEntry;
		}
		// The timer is saved and reloaded even when the interval was left unchanged.
		parent.adapter.activity.database.updateTimer(parent.adapter.activity.timers.get(position));
		parent.adapter.activity.updateViews();
	}
}
