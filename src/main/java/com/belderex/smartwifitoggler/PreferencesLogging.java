/*
 * Settings screen for logging and the history period, keeping each preference's summary in step
 * with its stored value. onCreate loads the layout, shows the history period summary, with its own
 * text for zero, and shows the external-storage SmartWiFiToggler folder as the logging summary.
 * Between onResume and onPause it listens for preference changes. A negative history period is
 * replaced by the last accepted value, and a change to the logging option updates
 * Main2.loggingEnabled.
 */
package com.belderex.smartwifitoggler;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;

public class PreferencesLogging extends SherlockPreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    SharedPreferences prefs;
    CheckBoxPreference loggingOptionPreference;
    CheckBoxPreference showSecsPreference;
    EditTextPreference historyPeriodPreference;
    /**
     * Last non-negative history period seen; onSharedPreferenceChanged writes it back over a
     * negative entry.
     */
    int historyPeriod;

    public String getResourceString(int id) {
        return getResources().getString(id);
    }

    /**
     * Formats the string resource with args, as used for the nonzero history summary.
     */
    public String getResourceString(int id, Object... args) {
        return getResources().getString(id, args);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        addPreferencesFromResource(R.xml.preferences_logging);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        historyPeriodPreference = (EditTextPreference) getPreferenceScreen()
                .findPreference("history_period");

        loggingOptionPreference = (CheckBoxPreference) getPreferenceScreen()
                .findPreference("logging_option");

        showSecsPreference = (CheckBoxPreference) getPreferenceScreen()
                .findPreference("show_secs");

        // Seeds historyPeriod with the stored value, so that a negative entry made before any
        // valid one rolls back to it.
        historyPeriod = PreferenceHelper.getIntPref(this, "history_period");
        // Zero selects the pref_history_zero text. Any other value is formatted into
        // pref_history_nonzero; for example, 7 fills that string with 7.
        if (PreferenceHelper.getIntPref(this, "history_period") == 0)
            historyPeriodPreference
                    .setSummary(getResourceString(R.string.pref_history_zero));
        else
            historyPeriodPreference
                    .setSummary(getResourceString(R.string.pref_history_nonzero,
                            PreferenceHelper.getIntPref(this, "history_period")));

        File basePath = Environment.getExternalStorageDirectory();
        loggingOptionPreference.setSummary(basePath.getAbsolutePath()
                + "/SmartWiFiToggler/");

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while the screen is in front and removed in onPause, so changes made
        // while it is paused do not update its summaries or historyPeriod.
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, PreferencesMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {

        // Only history_period and logging_option are handled. The logging branch sets
        // Main2.loggingEnabled to whether the stored value reads as 1. Any exception, including
        // one from a null key, ends in the pref_save_err toast.
        try {
            if (key.equals("history_period")) {
                int enteredPeriod = PreferenceHelper.readIntPref(sharedPreferences,
                        this, "history_period");
                // Example: with 7 stored, the user enters -3. historyPeriod stays 7, 7 is written
                // back and the summary shows 7. Zero is accepted as a valid value.
                if (enteredPeriod >= 0)
                    historyPeriod = enteredPeriod;
                else
                    PreferenceHelper.putIntPref(this, "history_period", historyPeriod);
                if (historyPeriod == 0)
                    historyPeriodPreference
                            .setSummary(getResourceString(R.string.pref_history_zero));
                else
                    historyPeriodPreference
                            .setSummary(getResourceString(R.string.pref_history_nonzero,
                                    historyPeriod));
            } else if (key.equals("logging_option"))
                Main2.loggingEnabled = PreferenceHelper
                        .readIntPref(sharedPreferences, this,
                                "logging_option") == 1;

        } catch (Exception e) {
            Toast.makeText(PreferencesLogging.this, getResourceString(R.string.pref_save_err),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
