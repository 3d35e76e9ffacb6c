/*
 * Adapts a list of ScheduleEntry records to history rows, filling in day, time, action and trigger
 * text. Rows are recycled: each new row stores its four TextViews in its tag, so later calls skip
 * the lookups.
 */
package com.belderex.smartwifitoggler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {

	ArrayList records;
	LayoutInflater inflater;
	
	
	public HistoryAdapter(Context context, ArrayList r) {
        records = r;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	

	@Override
	public int getCount() {
		
		// A null list counts as empty; getItem likewise returns null for it.
		return records != null ? records.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		
		return records != null ? records.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so an id changes whenever items before it are added or
		// removed.
		return i;
	}

	@Override
	public View getView(int i, View conv, ViewGroup parent) {
		if (conv == null) {
			
			conv = inflater.inflate(R.layout.main2_history_rec, null);
			
			TextView tiDay = (TextView) conv.findViewById(R.id.main_hisrec_day);
			TextView tiTime = (TextView) conv.findViewById(R.id.main_hisrec_time);
			TextView tiAction = (TextView) conv.findViewById(R.id.main_hisrec_action);
			TextView tiTrigger = (TextView) conv.findViewById(R.id.main_hisrec_trigger);
			
			// The array order (day, time, action, trigger) must match the indexes read back below.
			conv.setTag(new Object[] {tiDay, tiTime, tiAction, tiTrigger});
		}
		
		
		LinearLayout spacer = (LinearLayout) conv.findViewById(R.id.spacer);
		
		// Only the first row shows the spacer. Both branches set visibility because a recycled row
		// keeps whatever it had before.
		if (i != 0) {
			spacer.setVisibility(View.GONE);
		}
		else {
			spacer.setVisibility(View.VISIBLE);
		}
		
		Object[] holders = (Object[]) conv.getTag();
		
		TextView tiDay = (TextView) holders[0];
		
		TextView tiTime = (TextView) holders[1];
		TextView tiAction = (TextView) holders[2];
		TextView tiTrigger = (TextView) holders[3];
		
		
		// Every element must be a ScheduleEntry, or the cast throws. A blank day label, which
		// HistoryLoader sets for repeated days, leaves the day cell empty.
		tiDay.setText(((ScheduleEntry) records.get(i)).dayLabel);
		// Selecting a TextView is what lets marquee ellipsizing scroll, in layouts that use it.
		tiDay.setSelected(true);
		
		tiTime.setText(((ScheduleEntry) records.get(i)).timeLabel);
		
		tiAction.setText(((ScheduleEntry) records.get(i)).action);
		tiAction.setSelected(true);
		
		tiTrigger.setText(((ScheduleEntry) records.get(i)).trigger);
		tiTrigger.setSelected(true);
		
		return conv;
	}
	
	
	
}
