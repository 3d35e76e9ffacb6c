package com.belderex.smartwifitoggler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Keeps one alarm pending for the next weekly trigger and hands the fired action to
 * WifiMonitorService.
 */
public class TriggerScheduler {

    WifiDatabase scheduleSource = null;
    PendingIntent pendingIntent = null;
    Context context = null;
    AlarmManager alarmManager = null;
    ArrayList sortedSchedules = null;
    final WifiMonitorService service;
    /**
     * Comma-wrapped ids of triggers already scheduled in the current minute, e.g. ",3,,7,". The
     * commas keep id 3 from matching 13.
     */
    String firedTriggers = "";

    // Used to prevent firing the same trigger on the same week daycode
    int lastHour = -1;
    int lastMinute = -1;
    int lastDay = -1;

    // Constructor: Sets up AlarmManager
    // Initialises trigger source
    public TriggerScheduler(WifiMonitorService service, Context context, WifiDatabase scheduleSource) {
        this.service = service;
        this.context = context;
        this.scheduleSource = scheduleSource;
        pendingIntent = null;
        firedTriggers = "";
        lastHour = -1;
        lastMinute = -1;
        lastDay = -1;
        alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
    }

    // Reloads the triggers and reschedules the next event
    public synchronized void refresh() {
        this.reload();
    }

