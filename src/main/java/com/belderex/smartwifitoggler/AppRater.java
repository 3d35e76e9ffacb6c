/*
 * Decides which prompt dialogs to show, based on a launch count and a first-launch time kept in
 * the "apprater" preferences. checkAndPrompt increments the count and records the first launch. It
 * then checks each dialog's flag and time threshold in turn. The help, rate and share dialogs are
 * built by the helpers here, and the rate and share buttons receive the same preferences editor.
 * The count and first-launch time are written by a single commit at the end of checkAndPrompt.
 */
package com.belderex.smartwifitoggler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

public class AppRater {
	
	public static String getString3(Context ctx, int id) {
    	Resources res = ctx.getResources();
    	return res.getString(id);
	}

	/**
	 * Must run on the UI thread with a live Activity, because it builds and shows AlertDialogs
	 * directly. Once "dontshowagain" is true, nothing is counted, shown or committed.
	 */
	public static void checkAndPrompt(final Activity ctx) {
	    final SharedPreferences prefs = ctx.getSharedPreferences("apprater", 0);
	    final SharedPreferences.Editor edit = prefs.edit();
	 
	    //save version code
	    try {
	    	// Saves the installed version code when it differs from the stored one. Any failure
	    	// here, such as the package lookup throwing, is ignored so the prompts still run.
	    	int versionCode = ctx.getPackageManager().getPackageInfo("com.belderex.smartwifitoggler", 0).versionCode;
	    	
	    	int oldVersion = PreferenceHelper.getIntPref(ctx, "rate_share_version");
	    	if (versionCode != oldVersion) {
	    		PreferenceHelper.putIntPref(ctx, "rate_share_version", versionCode);
	    	}
	    }
	    catch (Exception e) {}

	    if (!prefs.getBoolean("dontshowagain", false)) {
	        // get the number of the times the app has been launched
	        Long launch_count = prefs.getLong("launch_count", 0) + 1;
	        // The count is incremented before any check, so the first launch already counts as 1.
	        edit.putLong("launch_count", launch_count);
	 
	        //get the date of the first launch
	        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
	        // Zero means no first-launch time is stored yet. The first run saves the current time
	        // and resets the "inapp_bill_notif" flag to 0 instead of checking it.
	        if (date_firstLaunch == 0) {
	            date_firstLaunch = System.currentTimeMillis();
	            edit.putLong("date_firstlaunch", date_firstLaunch);
	            
	            PreferenceHelper.putIntPref(ctx, "inapp_bill_notif", 0);
	           
	        }
	        else if(PreferenceHelper.getIntPref(ctx, "inapp_bill_notif") == 1) {
	        	AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
	            builder.setCancelable(false);
	            

	            builder.setMessage(getString3(ctx, R.string.license_notif_message));
	            builder.setNegativeButton(getString3(ctx, R.string.license_notif_no_thanks), new DismissClickListener());
	            builder.setPositiveButton(getString3(ctx, R.string.license_notif_do_it), new InAppBillingDialogListener(ctx));
	            
	            PreferenceHelper.getIntPref(ctx, "no_ads");
	            
	          int NOADS = 1;
	          if (NOADS != 1) {
	        	  builder.show();
	          }
	          // Clearing the flag after this branch means it is handled once each time the flag is
	          // set to 1.
	          PreferenceHelper.putIntPref(ctx, "inapp_bill_notif", 0);
	        	
	        }
	        
	        
	        
	        int warnHelp = PreferenceHelper.getIntPref(ctx, "warn_help_faq");
	        
	        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day after the first launch. The product
	        // fits in an int before it is added to the long.
	        if (warnHelp == 1 && System.currentTimeMillis() >= date_firstLaunch + (24 * 60 * 60 * 1000)) {
	        	try {
	        		showHelpDialog(ctx);
	        	}
	        	catch (Exception e) {}
	        	
	        	// The flag is cleared even when showing the dialog threw, so the help dialog is
	        	// attempted only once.
	        	PreferenceHelper.putIntPref(ctx, "warn_help_faq", 0);
	        }
	       
	       

	        // Requires at least seven counted launches and 172,800,000 ms (48 hours) since the
	        // first launch. "share_dontshowagain" suppresses only this dialog.
	        if(!prefs.getBoolean("share_dontshowagain", false) && launch_count >= 7 && System.currentTimeMillis() >= date_firstLaunch + (48 * 60 * 60 * 1000)) {
	            try {
	            	showShareDialog(ctx, edit);
	            }catch (Exception e) {}
	            
	            
	        }
	        
	        
	        
	        // Uses the same seven-launch rule with a 72-hour (259,200,000 ms) wait. Past both
	        // thresholds, the share and rate dialogs can both be shown in one call.
	        if (launch_count >= 7 && System.currentTimeMillis() >= date_firstLaunch + (72 * 60 * 60 * 1000)) {
	        	
	        	showRateDialog(ctx, edit);
	        }
	        
	        edit.commit();
	    }
	    
	    
	}
	
	public static void showHelpDialog(Activity ctx) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setCancelable(false);
		builder.setTitle(getString3(ctx, R.string.main_menu_tips));
		builder.setMessage(getString3(ctx, R.string.app_rater_dialog_help_body));
		builder.setNegativeButton(getString3(ctx, R.string.app_rater_btn_show_later), new AppRaterDismissListener(ctx));
		builder.setPositiveButton(getString3(ctx, R.string.app_rater_dialog_btn_takeme), new AppRaterFaqListener(ctx));
		builder.show();		
	}
	
	/**
	 * The rate and no-thanks buttons get the caller's editor, so their listeners write through the
	 * same editor that checkAndPrompt commits.
	 */
	public static void showRateDialog(Context ctx, final SharedPreferences.Editor edit) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
	    
	    builder.setCancelable(false);
	    
	    String title = getString3(ctx, R.string.app_rater_dialog_rate_title);
	    
	    builder.setTitle(title);
	    
	    String message = getString3(ctx, R.string.app_rater_dialog_rate_body);
	    builder.setMessage(message);
	    String btn1 = getString3(ctx, R.string.app_rater_btn_show_rate);
	    // Button slots do not follow their labels: the negative slot carries the rate label and
	    // the positive slot the no-thanks label.
	    builder.setNegativeButton(btn1, new DontShowAgainListener(edit, ctx));
	    String btn2 = getString3(ctx, R.string.app_rater_btn_show_later);
	    builder.setNeutralButton(btn2, new DismissListener());
	    String btn3 = getString3(ctx, R.string.app_rater_btn_no_thanks);
	    builder.setPositiveButton(btn3, new DontShowAgainListener2(edit));
	    
	    
	    builder.show();
	    		
	}
	
	public static void showShareDialog(Context ctx, final SharedPreferences.Editor edit) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
	    
	    builder.setCancelable(false);
	    String title = getString3(ctx, R.string.app_rater_dialog_share_title);
	    
	    builder.setTitle(title);
	    
		String message = getString3(ctx, R.string.app_rater_dialog_share_body);
		builder.setMessage(message);
		String btn1 = getString3(ctx, R.string.app_rater_btn_share);
		// As in the rate dialog, the share action sits in the negative slot and the decline in the
		// positive slot.
		builder.setNegativeButton(btn1, new ShareAppListener(edit, ctx));
		String btn2 = getString3(ctx, R.string.app_rater_btn_no_thanks);
		builder.setPositiveButton(btn2, new ShareDontShowAgainListener(edit));
		
		
		builder.show();
}
	
	
}
