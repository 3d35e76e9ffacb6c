/*
 * Handles banner ad events for the Main2 activity: leaving the app through an ad shows a thanks
 * toast and records the day, opening an ad sends an analytics event, and a load schedules a
 * FlipHandler message once per start.
 */
package com.belderex.smartwifitoggler;

import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.analytics.HitBuilders;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class AdStatusListener extends AdListener 
    {
    	final Main2 owner;
    	
    	 AdStatusListener(Main2 owner)
    	    {
    	    	this.owner = owner;
    	    }
    	 
		@Override
		public void onAdClosed() {}

		@Override
		public void onAdFailedToLoad(int errorCode) {}

		@Override
		public void onAdLeftApplication() {
			// MMdd keeps only month and day, so 5 March is stored as 0305.
			SimpleDateFormat sdf = new SimpleDateFormat("MMdd");
			Toast.makeText(owner, owner.getResString(R.string.ads_clickme_toast_thanks), Toast.LENGTH_SHORT).show();
			PreferenceHelper.putStringPref(owner, "last_ad_click_day", sdf.format(Calendar.getInstance().getTime()));						  
		}

		@Override
		public void onAdOpened() {			
			owner.tracker.send(new HitBuilders.EventBuilder()
	         .setCategory("AdMob")
	         .setAction("AdView_Main")
	         .setLabel("Clicked")
	         .setValue(1).build());
		}

		@Override
		public void onAdLoaded() {
			owner.adsAllowed = false;
			// Clearing started below makes later loads skip this block.
			if (owner.started)   {
				owner.flipHandler = new FlipHandler(owner);
				// send the message after one second
				owner.flipHandler.sendEmptyMessageDelayed(0, 1000);
				owner.started = false;
			}
		}
    }
