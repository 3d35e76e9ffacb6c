/*
 * List adapter that binds each trigger to a trigger_rec row. Rows are drawn from three parallel
 * lists by position: triggers for data, expanded for whether the detail section shows, and
 * selected for the pressed background. Each bind attaches new listeners to the time, action, seven
 * day toggles and arrow area, tagging each view with the row position so a click can find its
 * trigger. Those listeners change the data, call store.updateTrigger and then updateView, which
 * redraws rows through getView.
 */
package com.belderex.smartwifitoggler;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class TriggerAdapter extends BaseAdapter {
	/**
	 * Owning activity; it supplies the data lists, resources and store that every row listener
	 * reaches through this adapter.
	 */
	final Triggers2 triggers;
	LayoutInflater inflater;
	
	TriggerAdapter(final Triggers2 t) {
		triggers = t;
		// Fetched once here and reused for every row inflation.
		inflater = (LayoutInflater) triggers.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(final int pos, View v, ViewGroup g) {
		// A recycled row keeps the state of the row it last showed, so every property below is set
		// on each bind, in both branches.
		if(v == null) {
			v = inflater.inflate(R.layout.trigger_rec, null);
		}
		
		final WifiTrigger t = triggers.triggers.get(pos);
		
		RelativeLayout expLayout = (RelativeLayout) v.findViewById(R.id.expanded);
		// When expanded, the divider and section show. When collapsed, the section is GONE and
		// takes no space, while the divider is INVISIBLE and keeps its space.
		if(triggers.expanded.get(pos)) {
			((LinearLayout) v.findViewById(R.id.div_h2)).setVisibility(View.VISIBLE);
			expLayout.setVisibility(View.VISIBLE);
		} else {
			((LinearLayout) v.findViewById(R.id.div_h2)).setVisibility(View.INVISIBLE);
			expLayout.setVisibility(View.GONE);
		}
		
		final RelativeLayout cover = (RelativeLayout) v.findViewById(R.id.cover);
		
		// Selection flags come from toggleSelection and are cleared when the action mode ends.
		if(triggers.selected.get(pos)) {
			cover.setBackgroundDrawable(triggers.getResources().getDrawable(R.drawable.icspressed_round));
		} else {
			cover.setBackgroundDrawable(triggers.getResources().getDrawable(R.drawable.selector_whitegrey_round_icspressed_round));
		}
		
		// Resets newTriggerId to -1 once this trigger's row is bound.
		if(triggers.newTriggerId == t.id) {
			triggers.newTriggerId = -1;
		}
		
		final TextView selTv = (TextView) v.findViewById(R.id.tvRecTime);
		final TextView selValTv = (TextView) v.findViewById(R.id.tvActionValue);
		
		// The same time and action strings fill both the collapsed line and the expanded section.
		selTv.setText(t.getTimeString());
		String actionName = t.getActionName(triggers);
		selValTv.setText(actionName);
		selValTv.setSelected(true);
		
		final TextView expTvTime = (TextView) v.findViewById(R.id.tvTimeExp);
		final TextView expTvAction = (TextView) v.findViewById(R.id.tvActionExp);
		
		expTvTime.setText(t.getTimeString());
		expTvAction.setText(actionName);
		expTvAction.setSelected(true);
		
		RelativeLayout time = (RelativeLayout) v.findViewById(R.id.exp_time);
		// The tag carries the position that OpenTimeDialogListener and ActionChooserClickListener
		// read back; a recycled row gets its new position here.
		time.setTag(pos);
		time.setOnClickListener(new OpenTimeDialogListener(this));
		
		RelativeLayout action = (RelativeLayout) v.findViewById(R.id.exp_action);
		action.setTag(pos);
		action.setOnClickListener(new ActionChooserClickListener(this));
		
		// dot_mon at index 0 through dot_sun at 6, the same index order as days and the day toggle
		// listeners.
		LinearLayout[] dotBlocks = new LinearLayout[7];
		dotBlocks[0] = (LinearLayout) v.findViewById(R.id.dot_mon);
		dotBlocks[1] = (LinearLayout) v.findViewById(R.id.dot_tue);
		dotBlocks[2] = (LinearLayout) v.findViewById(R.id.dot_wed);
		dotBlocks[3] = (LinearLayout) v.findViewById(R.id.dot_thu);
		dotBlocks[4] = (LinearLayout) v.findViewById(R.id.dot_fri);
		dotBlocks[5] = (LinearLayout) v.findViewById(R.id.dot_sat);
		dotBlocks[6] = (LinearLayout) v.findViewById(R.id.dot_sun);
		
		int activated = triggers.getResources().getColor(R.color.ics_blue_pressed);
		int deactivated = triggers.getResources().getColor(R.color.shadow);
		
		// A dot is lit only when its day is 1 and the trigger is active; days[2] == 1 with active
		// false still draws the shadow color.
		dotBlocks[0].setBackgroundColor((t.days[0] == 1 && t.active) ? activated : deactivated);
		dotBlocks[1].setBackgroundColor((t.days[1] == 1 && t.active) ? activated : deactivated);
		dotBlocks[2].setBackgroundColor((t.days[2] == 1 && t.active) ? activated : deactivated);
		dotBlocks[3].setBackgroundColor((t.days[3] == 1 && t.active) ? activated : deactivated);
		dotBlocks[4].setBackgroundColor((t.days[4] == 1 && t.active) ? activated : deactivated);
		dotBlocks[5].setBackgroundColor((t.days[5] == 1 && t.active) ? activated : deactivated);
		dotBlocks[6].setBackgroundColor((t.days[6] == 1 && t.active) ? activated : deactivated);
		
		// Inactive triggers grey their time and action text; active ones set it back to black,
		// since a recycled row may still carry the grey.
		if(!t.active) {
				TextView selTvTitle = (TextView) v.findViewById(R.id.tvTime);
				TextView selValTvTitle = (TextView) v.findViewById(R.id.tvAction);
				
				selTv.setTextColor(triggers.getResources().getColor(R.color.shadow));
				selTvTitle.setTextColor(triggers.getResources().getColor(R.color.shadow));
				selValTvTitle.setTextColor(triggers.getResources().getColor(R.color.shadow));
				selValTv.setTextColor(triggers.getResources().getColor(R.color.shadow));
		} else {
			TextView selTvTitle = (TextView) v.findViewById(R.id.tvTime);
			TextView selValTvTitle = (TextView) v.findViewById(R.id.tvAction);
			
			selTv.setTextColor(triggers.getResources().getColor(android.R.color.black));
			selTvTitle.setTextColor(triggers.getResources().getColor(android.R.color.black));
			selValTvTitle.setTextColor(triggers.getResources().getColor(android.R.color.black));
			selValTv.setTextColor(triggers.getResources().getColor(android.R.color.black));
		}
		
		SWTToggle mon = (SWTToggle) v.findViewById(R.id.mon); 
		SWTToggle tue = (SWTToggle) v.findViewById(R.id.tue);
		SWTToggle wed = (SWTToggle) v.findViewById(R.id.wed);
		SWTToggle thu = (SWTToggle) v.findViewById(R.id.thu);
		SWTToggle fri = (SWTToggle) v.findViewById(R.id.fri);
		SWTToggle sat = (SWTToggle) v.findViewById(R.id.sat);
		SWTToggle sun = (SWTToggle) v.findViewById(R.id.sun);

		// Toggles show the day flags whether or not the trigger is active, unlike the dots.
		mon.setChecked(t.days[0] == 1);
		tue.setChecked(t.days[1] == 1);
		wed.setChecked(t.days[2] == 1);
		thu.setChecked(t.days[3] == 1);
		fri.setChecked(t.days[4] == 1);
		sat.setChecked(t.days[5] == 1);
		sun.setChecked(t.days[6] == 1);
		
		// Each day listener writes its own fixed index of days for the trigger at this tag.
		mon.setTag(pos);
		mon.setOnClickListener(new MonToggleListener(this));

		tue.setTag(pos);
		tue.setOnClickListener(new TueToggleListener(this));

		wed.setTag(pos);
		wed.setOnClickListener(new WedToggleListener(this));

		thu.setTag(pos);
		thu.setOnClickListener(new ThuToggleListener(this));

		fri.setTag(pos);
		fri.setOnClickListener(new FriToggleListener(this));

		sat.setTag(pos);
		sat.setOnClickListener(new SatToggleListener(this));
		
		sun.setTag(pos);
		sun.setOnClickListener(new SunToggleListener(this));
		
		RelativeLayout openLayout = (RelativeLayout) v.findViewById(R.id.arrow_layout);
		// The row view is paired with the position because ArrowClickListener2 must find this
		// row's expanded section, while the view it gets clicked is only the arrow area.
		openLayout.setTag(new Object[] {v, pos});
		openLayout.setOnClickListener(new ArrowClickListener2(this));
		
		return v;
	}
	
	@Override
	public long getItemId(int pos) {
		// Ids are the positions, so they shift when a trigger above is deleted.
		return (long) pos;
	}
	
	@Override
	public Object getItem(int pos) {
		// No item object is returned; the row listeners index triggers by position instead.
		return null;
	}
	
	@Override
	public int getCount() {
		// The count follows triggers alone, so expanded and selected need at least as many
		// entries, or getView fails on get(pos).
		return triggers.triggers.size();
	}

}
