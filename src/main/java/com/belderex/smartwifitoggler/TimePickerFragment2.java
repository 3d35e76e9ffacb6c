package com.belderex.smartwifitoggler;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Dialog for picking a time of day for a WifiTrigger. The picked time is written into the
 * trigger's timeAt, and the listener is then told which request finished.
 */
public class TimePickerFragment2 extends android.support.v4.app.DialogFragment implements TimePickerDialog.OnTimeSetListener {

    TimeSelectionListener2 listener;
    int requestCode;
    Calendar calendar;
    WifiTrigger trigger;

    public void setCallback(TimeSelectionListener2 callback, int requestCode) {
        this.listener = callback;
        this.requestCode = requestCode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            requestCode = savedInstanceState.getInt("requestCode");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("requestCode", requestCode);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // calendar is usually already seeded by showPicker from trigger.timeAt. It falls back to
        // now only when the dialog is rebuilt without it.
        if (calendar == null)
            calendar = Calendar.getInstance();

        int minute, hour;
        hour = calendar.getTime().getHours();
        minute = calendar.getTime().getMinutes();

        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        if (calendar == null)
            calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are cleared so timeAt lands on a whole minute. The date part is
        // kept from calendar. For example, picking 7:30 gives 07:30:00.000 on that day.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (trigger == null) {
            // Recreated by the system, as when the screen turns: the trigger at the saved
            // position and its listener are taken from the triggers screen again.
            Triggers2 screen = (Triggers2) getActivity();
            trigger = screen.triggers.get(requestCode);
            listener = new TimeSelectedListener(new OpenTimeDialogListener((TriggerAdapter) screen.adapter));
        }
        trigger.timeAt = calendar.getTimeInMillis();
        if (listener != null)
            listener.onTimeSelected(requestCode);
    }

    /**
     * trigger is stored before show(), because onTimeSet writes into it.
     * calendar is seeded only the first time, so a reused fragment keeps the last picked time.
     */
    public void showPicker(android.support.v4.app.FragmentManager manager, String tag, WifiTrigger trigger) {
        this.trigger = trigger;
        if (calendar == null) {
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(trigger.timeAt);
        }
        this.show(manager, tag);
    }
}
