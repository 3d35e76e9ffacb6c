/*
 * Ad callbacks for the Statistics screen: a finished load clears its adRequested flag, an opened
 * ad sends an AdMob click event through its analytics tracker, and leaving the app for an ad shows
 * a thanks toast and saves the day.
 */
package com.belderex.smartwifitoggler;

import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.analytics.HitBuilders;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class StatisticsAdListener extends AdListener {
	final Statistics statistics;
	
	StatisticsAdListener(final Statistics s) {
		statistics = s;
	}
	
	@Override
    public void onAdLoaded(){
		// Only a successful load clears adRequested. A failed load leaves the flag unchanged.
		statistics.adRequested = false;
	}
	
	public void onAdFailedToLoad(final int err) {
	
	}
	
	public void onAdOpened() {
		statistics.tracker.send(new HitBuilders.EventBuilder()
	    .setCategory("AdMob")
	    .setAction("AdView_Stat")
	    .setLabel("Clicked")
	    .setValue(1)
	    .build());
		
	}
	
	public void onAdLeftApplication() {
		// Pattern MMdd keeps only month and day, so March 7 is saved as "0307", and the same value
		// recurs each year.
		SimpleDateFormat fm = new SimpleDateFormat("MMdd");
		Toast.makeText(statistics, statistics.loadString(R.string.ads_clickme_toast_thanks), Toast.LENGTH_SHORT).show();
		PreferenceHelper.putStringPref(statistics, "last_ad_click_day", fm.format(Calendar.getInstance().getTime()));
	}
	
	public void onAdClosed() {
		
	}
}