    public synchronized void cancelAlarm() {
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    // Reloads sorted schedules and reschedules the next event
    public void reload() {
        // Collections.sort needs the triggers to be Comparable. The search below takes the first
        // match per day in this order.
        sortedSchedules = scheduleSource.getTriggers(true);
        Collections.sort(sortedSchedules);
        scheduleNext();
    }

    // Starts the service with the action matching the fired trigger
    public void dispatchTrigger(String action) {

        // Matched with contains() so the full "...trigger.lock_wifi" alarm action is accepted.
        // Actions that match nothing still reschedule below.
        if (action.contains("trigger.lock_wifi")) {
            Intent intent = new Intent("com.belderex.smartwifitoggler.lock_wifi", null, context, WifiMonitorService.class);
            intent.putExtra("LockedBy", "Trigger");
            context.startService(intent);
        } else if (action.contains("trigger.unlock_wifi")) {
            Intent intent = new Intent("com.belderex.smartwifitoggler.unlock_wifi", null, context, WifiMonitorService.class);
            intent.putExtra("LockedBy", "Trigger");
            context.startService(intent);
        } else if (action.contains("trigger.enable_data")) {
            Intent intent = new Intent("com.belderex.smartwifitoggler.enable_data", null, context, WifiMonitorService.class);
            intent.putExtra("LockedBy", "Trigger");
            context.startService(intent);
        } else if (action.contains("trigger.disable_data")) {
            Intent intent = new Intent("com.belderex.smartwifitoggler.disable_data", null, context, WifiMonitorService.class);
            intent.putExtra("LockedBy", "Trigger");
            context.startService(intent);
        } else if (action.contains("trigger.disable_bluetooth")) {
            Intent intent = new Intent("com.belderex.smartwifitoggler.disable_bluetooth", null, context, WifiMonitorService.class);
            intent.putExtra("LockedBy", "Trigger");
            context.startService(intent);
        } else if (action.contains("trigger.enable_bluetooth")) {
            Intent intent = new Intent("com.belderex.smartwifitoggler.enable_bluetooth", null, context, WifiMonitorService.class);
            intent.putExtra("LockedBy", "Trigger");
            context.startService(intent);
        }

        // After firing a trigger, schedule the next one
        scheduleNext();
    }

    // Schedules the next time the system should fire an Intent
    private synchronized void scheduleNext() {
        try{
            // Get current day, hour and minute
            int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
            int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);

            // The old alarm is dropped first. If nothing qualifies or the action is unsupported,
            // no trigger alarm is left pending.
            if (pendingIntent != null) {
                this.alarmManager.cancel(pendingIntent);
                pendingIntent.cancel();
                pendingIntent = null;
            }

            // Sunday is the last day of the week
            if (currentDay == -1) { currentDay = 6; }

            // Start looping from the current day and time, until we find a new schedule item that matches.
            // If not then we will eventually get back to the currentday and hour/minute set above and reschedule the alert
            int workingDay = currentDay;
            boolean scheduledWeek = false;
            WifiTrigger currentSchedule = null;
            int totalSchedules = sortedSchedules.size();

            // An empty list skips the search entirely.
            while(totalSchedules > 0 && currentSchedule == null) {
                // Passing Sunday marks a full week wrap. From then on, any trigger on the day
                // qualifies, including today's trigger next week.
                if (workingDay > 6) {
                    workingDay = 0;
                    scheduledWeek = true;
                }

                for(int i=0; i<totalSchedules && currentSchedule == null; i++) {
                    // First, reset the fired triggers if we're on a new scheduling cycle
                    if ((lastDay != workingDay || lastHour != currentHour || lastMinute != currentMinute) && firedTriggers.length() > 0 || scheduledWeek == true) {
                        firedTriggers = "";
                        Main2.log("Trigger Reset!!!");
                    }

                    // A schedule item is a candidate if it is still ahead on this day and hasn't fired yet,
                    // or if it runs on this day and this day is not today (or a week has wrapped around)
                    if ((((WifiTrigger) sortedSchedules.get(i)).compareToTime(currentHour, currentMinute) >= 0
                            && ((WifiTrigger) sortedSchedules.get(i)).days[workingDay] == 1
                            && firedTriggers.contains(","+((WifiTrigger) sortedSchedules.get(i)).id+",") == false)   ||
                        ((workingDay != currentDay || scheduledWeek == true)
                                && ((WifiTrigger) sortedSchedules.get(i)).days[workingDay] == 1)) {

                        currentSchedule = (WifiTrigger) sortedSchedules.get(i);
                    }
                }

                // Move on to the next day
                workingDay++;
            }

            // If there's a schedule then set a timer
            if (currentSchedule != null) {

                // workingDay was already advanced past the matching day.
                workingDay--;
                String action = null;
                if (currentSchedule.action == Action.LOCK_WIFI) {
                    action = "lock_wifi";
                } else if (currentSchedule.action == Action.UNLOCK_WIFI) {
                    action = "unlock_wifi";
                } else if (currentSchedule.action == Action.ENABLE_DATA) {
                    action = "enable_data";
                } else if (currentSchedule.action == Action.DISABLE_DATA) {
                    action = "disable_data";
                } else {
                    // Any other action, Bluetooth included, schedules nothing.
                    return;
                }

                // Recorded so the same trigger is not chosen again for the same day and minute.
                firedTriggers += "," + currentSchedule.id + ",";
                lastHour = currentSchedule.getHour();
                lastMinute = currentSchedule.getMinute();
                lastDay = workingDay;

                // Request code 10. The action suffix is what dispatchTrigger() matches.
                pendingIntent = PendingIntent.getService(context, 10, new Intent("com.belderex.smartwifitoggler.trigger." + action, null, context, WifiMonitorService.class), 0);

                // The day offset wraps within the week: now Friday (4) and a match on Monday (0)
                // gives -4 + 7 = 3. A wrap back to today means 7 days.
                int days = workingDay - currentDay;
                if (days < 0) { days += 7; }
                if (days == 0 && scheduledWeek == true) { days = 7; }

                // Determine the timing
                Calendar current = Calendar.getInstance();
                // The target is today plus days, at the trigger's hour and minute. Its distance
                // from now is added to elapsedRealtime, so 08:00 now and a 09:30 target gives
                // 5,400,000 ms.
                Calendar target = Calendar.getInstance();
                target.add(Calendar.DAY_OF_WEEK, days);
                target.set(Calendar.HOUR_OF_DAY, currentSchedule.getHour());
                target.set(Calendar.MINUTE, currentSchedule.getMinute());
                target.set(Calendar.SECOND, 0);

                // Set the scheduling timer
                this.alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        (target.getTimeInMillis() - current.getTimeInMillis()) + SystemClock.elapsedRealtime(),
                        pendingIntent);
            }
        } catch(Exception ex) {
            // Failures, such as a call before reload() has filled sortedSchedules, are only logged
            // and leave no alarm.
            Main2.log("Trigger Scheduling exception: " + ex.getMessage());
        }
    }
}
