/*
 * Reports each grant and revocation of device-administrator rights as an analytics event.
 * onEnabled and onDisabled each build a tracker from the R.xml.tracker configuration, turn on
 * advertising-id collection, send an AdminAccess/admin event labelled enabled or disabled with
 * value 1, and only then hand the callback on to DeviceAdminReceiver.
 */
package com.belderex.smartwifitoggler;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MyDeviceAdminReceiver extends DeviceAdminReceiver {

	@Override
    public void onEnabled(Context context, Intent intent) {
 		Tracker tracker=GoogleAnalytics.getInstance(context).newTracker(R.xml.tracker);
		tracker.enableAdvertisingIdCollection(true);
		tracker.send(new HitBuilders.EventBuilder().setCategory("AdminAccess").setAction("admin").setLabel("enabled").setValue(1).build());
        super.onEnabled(context, intent);
    }
    @Override
    public void onDisabled(Context context, Intent intent) {
 		Tracker tracker=GoogleAnalytics.getInstance(context).newTracker(R.xml.tracker);
		tracker.enableAdvertisingIdCollection(true);
		tracker.send(new HitBuilders.EventBuilder().setCategory("AdminAccess").setAction("admin").setLabel("disabled").setValue(1).build());
        super.onDisabled(context, intent);
    }	
}
