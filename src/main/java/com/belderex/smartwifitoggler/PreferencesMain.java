/*
 * Top settings screen that opens each settings section, keeps a binding to the monitor service and
 * reacts to changes of global options. onCreate loads the layout, runs Main2.migratePreferences,
 * binds to WifiMonitorService if it is already running, and attaches a listener to each section
 * entry. It may also show a translation help dialog. While the screen is in front, preference
 * changes go to the bound service, the language setting or the analytics opt-out. monitorService
 * is checked for null before each use, since there may be no binding or it may have been released
 * in onDestroy.
 */
package com.belderex.smartwifitoggler;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.analytics.GoogleAnalytics;

public class PreferencesMain extends SherlockPreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    SharedPreferences prefs;
    WifiDatabase wifiDatabase;
    PreferenceScreen timesPreference;
    PreferenceScreen accuracyPreference;
    PreferenceScreen wifiLockPreference;
    PreferenceScreen wifiHopperPreference;
    PreferenceScreen miscPreference;
    PreferenceScreen loggingPreference;
    PreferenceScreen backupRestorePreference;
    PreferenceScreen aboutPreference;
    PreferenceScreen removeAdsPreference;
    /**
     * Set to null in unbindMonitorService; every use in onSharedPreferenceChanged checks it for
     * null first.
     */
    WifiMonitorService monitorService;
    /**
     * Non-null once bindMonitorService has bound; the null check there prevents a second binding.
     */
    ServiceConnection monitorConnection;

    public String getResourceString(int id) {
        return getResources().getString(id);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        addPreferencesFromResource(R.xml.preferences_main);

        // Migration runs each time this screen is created, after the layout is loaded.
        Main2.migratePreferences(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        bindMonitorService();

        wifiDatabase = new WifiDatabase(this);

        // Each lookup is cast to PreferenceScreen; a key missing from preferences_main leaves
        // null, and the listener setup below then throws.
        timesPreference = (PreferenceScreen) getPreferenceScreen()
                .findPreference("timesandtriggers");

        accuracyPreference = (PreferenceScreen) getPreferenceScreen()
                .findPreference("accuracy");

        wifiLockPreference = (PreferenceScreen) getPreferenceScreen()
                .findPreference("wifilock");

        wifiHopperPreference = (PreferenceScreen) getPreferenceScreen()
                .findPreference("wifihopper");

        miscPreference = (PreferenceScreen) getPreferenceScreen()
                .findPreference("misc");

        loggingPreference = (PreferenceScreen) getPreferenceScreen()
                .findPreference("logging");

        backupRestorePreference = (PreferenceScreen) getPreferenceScreen()
                .findPreference("backuprestore");

        aboutPreference = (PreferenceScreen) getPreferenceScreen()
                .findPreference("about");

        removeAdsPreference = (PreferenceScreen) getPreferenceScreen()
                .findPreference("remove_ads");

        timesPreference.setOnPreferenceClickListener(new OpenTimersListener(this));
        accuracyPreference.setOnPreferenceClickListener(new OpenAccuracyListener(this));
        wifiLockPreference.setOnPreferenceClickListener(new OpenWiFiLockListener(this));
        wifiHopperPreference.setOnPreferenceClickListener(new OpenWiFiHopperListener(this));
        miscPreference.setOnPreferenceClickListener(new OpenMiscListener(this));
        loggingPreference.setOnPreferenceClickListener(new OpenLoggingListener(this));
        backupRestorePreference.setOnPreferenceClickListener(new OpenBackupListener(this));
        aboutPreference.setOnPreferenceClickListener(new OpenAboutListener(this));
        removeAdsPreference.setOnPreferenceClickListener(new Main2Listener(this));

        // ask the user to help with translations once ten days have passed since the first launch
        int savedTranslationHelp = PreferenceHelper.getIntPref(PreferencesMain.this,
                "missing_translation_help");

        // A missing date_firstlaunch reads as 0, so the time check below passes at once.
        long firstLaunchTime = this.getSharedPreferences("apprater", Context.MODE_PRIVATE)
                .getLong("date_firstlaunch", 0);

        // Shows the dialog when the stored marker is 0 or differs from MyApplication.trialDays,
        // and 864000000 ms have passed since first launch. Storing trialDays afterwards stops it
        // from returning until that value changes. A trialDays of 0, however, stores 0 and leaves
        // the first test true.
        if ((savedTranslationHelp == 0 || savedTranslationHelp != MyApplication.trialDays)
                && System.currentTimeMillis() >= firstLaunchTime
                + 864000000L
                ) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            // The dialog cannot be cancelled, so the user has to answer through
            // HelpConfirmListener or MainDismissListener.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setMessage(getResourceString(R.string.main_help_missing_translations));
            alertDialogBuilder.setPositiveButton(getResourceString(R.string.pref_diag_yes),
                    new HelpConfirmListener(this));
            alertDialogBuilder.setNegativeButton(getResourceString(R.string.pref_diag_no),
                    new MainDismissListener(this));
            alertDialogBuilder.show();
            // The marker is stored as soon as the dialog is shown, whichever answer is given.
            PreferenceHelper.putIntPref(PreferencesMain.this,
                    "missing_translation_help", MyApplication.trialDays);
        }

    }

    private void bindMonitorService() {
        try {
            // Binds only when the service is already running and no connection exists yet, so
            // repeated calls do not stack bindings.
            if (WifiMonitorService.isServiceRunning(this) &&
                    monitorConnection == null) {
                monitorConnection = new MainServiceConnection(this);
                bindService(new Intent(PreferencesMain.this,
                        WifiMonitorService.class), monitorConnection,
                        Context.BIND_AUTO_CREATE);
            }
        } catch (Exception ex) {
            // Binding failures are logged and not rethrown, and onCreate carries on.
            Main2.writeLog(this, "Binding exception: " + ex.getMessage());
        }
    }

    private void unbindMonitorService() {
        try {
            if (monitorConnection != null) {
                unbindService(monitorConnection);
            }
        } catch (Exception ex) {
            Main2.writeLog(this, "Unbinding exception: " + ex.getMessage());
        }
        // Cleared even if unbinding threw, so later preference changes skip the service calls.
        monitorService = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so changes are handled only while this screen is
        // in front.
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
                // Home goes to Main2 with FLAG_ACTIVITY_CLEAR_TOP; every item returns true.
                Intent intent = new Intent(this, Main2.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindMonitorService();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {

        boolean foregroundOption = false;

        try {
            // Checked with its own if, outside the else-if chain below. A null key throws here and
            // ends in the save error toast.
            if (key.equals("colored_icons")) {
                if (monitorService != null) monitorService.refreshForeground();
            }
            if (key.equals("foreground_option")) {
                foregroundOption = (PreferenceHelper.readIntPref(sharedPreferences,
                        this, "foreground_option") == 1);
                if (foregroundOption) {
                    // From Jelly Bean MR1 upward, the user is asked about notification priority
                    // through the two listeners instead of the refresh happening here; older
                    // versions refresh at once if the service is bound.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                        AlertDialog.Builder info = new AlertDialog.Builder(this);
                        info.setMessage(getResourceString(R.string.xml_pref_notification_priority));
                        info.setNegativeButton(getResourceString(R.string.intro_layout_no),
                                new NotifMinPriorityOffListener(this));
                        info.setPositiveButton(getResourceString(R.string.intro_layout_yes),
                                new NotifMinPriorityOnListener(this));
                        info.show();
                    } else {
                        if (monitorService != null) monitorService.refreshForeground();
                    }
                } else {
                    // Turning the option off stops foreground mode on the bound service; with no
                    // binding, nothing changes here.
                    if (monitorService != null) monitorService.stopForegroundMode();
                }
            } else if (key.equals("language")) {
                // The language is applied before the dialog is built; the dialog has a single OK
                // button, registered as the negative button with MainCancelListener.
                PreferenceHelper.applyLanguage(PreferencesMain.this);
                AlertDialog.Builder info = new AlertDialog.Builder(this);
                info.setTitle(getResourceString(R.string.xml_pref_language));
                info.setMessage(getResourceString(R.string.lang_change_restart));
                info.setNegativeButton(getResourceString(R.string.file_btn_ok),
                        new MainCancelListener(this));
                info.show();
            } else if (key.equals("analytics")) {
                // A stored 1 keeps analytics on, giving an opt-out of false; any other value opts
                // out.
                boolean analyticsOption = (PreferenceHelper.readIntPref(sharedPreferences,
                        this, "analytics") == 1);
                GoogleAnalytics.getInstance(getApplicationContext()).setAppOptOut(
                        !analyticsOption);
            }
        } catch (Exception e) {
            // Any exception from the branches above, including a failed read or a null key, shows
            // pref_save_err instead of propagating.
            Toast.makeText(this, getResourceString(R.string.pref_save_err), Toast.LENGTH_SHORT)
                    .show();
        }
    }

}
