/*
 * Shows the Wi-Fi lock settings screen from the preferences_wifilock resource and keeps three of
 * its entries in step with stored values: the retry-limit summary, the auto-lock mode summary and
 * the sleep-lock click handler. onCreate reads the stored values once and fills both summaries.
 * While the screen is resumed, onSharedPreferenceChanged handles each saved change: it rejects a
 * negative retry limit, passes the lock setting to WifiMonitorService and, for auto-lock modes 3
 * and 4, asks for a timer in a dialog. The listener is registered in onResume and removed in
 * onPause, so changes saved while the screen is paused are not seen here.
 */
package com.belderex.smartwifitoggler;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

public class PreferencesWiFiLock extends SherlockPreferenceActivity
  implements SharedPreferences.OnSharedPreferenceChangeListener
{
  /**
   * Current auto-lock mode, handled as 0 to 4. updateAutoLockSummary reads it, so it must be set
   * before that call.
   */
  int autoLockMode;
  EditText timerInput;
  WifiDatabase wifiDatabase;
  EditTextPreference trialsPref;
  ListPreference autoLockPref;
  /**
   * Last accepted retry limit. onSharedPreferenceChanged writes it back when a negative value is
   * saved.
   */
  int maxTrials;
  CheckBoxPreference sleepLockPref;
  SharedPreferences prefs;
  
  public String loadString(int what)
  {
    return getResources().getString(what);
  }
  
  public String loadFormattedString(int resID, Object... arguments)
  {
    // Fills the format arguments into the string resource, as in the retry-limit summary where the
    // count is the only argument.
    return getResources().getString(resID, arguments);
  }
  
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    wifiDatabase = new WifiDatabase(this);
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    addPreferencesFromResource(R.xml.preferences_wifilock);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    {
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
        actionBar.setDisplayHomeAsUpEnabled(true);
      }
    }
    sleepLockPref = ((CheckBoxPreference)getPreferenceScreen().findPreference("sleep_lock"));
    trialsPref = ((EditTextPreference)getPreferenceScreen().findPreference("wifi_trails_max"));
    autoLockPref = ((ListPreference)getPreferenceScreen().findPreference("auto_lock"));
    autoLockMode = PreferenceHelper.getIntPref(this, "auto_lock");
    maxTrials = PreferenceHelper.getIntPref(this, "wifi_trails_max");
    // A negative stored limit falls back to 5, so a later rejected edit still has a non-negative
    // value to restore.
    if (maxTrials < 0)
    {
      maxTrials = 5;
    }
    // Zero gets its own wording instead of the formatted count. The summary reads the stored value
    // again rather than using maxTrials.
    if (PreferenceHelper.getIntPref(this, "wifi_trails_max") == 0) {
      trialsPref.setSummary(loadString(R.string.pref_max_trial_zero));
    } else {
      trialsPref.setSummary(loadFormattedString(R.string.pref_max_trial_nonzero, PreferenceHelper.getIntPref(this, "wifi_trails_max")));
    }
    // Must run after autoLockPref and autoLockMode are set above, since it uses both.
    updateAutoLockSummary();
    sleepLockPref.setOnPreferenceClickListener(new WiFiLockClickListener(this));
  }
  
  private void updateAutoLockSummary()
  {
    // Any mode outside 0 to 4 leaves the summary as it was.
    switch (autoLockMode)
    {
    case 0: 
      autoLockPref.setSummary(loadString(R.string.xml_pref_wifi_autolock_summDisabled));
      break;
    case 1: 
      autoLockPref.setSummary(loadString(R.string.xml_pref_wifi_autolock_summUnlock));
      break;
    case 2: 
      autoLockPref.setSummary(loadString(R.string.xml_pref_wifi_autolock_summKeep));
      break;
    case 3: 
      autoLockPref.setSummary(loadString(R.string.xml_pref_wifi_autolock_summUnlockLocTimed));
      break;
    case 4: 
      autoLockPref.setSummary(loadString(R.string.xml_pref_wifi_autolock_summUnlockTimed));
      break;
    }
  }
  
  public void onResume()
  {
    super.onResume();
    // Registering here and removing the listener in onPause limits callbacks to the time the
    // screen is in front.
    prefs.registerOnSharedPreferenceChangeListener(this);
  }
  
  public void onPause()
  {
    super.onPause();
    prefs.unregisterOnSharedPreferenceChangeListener(this);
  }
  
  public void onDestroy()
  {
    super.onDestroy();
  }
  
  /**
   * Every item is reported as handled.
   */
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
    case android.R.id.home: 
      Intent intent = new Intent(this, PreferencesMain.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      break;
    }
    return true;
  }
  
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
  {
    try
    {
      if (key.equals("wifi_trails_max"))
      {
        int maxTrialsPrefs = PreferenceHelper.readIntPref(sharedPreferences, this, "wifi_trails_max");
        // For example, saving 3 makes 3 the new limit. Saving -2 writes the previous limit, say 5,
        // back to the preference and shows 5 in the summary.
        if (maxTrialsPrefs >= 0)
        {
          maxTrials = maxTrialsPrefs;
        }
        else
        {
          PreferenceHelper.putIntPref(this, "wifi_trails_max", maxTrials);
          maxTrialsPrefs = maxTrials;
        }
        if (maxTrialsPrefs == 0) {
          trialsPref.setSummary(loadString(R.string.pref_max_trial_zero));
        } else {
          trialsPref.setSummary(loadFormattedString(R.string.pref_max_trial_nonzero, maxTrialsPrefs));
        }
      }
      else if (key.equals("lock_wifi"))
      {
        // Only a stored 1 counts as on, and any other value turns the option off in the service.
        boolean lockWiFi = PreferenceHelper.readIntPref(sharedPreferences, this, "lock_wifi") == 1;
        WifiMonitorService.setLockWifiOption(lockWiFi);
      }
      else if (key.equals("auto_lock"))
      {
        autoLockMode = PreferenceHelper.readIntPref(sharedPreferences, this, "auto_lock");
        // Modes 3 and 4 are the only ones that open the timer dialog.
        boolean needsTimes = (autoLockMode == 3) || (autoLockMode == 4);
        if (needsTimes)
        {
          AlertDialog.Builder alert = new AlertDialog.Builder(this);
          alert.setMessage(loadString(R.string.xml_pref_auto_unlock_timer_enter));
          
          timerInput = new EditText(this);
          // Only digits and a sign can be typed.
          timerInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
          // Prefills the box with the stored timer; appending the empty string turns the int into
          // text.
          timerInput.setText(PreferenceHelper.getIntPref(this, "auto_unlock_timer") + "");
          alert.setView(timerInput);
          alert.setPositiveButton(loadString(R.string.sch_ch_layout_btn_save), new AutoUnlockTimerSaveListener(this));
          alert.setNegativeButton(getText(R.string.sch_ch_diag_interval_cancel), new WiFiLockNoopListener(this));
          alert.show();
        }
        // The summary is refreshed right away, even while the dialog is still waiting for an
        // answer.
        updateAutoLockSummary();
      }
    }
    catch (Exception err)
    {
      // Any exception while handling a change, such as a failed read, ends in this short toast
      // instead of propagating.
      Toast.makeText(this, loadString(R.string.pref_save_err), Toast.LENGTH_SHORT).show();
    }
  }
}
