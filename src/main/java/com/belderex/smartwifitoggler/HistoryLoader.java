/*
 * Loads history entries from the activity's database on a background thread and turns their raw
 * fields into display text for HistoryFragment. onPreExecute empties the fragment and shows the
 * loading placeholder. doInBackground prunes old rows, fetches the list and rewrites each
 * ScheduleEntry's day, time, trigger and action fields in place. onPostExecute hands the list to
 * the fragment and clears activity.loadTask. The entries field carries the result from the
 * background step to the UI step.
 */
package com.belderex.smartwifitoggler;

import android.os.AsyncTask;
import android.util.DisplayMetrics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class HistoryLoader extends AsyncTask<Void, Void, Boolean> {

	final Main2 activity;
	ArrayList entries;
	String lastDay = "";
	
	public HistoryLoader(Main2 activity) {
		this.activity = activity;
	}
	
	
	@Override
	protected Boolean doInBackground(Void... unused) {

		try {
			// Today and yesterday are captured once, before the loop. Because yesterday is
			// computed with add, on the first of a month it rolls back to the last day of the
			// previous month, and on the first of January to the previous year.
			Calendar today = Calendar.getInstance();
			
			Calendar yesterday = Calendar.getInstance();
			yesterday.add(Calendar.DAY_OF_MONTH, -1);
			
			// Old rows are deleted before reading, so they never reach the list.
			activity.database.deleteOldStats();
			
			entries = activity.database.getStats();
			
			// A null list returns null rather than false; publishResult then passes the null on to
			// setRecords.
			if (entries == null) return null; 
			
			
			String lastDay = "";
			String month = "";
			
			for (int i = 0; i < entries.size(); i++) {
				Calendar c = ((ScheduleEntry) entries.get(i)).time;
				
				
				// An entry counts as today only when year, month and day all match, so the same
				// day in another year falls through to the month-and-day label.
				if (c.get(Calendar.YEAR) == today.get(Calendar.YEAR) && c.get(Calendar.MONTH) == today.get(Calendar.MONTH) && c.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
					((ScheduleEntry) entries.get(i)).dayLabel = activity.getResString(R.string.main_today);
				}
				else if (c.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) && c.get(Calendar.MONTH) == yesterday.get(Calendar.MONTH) && c.get(Calendar.DAY_OF_MONTH) == yesterday.get(Calendar.DAY_OF_MONTH)) {
					((ScheduleEntry) entries.get(i)).dayLabel = activity.getResString(R.string.main_yesterday);
				}
				else
				{
					// Calendar.MONTH is zero-based, so 0 selects month_jan and 11 selects
					// month_dec. For example, day 7 with month index 2 becomes the month_mar text
					// followed by " 7".
					switch(c.get(Calendar.MONTH)) {
					
					case 0:
						month = activity.getResString(R.string.month_jan);
						break;
					case 1:
						month = activity.getResString(R.string.month_feb);
						break;
					case 2:
						month = activity.getResString(R.string.month_mar);
						break;
					case 3:
						month = activity.getResString(R.string.month_apr);
						break;
					case 4:
						month = activity.getResString(R.string.month_may);
						break;
					case 5:
						month = activity.getResString(R.string.month_jun);
						break;
					case 6:
						month = activity.getResString(R.string.month_jul);
						break;
					case 7:
						month = activity.getResString(R.string.month_aug);
						break;
					case 8:
						month = activity.getResString(R.string.month_sep);
						break;
					case 9:
						month = activity.getResString(R.string.month_oct);
						break;
					case 10:
						month = activity.getResString(R.string.month_nov);
						break;
					case 11:
						month = activity.getResString(R.string.month_dec);
						break;
					default:
						month = "";
						break;
					}
				
				     ((ScheduleEntry) entries.get(i)).dayLabel = month + " " + c.get(Calendar.DAY_OF_MONTH);
				     
				     
				     // Only when the default language is Japanese is the main_history_day string
				     // appended after the day number.
				     if (Locale.getDefault().getLanguage().equals("ja")) {
				    	 ((ScheduleEntry) entries.get(i)).dayLabel += " " + activity.getResString(R.string.main_history_day);
				     }
				}
				
				// Repeated day labels are blanked, so only the first entry of each day shows one:
				// today, today, yesterday becomes today, "", yesterday. The comparison is against
				// the last label kept, so entries must arrive grouped by day.
				if (lastDay.equals(((ScheduleEntry) entries.get(i)).dayLabel)) ((ScheduleEntry) entries.get(i)).dayLabel = "";
				else lastDay = ((ScheduleEntry) entries.get(i)).dayLabel;
				
				
				DateFormat timeFormat = new SimpleDateFormat("HH:mm");
				
				DateFormat secondsFormat = new SimpleDateFormat("HH:mm:ss");
				DateFormat twelveHourFormat = new SimpleDateFormat("hh:mm");
				
				DateFormat amPmFormat = new SimpleDateFormat("aa");
				
				
				
				// The "aa" pattern yields the locale's AM/PM marker, used below both as a length
				// test and as a suffix.
				String am = amPmFormat.format(c.getTime());
				
				DisplayMetrics metrics = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				
				// At 14:05:09, "show_secs" = 1 gives 14:05:09. Otherwise, if the marker has at
				// most two characters and the density is not DENSITY_DEFAULT, the label becomes
				// 02:05 plus the marker; else it is 14:05.
				if (PreferenceHelper.getIntPref(activity, "show_secs") == 1) {
					((ScheduleEntry) entries.get(i)).timeLabel = secondsFormat.format(c.getTime());
				}
				else
				{
					if (am.length() <= 2 && metrics.densityDpi != DisplayMetrics.DENSITY_DEFAULT) {
						((ScheduleEntry) entries.get(i)).timeLabel = twelveHourFormat.format(c.getTime()) + " " + am;
				    }
				    else {
                      ((ScheduleEntry) entries.get(i)).timeLabel = timeFormat.format(c.getTime());
				    }
				}
				// Single-letter trigger codes are replaced by their strings; any other code is
				// left as stored.
				if (((ScheduleEntry) entries.get(i)).trigger.equals("U")) {
					((ScheduleEntry) entries.get(i)).trigger = activity.getResString(R.string.main_history_action_by_user);
				}
				else if (((ScheduleEntry) entries.get(i)).trigger.equals("S")) {
					((ScheduleEntry) entries.get(i)).trigger = activity.getResString(R.string.main_history_action_by_service);
				}
				else if (((ScheduleEntry) entries.get(i)).trigger.equals("T")) {
					((ScheduleEntry) entries.get(i)).trigger = activity.getResString(R.string.main_history_action_by_trigger);
				}
				
				// Two-letter action codes are mapped the same way; unmatched codes keep their
				// stored text.
				if (((ScheduleEntry) entries.get(i)).action.equals("UL")) {
					((ScheduleEntry) entries.get(i)).action = activity.getResString(R.string.srv_log_unlocked);
				}
				else if (((ScheduleEntry) entries.get(i)).action.equals("EN")) {
					((ScheduleEntry) entries.get(i)).action = activity.getResString(R.string.srv_log_enabled);
				}
				else if (((ScheduleEntry) entries.get(i)).action.equals("DC")) {
					((ScheduleEntry) entries.get(i)).action = activity.getResString(R.string.srv_log_disconnected);
				}
				else if (((ScheduleEntry) entries.get(i)).action.equals("DS")) {
					((ScheduleEntry) entries.get(i)).action = activity.getResString(R.string.srv_log_disabled);
				}
				else if (((ScheduleEntry) entries.get(i)).action.equals("LK")) {
					((ScheduleEntry) entries.get(i)).action = activity.getResString(R.string.srv_log_locked);
				}
				else if (((ScheduleEntry) entries.get(i)).action.equals("CN")) {
					((ScheduleEntry) entries.get(i)).action = activity.getResString(R.string.srv_log_connected);
				}
				else if (((ScheduleEntry) entries.get(i)).action.equals("DF")) {
					((ScheduleEntry) entries.get(i)).action = activity.getResString(R.string.srv_log_data_off);
				}
				else if (((ScheduleEntry) entries.get(i)).action.equals("DO")) {
					((ScheduleEntry) entries.get(i)).action = activity.getResString(R.string.srv_log_data_on);
				}
				else if (((ScheduleEntry) entries.get(i)).action.equals("SR")) {
					((ScheduleEntry) entries.get(i)).action = activity.getResString(R.string.srv_log_started);
				}
				else if (((ScheduleEntry) entries.get(i)).action.equals("ST")) {
					((ScheduleEntry) entries.get(i)).action = activity.getResString(R.string.srv_log_stopped);
				}
				
			}
			
		}
		catch (Exception ex) {
			
		}
		
		// Any exception in the loop is swallowed, so a non-null list is reported even if some
		// entries were left unconverted.
		return entries != null;
	}
	
	@Override
	protected void onPreExecute() {
		
		
		// Skipped while the fragment does not exist yet; otherwise the fragment is emptied and
		// switched to the loading message.
		if (activity.historyFragment != null) {
			activity.historyFragment.clearRecords();
			activity.historyFragment.updateView();
			activity.historyFragment.showPlaceholder(false);
		}
		
	}
	
	
	
	@Override
	protected void onPostExecute(Boolean success) {
		publishResult(success);
	}
	
	/**
	 * Runs on the UI thread. setRecords appends, which is why onPreExecute empties the list first.
	 * Setting loadTask to null marks the load as finished for the activity.
	 */
	protected void publishResult(Boolean success) {
		activity.historyFragment.setRecords(entries);
		
		activity.loadTask = null;
	}
}
