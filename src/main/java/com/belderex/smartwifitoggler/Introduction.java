/*
 * Routes app start. When the stored first_run value is 0, it compares the stored
 * new_feature_vrsn_number with the installed versionCode to pick NewFeatures or Main2, records
 * that versionCode, starts the chosen screen and finishes. It then builds a ViewPager of
 * IntroPagerAdapter pages with a CirclePageIndicator, whose page changes go to IntroPageListener.
 * openNewFeatures records the current version and hands over to NewFeatures with Main2 as the
 * screen that follows.
 */
package com.belderex.smartwifitoggler;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.viewpagerindicator.CirclePageIndicator;

public class Introduction extends com.actionbarsherlock.app.SherlockFragmentActivity {
	
    IntroPagerAdapter pagerAdapter;
    ViewPager viewPager;
    CirclePageIndicator pageIndicator;

	public static String getStringResource(Context context, int id) {
	    return context.getResources().getString(id);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    int firstRun = PreferenceHelper.getIntPref(this, "first_run"); 
	    if (firstRun == 0) {
	    	int ver = 0;
	    	String verName = "";
	    	try {
	    		// Looks up this app's own package by name. A failure is logged and leaves the
	    		// defaults in place.
	    		PackageInfo pi = getPackageManager().getPackageInfo("com.belderex.smartwifitoggler", 0);
	    		ver = pi.versionCode;
	    		verName = pi.versionName;
	    	}
	    	catch (Exception ex) {
	    		Main2.writeLog(this, "Version check exception: " + ex.getMessage());
	    	}
	    	Intent myIntent;
	    	// Example: with 3 stored and versionCode 7, 3 < 7, so NewFeatures opens; 7 is then
	    	// stored, so the next run of the same build goes straight to Main2. If the lookup
	    	// failed, ver stays 0.
	    	if (PreferenceHelper.getIntPref(this, "new_feature_vrsn_number") < ver) {
	    		// The static target is set before startActivity so it is already in place when
	    		// NewFeatures starts.
	    		NewFeatures.targetActivity = Main2.class;
	    		myIntent = new Intent(this, NewFeatures.class);
	    	}
	    	else {
	    		myIntent = new Intent(this, Main2.class);
	    	}
	    	PreferenceHelper.putIntPref(this, "new_feature_vrsn_number", ver);
	    	startActivity(myIntent);
	    	finish();
	    }
	    setContentView(R.layout.intro);
	    
	    pagerAdapter = new IntroPagerAdapter(this, getSupportFragmentManager());
	    
	    viewPager = (ViewPager)findViewById(R.id.pager);
	    
        viewPager.setAdapter(pagerAdapter);
        
        pageIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setOnPageChangeListener(new IntroPageListener(this));
	}
	
	public void openNewFeatures() {
	    // Falls back to 5 when the package lookup fails, unlike the 0 used in onCreate, and that
	    // fallback is the value that gets stored.
	    int ver = 5;
    	String verName = "";
    	try {
    		PackageInfo pi = getPackageManager().getPackageInfo("com.belderex.smartwifitoggler", 0);
    		ver = pi.versionCode;
    		verName = pi.versionName;
    		
    	}
    	catch (Exception ex) {
    		Main2.writeLog(this, "Version check exception: " + ex.getMessage());
    	}
    	
	    NewFeatures.targetActivity = Main2.class;
	    Intent myIntent = new Intent(this, NewFeatures.class);
	    
	    // Because the version is stored here, the check in onCreate will not route to NewFeatures
	    // again for this build.
	    PreferenceHelper.putIntPref(this, "new_feature_vrsn_number", ver);
	    startActivity(myIntent);
	    finish();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
}
