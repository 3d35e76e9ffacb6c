/*
 * A timer with a start and end time, an interval and an active flag, and one flag per weekday,
 * which line up with the columns of the timer table. Only the hour and minute of from and to are
 * ever formatted here, as 24-hour HH:mm text. The no-argument constructor builds an active timer
 * with interval 20 and no days selected. The other constructors take every value from the caller.
 */
package com.belderex.smartwifitoggler;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WifiTimer {

	public int id;
	public Calendar from;
	public Calendar to;
	public int interval;
	boolean active;
	public boolean monday;
	public boolean tuesday;
	public boolean wednesday;
	public boolean thursday;
	public boolean friday;
	public boolean saturday;
	public boolean sunday;
	
	public WifiTimer(){
		from=Calendar.getInstance();
		to=Calendar.getInstance();
		// Month 1 in Calendar is the second month because months count from 0. The time of day is
		// still the current one, so the hour and minute shown start at "now".
		from.set(1977, 1, 1);//just a place holder
		// Seconds are zeroed, but milliseconds keep the value from the current time.
		from.set(Calendar.SECOND, 0);
		to.set(1977, 1, 1);//just a place holder
		to.set(Calendar.SECOND, 0);
		active=true;
		interval=20;
		monday=false;
		tuesday=false;
		wednesday=false;
		thursday=false;
		friday=false;
		saturday=false;
		sunday=false;
	}
	/**
	 * The day arguments are Boolean objects unboxed into boolean fields, so passing null throws a
	 * NullPointerException.
	 */
	public WifiTimer(int id, Calendar from, Calendar to, int interval, boolean active, Boolean monday, Boolean tuesday, Boolean wednesday, Boolean thursday, Boolean friday, Boolean saturday, Boolean sunday){
		this.id=id;
		this.from=from;
		this.to=to;
		this.interval=interval;
		this.active=active;
		this.monday=monday;
		this.tuesday=tuesday;
		this.wednesday=wednesday;
		this.thursday=thursday;
		this.friday=friday;
		this.saturday=saturday;
		this.sunday=sunday;
	}
	/**
	 * id is left at 0 because no id argument is taken.
	 */
	public WifiTimer(Calendar from, Calendar to, int interval, boolean active, Boolean monday, Boolean tuesday, Boolean wednesday, Boolean thursday, Boolean friday, Boolean saturday, Boolean sunday){
		this.from=from;
		this.to=to;
		this.active=active;
		this.interval=interval;
		this.monday=monday;
		this.tuesday=tuesday;
		this.wednesday=wednesday;
		this.thursday=thursday;
		this.friday=friday;
		this.saturday=saturday;
		this.sunday=sunday;
	}
	public String getFromString()
	{
		// Formats in the default time zone with a 24-hour clock, so 7:05 in the evening gives
		// "19:05".
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(from.getTime());
	}
	public String getToString()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(to.getTime());
	}
	
}
