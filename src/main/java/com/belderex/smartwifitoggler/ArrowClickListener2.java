/*
 * Expands or collapses one trigger row when its arrow area is clicked. The tag set by
 * TriggerAdapter.getView holds the row view and the row's position. The row's expanded section
 * toggles, the arrow icon flips, and that position's entry in expanded is updated before the list
 * is redrawn.
 */
package com.belderex.smartwifitoggler;

import android.view.View;
import android.widget.ImageView;

class ArrowClickListener2 implements View.OnClickListener {
	final TriggerAdapter adapter;
	
	ArrowClickListener2(final TriggerAdapter p) {
		adapter = p;
	}
	
	@Override
	public void onClick(View v) {
		Object[] objArr = (Object[]) v.getTag();
		int p = (Integer) objArr[1];
		
		View view = ((View) objArr[0]).findViewById(R.id.expanded);
		// Changes the visibility at once and records it in expanded. getView rebuilds rows from
		// expanded on updateView.
		if(view.getVisibility() == View.GONE) {
			view.setVisibility(View.VISIBLE);
			((ImageView) v.findViewById(R.id.arrow)).setImageResource(R.drawable.up_arrow);
			adapter.triggers.expanded.set(p, true);
		} else {
			view.setVisibility(View.GONE);
			((ImageView) v.findViewById(R.id.arrow)).setImageResource(R.drawable.down_arrow);
			adapter.triggers.expanded.set(p, false);
		}
		
		adapter.triggers.updateView();
	}

}
