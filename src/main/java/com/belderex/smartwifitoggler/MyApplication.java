/*
 * Process-wide application state: it records the system default locale, applies the saved
 * language, and creates the single analytics Tracker that activities fetch through getTracker. On
 * configuration changes it reapplies appLocale, when set, so the chosen language survives
 * rotations and system locale changes.
 */
package com.belderex.smartwifitoggler;

import android.app.Application;
import android.content.res.Configuration;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;

public class MyApplication extends Application {
	
	public static Locale defaultLocale=null;
	public Locale appLocale=null;
	public static boolean isSlideMeBuild = false;
	public static int trialDays = 3;
    public static Tracker tracker = null;
			
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// When appLocale is null, the incoming configuration is left unchanged.
		if (appLocale != null) {
            newConfig.locale = appLocale;
            Locale.setDefault(appLocale);
            getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
		}
		
	}
	
	@Override
	public void onCreate() {
	    super.onCreate();
	    // Captured before applyLanguage can change the default, so the original system locale is
	    // kept.
	    defaultLocale = Locale.getDefault();
	    PreferenceHelper.applyLanguage(getBaseContext());
	    
	    tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.tracker);
	    tracker.enableAdvertisingIdCollection(true);
	    	   
	}
	
	  synchronized Tracker getTracker() {
		    return tracker;
	  }
}
