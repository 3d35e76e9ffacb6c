/*
 * A timed action that can repeat on chosen weekdays. days[0] is Monday and days[6] is Sunday,
 * where 1 means on, and timeAt is used only for its hour and minute. Triggers sort by time of day
 * alone, through compareTo, so the same minute on different dates compares equal. The integer
 * action code is turned into an Action through actionFromCode.
 */
package com.belderex.smartwifitoggler;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WifiTrigger implements Comparable{

	public int id;
	public Action action;
	public long timeAt;
	public boolean active;
	public int[] days;
	public int wifiState;
	public boolean executed;

	@Override
	public int compareTo(Object another) {
		return compareToTime((WifiTrigger)another);
	}
	public WifiTrigger()
	{
		// A new trigger runs every day, enables data and starts at the current time. wifiState
		// starts at -1.
		days=new int[]{1, 1, 1, 1, 1, 1, 1};
		action=Action.ENABLE_DATA;
		timeAt=Calendar.getInstance().getTimeInMillis();
		active=true;
		wifiState=-1;
		executed=false;
	}
	/**
	 * This constructor leaves wifiState at 0 and executed at false.
	 */
	public WifiTrigger(int id, int action, long timeAt, boolean active, int m, int t, int w, int th, int f, int s, int su)
	{
		this.id=id;
		this.action=actionFromCode(action);
		this.timeAt=timeAt;
		days=new int[7];
		this.active=active;
		days[0]=m;
		days[1]=t;
		days[2]=w;
		days[3]=th;
		days[4]=f;
		days[5]=s;
		days[6]=su;
	}
	public static Action actionFromCode(int code)
	{
		// Linear search over the Action values. A code with no match, such as 9, gives UNKNOWN
		// instead of failing.
		for (Action a : Action.values())
		{
			if (a.getCode()==code)
				return a;
		}
		return Action.UNKNOWN;
	}
	public String getTimeString(){
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(timeAt);
        return sdf.format(c.getTime());
	}
	public String getActionName(Context c){
		String actionTitle;
		switch (action){
			case ENABLE_DATA: actionTitle=AppRater.getString3(c, R.string.database_adapter_enable_data); break;
			case DISABLE_DATA: actionTitle=AppRater.getString3(c, R.string.database_adapter_disable_data); break;
			case LOCK_WIFI: actionTitle=AppRater.getString3(c, R.string.database_adapter_lock_wifi); break;
			case UNLOCK_WIFI: actionTitle=AppRater.getString3(c, R.string.database_adapter_unlock_wifi); break;
			// UNKNOWN, like any action not listed, gets the "no action" label.
			default: actionTitle=AppRater.getString3(c, R.string.database_adapter_no_action); break;
		}
		return actionTitle;
	}
	public int compareToTime(WifiTrigger other){
		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(timeAt);
		// The time of day is encoded as HHMM: 07:05 gives 705 and 13:30 gives 1330, so plain
		// integer order is time order.
		int a=c.get(Calendar.HOUR_OF_DAY)*100+c.get(Calendar.MINUTE);
		c.setTimeInMillis(other.timeAt);
		int b=c.get(Calendar.HOUR_OF_DAY)*100+c.get(Calendar.MINUTE);
		return (a==b?0:(a>b?1:-1));
	}
	public int compareToTime(int hour, int minute){//difference between this trigger's time and hour:minute, both encoded as HHMM
		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(timeAt);
		int a=c.get(Calendar.HOUR_OF_DAY)*100+c.get(Calendar.MINUTE);
		// The sign gives the order, but the size is not in minutes. A trigger at 10:00 against
		// 9:50 gives 1000-950=50, although only 10 minutes separate them.
		int b=hour*100+minute;
		return a-b;
	}
	public int getHour(){
		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(timeAt);
		return c.get(Calendar.HOUR_OF_DAY);
	}
	public int getMinute(){
		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(timeAt);
		return c.get(Calendar.MINUTE);
	}
}
