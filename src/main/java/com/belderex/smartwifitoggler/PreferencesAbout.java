/*
 * Builds the About preferences screen from preferences_about and gives each of its five entries
 * (changelog, about, help, faq and translate) its own click listener, each constructed with this
 * activity. The PreferenceScreen fields only hold references to those entries; nothing is stored
 * here. The up button returns to PreferencesMain.
 */
package com.belderex.smartwifitoggler;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceScreen;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

public class PreferencesAbout extends SherlockPreferenceActivity{
	PreferenceScreen changelogPref;
	PreferenceScreen aboutPref;
	PreferenceScreen helpPref;
	PreferenceScreen faqPref;
	PreferenceScreen translatePref;
	
	public String getResourceString(int nr){
		return getResources().getString(nr);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {        
		super.onCreate(savedInstanceState);
		// Must run before the preferences are added so that the slide-in plays when the screen
		// opens.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
        addPreferencesFromResource(R.xml.preferences_about);
        
        //honeycomb or ICS (SDK11) as supported sdk version
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){//honeycomb or ICS (SDK11) as supported sdk version
			ActionBar actionBar = getSupportActionBar();
			if(actionBar!=null){
				actionBar.setDisplayHomeAsUpEnabled(true);	
			}
		} 
		
        // findPreference returns null for a key that is not in preferences_about, and the next
        // line would then fail, so each key here must match that XML exactly.
        changelogPref=(PreferenceScreen)getPreferenceScreen().findPreference("changelog");
        changelogPref.setOnPreferenceClickListener(new OpenNewFeaturesListener(this));

        aboutPref=(PreferenceScreen)getPreferenceScreen().findPreference("about");
        aboutPref.setOnPreferenceClickListener(new AboutDialogListener(this));	

        helpPref=(PreferenceScreen)getPreferenceScreen().findPreference("help");
        helpPref.setOnPreferenceClickListener(new OpenHelpListener(this));	

        faqPref=(PreferenceScreen)getPreferenceScreen().findPreference("faq");
        faqPref.setOnPreferenceClickListener(new FaqClickListener(this));	

        translatePref=(PreferenceScreen)getPreferenceScreen().findPreference("translate");
        translatePref.setOnPreferenceClickListener(new TranslateClickListener(this));	

	}
	
	//called when the option buttons have been pressed
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	   switch (item.getItemId()) {
	      case android.R.id.home: //navigation up
	    	Intent upIntent = new Intent(this, PreferencesMain.class);
	        // If PreferencesMain is already in the task, CLEAR_TOP finishes the screens above it
	        // instead of stacking a second copy.
	        upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(upIntent);
	        break;	
	   }
	   // Returns true for every item, including those not handled above, so no selection falls
	   // through to default handling.
	   return true;
	}
	
}
