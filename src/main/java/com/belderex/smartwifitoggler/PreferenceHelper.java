/*
 * Every read and write goes through the default SharedPreferences. putIntPref chooses the stored
 * type from BOOLEAN_KEYS and STRING_KEYS, and readIntPref converts back whatever type it finds,
 * falling back to DEFAULTS or 0. The sleep-manage list and the language are kept as Strings in the
 * same store. applyLanguage sets both the process default locale and the context's resources.
 */
package com.belderex.smartwifitoggler;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * The app's settings, kept in the default SharedPreferences. Each key is stored in the type its
 * preference screen uses (Boolean for a checkbox, String for a text or list field, int otherwise)
 * and read back as an int or a String, with a per-key default when it was never written.
 */
public class PreferenceHelper {

	// Defaults of the old settings table, used when it has no row
	static boolean lockWifi = true;
	static boolean automaticStartup = true;
	static boolean foregroundOption = false;
	static boolean autoconnectOption = true;
	static boolean firstRun = true;
	static boolean loggingOption = false;

	// Keys stored as Boolean by a checkbox
	static final HashSet<String> BOOLEAN_KEYS = new HashSet<String>(Arrays.asList(
			"analytics", "awake_only", "barometer", "cm_toggle_network", "colored_icons",
			"foreground_option", "is_enabled", "lock_wifi", "logging_option", "prefer_5ghz",
			"show_secs", "sleep_lock", "strong_signal", "toggle_data"));

	// Keys stored as String by a text or list field
	static final HashSet<String> STRING_KEYS = new HashSet<String>(Arrays.asList(
			"auto_lock", "blacklist", "cm_toggle_in_call", "cm_wifi_connected", "cm_wifi_disconnected",
			"discon_timeout", "history_period", "scan_interval", "screen_on_sig_check_interval_sec",
			"signal_strength", "trial_timeout", "user_timeout", "wifi_trails_max"));

	// Defaults other than 0 (int keys) and "" (String keys)
	static final HashMap<String, String> DEFAULTS = new HashMap<String, String>();
	static {
		// Flat key and value pairs read two at a time, so the array needs an even length, or the
		// last key throws ArrayIndexOutOfBoundsException.
		String[] table = {
				"analytics", "1", "autoconnect_option", "1", "auto_lock", "0", "auto_unlock_timer", "30",
				"barometer_warn", "1", "blacklist", "3", "boot_option", "1", "cm_toggle_in_call", "0",
				"discon_timeout", "30", "first_run", "1", "graceful_shutdown", "1", "history_period", "3",
				"hop_condition", "0", "hop_threshold", "10", "lock_wifi", "1", "new_effbar_tut", "1",
				"scan_interval", "5", "screen_on_sig_check_interval_sec", "0",
				"show_keyguard_runmode_warning", "1", "show_main_admin_request", "1",
				"show_pref_admin_request", "1", "show_sch_timer_warning", "1", "signal_strength", "2",
				"sleep_policy", "0", "timers_hint", "1", "trial_timeout", "45", "user_timeout", "60",
				"warn_help_faq", "1", "wifi_trails_max", "5", "wifihopper_traffic_next_attempt_interval", "30",
				"wifihopper_traffic_no_of_attempts", "3", "wifihopper_traffic_wait_period", "10" };
		// A key listed twice keeps its last value, because HashMap.put replaces the earlier one.
		for (int i = 0; i < table.length; i += 2)
			DEFAULTS.put(table[i], table[i + 1]);
	}

	// The SSIDs the sleep policy applies to, each followed by a line break
	static final String SLEEP_MANAGE_KEY = "sleep_manage_entries";

