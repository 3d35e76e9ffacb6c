/*
 * One scheduled event: when it happens, plus the action and trigger text. dayLabel and timeLabel
 * are not set here and start as null.
 */
package com.belderex.smartwifitoggler;

import java.util.Calendar;

public class ScheduleEntry {

	public Calendar time;
	public String action;
	public String trigger;
	public String dayLabel;
	public String timeLabel;
	
	public ScheduleEntry(Calendar time, String action, String trigger)
	{
		this.time=time;
		this.action=action;
		this.trigger=trigger;
	}
}
