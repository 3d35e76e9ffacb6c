/*
 * Binds each timer of the activity to a schedule row. A row has a collapsed summary with from, to
 * and interval, and an expanded section that repeats these as tappable pickers, with seven day
 * dots and seven day toggles. Row state comes from three activity lists, timers, expanded and
 * selected, all read at the same position. Each tappable part is tagged with its position and
 * given a listener. That listener edits activity.timers, saves through the database and calls
 * updateViews.
 */
package com.belderex.smartwifitoggler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Rows are bound by position into activity.timers. expanded and selected must hold at
 * least as many entries as timers, or getView fails on a list index.
 */
class ScheduleAdapter extends BaseAdapter {
  /**
   * Obtained once from the activity's system service and reused for every inflated row.
   */
  LayoutInflater inflater;
  final PeriodicWiFiCheck activity;
  
  ScheduleAdapter(PeriodicWiFiCheck act) {
    activity=act;
    inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }
  
  
  /**
   * Rows read activity.timers directly, so no item object is exposed here.
   */
  public Object getItem(int position) {
    return null;
  }
  
  public long getItemId(int position) {
    return position;
  }
  
  public int getCount() {
    return activity.timers.size();
  }
  
  public View getView(int pos, View view, ViewGroup parent) {
    View view2;
    // A recycled view keeps whatever state its previous row left, so every visual property below
    // is set in both branches of each choice.
    if (view == null) {
      view2 = inflater.inflate(R.layout.schedule_rec, null);
    }
    else
    	view2 = view;
    
    final WifiTimer currTimer = activity.timers.get(pos);
    RelativeLayout expandedLayout = (RelativeLayout)view2.findViewById(R.id.expanded);
    // Expanded rows show the divider and the extra section. Collapsed rows hide the divider as
    // INVISIBLE, which keeps its space, and the section as GONE, which removes it from the layout.
    boolean shouldExpand = activity.expanded.get(pos);
    if (shouldExpand)
    {
    	((LinearLayout)view2.findViewById(R.id.div_h2)).setVisibility(View.VISIBLE);
    	expandedLayout.setVisibility(View.VISIBLE);
    }
    else
    {
    	((LinearLayout)view2.findViewById(R.id.div_h2)).setVisibility(View.INVISIBLE);
    	expandedLayout.setVisibility(View.GONE);
    }
    
    RelativeLayout cover = (RelativeLayout)view2.findViewById(R.id.cover);
    // Selected rows get a fixed pressed drawable; unselected rows get the normal selector
    // background back.
    if (activity.selected.get(pos))
    {
    	//set the selection rectangle
    	cover.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.icspressed_round));
    }
    else
    {
    	cover.setBackgroundDrawable(activity.getResources().
    										getDrawable(R.drawable.selector_whitegrey_round_icspressed_round));
    }
    
    
    // The reset happens on the first bind of the row whose id matches, at whatever position it
    // sits.
    if (activity.newTimerId == currTimer.id)
    	activity.newTimerId = -1L; //no longer track this item for its id change
    
    //get all relevant text fields
    TextView fromHour = (TextView)view2.findViewById(R.id.tvRecHourFrom);
    TextView toHour = (TextView)view2.findViewById(R.id.tvRecHourTo);
    TextView every = (TextView)view2.findViewById(R.id.tvEveryValue);
    //set the texts
    fromHour.setText(currTimer.getFromString());
    toHour.setText(currTimer.getToString());
    // Example: an interval of 15 shows as 15, a space, and the sch_ch_mins string.
    every.setText(currTimer.interval+" "+activity.getResourceString(R.string.sch_ch_mins));

    
    //get the second set of TextViews
    TextView expFromHour = (TextView)view2.findViewById(R.id.tvHourFrom);
    TextView expToHour = (TextView)view2.findViewById(R.id.tvHourTo);
    TextView expEvery = (TextView)view2.findViewById(R.id.tvEvery);
    //set the texts
    expFromHour.setText(currTimer.getFromString());
    expToHour.setText(currTimer.getToString());
    expEvery.setText(currTimer.interval+" "+activity.getResourceString(R.string.sch_ch_mins));
    
    RelativeLayout fromTimePicker = (RelativeLayout)view2.findViewById(R.id.exp_from_layout);
    // The listeners look the timer up in activity.timers by this tag. The tag is rewritten on
    // every bind because a recycled view may still carry another row's position.
    fromTimePicker.setTag(Integer.valueOf(pos));
    // A new listener is created on each bind. It holds only this adapter, so all per-row state
    // comes from the tag.
    fromTimePicker.setOnClickListener(new FromTimeClickListener(this));
    
    RelativeLayout toTimePicker = (RelativeLayout)view2.findViewById(R.id.exp_to_layout);
    toTimePicker.setTag(Integer.valueOf(pos));
    toTimePicker.setOnClickListener(new ToTimeClickListener(this));
    
  	RelativeLayout periodPicker = (RelativeLayout)view2.findViewById(R.id.layout_interval);
  	periodPicker.setTag(Integer.valueOf(pos));
  	periodPicker.setOnClickListener(new IntervalClickListener(this));
  	
  	//get the schedule items
  	LinearLayout dotMon = (LinearLayout)view2.findViewById(R.id.dot_mon);
  	LinearLayout dotTue = (LinearLayout)view2.findViewById(R.id.dot_tue);
  	LinearLayout dotWed = (LinearLayout)view2.findViewById(R.id.dot_wed);
  	LinearLayout dotThu = (LinearLayout)view2.findViewById(R.id.dot_thu);
  	LinearLayout dotFri = (LinearLayout)view2.findViewById(R.id.dot_fri);
  	LinearLayout dotSat = (LinearLayout)view2.findViewById(R.id.dot_sat);
  	LinearLayout dotSun = (LinearLayout)view2.findViewById(R.id.dot_sun);
  	
  	// The colours are read once per bind and shared by the seven dots below.
  	int blue = activity.getResources().getColor(R.color.ics_blue_pressed);
  	int grey = activity.getResources().getColor(R.color.shadow);
  	
  	// A dot is blue only when its day is on and the timer is active. Example: with monday true but
  	// active false, the Monday dot is grey.
  	dotMon.setBackgroundColor(currTimer.monday && currTimer.active ? blue : grey);
  	dotTue.setBackgroundColor(currTimer.tuesday && currTimer.active ? blue : grey);
  	dotWed.setBackgroundColor(currTimer.wednesday && currTimer.active ? blue : grey);
  	dotThu.setBackgroundColor(currTimer.thursday && currTimer.active ? blue : grey);
  	dotFri.setBackgroundColor(currTimer.friday && currTimer.active ? blue : grey);
  	dotSat.setBackgroundColor(currTimer.saturday && currTimer.active ? blue : grey);
  	dotSun.setBackgroundColor(currTimer.sunday && currTimer.active ? blue : grey);
  	
  	//change fonts for time setters if disabled
  	if (!currTimer.active)
  	{
  		TextView dash = (TextView)view2.findViewById(R.id.dash);
  		TextView every1 = (TextView)view2.findViewById(R.id.tvEvery1);
  		every1.setTextColor(activity.getResources().getColor(R.color.shadow));
  		dash.setTextColor(activity.getResources().getColor(R.color.shadow));
  		
  		fromHour.setTextColor(activity.getResources().getColor(R.color.shadow));
  		toHour.setTextColor(activity.getResources().getColor(R.color.shadow));
  		every.setTextColor(activity.getResources().getColor(R.color.shadow));
  	}
  	else
  	{
  		TextView dash = (TextView)view2.findViewById(R.id.dash);
  		TextView every1 = (TextView)view2.findViewById(R.id.tvEvery1);
  		every1.setTextColor(activity.getResources().getColor(android.R.color.black));
  		dash.setTextColor(activity.getResources().getColor(android.R.color.black));
  		
  		fromHour.setTextColor(activity.getResources().getColor(android.R.color.black));
	  	toHour.setTextColor(activity.getResources().getColor(android.R.color.black));
	  	every.setTextColor(activity.getResources().getColor(android.R.color.black));
  	}
  	
  	//get the different day toggles
  	SWTToggle togMon = (SWTToggle)view2.findViewById(R.id.mon);
  	SWTToggle togTue = (SWTToggle)view2.findViewById(R.id.tue);
  	SWTToggle togWed = (SWTToggle)view2.findViewById(R.id.wed);
  	SWTToggle togThu = (SWTToggle)view2.findViewById(R.id.thu);
  	SWTToggle togFri = (SWTToggle)view2.findViewById(R.id.fri);
  	SWTToggle togSat = (SWTToggle)view2.findViewById(R.id.sat);
  	SWTToggle togSun = (SWTToggle)view2.findViewById(R.id.sun);
  	//set their states based on the corresponding state in the currTimer object
  	togMon.setChecked(currTimer.monday);
  	togTue.setChecked(currTimer.tuesday);
  	togWed.setChecked(currTimer.wednesday);
  	togThu.setChecked(currTimer.thursday);
  	togFri.setChecked(currTimer.friday);
  	togSat.setChecked(currTimer.saturday);
  	togSun.setChecked(currTimer.sunday);
  	//set the listeners to update the underlying currTimer object and save it into the database
  	togMon.setTag(Integer.valueOf(pos));
  	// Each day toggle gets its own listener. Each setTag call must stay paired with its
  	// setOnClickListener so that the listener reads this row's position.
  	togMon.setOnClickListener(new MondayToggleListener(this));
  	togTue.setTag(Integer.valueOf(pos));
  	togTue.setOnClickListener(new TuesdayToggleListener(this));
  	togWed.setTag(Integer.valueOf(pos));
  	togWed.setOnClickListener(new WednesdayToggleListener(this));
  	togThu.setTag(Integer.valueOf(pos));
  	togThu.setOnClickListener(new ThursdayToggleListener(this));
  	togFri.setTag(Integer.valueOf(pos));
  	togFri.setOnClickListener(new FridayToggleListener(this));
  	togSat.setTag(Integer.valueOf(pos));
  	togSat.setOnClickListener(new SaturdayToggleListener(this));
  	togSun.setTag(Integer.valueOf(pos));
  	togSun.setOnClickListener(new SundayToggleListener(this));
  	
  	//arrow for expanding
  	RelativeLayout arrowLayout = (RelativeLayout)view2.findViewById(R.id.arrow_layout);
  	// The arrow tag holds the row view at index 0 and the position at index 1, which
  	// ArrowClickListener unpacks in that order.
  	arrowLayout.setTag(new Object[]{view2,Integer.valueOf(pos)});
  	arrowLayout.setOnClickListener(new ArrowClickListener(this));
    
  	return view2;
    }
}