	static SharedPreferences getPrefs(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	/**
	 * Parses the DEFAULTS text: defaultInt("discon_timeout") is 30 and an unknown key is 0. A
	 * non-numeric entry in the table would throw NumberFormatException.
	 */
	static int defaultInt(String key) {
		return DEFAULTS.containsKey(key) ? Integer.parseInt(DEFAULTS.get(key)) : 0;
	}

	/**
	 * Reads key from prefs as an int, whatever type it is stored as. Throws on an unparsable
	 * String.
	 */
	public static int readIntPref(SharedPreferences prefs, Context ctx, String key) {
		// getAll returns each value in its stored type, where getInt would throw
		// ClassCastException on a Boolean or String. A missing key gives null, which fails all
		// three instanceof tests.
		Object value = prefs.getAll().get(key);
		if (value instanceof Boolean)
			return ((Boolean) value) ? 1 : 0;
		if (value instanceof String)
			return Integer.parseInt(((String) value).trim());
		if (value instanceof Number)
			return ((Number) value).intValue();
		// Reached only for a key that was never written.
		return defaultInt(key);
	}

	/**
	 * Turns an unparsable stored String, such as an emptied number field, into the key's default
	 * instead of throwing.
	 */
	public static int getIntPref(Context ctx, String key) {
		try {
			return readIntPref(getPrefs(ctx), ctx, key);
		} catch (NumberFormatException e) {
			return defaultInt(key);
		}
	}

	public static void putIntPref(Context ctx, String key, int value) {
		SharedPreferences.Editor editor = getPrefs(ctx).edit();
		// Stores the type that the matching settings control reads back, so a checkbox finds a
		// Boolean and a text or list field finds a String.
		if (BOOLEAN_KEYS.contains(key))
			editor.putBoolean(key, value != 0);
		else if (STRING_KEYS.contains(key))
			editor.putString(key, Integer.toString(value));
		else
			editor.putInt(key, value);
		// commit writes synchronously, so a read right after it sees the new value.
		editor.commit();
	}

	public static long getLongPref(Context ctx, String key) {
		// Longs have no table default: a missing key gives 0, and a key stored as another type
		// throws ClassCastException.
		return getPrefs(ctx).getLong(key, 0);
	}

	public static void putLongPref(Context ctx, String key, long value) {
		getPrefs(ctx).edit().putLong(key, value).commit();
	}

	public static String getStringPref(Context ctx, String key) {
		// No type conversion here, so a key stored as an int or Boolean throws ClassCastException.
		// A missing key gets its DEFAULTS text, such as "3" for history_period, and otherwise "".
		return getPrefs(ctx).getString(key, DEFAULTS.containsKey(key) ? DEFAULTS.get(key) : "");
	}

	public static void putStringPref(Context ctx, String key, String value) {
		getPrefs(ctx).edit().putString(key, value).commit();
	}

	public static boolean isSleepManageEntry(Context ctx, String ssid) {
		// The added leading break makes the first entry match like the others. With
		// "home\nwork\n", the text "\nhome\nwork\n" contains "\nwork\n", while "wor" fails because
		// the whole line must match.
		return ("\n" + getStringPref(ctx, SLEEP_MANAGE_KEY)).indexOf("\n" + ssid + "\n") >= 0;
	}

	public static void addSleepManageEntry(Context ctx, String ssid) {
		// Checks first so each SSID is stored once; appending keeps every entry followed by a
		// break.
		if (!isSleepManageEntry(ctx, ssid))
			putStringPref(ctx, SLEEP_MANAGE_KEY, getStringPref(ctx, SLEEP_MANAGE_KEY) + ssid + "\n");
	}

	public static void removeSleepManageEntry(Context ctx, String ssid) {
		// Replaces each whole-line match with one break, then substring(1) strips the added
		// leading break. Removing home from "home\nwork\n" gives "\nwork\n", which is stored as
		// "work\n".
		String entries = ("\n" + getStringPref(ctx, SLEEP_MANAGE_KEY)).replace("\n" + ssid + "\n", "\n");
		putStringPref(ctx, SLEEP_MANAGE_KEY, entries.substring(1));
	}

	/**
	 * Applies the "language" preference ("ll" or "ll_CC"; empty means the system locale) to the
	 * context's resources and keeps it in MyApplication.appLocale.
	 */
	public static void applyLanguage(Context ctx) {
		// A missing key gives "", which keeps MyApplication.defaultLocale.
		String language = getStringPref(ctx, "language");
		Locale locale = MyApplication.defaultLocale;
		if (language.length() > 0) {
			// Splits on "_" or the resource-style "-r": "pt_BR" and "pt-rBR" both give language pt
			// and country BR, while "de" gives one part and no country.
			String[] parts = language.split("_|-r");
			locale = new Locale(parts[0], parts.length > 1 ? parts[1] : "");
		}
		// Also sets the process-wide default, so formatting that depends on Locale follows the
		// choice.
		Locale.setDefault(locale);
		// Works on a copy of the current configuration and passes it back through
		// updateConfiguration, which later resource lookups then use.
		Configuration config = new Configuration(ctx.getResources().getConfiguration());
		config.locale = locale;
		ctx.getResources().updateConfiguration(config, ctx.getResources().getDisplayMetrics());
		// Stored only when the application object is a MyApplication; otherwise only the resources
		// change.
		if (ctx.getApplicationContext() instanceof MyApplication)
			((MyApplication) ctx.getApplicationContext()).appLocale = locale;
	}
}
