package com.belderex.smartwifitoggler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Semaphore;

/**
 * Instances hold only a context and the handle of the operation in progress; the lock is static,
 * so separate WifiDatabase objects created by different components still take turns. Callers never
 * open or close explicitly: each database method does its own open/close pair, and a new
 * DatabaseHelper is built on every open.
 */
public class WifiDatabase {

    // DB table names
    public static final String TABLE_NODE_B = "node_b";
    /**
     * access_point rows are referenced from node_b by their id, so deleting one should go through
     * deleteAccessPoint, which removes the linked node_b rows as well.
     */
    public static final String TABLE_ACCESS_POINT = "access_point";
    public static final String TABLE_TIMER = "timer";
    public static final String TABLE_SETTING = "setting";
    public static final String TABLE_STAT = "stat";

    // Generic DB column names
    public static final String COLUMN_ID = "id";

    // node_b table
    public static final String COLUMN_NODE_B_ACCESS_POINT = "access_point";
    /**
     * node_b rows tie a base station, identified by the operator id, lac and cid triple, to one
     * access_point id; min_sig and max_sig hold the signal range seen there, where recordSignal
     * treats -1 as not yet recorded and widens the range on each reading that falls outside it.
     */
    public static final String COLUMN_NODE_B_CELL_ID = "cid";
    public static final String COLUMN_NODE_B_LAC = "lac";
    public static final String COLUMN_NODE_B_OPERATOR_ID = "operator_id";
    public static final String COLUMN_NODE_B_MIN_SIG = "min_sig";
    public static final String COLUMN_NODE_B_MAX_SIG = "max_sig";

    // setting table
    public static final String COLUMN_SETTING_AUTOCONNECT = "autoconnect";
    /**
     * The setting table is read as a one-row store: each getter queries its column with no where
     * clause and takes the first row, falling back to a default when there is no row or the read
     * fails.
     */
    public static final String COLUMN_SETTING_WIFI_LOCK = "wifi_lock";
    public static final String COLUMN_SETTING_FIRST_RUN = "first_run";
    public static final String COLUMN_SETTING_FOREGROUND = "foreground";
    public static final String COLUMN_SETTING_LOGGING = "logging";
    public static final String COLUMN_SETTING_AUTOMATIC_STARTUP = "automatic_startup";
    public static final String COLUMN_SETTING_USER_TIMEOUT = "user_timeout";
    public static final String COLUMN_SETTING_DISCONNECTION_DISABLE_DELAY = "disconnection_disable_delay";
    public static final String COLUMN_SETTING_CONN_TRIAL_TIMEOUT = "conn_trial_timeout";
    public static final String COLUMN_SETTING_HISTORY_PERIOD = "history_period";
    public static final String COLUMN_SETTING_CONSIDER_STRENGTH = "consider_strength";

    // access point table
    public static final String COLUMN_ACCESS_POINT_SSID = "ssid";
    /**
     * auto and disable_keyguard hold 0 or 1; conn_time, tot_failed_att and auto_locks are counters
     * incremented inside SQL, and avg_failed_att with avg_failed_mult form a running mean in which
     * avg_failed_mult counts the samples already averaged (see updateAverageFailed).
     */
    public static final String COLUMN_ACCESS_POINT_AUTO = "auto";
    public static final String COLUMN_ACCESS_POINT_MAC = "mac";
    public static final String COLUMN_ACCESS_POINT_DISABLE_KEYGUARD = "disable_keyguard";
    public static final String COLUMN_ACCESS_POINT_CONNECTION_TIME = "conn_time";
    public static final String COLUMN_ACCESS_POINT_AUTO_LOCKS = "auto_locks";
    public static final String COLUMN_ACCESS_POINT_AVG_FAILED = "avg_failed_att";
    public static final String COLUMN_ACCESS_POINT_TOT_FAILED = "tot_failed_att";
    public static final String COLUMN_ACCESS_POINT_AVG_FAILED_MULT = "avg_failed_mult";

    // stat table
    public static final String COLUMN_STAT_TIME = "time";
    /**
     * time holds epoch milliseconds written by insertStat; getStats sorts on it and deleteOldStats
     * compares its first ten characters against epoch seconds.
     */
    public static final String COLUMN_STAT_TRIGGER = "trigger";
    public static final String COLUMN_STAT_WIFI_STATE = "wifi_state";

    // timer table
    public static final String COLUMN_TIMER_FROM = "from_d";
    /**
     * from_d and to_d hold times of day as HH:mm text, and interval is a count of minutes that
     * getNextTimerTime adds to the current time; active and the seven day columns hold 0 or 1. The
     * trigger table reuses the same day column names as literals in insertTrigger and getTriggers.
     */
    public static final String COLUMN_TIMER_TO = "to_d";
    public static final String COLUMN_TIMER_INTERVAL = "interval";
    public static final String COLUMN_TIMER_ACTIVE = "active";
    public static final String COLUMN_TIMER_MONDAY = "m";
    public static final String COLUMN_TIMER_TUESDAY = "t";
    public static final String COLUMN_TIMER_WEDNESDAY = "w";
    public static final String COLUMN_TIMER_THURSDAY = "th";
    public static final String COLUMN_TIMER_FRIDAY = "f";
    public static final String COLUMN_TIMER_SATURDAY = "s";
    public static final String COLUMN_TIMER_SUNDAY = "su";

    /**
     * Used to build the DatabaseHelper on each open, to read preferences in deleteOldStats and to
     * write log entries.
     */
    private Context context;
    private DatabaseHelper dbHelper;
    /**
     * Reassigned on every openDatabase call and closed by closeDatabase, so it may only be used
     * between those two calls of the same operation.
     */
    private SQLiteDatabase database;
    /**
     * One permit with fair ordering: at most one operation holds the database at a time across all
     * instances, and waiting threads get it in arrival order. A thread that already holds the
     * permit and calls another database method blocks on it, so nested lookups must happen before
     * opening.
     */
    private static Semaphore dbLock = new Semaphore(1, true);

    /**
     * Blocks until the permit is free; returns false only when the wait is interrupted, in which
     * case no permit was taken.
     */
    private static boolean acquireLock() {
        boolean success = false;
        try {
            dbLock.acquire();
            success = true;
        } catch (Exception e) {}
        return success;
    }

    /**
     * Adds a permit back no matter who took it, so each release has to match exactly one earlier
     * acquire; an extra release would let two operations hold the database at once.
     */
    private static void releaseLock() {
        dbLock.release();
    }

    /**
     * Doesn't touch the database; the first method call opens it.
     */
    public WifiDatabase(Context context) {
        this.context = context;
    }

    /**
     * Takes the permit first, then builds a fresh DatabaseHelper and opens a writable handle into
     * database. If building or opening throws, the permit is handed back here so the next caller
     * isn't blocked. Every call has to be followed by exactly one closeDatabase, which the methods
     * below do on both their success and failure paths.
     */
    public void openDatabase() {
        try {
            if (acquireLock()) {
                dbHelper = new DatabaseHelper(context);
                database = dbHelper.getWritableDatabase();
            }
        } catch (Exception e) {
            releaseLock();
        }
    }

    /**
     * Returns the new row id from insertOrThrow, or -1 when it throws, for instance on a
     * constraint violation; both paths close the database opened just above. auto is written as
     * the given int, so callers pass 0 or 1 to match the other readers, which test for exactly 1.
     */
    public long insertAccessPoint(String ssid, String mac, int auto) {
        long id = -1;
        openDatabase();
        try {
            ContentValues accessPointValues = new ContentValues();
            accessPointValues.put(COLUMN_ACCESS_POINT_SSID, ssid);
            accessPointValues.put(COLUMN_ACCESS_POINT_MAC, mac);
            accessPointValues.put(COLUMN_ACCESS_POINT_AUTO, auto);
            id = database.insertOrThrow(TABLE_ACCESS_POINT, null, accessPointValues);
            closeDatabase();
        } catch (Exception ex) {
            // getMessage can be null, so a placeholder text is logged instead under the same tag
            // used throughout.
            Log.e("Smart Wifi Toggler", ex.getMessage() == null ? "null exception msg!" : ex.getMessage());
            closeDatabase();
        }
        return id;
    }

    /**
     * Links one base station to the access point row id given and returns the new row id, or -1 on
     * failure. minSig and maxSig are stored as passed; recordSignal later widens them and treats
     * -1 as not yet recorded, so passing -1 lets the first real reading set both bounds.
     */
    public long insertNodeB(long accessPoint,
                            String operatorId,
                            int lac,
                            int cellId,
                            int minSig,
                            int maxSig) {
        long id = -1;
        try {
            openDatabase();
            ContentValues nodeBValues = new ContentValues();
            nodeBValues.put(COLUMN_NODE_B_ACCESS_POINT, accessPoint);
            nodeBValues.put(COLUMN_NODE_B_OPERATOR_ID, operatorId);
            nodeBValues.put(COLUMN_NODE_B_LAC, lac);
            nodeBValues.put(COLUMN_NODE_B_CELL_ID, cellId);
            nodeBValues.put(COLUMN_NODE_B_MIN_SIG, minSig);
            nodeBValues.put(COLUMN_NODE_B_MAX_SIG, maxSig);
            id = database.insertOrThrow(TABLE_NODE_B, null, nodeBValues);
            closeDatabase();
        } catch (Exception ex) {
            Log.e("Smart Wifi Toggler", ex.getMessage() == null ? "null exception msg!" : ex.getMessage());
            closeDatabase();
        }
        return id;
    }

    /**
     * Stamps the row with the current epoch milliseconds, so stats sort and age by insertion time;
     * returns the row id or -1.
     */
    public long insertStat(String wifiState, String trigger) {
        long id = -1;
        try {
            openDatabase();
            ContentValues statValues = new ContentValues();
            statValues.put(COLUMN_STAT_WIFI_STATE, wifiState);
            statValues.put(COLUMN_STAT_TIME,
                    Calendar.getInstance().getTimeInMillis());
            statValues.put(COLUMN_STAT_TRIGGER, trigger);
            id = database.insertOrThrow(TABLE_STAT, null, statValues);
            closeDatabase();
        } catch (Exception ex) {
            Log.e("Smart Wifi Toggler", ex.getMessage() == null ? "null exception msg!" : ex.getMessage());
            closeDatabase();
        }
        return id;
    }

