/*
 * Shows a time picker that edits a caller-supplied Calendar and can reject times on the wrong side
 * of a limit. The caller uses showPicker to pass the calendar, limit and direction, and setTarget
 * to pass the listener and index. On confirm, onTimeSet either reports -1 for a rejected time or
 * writes the hour and minute, zeroing seconds and milliseconds, into the calendar and reports the
 * index.
 */
package com.belderex.smartwifitoggler;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment
					implements OnTimeSetListener {
	
	TimeSelectionListener listener;
	int index;
	Calendar calendar;
	Calendar limit;
	/**
	 * True means the chosen time must not be later than limit; false means it must not be earlier.
	 */
	boolean afterLimit;
	
	public TimePickerFragment() {
		afterLimit = false;
	}
	
	public void setTarget(TimeSelectionListener listener, int index) {		
		this.listener = listener;
		this.index = index;
	}
	
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// When showPicker was not used, the dialog starts at the current time.
		if (this.calendar == null) {
			this.calendar = Calendar.getInstance();
		}
		
		int hour = calendar.getTime().getHours();
		int minute = calendar.getTime().getMinutes();

		return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
	}
	
	// Called when the user confirms a time
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		if (this.calendar == null) {
			this.calendar = Calendar.getInstance();
		}
		
		if (this.limit != null) {
			// Times compare as hour*100+minute, so 09:30 is 930 and 17:05 is 1705; with limit
			// 17:05 and afterLimit true, 18:00 (1800) is rejected.
			int numVal = hourOfDay*100 + minute;
			int limitNumVal = limit.get(Calendar.HOUR_OF_DAY)*100 + limit.get(Calendar.MINUTE);

			// Selected time lies on the wrong side of the limit
			if ((this.afterLimit && numVal > limitNumVal) ||
					(!this.afterLimit && numVal < limitNumVal)) {
				// A rejection reports -1 instead of the index and leaves the calendar unchanged.
				this.listener.onTimeSelected(-1);
				return;
			}	
		}

		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		if (this.listener != null) {
			this.listener.onTimeSelected(this.index);
		}
	}
	
	public void showPicker(FragmentManager fm, String tag,
			Calendar calendar, boolean afterLimit, Calendar limit) {
		this.limit = limit;
		this.afterLimit = afterLimit;
		// The calendar is held by reference, so onTimeSet changes the caller's own Calendar
		// object.
		this.calendar = calendar;
		super.show(fm, tag);		 
	}
}
