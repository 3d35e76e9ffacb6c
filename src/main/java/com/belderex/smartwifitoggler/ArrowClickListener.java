/*
 * Toggles a schedule row between collapsed and expanded when its arrow is tapped. It swaps the
 * arrow image, records the new state in the activity's expanded list and refreshes the views.
 */
package com.belderex.smartwifitoggler;

import android.view.View;
import android.widget.ImageView;

class ArrowClickListener implements View.OnClickListener {
	final ScheduleAdapter adapter;
	ArrowClickListener(ScheduleAdapter adp){adapter=adp;}
	
	@Override
	public void onClick(View v) {
		// The tag is set in ScheduleAdapter.getView as an array holding the row view and then its
		// position; a tag of any other shape fails these casts.
		Object[] objRetr = (Object[])v.getTag();
		int position = ((Integer)objRetr[1]).intValue();
		View parent = (View)objRetr[0];
		
		View expanded = parent.findViewById(R.id.expanded);
		if (expanded.getVisibility() == View.GONE)
		{
			expanded.setVisibility(View.VISIBLE);
			((ImageView)v.findViewById(R.id.arrow)).setImageResource(R.drawable.up_arrow);
			// Stored so getView shows the same state when the row is bound again after
			// updateViews.
			adapter.activity.expanded.set(position, true);
		}
		else
		{
			expanded.setVisibility(View.GONE);
			((ImageView)v.findViewById(R.id.arrow)).setImageResource(R.drawable.down_arrow);
			adapter.activity.expanded.set(position, false);
		}
		adapter.activity.updateViews();
	}
}