    /**
     * from and to are stored as HH:mm text, dropping date and seconds, and each boolean becomes 0
     * or 1. On success the new row id is also written back into timer.id, narrowed to int, so the
     * caller's object can later be passed to updateTimer or deleteTimer; on failure timer.id keeps
     * its old value and -1 is returned.
     */
    public long insertTimer(WifiTimer timer) {
        long id = -1;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            openDatabase();
            ContentValues timerValues = new ContentValues();
            timerValues.put(COLUMN_TIMER_FROM, sdf.format(timer.from.getTime()));
            timerValues.put(COLUMN_TIMER_TO, sdf.format(timer.to.getTime()));
            timerValues.put(COLUMN_TIMER_INTERVAL, timer.interval);
            timerValues.put(COLUMN_TIMER_ACTIVE, timer.active ? 1 : 0);
            timerValues.put(COLUMN_TIMER_MONDAY, timer.monday ? 1 : 0);
            timerValues.put(COLUMN_TIMER_TUESDAY, timer.tuesday ? 1 : 0);
            timerValues.put(COLUMN_TIMER_WEDNESDAY, timer.wednesday ? 1 : 0);
            timerValues.put(COLUMN_TIMER_THURSDAY, timer.thursday ? 1 : 0);
            timerValues.put(COLUMN_TIMER_FRIDAY, timer.friday ? 1 : 0);
            timerValues.put(COLUMN_TIMER_SATURDAY, timer.saturday ? 1 : 0);
            timerValues.put(COLUMN_TIMER_SUNDAY, timer.sunday ? 1 : 0);
            id = database.insertOrThrow(TABLE_TIMER, null, timerValues);
            timer.id = (int) id;
            closeDatabase();
        } catch (Exception ex) {
            Log.e("Smart Wifi Toggler", ex.getMessage() == null ? "null exception msg!" : ex.getMessage());
            closeDatabase();
        }
        return id;
    }

    /**
     * Rewrites every column of the row whose id equals timer.id, with the same encoding as
     * insertTimer. Returns false both when the update throws and when no row has that id, for
     * example for a timer that was never inserted.
     */
    public boolean updateTimer(WifiTimer timer) {
        boolean val = true;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            openDatabase();
            ContentValues timerValues = new ContentValues();
            timerValues.put(COLUMN_TIMER_FROM, sdf.format(timer.from.getTime()));
            timerValues.put(COLUMN_TIMER_TO, sdf.format(timer.to.getTime()));
            timerValues.put(COLUMN_TIMER_INTERVAL, timer.interval);
            timerValues.put(COLUMN_TIMER_ACTIVE, timer.active ? 1 : 0);
            timerValues.put(COLUMN_TIMER_MONDAY, timer.monday ? 1 : 0);
            timerValues.put(COLUMN_TIMER_TUESDAY, timer.tuesday ? 1 : 0);
            timerValues.put(COLUMN_TIMER_WEDNESDAY, timer.wednesday ? 1 : 0);
            timerValues.put(COLUMN_TIMER_THURSDAY, timer.thursday ? 1 : 0);
            timerValues.put(COLUMN_TIMER_FRIDAY, timer.friday ? 1 : 0);
            timerValues.put(COLUMN_TIMER_SATURDAY, timer.saturday ? 1 : 0);
            timerValues.put(COLUMN_TIMER_SUNDAY, timer.sunday ? 1 : 0);
            int rowsAffected = database.update(TABLE_TIMER, timerValues, COLUMN_ID + "=" + timer.id, null);
            closeDatabase();
            if (rowsAffected <= 0) {
                val = false;
            }
        } catch (Exception ex) {
            Log.e("Smart Wifi Toggler", ex.getMessage() == null ? "null exception msg!" : ex.getMessage());
            closeDatabase();
            val = false;
        }
        return val;
    }

    // sets the auto flag for the specified access point
    public long setAccessPointAuto(String accessPointSsid, boolean auto) {
        // Matches by SSID, so each row with that SSID changes; the result is the number of rows
        // changed, 0 when the SSID is unknown, or -1 on failure.
        long entry;
        try {
            openDatabase();
            ContentValues accessPointValues = new ContentValues();
            accessPointValues.put(COLUMN_ACCESS_POINT_AUTO, auto ? 1 : 0);
            entry = database.update(TABLE_ACCESS_POINT,
                    accessPointValues,
                    COLUMN_ACCESS_POINT_SSID + " = ?",
                    new String[]{accessPointSsid});
            closeDatabase();
        } catch (Exception ex) {
            Log.e("Smart Wifi Toggler", ex.getMessage() == null ? "null exception msg!" : ex.getMessage());
            closeDatabase();
            entry = -1;
        }
        return entry;
    }

    // update access point keyguard lock flag
    public long toggleDisableKeyguard(String accessPointSsid) {
        long entry;
        // Read before openDatabase because getDisableKeyguard takes the semaphore itself. The flip
        // writes 0 only when the current value is exactly 1; any other value becomes 1. For an
        // unknown SSID the read gives 0, the update matches no row and the method returns 0.
        int disableKeyguard = getDisableKeyguard(accessPointSsid);
        try {
            openDatabase();
            ContentValues accessPointValues = new ContentValues();
            accessPointValues.put(COLUMN_ACCESS_POINT_DISABLE_KEYGUARD, disableKeyguard == 1 ? 0 : 1);
            entry = database.update(TABLE_ACCESS_POINT,
                    accessPointValues,
                    COLUMN_ACCESS_POINT_SSID + " = ?",
                    new String[]{accessPointSsid});
            closeDatabase();
        } catch (Exception ex) {
            Log.e("Smart Wifi Toggler", ex.getMessage() == null ? "null exception msg!" : ex.getMessage());
            closeDatabase();
            entry = -1;
        }
        return entry;
    }

    // checks the keyguard lock flag for an access point
    public int getDisableKeyguard(String accessPointSsid) {
        // Returns the flag of the first row with the SSID. With no matching row the cursor is
        // empty, reading from it throws, and the catch keeps the default 0; the database is closed
        // after the try on both paths.
        Cursor cursor = null;
        int disableKeyguard = 0;
        try {
            openDatabase();
            cursor = database.query(TABLE_ACCESS_POINT,
                    new String[] {COLUMN_ACCESS_POINT_DISABLE_KEYGUARD},
                    COLUMN_ACCESS_POINT_SSID + "=?",
                    new String[]{accessPointSsid},
                    null,
                    null,
                    null);
            if (cursor != null) {
                cursor.moveToFirst();
                disableKeyguard = cursor.getInt(cursor.getColumnIndex(COLUMN_ACCESS_POINT_DISABLE_KEYGUARD));
                cursor.close();
            } else {
                disableKeyguard = 0;
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return disableKeyguard;
    }

    // clears all stats
    public boolean clearStats() {
        // Deletes every stat row; returns false only when the statement throws.
        boolean val = true;
        try {
            openDatabase();
            database.execSQL("delete from " + TABLE_STAT);
            closeDatabase();
        } catch (Exception ex) {
            closeDatabase();
            val = false;
        }
        return val;
    }

    // historyPeriod: number of days for historic data that should be retained
    public void deleteOldStats() {
        // The retention period comes from the preference key history_period, not from the setting
        // column read by getHistoryPeriod. A negative value turns pruning off entirely; 0 removes
        // every row older than the current second.
        int historyPeriod = PreferenceHelper.getIntPref(context, "history_period");
        if (historyPeriod < 0) {
            return;
        }
        try {
            openDatabase();
            // substr keeps the first ten characters of the stored millisecond timestamp; for a
            // 13-digit value such as 1234567890123 that is 1234567890, the whole seconds, which is
            // compared with strftime's epoch seconds shifted back by historyPeriod days. With
            // historyPeriod 3, rows older than 259200 seconds before now are removed.
            database.execSQL("delete from " + TABLE_STAT + " where substr(" +
                    COLUMN_STAT_TIME + ", 1, 10) < strftime('%s', 'now', '-" +
                    Integer.toString(historyPeriod) + " Days')");
            closeDatabase();
        } catch (Exception ex) {
            closeDatabase();
        }
    }

    // returns the latest toggle entries, newest first
    public ArrayList getStats() {
        // Returns ScheduleEntry objects newest first, each with its stored millisecond time turned
        // into a Calendar. If reading fails partway, the entries already collected are still
        // returned.
        ArrayList entries = new ArrayList();
        openDatabase();
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_STAT,
                        new String[]{
                                COLUMN_STAT_WIFI_STATE,
                                COLUMN_STAT_TIME,
                                COLUMN_STAT_TRIGGER},
                        null,
                        null,
                        null,
                        null,
                        COLUMN_STAT_TIME + " desc");
            // Column indexes are looked up once before the loop, since the projection is the same
            // for every row.
            int timeIdx = cursor.getColumnIndex(COLUMN_STAT_TIME);
            int wifiStateIdx = cursor.getColumnIndex(COLUMN_STAT_WIFI_STATE);
            int triggerIdx = cursor.getColumnIndex(COLUMN_STAT_TRIGGER);
            while (cursor != null && cursor.moveToNext()) {
                long timeInMillis = cursor.getLong(timeIdx);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(timeInMillis);
                String wifiState = cursor.getString(wifiStateIdx);
                String trigger = cursor.getString(triggerIdx);
                entries.add(new ScheduleEntry(cal, wifiState, trigger));
            }
            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return entries;
    }

    // returns a list of all timers
    public ArrayList getTimers() {
        // Returns every timer, active or not, as WifiTimer objects whose from and to calendars
        // carry only the stored hour and minute on one fixed date, so comparing them with
        // compareTo compares times of day. A query failure leaves the cursor null and yields an
        // empty list.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        ArrayList entries = new ArrayList();
        openDatabase();
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_TIMER,
                    new String[]{
                            COLUMN_ID,
                            COLUMN_TIMER_FROM,
                            COLUMN_TIMER_TO,
                            COLUMN_TIMER_INTERVAL,
                            COLUMN_TIMER_ACTIVE,
                            COLUMN_TIMER_MONDAY,
                            COLUMN_TIMER_TUESDAY,
                            COLUMN_TIMER_WEDNESDAY,
                            COLUMN_TIMER_THURSDAY,
                            COLUMN_TIMER_FRIDAY,
                            COLUMN_TIMER_SATURDAY,
                            COLUMN_TIMER_SUNDAY},
                    null,
                    null,
                    null,
                    null,
                    null);
        } catch (Exception e) {}
        // Row reading has its own try: a row whose time text fails to parse ends the loop, keeps
        // the timers read before it, and the cursor and database are still closed below.
        try {
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                String from = cursor.getString(cursor.getColumnIndex(COLUMN_TIMER_FROM));
                String to = cursor.getString(cursor.getColumnIndex(COLUMN_TIMER_TO));
                int interval = cursor.getInt(cursor.getColumnIndex(COLUMN_TIMER_INTERVAL));
                boolean active = cursor.getInt(cursor.getColumnIndex(COLUMN_TIMER_ACTIVE)) == 1;
                int monday = cursor.getInt(cursor.getColumnIndex(COLUMN_TIMER_MONDAY));
                int tuesday = cursor.getInt(cursor.getColumnIndex(COLUMN_TIMER_TUESDAY));
                int wednesday = cursor.getInt(cursor.getColumnIndex(COLUMN_TIMER_WEDNESDAY));
                int thursday = cursor.getInt(cursor.getColumnIndex(COLUMN_TIMER_THURSDAY));
                int friday = cursor.getInt(cursor.getColumnIndex(COLUMN_TIMER_FRIDAY));
                int saturday = cursor.getInt(cursor.getColumnIndex(COLUMN_TIMER_SATURDAY));
                int sunday = cursor.getInt(cursor.getColumnIndex(COLUMN_TIMER_SUNDAY));
                Calendar fromCal = Calendar.getInstance();
                // parse yields the time on the epoch day with zero seconds and milliseconds; the
                // date is then replaced with year 1977, month index 1, day 1 so the from and to of
                // every timer share one date. overlapsOtherTimer relies on this when it compares
                // these calendars.
                fromCal.setTime(sdf.parse(from));
                fromCal.set(1977, 1, 1);
                fromCal.set(Calendar.SECOND, 0);
                Calendar toCal = Calendar.getInstance();
                toCal.setTime(sdf.parse(to));
                toCal.set(1977, 1, 1);
                toCal.set(Calendar.SECOND, 0);
                entries.add(new WifiTimer(id, fromCal, toCal, interval, active, monday==1, tuesday==1, wednesday==1, thursday==1, friday==1, saturday==1, sunday==1));
            }
        } catch (Exception ex) {}
        if (cursor != null) {
            cursor.close();
        }
        closeDatabase();
        return entries;
    }

    // gets the time (this date), when the next timer is scheduled to be performed
    public Calendar getNextTimerTime() {
        // Works on per-weekday lists of active timers sorted by start, where each NodeCell carries
        // start hour and minute in lac and cid, end hour and minute in minSignal and maxSignal,
        // and the interval in minutes in accessPointId. Returns null when no day of the week has
        // an active timer.
        ArrayList timersByDay = getTimersByDay();
        Calendar now = Calendar.getInstance();
        int todayIndex = now.get(Calendar.DAY_OF_WEEK) - 1; // Calendar.DAY_OF_WEEK == 1 means Sunday => Calendar.DAY_OF_WEEK - 1 = 0 if sunday
        String OP = "NEXT";
        // now, from and to are pinned to the same fixed date so the comparisons below look only at
        // hour and minute; the returned calendar is built from a fresh instance later, so it keeps
        // the real date.
        now.set(1977, 1, 1);
        now.set(Calendar.SECOND, 0);
        ArrayList todayEntries = (ArrayList)timersByDay.get(todayIndex);
        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();
        from.set(1977, 1, 1);
        from.set(Calendar.SECOND, 0);
        to.set(1977, 1, 1);
        to.set(Calendar.SECOND, 0);
        int i;
        // Scans today's timers in start order and stops at the first one that still matters: THIS
        // when it hasn't started yet, NOW+INTERVAL when it has started and one more interval from
        // now still ends by its end time. With an 08:00–18:00 timer and interval 30: at 07:50 the
        // result is THIS; at 10:15, 10:45 is not after 18:00, giving NOW+INTERVAL; at 17:45, 18:15
        // is past 18:00, so the scan moves on and OP stays NEXT.
        for (i = 0; i < todayEntries.size(); i++) {
            from.set(Calendar.HOUR_OF_DAY, ((NodeCell)todayEntries.get(i)).lac);
            from.set(Calendar.MINUTE, ((NodeCell)todayEntries.get(i)).cid);
            to.set(Calendar.HOUR_OF_DAY, ((NodeCell)todayEntries.get(i)).minSignal);
            to.set(Calendar.MINUTE, ((NodeCell)todayEntries.get(i)).maxSignal);
            if (now.compareTo(from) < 0) {
                OP = "THIS";
                break;
            } else {
                Calendar next = (Calendar) now.clone();
                next.add(Calendar.MINUTE, ((NodeCell)todayEntries.get(i)).accessPointId);
                if (next.compareTo(to) <= 0) {
                    OP = "NOW+INTERVAL";
                    break;
                } else {
                    OP = "NEXT";
                }
            }
        }
        Calendar retval = null;
        // NOW+INTERVAL returns the real current time plus the interval, so 10:15 with interval 30
        // gives 10:45 today; THIS returns today at the timer's start hour and minute, with the
        // current seconds left in place.
        if (OP.equals("NOW+INTERVAL")) {
            retval = Calendar.getInstance();
            retval.add(Calendar.MINUTE, ((NodeCell)todayEntries.get(i)).accessPointId);
        } else if (OP.equals("THIS")) {
            retval = Calendar.getInstance();
            retval.set(Calendar.HOUR_OF_DAY, ((NodeCell)todayEntries.get(i)).lac);
            retval.set(Calendar.MINUTE, ((NodeCell)todayEntries.get(i)).cid);
        } else if (OP.equals("NEXT")) {
            if (i >= todayEntries.size() - 1) { // i is already at some past event! then retrieve next day and start from beginning
                int skip = 0;
                boolean timerFound = false;
                ArrayList dayTimers;
                // Walks forward one weekday at a time, wrapping from index 6 to 0, until a day
                // with at least one timer is found; skip counts the days moved. After seven steps
                // the search is back on today's weekday a week later, and an eighth step means no
                // day has any timer. Example: on Friday (index 5) with the next timer on Monday,
                // indexes 6 and 0 are empty and index 1 is reached at skip 3.
                do {
                    skip++;
                    todayIndex++;
                    if (skip == 8) {
                        return null;
                    }
                    if (todayIndex == 7) {
                        todayIndex = 0; // begin with sunday again
                    }

                    dayTimers = (ArrayList)timersByDay.get(todayIndex);
                    if (dayTimers.size() != 0) {
                        timerFound = true;
                    }
                } while (!timerFound);
                retval = Calendar.getInstance();
                // The result is today plus skip days at that day's first timer, which is the
                // earliest only because getTimersByDay sorted the list; adding to DAY_OF_MONTH
                // rolls over month and year ends.
                retval.add(Calendar.DAY_OF_MONTH, skip);
                retval.set(Calendar.HOUR_OF_DAY, ((NodeCell) dayTimers.get(0)).lac);
                retval.set(Calendar.MINUTE, ((NodeCell) dayTimers.get(0)).cid);
            } else {
                retval = Calendar.getInstance();
                retval.set(Calendar.HOUR_OF_DAY, ((NodeCell)todayEntries.get(i+1)).lac);
                retval.set(Calendar.MINUTE, ((NodeCell)todayEntries.get(i+1)).cid);
            }
        }
        return retval;
    }

    // returns a list in which index 0 = sunday, ..., 6 = saturday
    // every list either consists of NodeCells (to represent timers on that day), otherwise the list is empty.
    public ArrayList getTimersByDay() {
        // Each active timer flagged for a weekday contributes one NodeCell to that weekday's list,
        // so a timer set for three days appears in three lists. The NodeCell fields serve as plain
        // holders for start, end and interval, as the trailing comments show, and getNextTimerTime
        // and sortByTime read them back with that meaning.
        ArrayList retval = new ArrayList();
        ArrayList timers = getTimers();
        retval.add(new ArrayList());
        retval.add(new ArrayList());
        retval.add(new ArrayList());
        retval.add(new ArrayList());
        retval.add(new ArrayList());
        retval.add(new ArrayList());
        retval.add(new ArrayList());
        ArrayList td = (ArrayList)retval.get(0);
        for (int i = 0; i < timers.size(); i++) {
            if (((WifiTimer)timers.get(i)).active && ((WifiTimer)timers.get(i)).sunday) {
                NodeCell ac = new NodeCell();
                ac.lac = ((WifiTimer)timers.get(i)).from.getTime().getHours(); // start hour
                ac.cid = ((WifiTimer)timers.get(i)).from.getTime().getMinutes(); // start min
                ac.minSignal = ((WifiTimer)timers.get(i)).to.getTime().getHours(); // end hour
                ac.maxSignal = ((WifiTimer)timers.get(i)).to.getTime().getMinutes(); // end min
                ac.operatorId = "Sunday"; // dayName
                ac.accessPointId = ((WifiTimer)timers.get(i)).interval; // interval
                td.add(ac);
            }
        }
        // Sorting each list right after filling it is what lets getNextTimerTime treat index 0 as
        // the day's earliest timer.
        sortByTime(td);
        ArrayList md = (ArrayList)retval.get(1);
        for (int i = 0; i < timers.size(); i++) {
            if (((WifiTimer)timers.get(i)).active && ((WifiTimer)timers.get(i)).monday) {
                NodeCell ac = new NodeCell();
                ac.lac = ((WifiTimer)timers.get(i)).from.getTime().getHours(); // start hour
                ac.cid = ((WifiTimer)timers.get(i)).from.getTime().getMinutes(); // start min
                ac.minSignal = ((WifiTimer)timers.get(i)).to.getTime().getHours(); // end hour
                ac.maxSignal = ((WifiTimer)timers.get(i)).to.getTime().getMinutes(); // end min
                ac.operatorId = "Monday"; // dayName
                ac.accessPointId = ((WifiTimer)timers.get(i)).interval; // interval
                md.add(ac);
            }
        }
        sortByTime(md);
        ArrayList tdd = (ArrayList)retval.get(2);
        for (int i = 0; i < timers.size(); i++) {
            if (((WifiTimer)timers.get(i)).active && ((WifiTimer)timers.get(i)).tuesday) {
                NodeCell ac = new NodeCell();
                ac.lac = ((WifiTimer)timers.get(i)).from.getTime().getHours(); // start hour
                ac.cid = ((WifiTimer)timers.get(i)).from.getTime().getMinutes(); // start min
                ac.minSignal = ((WifiTimer)timers.get(i)).to.getTime().getHours(); // end hour
                ac.maxSignal = ((WifiTimer)timers.get(i)).to.getTime().getMinutes(); // end min
                ac.operatorId = "Tuesday"; // dayName
                ac.accessPointId = ((WifiTimer)timers.get(i)).interval; // interval
                tdd.add(ac);
            }
        }
        sortByTime(tdd);
        ArrayList wd = (ArrayList)retval.get(3);
        for (int i = 0; i < timers.size(); i++) {
            if (((WifiTimer)timers.get(i)).active && ((WifiTimer)timers.get(i)).wednesday) {
                NodeCell ac = new NodeCell();
                ac.lac = ((WifiTimer)timers.get(i)).from.getTime().getHours(); // start hour
                ac.cid = ((WifiTimer)timers.get(i)).from.getTime().getMinutes(); // start min
                ac.minSignal = ((WifiTimer)timers.get(i)).to.getTime().getHours(); // end hour
                ac.maxSignal = ((WifiTimer)timers.get(i)).to.getTime().getMinutes(); // end min
                ac.operatorId = "Wednesday"; // dayName
                ac.accessPointId = ((WifiTimer)timers.get(i)).interval; // interval
                wd.add(ac);
            }
        }
        sortByTime(wd);
        ArrayList thd = (ArrayList)retval.get(4);
        for (int i = 0; i < timers.size(); i++) {
            if (((WifiTimer)timers.get(i)).active && ((WifiTimer)timers.get(i)).thursday) {
                NodeCell ac = new NodeCell();
                ac.lac = ((WifiTimer)timers.get(i)).from.getTime().getHours(); // start hour
                ac.cid = ((WifiTimer)timers.get(i)).from.getTime().getMinutes(); // start min
                ac.minSignal = ((WifiTimer)timers.get(i)).to.getTime().getHours(); // end hour
                ac.maxSignal = ((WifiTimer)timers.get(i)).to.getTime().getMinutes(); // end min
                ac.operatorId = "Thursday"; // dayName
                ac.accessPointId = ((WifiTimer)timers.get(i)).interval; // interval
                thd.add(ac);
            }
        }
        sortByTime(thd);
        ArrayList fd = (ArrayList)retval.get(5);
        for (int i = 0; i < timers.size(); i++) {
            if (((WifiTimer)timers.get(i)).active && ((WifiTimer)timers.get(i)).friday) {
                NodeCell ac = new NodeCell();
                ac.lac = ((WifiTimer)timers.get(i)).from.getTime().getHours(); // start hour
                ac.cid = ((WifiTimer)timers.get(i)).from.getTime().getMinutes(); // start min
                ac.minSignal = ((WifiTimer)timers.get(i)).to.getTime().getHours(); // end hour
                ac.maxSignal = ((WifiTimer)timers.get(i)).to.getTime().getMinutes(); // end min
                ac.operatorId = "Friday"; // dayName
                ac.accessPointId = ((WifiTimer)timers.get(i)).interval; // interval
                fd.add(ac);
            }
        }
        sortByTime(fd);
        ArrayList sd = (ArrayList)retval.get(6);
        for (int i = 0; i < timers.size(); i++) {
            if (((WifiTimer)timers.get(i)).active && ((WifiTimer)timers.get(i)).saturday) {
                NodeCell ac = new NodeCell();
                ac.lac = ((WifiTimer)timers.get(i)).from.getTime().getHours(); // start hour
                ac.cid = ((WifiTimer)timers.get(i)).from.getTime().getMinutes(); // start min
                ac.minSignal = ((WifiTimer)timers.get(i)).to.getTime().getHours(); // end hour
                ac.maxSignal = ((WifiTimer)timers.get(i)).to.getTime().getMinutes(); // end min
                ac.operatorId = "Saturday"; // dayName
                ac.accessPointId = ((WifiTimer)timers.get(i)).interval; // interval
                sd.add(ac);
            }
        }
        sortByTime(sd);
        return retval;
    }

    // sorts timers by time (must be used together with WifiDatabase::getTimersByDay)
    public void sortByTime(ArrayList obj) {
        // Sorts in place by start hour (lac) and minute (cid), earliest first, as a bubble sort:
        // the pass for each i calls bubbleSwap with p = i and moves from the end of the list down
        // to index size - i, carrying the earliest remaining element towards the front.
        if (obj.size() <= 1) {
            return;
        }
        // Example for [09:00, 07:00, 08:00]: the pass with i = 3 compares indexes 1–2 (no swap)
        // then 0–1 (swap), giving [07:00, 09:00, 08:00]; the pass with i = 2 compares 1–2 and
        // swaps, giving [07:00, 08:00, 09:00]; i = 1 returns at once.
        for (int i = obj.size(); i >= 1; i--) {
            bubbleSwap(obj, i, 1);
        }
    }

    /**
     * One pass of the sort, written recursively: q counts pairs from the end, comparing the
     * elements at size-q-1 and size-q and swapping when the first starts later, until q reaches p.
     * The recursion depth is p - 1, so it grows with the list length.
     */
    public void bubbleSwap(ArrayList obj, int p, int q)
    {
        if (q == p)
            return;

        Date i = new Date();
        Date j = new Date();
        // Both Dates start from the current moment and only hours and minutes are overwritten, so
        // the comparison is driven by the start time of day.
        i.setHours(((NodeCell)obj.get(obj.size()-q-1)).lac);
        i.setMinutes(((NodeCell)obj.get(obj.size()-q-1)).cid);
        j.setHours(((NodeCell)obj.get(obj.size()-q)).lac);
        j.setMinutes(((NodeCell)obj.get(obj.size()-q)).cid);
        if (i.compareTo(j) > 0)
        {
            NodeCell temp = (NodeCell)obj.get(obj.size()-q-1);
            obj.set(obj.size()-q-1, obj.get(obj.size()-q));
            obj.set(obj.size()-q, temp);
        }
        bubbleSwap(obj, p, q + 1);
    }

    // determines whether the given WifiTimer overlaps with another timer entry
    public boolean overlapsOtherTimer(WifiTimer t, int id) {
        // Reports whether t shares a weekday with another active timer whose time range meets or
        // intersects t's. id is excluded so a timer being edited isn't compared with its own
        // stored row; an inactive t never overlaps. Stored timers come from getTimers on a fixed
        // date, so t.from and t.to must carry that same date for compareTo to compare times of day
        // only.
        ArrayList timers = getTimers();
        boolean overlapTimerFound = false;
        if (t.active) {
            // One loop per weekday, entered only when t runs that day; the loop condition also
            // skips the remaining weekdays once an overlap has been found.
            for (int i = 0; i < timers.size() && overlapTimerFound == false && t.monday == true; i++) {
                WifiTimer tr = (WifiTimer) timers.get(i);
                if (tr.active && tr.id != id) {
                    // The four tests cover tr running at t's start, tr starting inside t, tr
                    // enclosing t, and tr inside t. Boundaries count as overlap: tr 08:00–10:00
                    // against t 10:00–12:00 passes the first test because tr.to equals t.from.
                    if (tr.monday && tr.from.compareTo(t.from) <= 0 && tr.to.compareTo(t.from) >= 0) {
                        overlapTimerFound = true;
                    } else if (tr.monday && tr.from.compareTo(t.from) >= 0 && tr.from.compareTo(t.to) <= 0) {
                        overlapTimerFound = true;
                    } else if (tr.monday && tr.from.compareTo(t.from) <= 0 && tr.to.compareTo(t.to) >= 0) {
                        overlapTimerFound = true;
                    } else if (tr.monday && tr.from.compareTo(t.from) >= 0 && tr.to.compareTo(t.to) <= 0) {
                        overlapTimerFound = true;
                    }
                }
            }
            for (int i = 0; i < timers.size() && overlapTimerFound == false && t.tuesday == true; i++) {
                WifiTimer tr = (WifiTimer) timers.get(i);
                if (tr.active && tr.id != id) {
                    if (tr.tuesday && tr.from.compareTo(t.from) <= 0 && tr.to.compareTo(t.from) >= 0) {
                        overlapTimerFound = true;
                    } else if (tr.tuesday && tr.from.compareTo(t.from) >= 0 && tr.from.compareTo(t.to) <= 0) {
                        overlapTimerFound = true;
                    } else if (tr.tuesday && tr.from.compareTo(t.from) <= 0 && tr.to.compareTo(t.to) >= 0) {
                        overlapTimerFound = true;
                    } else if (tr.tuesday && tr.from.compareTo(t.from) >= 0 && tr.to.compareTo(t.to) <= 0) {
                        overlapTimerFound = true;
                    }
                }
            }
            for (int i = 0; i < timers.size() && overlapTimerFound == false && t.wednesday == true; i++) {
                WifiTimer tr = (WifiTimer) timers.get(i);
                if (tr.active && tr.id != id) {
                    if (tr.wednesday && tr.from.compareTo(t.from) <= 0 && tr.to.compareTo(t.from) >= 0) {
                        overlapTimerFound = true;
                    } else if (tr.wednesday && tr.from.compareTo(t.from) >= 0 && tr.from.compareTo(t.to) <= 0) {
                        overlapTimerFound = true;
                    } else if (tr.wednesday && tr.from.compareTo(t.from) <= 0 && tr.to.compareTo(t.to) >= 0) {
                        overlapTimerFound = true;
                    } else if (tr.wednesday && tr.from.compareTo(t.from) >= 0 && tr.to.compareTo(t.to) <= 0) {
                        overlapTimerFound = true;
                    }
                }
            }
            for (int i = 0; i < timers.size() && overlapTimerFound == false && t.thursday == true; i++) {
                WifiTimer tr = (WifiTimer) timers.get(i);
                if (tr.active && tr.id != id) {
                    if (tr.thursday && tr.from.compareTo(t.from) <= 0 && tr.to.compareTo(t.from) >= 0) {
                        overlapTimerFound = true;
                    } else if (tr.thursday && tr.from.compareTo(t.from) >= 0 && tr.from.compareTo(t.to) <= 0) {
                        overlapTimerFound = true;
                    } else if (tr.thursday && tr.from.compareTo(t.from) <= 0 && tr.to.compareTo(t.to) >= 0) {
                        overlapTimerFound = true;
                    } else if (tr.thursday && tr.from.compareTo(t.from) >= 0 && tr.to.compareTo(t.to) <= 0) {
                        overlapTimerFound = true;
                    }
                }
            }
            for (int i = 0; i < timers.size() && overlapTimerFound == false && t.friday == true; i++) {
                WifiTimer tr = (WifiTimer) timers.get(i);
                if (tr.active && tr.id != id) {
                    if (tr.friday && tr.from.compareTo(t.from) <= 0 && tr.to.compareTo(t.from) >= 0) {
                        overlapTimerFound = true;
                    } else if (tr.friday && tr.from.compareTo(t.from) >= 0 && tr.from.compareTo(t.to) <= 0) {
                        overlapTimerFound = true;
                    } else if (tr.friday && tr.from.compareTo(t.from) <= 0 && tr.to.compareTo(t.to) >= 0) {
                        overlapTimerFound = true;
                    } else if (tr.friday && tr.from.compareTo(t.from) >= 0 && tr.to.compareTo(t.to) <= 0) {
                        overlapTimerFound = true;
                    }
                }
            }
            for (int i = 0; i < timers.size() && overlapTimerFound == false && t.saturday == true; i++) {
                WifiTimer tr = (WifiTimer) timers.get(i);
                if (tr.active && tr.id != id) {
                    if (tr.saturday && tr.from.compareTo(t.from) <= 0 && tr.to.compareTo(t.from) >= 0) {
                        overlapTimerFound = true;
                    } else if (tr.saturday && tr.from.compareTo(t.from) >= 0 && tr.from.compareTo(t.to) <= 0) {
                        overlapTimerFound = true;
                    } else if (tr.saturday && tr.from.compareTo(t.from) <= 0 && tr.to.compareTo(t.to) >= 0) {
                        overlapTimerFound = true;
                    } else if (tr.saturday && tr.from.compareTo(t.from) >= 0 && tr.to.compareTo(t.to) <= 0) {
                        overlapTimerFound = true;
                    }
                }
            }
            for (int i = 0; i < timers.size() && overlapTimerFound == false && t.sunday == true; i++) {
                WifiTimer tr = (WifiTimer) timers.get(i);
                if (tr.active && tr.id != id) {
                    if (tr.sunday && tr.from.compareTo(t.from) <= 0 && tr.to.compareTo(t.from) >= 0) {
                        overlapTimerFound = true;
                    } else if (tr.sunday && tr.from.compareTo(t.from) >= 0 && tr.from.compareTo(t.to) <= 0) {
                        overlapTimerFound = true;
                    } else if (tr.sunday && tr.from.compareTo(t.from) <= 0 && tr.to.compareTo(t.to) >= 0) {
                        overlapTimerFound = true;
                    } else if (tr.sunday && tr.from.compareTo(t.from) >= 0 && tr.to.compareTo(t.to) <= 0) {
                        overlapTimerFound = true;
                    }
                }
            }
        }
        return overlapTimerFound;
    }

    // deletes a timer
    public int deleteTimer(WifiTimer t) {
        // Deletes by t.id only; returns the number of rows removed, which is 0 when no row has
        // that id or the delete throws.
        int rowsAffected = 0;
        try {
            openDatabase();
            rowsAffected = database.delete(TABLE_TIMER, COLUMN_ID + "=" + t.id, null);
        } catch (Exception ex) {}
        closeDatabase();
        return rowsAffected;
    }

    // returns the disconnection delay
    public int getDisconnectionDelay() {
        // With no setting row the read from the empty cursor throws and the literal default is
        // returned; the setting getters below follow the same pattern, each with its own default.
        int disconnectionDelay = 30;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = database.query(TABLE_SETTING,
                    new String[]{ COLUMN_SETTING_DISCONNECTION_DISABLE_DELAY },
                    null,
                    null,
                    null,
                    null,
                    null);
            if (cursor != null) {
                cursor.moveToFirst();
                disconnectionDelay = cursor.getInt(cursor.getColumnIndex(COLUMN_SETTING_DISCONNECTION_DISABLE_DELAY));
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return disconnectionDelay;
    }

    /**
     * Returns the stored value unchanged, or 45 when the setting row can't be read.
     */
    public int getConnTrialTimeout() {
        int trialTimeout = 45;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = database.query(TABLE_SETTING,
                    new String[]{ COLUMN_SETTING_CONN_TRIAL_TIMEOUT },
                    null,
                    null,
                    null,
                    null,
                    null);
            if (cursor != null) {
                cursor.moveToFirst();
                trialTimeout = cursor.getInt(cursor.getColumnIndex(COLUMN_SETTING_CONN_TRIAL_TIMEOUT));
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return trialTimeout;
    }

    // returns whether the wifi lock setting is on
    public boolean isWifiLock() {
        // The fallback is the current static PreferenceHelper.lockWifi; a stored value counts as
        // on only when it is exactly 1, so any other number reads as off.
        int wifiLock = PreferenceHelper.lockWifi ? 1 : 0;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = database.query(TABLE_SETTING,
                    new String[]{COLUMN_SETTING_WIFI_LOCK},
                    null,
                    null,
                    null,
                    null,
                    null);
            if (cursor != null) {
                cursor.moveToFirst();
                wifiLock = cursor.getInt(cursor.getColumnIndex(COLUMN_SETTING_WIFI_LOCK));
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return wifiLock == 1;
    }

    /**
     * Returns the stored value unchanged, or 60 when the setting row can't be read.
     */
    public int getUserTimeout() {
        int userTimeout = 60;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = database.query(TABLE_SETTING,
                    new String[]{COLUMN_SETTING_USER_TIMEOUT},
                    null,
                    null,
                    null,
                    null,
                    null);
            if (cursor != null) {
                cursor.moveToFirst();
                userTimeout = cursor.getInt(cursor.getColumnIndex(COLUMN_SETTING_USER_TIMEOUT));
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return userTimeout;
    }

    /**
     * Returns the stored value, or 3 when it can't be read; deleteOldStats doesn't use this method
     * and reads its period from preferences instead.
     */
    public int getHistoryPeriod() {
        int historyPeriod = 3;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = database.query(TABLE_SETTING,
                    new String[]{COLUMN_SETTING_HISTORY_PERIOD},
                    null,
                    null,
                    null,
                    null,
                    null);
            if (cursor != null) {
                cursor.moveToFirst();
                historyPeriod = cursor.getInt(cursor.getColumnIndex(COLUMN_SETTING_HISTORY_PERIOD));
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return historyPeriod;
    }

    // returns the automatic startup setting
    public boolean isAutomaticStartup() {
        // With no setting row, the current PreferenceHelper.automaticStartup value is returned; a
        // stored value counts as on only when it is exactly 1.
        int isOn = (PreferenceHelper.automaticStartup ? 1 : 0);
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = database.query(TABLE_SETTING,
                                    new String[]{ COLUMN_SETTING_AUTOMATIC_STARTUP },
                                    null,
                                    null,
                                    null,
                                    null,
                                    null);
            if (cursor != null) {
                cursor.moveToFirst();
                isOn = cursor.getInt(cursor.getColumnIndex(COLUMN_SETTING_AUTOMATIC_STARTUP));
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return isOn == 1;
    }

    /**
     * Falls back to the static PreferenceHelper.foregroundOption; only a stored 1 reads as on.
     */
    public boolean isForeground() {
        int isOn = (PreferenceHelper.foregroundOption ? 1 : 0);
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = database.query(TABLE_SETTING,
                    new String[]{COLUMN_SETTING_FOREGROUND},
                    null,
                    null,
                    null,
                    null,
                    null);
            if (cursor != null) {
                cursor.moveToFirst();
                isOn = cursor.getInt(cursor.getColumnIndex(COLUMN_SETTING_FOREGROUND));
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return isOn == 1;
    }

    /**
     * Falls back to the static PreferenceHelper.autoconnectOption; only a stored 1 reads as on.
     */
    public boolean isAutoconnect() {
        int isOn = (PreferenceHelper.autoconnectOption ? 1 : 0);
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = database.query(TABLE_SETTING,
                    new String[]{COLUMN_SETTING_AUTOCONNECT},
                    null,
                    null,
                    null,
                    null,
                    null);
            if (cursor != null) {
                cursor.moveToFirst();
                isOn = cursor.getInt(cursor.getColumnIndex(COLUMN_SETTING_AUTOCONNECT));
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return isOn == 1;
    }

    // returns the first run flag
    public boolean isFirstRun() {
        // Falls back to the static PreferenceHelper.firstRun; only a stored 1 reads as a first
        // run.
        int isFirstRun = (PreferenceHelper.firstRun ? 1 : 0);
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = database.query(TABLE_SETTING,
                    new String[]{COLUMN_SETTING_FIRST_RUN},
                    null,
                    null,
                    null,
                    null,
                    null);
            if (cursor != null) {
                cursor.moveToFirst();
                isFirstRun = cursor.getInt(cursor.getColumnIndex(COLUMN_SETTING_FIRST_RUN));
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return isFirstRun == 1;
    }

    /**
     * Falls back to the static PreferenceHelper.loggingOption; only a stored 1 reads as on.
     */
    public boolean isLogging() {
        int isOn = (PreferenceHelper.loggingOption ? 1 : 0);
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = database.query(TABLE_SETTING,
                    new String[]{COLUMN_SETTING_LOGGING},
                    null,
                    null,
                    null,
                    null,
                    null);
            if (cursor != null) {
                cursor.moveToFirst();
                isOn = cursor.getInt(cursor.getColumnIndex(COLUMN_SETTING_LOGGING));
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return isOn == 1;
    }

    /**
     * Returns the stored integer as it is, or 2 when the setting row can't be read, leaving its
     * interpretation to the caller.
     */
    public int getConsiderStrength() {
        int considerStrength = 2;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = database.query(TABLE_SETTING,
                    new String[]{ COLUMN_SETTING_CONSIDER_STRENGTH },
                    null,
                    null,
                    null,
                    null,
                    null);
            if (cursor != null) {
                cursor.moveToFirst();
                considerStrength = cursor.getInt(cursor.getColumnIndex(COLUMN_SETTING_CONSIDER_STRENGTH));
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return considerStrength;
    }

    /**
     * Process-wide memory of the last SSID and base station that recordSignal handled and of that
     * pair's min and max signal, shared by all instances. The shortcut in recordSignal is used
     * only while both caches are above 0.
     */
    static String lastOperator = "";
    static String lastSsid = "";
    static int lastLac = 0;
    static int lastCid = 0;
    static int minSigCache = 0;
    static int maxSigCache = 0;

    // widens the stored min / max signal for the given base station and access point if the signal lies outside it
    public void recordSignal(String ssid, int signal, String operator, int lac, int cid) {
        // Readings of 32 or more and of 1 or less are dropped, so only values from 2 to 31 are
        // recorded.
        if (signal >= 32 || signal <= 1) {
            return;
        }

        Cursor cursor = null;
        try {
            // Shortcut: when SSID, operator, lac and cid equal the previous call's and both cached
            // bounds are set, a signal strictly between them can't widen the range, so the method
            // returns before opening the database. A changed key, or caches that aren't set,
            // resets both caches to -1 before the database is consulted.
            if (ssid != null && ssid.equals(lastSsid) && operator != null && operator.equals(lastOperator) && lac == lastLac && cid == lastCid &&
                    minSigCache > 0 && maxSigCache > 0) {
                if (signal < maxSigCache && signal > minSigCache) {
                    Main2.writeLog(context, "Already in range!");
                    return; // already in range
                }
            } else {
                minSigCache = -1;
                maxSigCache = -1;
            }
            // Looked up before openDatabase because getAccessPointId takes the semaphore itself.
            // An unknown SSID gives -1 and nothing is recorded; this method never creates node_b
            // rows, so the base station must have been added with insertNodeB first.
            long ap = getAccessPointId(ssid, ""); // look up the access point by ssid
            if (ap < 0) {
                return;
            }
            openDatabase();
            cursor = database.query(TABLE_NODE_B,
                    new String[]{COLUMN_NODE_B_MIN_SIG, COLUMN_NODE_B_MAX_SIG},
                    COLUMN_NODE_B_OPERATOR_ID + "=?" +
                            " and " + COLUMN_NODE_B_LAC + "=" + lac +
                            " and " + COLUMN_NODE_B_CELL_ID + "=" + cid +
                            " and " + COLUMN_NODE_B_ACCESS_POINT + "=" + ap,
                    new String[]{String.valueOf(operator)},
                    null,
                    null,
                    null);
            // When no row links this base station to the access point, moveToFirst is false and
            // nothing is written.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int minSig = cursor.getInt(
                            cursor.getColumnIndex(COLUMN_NODE_B_MIN_SIG));
                    int maxSig = cursor.getInt(
                            cursor.getColumnIndex(COLUMN_NODE_B_MAX_SIG));
                    cursor.close();
                    minSigCache = minSig;
                    maxSigCache = maxSig;
                    // Each bound is widened on its own, with -1 treated as unset. Example: stored
                    // 10..20 and signal 25 set max to 25 and leave min; a later 15 for the same
                    // key falls strictly inside 10..25 and takes the shortcut. A signal equal to a
                    // bound changes nothing.
                    if (maxSig == -1 || signal > maxSig) {
                        ContentValues nodeBValues = new ContentValues();
                        nodeBValues.put(COLUMN_NODE_B_MAX_SIG, signal);
                        maxSigCache = signal;
                        database.update(TABLE_NODE_B,
                                nodeBValues,
                                COLUMN_NODE_B_OPERATOR_ID + "=?" +
                                        " and " + COLUMN_NODE_B_LAC + "=" + lac +
                                        " and " + COLUMN_NODE_B_CELL_ID + "=" + cid +
                                        " and " + COLUMN_NODE_B_ACCESS_POINT + "=" + ap,
                                new String[]{String.valueOf(operator)});
                    }
                    if (minSig == -1 || signal < minSig) {
                        ContentValues nodeBValues = new ContentValues();
                        nodeBValues.put(COLUMN_NODE_B_MIN_SIG, signal);
                        minSigCache = signal;
                        database.update(TABLE_NODE_B,
                                nodeBValues,
                                COLUMN_NODE_B_OPERATOR_ID + "=?" +
                                        " and " + COLUMN_NODE_B_LAC + "=" + lac +
                                        " and " + COLUMN_NODE_B_CELL_ID + "=" + cid +
                                        " and " + COLUMN_NODE_B_ACCESS_POINT + "=" + ap,
                                new String[]{String.valueOf(operator)});
                    }
                }
            }
            // When no row matched, the cursor is still open here; in the matched branch it was
            // closed before the updates, hence the isClosed check.
            if (!(cursor == null) && !cursor.isClosed()) {
                cursor.close();
            }
            // The key is saved only when the run gets here without an exception; the early return
            // for an unknown access point leaves the previous key in place with caches at -1, so
            // the shortcut can't fire on it.
            lastOperator = operator;
            lastSsid = ssid;
            lastLac = lac;
            lastCid = cid;
        } catch (Exception ex) {
            Main2.writeLog(context, "Exception: " + (ex.getMessage() == null ? "null exception msg!" : ex.getMessage()));
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
    }

    /**
     * Reads the first access_point row with the SSID and returns it as an AccessPoint, or null
     * when none matches or the query fails, since id then stays -1.
     */
    public AccessPoint getAccessPointByName(String ssid, String mac) {
        int id = -1;
        int isAuto = 0;
        Cursor cursor = null;
        int connTime = 0;
        int autoLocks = 0;
        int totFailed = 0;
        float avgFailed = 0;
        int avgFailedMultiples = 0;
        String macAddress = null;
        try {
            openDatabase();
            cursor = database.query(TABLE_ACCESS_POINT,
                    new String[]{COLUMN_ID, COLUMN_ACCESS_POINT_AUTO, COLUMN_ACCESS_POINT_MAC,
                                COLUMN_ACCESS_POINT_CONNECTION_TIME, COLUMN_ACCESS_POINT_AUTO_LOCKS,
                                COLUMN_ACCESS_POINT_TOT_FAILED,
                                COLUMN_ACCESS_POINT_AVG_FAILED,
                                COLUMN_ACCESS_POINT_AVG_FAILED_MULT},
                    COLUMN_ACCESS_POINT_SSID + "=?",
                    new String[]{ssid},
                    null,
                    null,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                    isAuto = cursor.getInt(cursor.getColumnIndex(COLUMN_ACCESS_POINT_AUTO));
                    macAddress = cursor.getString(cursor.getColumnIndex(COLUMN_ACCESS_POINT_MAC));
                    connTime = cursor.getInt(cursor.getColumnIndex(COLUMN_ACCESS_POINT_CONNECTION_TIME));
                    autoLocks = cursor.getInt(cursor.getColumnIndex(COLUMN_ACCESS_POINT_AUTO_LOCKS));
                    totFailed = cursor.getInt(cursor.getColumnIndex(COLUMN_ACCESS_POINT_TOT_FAILED));
                    avgFailed = cursor.getFloat(cursor.getColumnIndex(COLUMN_ACCESS_POINT_AVG_FAILED));
                    avgFailedMultiples = cursor.getInt(cursor.getColumnIndex(COLUMN_ACCESS_POINT_AVG_FAILED_MULT));
                }
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return id < 0 ? null : new AccessPoint(id, macAddress, ssid, isAuto == 1, connTime, avgFailed, avgFailedMultiples, totFailed, autoLocks);
    }

    /**
     * False both when the row's auto value is anything but 1 and when no row has that id.
     */
    public boolean isAccessPointAuto(int id) {
        boolean isAuto = false;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = database.query(TABLE_ACCESS_POINT,
                    new String[]{COLUMN_ACCESS_POINT_AUTO},
                    COLUMN_ID + "=" + id,
                    null,
                    null,
                    null,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    isAuto = cursor.getInt(cursor.getColumnIndex(COLUMN_ACCESS_POINT_AUTO)) == 1;
                }
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return isAuto;
    }

    /**
     * Returns an empty string when no row has that id or the query fails.
     */
    public String getSsidById(int id) {
        String ssid = "";
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = database.query(TABLE_ACCESS_POINT,
                                new String[]{COLUMN_ACCESS_POINT_SSID},
                                COLUMN_ID + "=" + id,
                                null,
                                null,
                                null,
                                null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    ssid = cursor.getString(cursor.getColumnIndex(COLUMN_ACCESS_POINT_SSID));
                }
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return ssid;
    }

    // deletes an access point
    public boolean deleteAccessPoint(String accessPointName) {
        // Removes each access_point row with the SSID together with all node_b rows pointing at
        // that id, so no base station stays linked to a deleted access point. Returns false if any
        // step throws; deletes that already ran stay applied, as each statement commits on its
        // own.
        boolean retval = true;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = database.query(TABLE_ACCESS_POINT,
                    new String[]{COLUMN_ID},
                    COLUMN_ACCESS_POINT_SSID + "=?",
                    new String[]{accessPointName},
                    null,
                    null,
                    null);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                database.delete(TABLE_ACCESS_POINT,
                        COLUMN_ID + "=" + id,
                        null);
                database.delete(TABLE_NODE_B,
                        COLUMN_NODE_B_ACCESS_POINT + "=" + id,
                        null);
            }
            cursor.close();
            closeDatabase();
        } catch (Exception ex) {
            Main2.writeLog(context, (ex.getMessage() == null ? "null exception msg!" : ex.getMessage()));
            retval = false;
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return retval;
    }


    /**
     * Empties access_point only; node_b rows keep their old access point ids until deleteAllNodes
     * clears them.
     */
    public boolean deleteAllAccessPoints() {
        try {
            openDatabase();
            database.delete(TABLE_ACCESS_POINT,
                    null,
                    null);
            closeDatabase();
        } catch (Exception ex) {
            Main2.writeLog(context, (ex.getMessage() == null ? "null exception msg!" : ex.getMessage()));
            closeDatabase();
            return false;
        }
        return true;
    }

    /**
     * Empties node_b for every access point; returns false only when the delete throws.
     */
    public boolean deleteAllNodes() {
        try {
            openDatabase();
            database.delete(TABLE_NODE_B,
                    null,
                    null);
            closeDatabase();
        } catch (Exception ex) {
            Main2.writeLog(context, (ex.getMessage() == null ? "null exception msg!" : ex.getMessage()));
            closeDatabase();
            return false;
        }
        return true;
    }

    /**
     * Removes node_b rows whose cell id is -1, and rows whose cell id and lac are both 0; if the
     * second delete throws, the first stays applied and false is returned.
     */
    public boolean deleteInvalidNodes() {
        try {
            openDatabase();
            database.delete(TABLE_NODE_B,
                    COLUMN_NODE_B_CELL_ID + "=-1",
                    null);
            database.delete(TABLE_NODE_B,
                    COLUMN_NODE_B_CELL_ID + "=0 and " + COLUMN_NODE_B_LAC + "=0",
                    null);
            closeDatabase();
        } catch (Exception ex) {
            Main2.writeLog(context, (ex.getMessage() == null ? "null exception msg!" : ex.getMessage()));
            closeDatabase();
            return false;
        }
        return true;
    }

    // returns the ID of an access point from table "access_point"
    public long getAccessPointId(String ssid, String mac) {
        // Returns the id of the first row with the SSID, or -1: an empty result makes the read
        // throw and the catch keeps the default.
        long apId = -1;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = database.query(TABLE_ACCESS_POINT,
                    new String[]{COLUMN_ID},
                    COLUMN_ACCESS_POINT_SSID + "=?",
                    new String[]{ssid},
                    null,
                    null,
                    null);
            if (cursor != null) {
                cursor.moveToFirst();
                apId = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return apId;
    }

    // returns true if the given base station is present within the database / given access point
    public boolean hasNode(String operatorId, int lac, int cellId, long accessPointId) {
        // True when at least one node_b row links this operator, lac and cell to the given access
        // point. operatorId is bound as a parameter while the numeric values are written into the
        // where clause.
        boolean hasNode = false;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = database.query(TABLE_NODE_B,
                    new String[]{COLUMN_NODE_B_OPERATOR_ID},
                    COLUMN_NODE_B_OPERATOR_ID + "=?" +
                            " and " + COLUMN_NODE_B_LAC + "=" + lac +
                            " and " + COLUMN_NODE_B_CELL_ID + "=" + cellId +
                            " and " + COLUMN_NODE_B_ACCESS_POINT + "=" + accessPointId,
                    new String[]{String.valueOf(operatorId)},
                    null,
                    null,
                    null);
            if (cursor != null) {
                hasNode = cursor.moveToFirst();
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return hasNode;
    }

    // returns true if the given base station is present within the database, regardless of the access point
    public boolean hasNodeInCell(String operatorId, int lac, int cellId) {
        // Same test without the access point condition, so it is true if any access point has been
        // linked to this base station.
        boolean hasNode = false;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = database.query(TABLE_NODE_B,
                    new String[]{COLUMN_NODE_B_OPERATOR_ID},
                    COLUMN_NODE_B_OPERATOR_ID + "=?" +
                            " and " + COLUMN_NODE_B_LAC + "=" + lac +
                            " and " + COLUMN_NODE_B_CELL_ID + "=" + cellId,
                    new String[]{String.valueOf(operatorId)},
                    null,
                    null,
                    null);
            if (cursor != null) {
                hasNode = cursor.moveToFirst();
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return hasNode;
    }

    // returns all nodes for a specified access point
    public ArrayList getNodesForAccessPoint(long accessPointId) {
        // Returns NodeCell objects for each base station linked to the access point, sorted by
        // operator, then lac, then cell; the projection is one comma-joined string, which ends up
        // in the select list as five columns.
        ArrayList entries = new ArrayList();
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = database.query(TABLE_NODE_B,
                    new String[]{COLUMN_NODE_B_OPERATOR_ID + ", " +
                            COLUMN_NODE_B_LAC + ", " +
                            COLUMN_NODE_B_CELL_ID + ", " +
                            COLUMN_NODE_B_MIN_SIG + ", " +
                            COLUMN_NODE_B_MAX_SIG},
                    COLUMN_NODE_B_ACCESS_POINT + "=" + accessPointId,
                    null,
                    null,
                    null,
                    COLUMN_NODE_B_OPERATOR_ID + " asc, " +
                            COLUMN_NODE_B_LAC + " asc, " +
                            COLUMN_NODE_B_CELL_ID + " asc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String operatorId = cursor.getString(cursor.getColumnIndex(COLUMN_NODE_B_OPERATOR_ID));
                    int lac = cursor.getInt(cursor.getColumnIndex(COLUMN_NODE_B_LAC));
                    int cell = cursor.getInt(cursor.getColumnIndex(COLUMN_NODE_B_CELL_ID));
                    int minSig = cursor.getInt(cursor.getColumnIndex(COLUMN_NODE_B_MIN_SIG));
                    int maxSig = cursor.getInt(cursor.getColumnIndex(COLUMN_NODE_B_MAX_SIG));
                    entries.add(new NodeCell(operatorId, lac, cell, (int) accessPointId, minSig, maxSig));
                }
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return entries;
    }

    //returns all nodes present on the table
    public ArrayList<NodeCell> getAllNodes() {
        // Returns every node_b row with its access point id, in whatever order the database yields
        // since none is requested.
        ArrayList<NodeCell> entries = new ArrayList<NodeCell>();
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = database.query(TABLE_NODE_B,
                    new String[]{COLUMN_NODE_B_ACCESS_POINT + ", " +
                            COLUMN_NODE_B_OPERATOR_ID + ", " +
                            COLUMN_NODE_B_LAC + ", " +
                            COLUMN_NODE_B_CELL_ID + ", " +
                            COLUMN_NODE_B_MIN_SIG + ", " +
                            COLUMN_NODE_B_MAX_SIG},
                    null,
                    null,
                    null,
                    null,
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String operatorId = cursor.getString(cursor.getColumnIndex(COLUMN_NODE_B_OPERATOR_ID));
                    int lac = cursor.getInt(cursor.getColumnIndex(COLUMN_NODE_B_LAC));
                    int cellId = cursor.getInt(cursor.getColumnIndex(COLUMN_NODE_B_CELL_ID));
                    int apId = cursor.getInt(cursor.getColumnIndex(COLUMN_NODE_B_ACCESS_POINT));
                    int minSig = cursor.getInt(cursor.getColumnIndex(COLUMN_NODE_B_MIN_SIG));
                    int maxSig = cursor.getInt(cursor.getColumnIndex(COLUMN_NODE_B_MAX_SIG));
                    entries.add(new NodeCell(operatorId, lac, cellId, apId, minSig, maxSig));
                }
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return entries;
    }

    // returns all nodes present within the database for the given operator id / lac / cell id
    public ArrayList getNodesForCell(String operatorId, int lac, int cellId) {
        // Returns one NodeCell per node_b row for this base station, each carrying the linked
        // access point's id and its recorded signal range.
        ArrayList nodeBMinMax = new ArrayList();
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = database.query(TABLE_NODE_B,
                                    new String[]{COLUMN_NODE_B_ACCESS_POINT,
                                            COLUMN_NODE_B_MIN_SIG,
                                            COLUMN_NODE_B_MAX_SIG},
                                    COLUMN_NODE_B_OPERATOR_ID + "=?" +
                                            " and " + COLUMN_NODE_B_CELL_ID + "=" + cellId +
                                            " and " + COLUMN_NODE_B_LAC + "=" + lac,
                                    new String[]{String.valueOf(operatorId)},
                                    null,
                                    null,
                                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int accessPointId = cursor.getInt(cursor.getColumnIndex(COLUMN_NODE_B_ACCESS_POINT));
                    int minSig = cursor.getInt(cursor.getColumnIndex(COLUMN_NODE_B_MIN_SIG));
                    int maxSig = cursor.getInt(cursor.getColumnIndex(COLUMN_NODE_B_MAX_SIG));
                    nodeBMinMax.add(new NodeCell(operatorId, lac, cellId, accessPointId, minSig, maxSig));
                }
            }
            cursor.close();
        } catch (Exception exception) {
            Main2.log("getNodeBMinMaxForAll exception: " + (exception.getMessage() == null ? "null exception msg!" : exception.getMessage()));
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return nodeBMinMax;
    }

    // returns all auto access points for the given base station
    public ArrayList getAutoAccessPointsForCell(String operatorId, int lac, int cellId) {
        // Joins node_b to access_point and keeps rows for this base station whose access point has
        // auto = 1; an access point linked by several node_b rows to the same base station appears
        // once per row. Each AccessPoint is built with auto true, since the filter already
        // requires it.
        openDatabase();
        ArrayList entries = new ArrayList();
        Cursor cursor = null;
        try {
            String whereClause = COLUMN_ACCESS_POINT_AUTO + " = 1 and " +
                                    COLUMN_NODE_B_OPERATOR_ID + "=? " +
                                    "and " + COLUMN_NODE_B_LAC + "=" + lac + " " +
                                    "and " + COLUMN_NODE_B_CELL_ID + "=" + cellId;
            String from = TABLE_NODE_B + " join " + TABLE_ACCESS_POINT + " on " + TABLE_ACCESS_POINT + "." + COLUMN_ID + " = " + TABLE_NODE_B + "." +COLUMN_NODE_B_ACCESS_POINT;
            cursor = database.query(from,
                                    new String[]{COLUMN_ID,
                                                    COLUMN_ACCESS_POINT_SSID,
                                                    COLUMN_ACCESS_POINT_MAC,
                                                    COLUMN_ACCESS_POINT_CONNECTION_TIME,
                                                    COLUMN_ACCESS_POINT_AVG_FAILED,
                                                    COLUMN_ACCESS_POINT_AVG_FAILED_MULT,
                                                    COLUMN_ACCESS_POINT_TOT_FAILED,
                                                    COLUMN_ACCESS_POINT_AUTO_LOCKS},
                                    whereClause,
                                    new String[]{String.valueOf(operatorId)},
                                    null,
                                    null,
                                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                        String apName = cursor.getString(cursor.getColumnIndex(COLUMN_ACCESS_POINT_SSID));
                        String macAddress = cursor.getString(cursor.getColumnIndex(COLUMN_ACCESS_POINT_MAC));
                        int connTime = cursor.getInt(cursor.getColumnIndex(COLUMN_ACCESS_POINT_CONNECTION_TIME));
                        float avgFailed = cursor.getFloat(cursor.getColumnIndex(COLUMN_ACCESS_POINT_AVG_FAILED));
                        int avgFailedMult = cursor.getInt(cursor.getColumnIndex(COLUMN_ACCESS_POINT_AVG_FAILED_MULT));
                        int totFailed = cursor.getInt(cursor.getColumnIndex(COLUMN_ACCESS_POINT_TOT_FAILED));
                        int autoLocks = cursor.getInt(cursor.getColumnIndex(COLUMN_ACCESS_POINT_AUTO_LOCKS));
                        entries.add(new AccessPoint(id, macAddress, apName, true, connTime, avgFailed, avgFailedMult, totFailed, autoLocks));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return entries;
    }

    // returns all access point that match the given base station / operator id / lac
    public ArrayList getAccessPointsForCell(String operatorId, int lac, int cellId) {
        // Each entry is an Object[] of access point id, SSID, auto flag, min signal and max
        // signal, in that order, so callers read it by position. Values are read as strings and
        // parsed, so a row with a missing value ends the loop through the catch, keeping the
        // entries already collected.
        openDatabase();
        ArrayList accessPoints = new ArrayList();
        Cursor cursor = null;
        try {
            String whereClause = COLUMN_NODE_B_OPERATOR_ID + "=? " +
                    "and " + COLUMN_NODE_B_LAC + "=" + lac + " " +
                    "and " + COLUMN_NODE_B_CELL_ID + "=" + cellId;
            String from = TABLE_NODE_B + " join " + TABLE_ACCESS_POINT + " on " + TABLE_ACCESS_POINT + "." + COLUMN_ID + " = " + TABLE_NODE_B + "." +COLUMN_NODE_B_ACCESS_POINT;
            cursor = database.query(from,
                    new String[]{COLUMN_ID,
                            COLUMN_ACCESS_POINT_SSID,
                            COLUMN_ACCESS_POINT_AUTO,
                            COLUMN_NODE_B_MIN_SIG,
                            COLUMN_NODE_B_MAX_SIG},
                    whereClause,
                    new String[]{String.valueOf(operatorId)},
                    null,
                    null,
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int accessPointId = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                    String accessPointSsid = cursor.getString(cursor.getColumnIndex(COLUMN_ACCESS_POINT_SSID));
                    Integer isAuto = Integer.valueOf(cursor.getString(cursor.getColumnIndex(COLUMN_ACCESS_POINT_AUTO)));
                    Integer minSignal = Integer.valueOf(cursor.getString(cursor.getColumnIndex(COLUMN_NODE_B_MIN_SIG)));
                    Integer maxSignal = Integer.valueOf(cursor.getString(cursor.getColumnIndex(COLUMN_NODE_B_MAX_SIG)));
                    Object[] accessPoint = new Object[]{accessPointId, accessPointSsid, isAuto, minSignal, maxSignal};
                    accessPoints.add(accessPoint);
                }
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return accessPoints;
    }

    // returns all known access point
    public ArrayList getAccessPoints() {
        // Passes false, so every access point is returned, sorted as queryAccessPoints sorts them.
        return queryAccessPoints(false);
    }

    // returns all known access points, ordered by connection time (autoOnly is not applied)
    public ArrayList queryAccessPoints(boolean autoOnly) {
        // Sorted by accumulated connection time, largest first, so the most used access points
        // head the list.
        openDatabase();
        ArrayList entries = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_ACCESS_POINT,
                    new String[]{COLUMN_ID,
                            COLUMN_ACCESS_POINT_SSID,
                            COLUMN_ACCESS_POINT_MAC,
                            COLUMN_ACCESS_POINT_AUTO,
                            COLUMN_ACCESS_POINT_CONNECTION_TIME,
                            COLUMN_ACCESS_POINT_AVG_FAILED,
                            COLUMN_ACCESS_POINT_AVG_FAILED_MULT,
                            COLUMN_ACCESS_POINT_TOT_FAILED,
                            COLUMN_ACCESS_POINT_AUTO_LOCKS},
                    null,
                    null,
                    null,
                    null,
                    COLUMN_ACCESS_POINT_CONNECTION_TIME + " desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                    String ssid = cursor.getString(cursor.getColumnIndex(COLUMN_ACCESS_POINT_SSID));
                    String mac = cursor.getString(cursor.getColumnIndex(COLUMN_ACCESS_POINT_MAC));
                    boolean isAuto = cursor.getInt(cursor.getColumnIndex(COLUMN_ACCESS_POINT_AUTO)) == 1;
                    int connTime = cursor.getInt(cursor.getColumnIndex(COLUMN_ACCESS_POINT_CONNECTION_TIME));
                    float avgFailed = cursor.getFloat(cursor.getColumnIndex(COLUMN_ACCESS_POINT_AVG_FAILED));
                    int avgFailedMult = cursor.getInt(cursor.getColumnIndex(COLUMN_ACCESS_POINT_AVG_FAILED_MULT));
                    int totFailed = cursor.getInt(cursor.getColumnIndex(COLUMN_ACCESS_POINT_TOT_FAILED));
                    int autoLocks = cursor.getInt(cursor.getColumnIndex(COLUMN_ACCESS_POINT_AUTO_LOCKS));
                    entries.add(new AccessPoint(id, mac, ssid, isAuto, connTime, avgFailed, avgFailedMult, totFailed, autoLocks));
                }
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return entries;
    }

    // inserts a new specified calendar trigger
    public long insertTrigger(WifiTrigger trigger) {
        // Day flags go from days[0] for Monday to days[6] for Sunday, under the same column names
        // as the timer table. Returns the new row id, or 0 on failure rather than the -1 used by
        // the other insert methods.
        long val = 0;
        try {
            openDatabase();
            ContentValues triggerValues = new ContentValues();
            triggerValues.put("action", trigger.action.getCode());
            triggerValues.put("time_at", trigger.timeAt);
            triggerValues.put("active", trigger.active ? 1 : 0);
            triggerValues.put("m", trigger.days[0]);
            triggerValues.put("t", trigger.days[1]);
            triggerValues.put("w", trigger.days[2]);
            triggerValues.put("th", trigger.days[3]);
            triggerValues.put("f", trigger.days[4]);
            triggerValues.put("s", trigger.days[5]);
            triggerValues.put("su", trigger.days[6]);
            val = database.insertOrThrow("trigger", null, triggerValues);
            closeDatabase();
        } catch (Exception e) {
            closeDatabase();
            val = 0;
        }
        return val;
    }

    // update specified calendar trigger
    public boolean updateTrigger(WifiTrigger trigger) {
        boolean val = true;
        try {
            openDatabase();
            ContentValues triggerValues = new ContentValues();
            triggerValues.put("action", trigger.action.getCode());
            triggerValues.put("time_at", trigger.timeAt);
            triggerValues.put("active", trigger.active ? 1 : 0);
            triggerValues.put("m", trigger.days[0]);
            triggerValues.put("t", trigger.days[1]);
            triggerValues.put("w", trigger.days[2]);
            triggerValues.put("th", trigger.days[3]);
            triggerValues.put("f", trigger.days[4]);
            triggerValues.put("s", trigger.days[5]);
            triggerValues.put("su", trigger.days[6]);
            // Matches by trigger.id; returns false when the statement throws or no row has that
            // id.
            int rowsAffected = database.update(TABLE_TRIGGER, triggerValues, COLUMN_ID + "=" + trigger.id, null);
            closeDatabase();
            if (rowsAffected <= 0) {
                val = false;
            }
        } catch (Exception ex) {
            Log.e("Smart Wifi Toggler", ex.getMessage() == null ? "null exception msg!" : ex.getMessage());
            closeDatabase();
            val = false;
        }
        return val;
    }

    /**
     * Used by updateTrigger, getTriggers and deleteTrigger; insertTrigger writes the same name as
     * a literal.
     */
    public static final String TABLE_TRIGGER = "trigger";

    // returns all calendar triggers
    public ArrayList getTriggers(boolean onlyActive) {
        // Returns WifiTrigger objects. With onlyActive the query keeps rows with active = 1 and
        // the loop also drops rows with no weekday flag set: an active trigger whose seven day
        // columns are all 0 sums to 0 and is skipped, while with onlyActive false it is still
        // returned.
        ArrayList retval = new ArrayList();
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = database.query(TABLE_TRIGGER,
                                        new String[]{
                                                        COLUMN_ID,
                                                        "action",
                                                        "time_at",
                                                        "active",
                                                        "m",
                                                        "t",
                                                        "w",
                                                        "th",
                                                        "f",
                                                        "s",
                                                        "su"
                                         },
                    onlyActive ? "active=1" : null,
                    null,
                    null,
                    null,
                    null);
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                int action = cursor.getInt(cursor.getColumnIndex("action"));
                long timeAt = cursor.getLong(cursor.getColumnIndex("time_at"));
                int active = cursor.getInt(cursor.getColumnIndex("active"));
                int m = cursor.getInt(cursor.getColumnIndex("m"));
                int t = cursor.getInt(cursor.getColumnIndex("t"));
                int w = cursor.getInt(cursor.getColumnIndex("w"));
                int th = cursor.getInt(cursor.getColumnIndex("th"));
                int f = cursor.getInt(cursor.getColumnIndex("f"));
                int s = cursor.getInt(cursor.getColumnIndex("s"));
                int su = cursor.getInt(cursor.getColumnIndex("su"));
                if (onlyActive) {
                    if (m + t + w + th + f + s + su <= 0) {
                        continue;
                    }
                }
                retval.add(new WifiTrigger(id, action, timeAt, active == 1, m, t, w, th, f, s, su));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return retval;
    }

    // deletes calendar trigger
    public boolean deleteTrigger(int id) {
        // True only when at least one row with that id was removed.
        boolean val = false;
        try {
            openDatabase();
            int rowsAffected = database.delete(TABLE_TRIGGER, COLUMN_ID + "=" + id, null);
            closeDatabase();
            if (rowsAffected > 0) {
                val = true;
            }
        } catch (Exception e) {
            closeDatabase();
        }
        return val;
    }

    // increments the connection time by the given access point
    public void incrementConnTime(int time, int accessPointId) {
        try {
            openDatabase();
            // The addition happens inside SQL, so reading and writing the counter is one statement
            // rather than a read followed by a separate write.
            database.execSQL("update " + TABLE_ACCESS_POINT + " " +
                    "set " + COLUMN_ACCESS_POINT_CONNECTION_TIME + " = " +
                    COLUMN_ACCESS_POINT_CONNECTION_TIME + " + " + time + " " +
                    "where " + COLUMN_ID + " = " + accessPointId);
            closeDatabase();
        } catch (Exception ex) {
            Log.e("Smart Wifi Toggler", ex.getMessage() == null ? "null exception msg!" : ex.getMessage());
            closeDatabase();
        }
    }

    public void resetStats(int accessPointId) {
        try {
            openDatabase();
            // -1 selects every access point; any other value resets only the row with that id.
            // Both branches zero the same five columns.
            if (accessPointId == -1) {
                database.execSQL("update " + TABLE_ACCESS_POINT + " " +
                        "set " +
                        COLUMN_ACCESS_POINT_CONNECTION_TIME + " = 0, " +
                        COLUMN_ACCESS_POINT_AVG_FAILED + " = 0, " +
                        COLUMN_ACCESS_POINT_AVG_FAILED_MULT + " = 0, " +
                        COLUMN_ACCESS_POINT_TOT_FAILED + " = 0, " +
                        COLUMN_ACCESS_POINT_AUTO_LOCKS + " = 0");
            } else {
                database.execSQL("update " + TABLE_ACCESS_POINT + " " +
                        "set " +
                        COLUMN_ACCESS_POINT_CONNECTION_TIME + " = 0, " +
                        COLUMN_ACCESS_POINT_AVG_FAILED + " = 0, " +
                        COLUMN_ACCESS_POINT_TOT_FAILED + " = 0, " +
                        COLUMN_ACCESS_POINT_AVG_FAILED_MULT + " = 0, " +
                        COLUMN_ACCESS_POINT_AUTO_LOCKS + " = 0 " +
                        "where " + COLUMN_ID + " = " + accessPointId);
            }
            closeDatabase();
        } catch (Exception ex) {
            Log.e("Smart Wifi Toggler", ex.getMessage() == null ? "null exception msg!" : ex.getMessage());
            closeDatabase();
        }
    }

    /**
     * Adds one to the total failed count of the row with that id; an unknown id changes nothing.
     */
    public void incrementTotalFailed(int apId) {
        try {
            openDatabase();
            database.execSQL("update " + TABLE_ACCESS_POINT + " " +
                    "set " + COLUMN_ACCESS_POINT_TOT_FAILED + " = " +
                    COLUMN_ACCESS_POINT_TOT_FAILED + " + 1 " +
                    "where " + COLUMN_ID + " = " + apId);
            closeDatabase();
        } catch (Exception ex) {
            Log.e("Smart Wifi Toggler", ex.getMessage() == null ? "null exception msg!" : ex.getMessage());
            closeDatabase();
        }
    }

    // updates the average failed connection attempts for an access point
    public void updateAverageFailed(int apId, int failedAttempts) {
        try {
            openDatabase();
            // Folds one more sample into the running mean: new average = (average × samples +
            // failedAttempts) / (samples + 1). Example: average 2.0 over 3 samples plus 6 failed
            // attempts gives (6 + 6) / 4 = 3.0. The sample count must be raised only after this
            // statement, as the next one does; raising it first would divide by the wrong count.
            database.execSQL("update " + TABLE_ACCESS_POINT + " " +
                    "set " + COLUMN_ACCESS_POINT_AVG_FAILED + " = " +
                        "((" + COLUMN_ACCESS_POINT_AVG_FAILED + " * " +
                            COLUMN_ACCESS_POINT_AVG_FAILED_MULT + ") + " +
                            failedAttempts + ") / (" + COLUMN_ACCESS_POINT_AVG_FAILED_MULT + " + 1) " +
                    "where " + COLUMN_ID + " = " + apId);
            database.execSQL("update " + TABLE_ACCESS_POINT + " " +
                    "set " + COLUMN_ACCESS_POINT_AVG_FAILED_MULT + " = " +
                    COLUMN_ACCESS_POINT_AVG_FAILED_MULT + " + 1 " +
                    "where " + COLUMN_ID + " = " + apId);
            closeDatabase();
        } catch (Exception ex) {
            Log.e("Smart Wifi Toggler", ex.getMessage() == null ? "null exception msg!" : ex.getMessage());
            closeDatabase();
        }
    }

    // increments the Wi-Fi autolock count for a specified access point
    public void incrementAutoLocks(int apId) {
        // Adds one to the auto lock count of the row with that id; an unknown id changes nothing.
        try {
            openDatabase();
            database.execSQL("update " + TABLE_ACCESS_POINT + " " +
                    "set " + COLUMN_ACCESS_POINT_AUTO_LOCKS + " = " +
                    COLUMN_ACCESS_POINT_AUTO_LOCKS + " + 1 " +
                    "where " + COLUMN_ID + " = " + apId);
            closeDatabase();
        } catch (Exception ex) {
            Log.e("Smart Wifi Toggler", ex.getMessage() == null ? "null exception msg!" : ex.getMessage());
            closeDatabase();
        }
    }

    /**
     * Closes the handle and gives the permit back; the catch releases as well, so a failing close
     * still frees the semaphore. Must run once after each openDatabase.
     */
    public void closeDatabase() {
        try {
            database.close();
            releaseLock();
        } catch (Exception e) {
            releaseLock();
        }
    }

    /**
     * Counts sqlite_master entries of type table named setting, with the name written into the
     * query as a quoted literal; true when that count is above zero.
     */
    public boolean hasSettingsTable() {
        Cursor cursor = null;
        boolean hasSettings = false;
        try {
            openDatabase();
            cursor = database.query("sqlite_master",
                                        new String[]{ "count(*) as count" },
                                        "type='table' and name='" + WifiDatabase.TABLE_SETTING + "'",
                                        null,
                                        null,
                                        null,
                                        null);
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getInt(0) > 0) {
                    hasSettings = true;
                }
            }
        } catch (Exception e) {}
        if (cursor != null) {
            cursor.close();
        }
        closeDatabase();
        return hasSettings;
    }

    // records current altitude levels
    public void insertAltitude(String ssid, float alt) {
        if (alt == 44330.0F) {
            // invalid
            return;
        }
        try {
            // get access point ID
            AccessPoint ap = getAccessPointByName(ssid, "");
            // Looked up before openDatabase because getAccessPointByName takes the lock itself. An
            // unknown SSID gives null, and the resulting exception, after the open that the close
            // below gives back, ends the call without inserting.
            openDatabase();
            int apId = ap.id;
            // Stores the altitude with the access point id and the current epoch milliseconds;
            // checkAltitudeRange later deletes rows older than an hour.
            database.execSQL("insert into altitude (ap_id, altitude, time) values (" +
                    apId + ", " + alt + ", " + Calendar.getInstance().getTimeInMillis() + ")");
        } catch (Exception e) {
            Main2.log("altitude insertion exception: " + e.getMessage());
        }
        closeDatabase();
    }

    /**
     * The same check without handing the bounds back to the caller.
     */
    public boolean isAltitudeInRange(int apId, float alt) {
        return checkAltitudeRange(apId, alt, null);
    }

    // checks whether current altitude is in the range of the historical altitudes for a given AP
    public boolean checkAltitudeRange(int apId, float alt, float[] minmax) {
        // Returns true when the access point has no altitude history from the last hour, or when
        // alt lies strictly within 2 of the recorded minimum and maximum. When minmax is given it
        // receives the widened bounds, minimum - 2 and maximum + 2, truncated to three decimals.
        float minAlt = 0, maxAlt = 0;
        boolean isInRange = false;
        Cursor cursor = null;
        try {
            openDatabase();
            // only keep altitude records for approximately the last hour in the database, delete the rest
            Calendar c = Calendar.getInstance();
            // Pruning runs on every check, so history older than one hour disappears for all
            // access points, not only for apId.
            c.add(Calendar.HOUR, -1);
            database.execSQL("delete from altitude where " +
                    "time < " + c.getTimeInMillis());
            cursor = database.query("altitude",
                                    new String[]{ "altitude" },
                                    "ap_id = " + apId,
                                    null,
                                    null,
                                    null,
                                    null);
            // A first query decides whether any history exists; a second one fetches both
            // aggregates in a single row.
            if (cursor != null && cursor.getCount() > 0) {
                Main2.log("Altitude history found for ap " + apId);
                cursor.close();
                cursor = database.query("altitude",
                        new String[]{ "min(altitude)", "max(altitude)" },
                        "ap_id = " + apId,
                        null,
                        null,
                        null,
                        null);
                if (cursor == null || cursor.getCount() <= 0 || !cursor.moveToNext()) {
                    // none in range
                    isInRange = true;
                    minAlt = 0;
                    maxAlt = 0;
                } else {
                    minAlt = cursor.getFloat(cursor.getColumnIndex("min(altitude)"));
                    maxAlt = cursor.getFloat(cursor.getColumnIndex("max(altitude)"));
                }
                cursor.close();
                Main2.log("Alt: " + alt + " Min: " + minAlt + " Max: " + maxAlt);
                // Example: recorded 100.0..105.0 gives the open window 98.0 to 107.0, so 106.5 is
                // in range while 107.0 and 98.0 are not.
                if (alt > minAlt - 2f && alt < maxAlt + 2f) {
                    isInRange = true;
                } else {
                    isInRange = false;
                }
            } else {
                Main2.log("No altitude history for ap " + apId);
                isInRange = true; // no history available, hence in range
                minAlt = 0f;
                maxAlt = 0f;
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        // Widening happens after the check, on whatever minAlt and maxAlt ended as; with no
        // history both are 0, so the caller gets -2 and 2.
        if (minmax != null) {
            minAlt -= 2f;
            maxAlt += 2f;
            // The int cast truncates toward zero, so 98.12345 becomes 98.123 and -1.23456 becomes
            // -1.234.
            minmax[0] = (int)(minAlt * 1000)/1000f;
            minmax[1] = (int)(maxAlt * 1000)/1000f;
        }
        return isInRange;
    }

    // returns the number of unique nodes
    public int countNodes() {
        // Counts distinct operator, lac and cell combinations, so a base station linked to two
        // access points counts once: rows (A,1,5,ap1), (A,1,5,ap2) and (A,1,6,ap1) give 2. Returns
        // 0 when the query fails.
        int nodes = 0;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = database.query(TABLE_NODE_B,
                    new String[]{ "distinct " + COLUMN_NODE_B_OPERATOR_ID + ", " + COLUMN_NODE_B_LAC + ", " + COLUMN_NODE_B_CELL_ID},
                    null,
                    null,
                    null,
                    null,
                    null);
            if (cursor != null) {
                nodes = cursor.getCount();
                cursor.close();
            } else {
                nodes = 0;
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDatabase();
        return nodes;
    }
}
