/*
 * Backs the timers settings screen, which edits four integer timer preferences and links to the
 * scheduled-timers and triggers sub-screens. onCreate looks up the preferences, attaches the
 * sub-screen click listeners, caches each timer's stored value in an int field and writes its
 * summary, with a separate text for 0. Between onResume and onPause, a changed timer is read back.
 * A negative entry is replaced in storage by the cached last accepted value; otherwise the cache
 * takes the new value. In both cases the summary is refreshed.
 */
package com.belderex.smartwifitoggler;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

public class PreferencesTimers extends SherlockPreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	SharedPreferences prefs;
	EditTextPreference discon;
	EditTextPreference trial;
	EditTextPreference user;
	EditTextPreference checkInterval;
	PreferenceScreen scheduledTimers;
	PreferenceScreen triggers;
	
	/**
	 * Last accepted value of each timer, written back to storage when the user enters a negative
	 * number.
	 */
	int disconSeconds;
	int trialSeconds;
	int userSeconds;
	int intervalSeconds;

	public String getResourceString(int resID) {
		return this.getResources().getString(resID);
	}

	public String getResourceString(int resID, Object... args) {
		return this.getResources().getString(resID, args);
	}

	@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
        
        // The XML has to be added before the findPreference lookups below can find their entries.
        addPreferencesFromResource(R.xml.preferences_timers);
        
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			ActionBar ab = getSupportActionBar();
			if (ab != null)
				ab.setDisplayHomeAsUpEnabled(true);
        }
        
        discon = (EditTextPreference)getPreferenceScreen().findPreference("discon_timeout");
        trial = (EditTextPreference)getPreferenceScreen().findPreference("trial_timeout");
        user = (EditTextPreference)getPreferenceScreen().findPreference("user_timeout");
        checkInterval = (EditTextPreference)getPreferenceScreen().findPreference("screen_on_sig_check_interval_sec");
        scheduledTimers = (PreferenceScreen)getPreferenceScreen().findPreference("scheduled_timers");
        scheduledTimers.setOnPreferenceClickListener(new PeriodicWiFiCheckClickListener(this));
        triggers = (PreferenceScreen)getPreferenceScreen().findPreference("triggers");
        triggers.setOnPreferenceClickListener(new Triggers2ClickListener(this));
        
        // Seeded from storage so that a negative first edit already has a value to fall back to.
        disconSeconds = PreferenceHelper.getIntPref(this, "discon_timeout");
        trialSeconds = PreferenceHelper.getIntPref(this, "trial_timeout");
        userSeconds =  PreferenceHelper.getIntPref(this, "user_timeout");
        intervalSeconds =  PreferenceHelper.getIntPref(this, "screen_on_sig_check_interval_sec");        
        
        // Update them for the first time.
        if (PreferenceHelper.getIntPref(this, "discon_timeout") == 0)
        	discon.setSummary(getResourceString(R.string.pref_disc_zero));
		else
			discon.setSummary(getResourceString(R.string.pref_disc_summ_nonzero, PreferenceHelper.getIntPref(this, "discon_timeout")));
        
		// Each timer shows its zero text for 0 and otherwise formats its value into the nonzero
		// text, the same rule onSharedPreferenceChanged applies.
		if (PreferenceHelper.getIntPref(this, "trial_timeout") == 0)
			trial.setSummary(getResourceString(R.string.pref_trial_zero));
		else 
			trial.setSummary(getResourceString(R.string.pref_trial_nonzero, PreferenceHelper.getIntPref(this, "trial_timeout")));
		
		if (PreferenceHelper.getIntPref(this, "user_timeout") == 0)
			user.setSummary(getResourceString(R.string.pref_user_zero));
		else 
			user.setSummary(getResourceString(R.string.pref_user_nonzero, PreferenceHelper.getIntPref(this, "user_timeout")));
		
		if (PreferenceHelper.getIntPref(this, "screen_on_sig_check_interval_sec") == 0)
			checkInterval.setSummary(getResourceString(R.string.pref_check_interval_none));
		else 
			checkInterval.setSummary(getResourceString(R.string.pref_check_interval_nonzero, intervalSeconds));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the unregister in onPause, so summaries are only updated while this screen
		// is in front.
		prefs.registerOnSharedPreferenceChangeListener(this); 
	}
	
	@Override
	public void onPause() {
		super.onPause();
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up returns to PreferencesMain with FLAG_ACTIVITY_CLEAR_TOP, clearing the activities
        // above it in the task; every item is reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home: {
                Intent intent = new Intent(this, PreferencesMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
                }
            }
        return true;
    }
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// All four branches follow one pattern. Example for discon_timeout with 30 cached:
			// entering 45 caches 45 and shows it, and entering 0 caches 0 and shows the zero text.
			// Entering -5 stores 30 again and shows 30.
			if (key.equals("discon_timeout")) {
				// Reads from the SharedPreferences instance that reported the change.
				int val = PreferenceHelper.readIntPref(sharedPreferences, this, "discon_timeout");
				
				if (val >= 0) {
					disconSeconds = val;
				} else {
					PreferenceHelper.putIntPref(this, "discon_timeout", disconSeconds);
					val = disconSeconds;
				}
			
				if (val == 0)
					discon.setSummary(getResourceString(R.string.pref_disc_zero));
				else
					discon.setSummary(getResourceString(R.string.pref_disc_summ_nonzero, val));
			} else if (key.equals("trial_timeout")) {
				int val = PreferenceHelper.readIntPref(sharedPreferences, this, "trial_timeout");
				
				if (val >= 0) {
					trialSeconds = val;
				} else {
					PreferenceHelper.putIntPref(this, "trial_timeout", trialSeconds);
					val = trialSeconds;
				}
				
				if (val == 0)
					trial.setSummary(getResourceString(R.string.pref_trial_zero));
				else 
					trial.setSummary(getResourceString(R.string.pref_trial_nonzero, val));
			} else if (key.equals("user_timeout")) {
				int val = PreferenceHelper.readIntPref(sharedPreferences, this, "user_timeout");
				
				if (val >= 0) {
					userSeconds = val;
				} else {
					PreferenceHelper.putIntPref(this, "user_timeout", userSeconds);
					val = userSeconds;
				}
				
				if (val == 0)
					user.setSummary(getResourceString(R.string.pref_user_zero));
				else 
					user.setSummary(getResourceString(R.string.pref_user_nonzero, val));
			} else if (key.equals("screen_on_sig_check_interval_sec")) {
				int val = PreferenceHelper.readIntPref(sharedPreferences, this, "screen_on_sig_check_interval_sec");
				
				if (val >= 0) {
					intervalSeconds = val;
				} else {
					PreferenceHelper.putIntPref(this, "screen_on_sig_check_interval_sec", intervalSeconds);
					val = intervalSeconds;
				}
				
				if (val == 0)
					checkInterval.setSummary(getResourceString(R.string.pref_check_interval_none));
				else 
					checkInterval.setSummary(getResourceString(R.string.pref_check_interval_nonzero, val));
			}
		} catch (Exception e) {
			// Any exception, such as a value that cannot be read as an integer, leaves the cache
			// and summary as they were and only shows an error toast.
			Toast.makeText(this, getResourceString(R.string.pref_save_err), Toast.LENGTH_SHORT).show();
		}
	}
}
