/*
 * Handles the FAQ button of the app rater dialog. It closes the dialog and sends a "clicked"
 * analytics event in category faq with action app_rater. It then opens the text of the
 * xml_pref_faq_summ resource, read through AppRater.getString3, as a URI.
 */
package com.belderex.smartwifitoggler;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

final class AppRaterFaqListener implements DialogInterface.OnClickListener
{
	final Activity activity;
	
		AppRaterFaqListener(Activity act)
		{
			this.activity=act;
		}
		
		
	    @Override
	    public void onClick(DialogInterface dialog, int which)
			{
	        dialog.dismiss();
			
			Tracker t = ((MyApplication)activity.getApplication()).getTracker();
			t.setScreenName("com.belderex.smartwifitoggler.AppRater");
			t.send(new HitBuilders.EventBuilder()
                .setCategory("faq")
                .setAction("app_rater")
                .setLabel("clicked")
                .setValue(1)
                .build());
			
	        // ACTION_VIEW lets the system choose an app that can show the parsed URI. If no app
	        // can handle it, startActivity throws ActivityNotFoundException.
	        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(AppRater.getString3(activity,R.string.xml_pref_faq_summ)));
	        activity.startActivity(i);
			}
}
