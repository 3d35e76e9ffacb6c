package com.belderex.smartwifitoggler;

import java.util.Calendar;

public class ScheduleEntry {

	public Calendar time;
	public String from;
	public String to;
	public String note;
	public String tag;
	
	public ScheduleEntry(Calendar time, String from, String to)
	{
		this.time=time;
		this.from=from;
		this.to=to;
	}
}
