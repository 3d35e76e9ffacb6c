/*
 * Handles the dismiss button of the app rater FAQ dialog. It stores 0 under warn_help_faq, sends
 * one analytics event (category faq, action app_rater, label dismissed), and then closes the
 * dialog.
 */
package com.belderex.smartwifitoggler;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Click listener called when the user dismisses the AppRater faq dialog.
 */


final class AppRaterDismissListener implements
DialogInterface.OnClickListener
{
	final Activity activity;
	
		AppRaterDismissListener(Activity act)
		{
			this.activity=act;
		}
		
		
	    @Override
	    public void onClick(DialogInterface dialog, int which)
			{
	        /**
	         * Dialog is dismissed, reset the warn_help_faq preference
	         */
	    	PreferenceHelper.putIntPref(activity,"warn_help_faq",0);
			
			// The cast requires that the activity's Application be a MyApplication; any other
			// Application type throws ClassCastException here.
			Tracker t = ((MyApplication)activity.getApplication()).getTracker();
			// The screen name is set on the tracker before send, so this event hit reports it.
			t.setScreenName("com.belderex.smartwifitoggler.AppRater");
			t.send(new HitBuilders.EventBuilder()
                .setCategory("faq")
                .setAction("app_rater")
                .setLabel("dismissed")
                .setValue(1)
                .build());
			
	        dialog.dismiss();
			}
}
