package com.belderex.smartwifitoggler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Completes keyguard disabling deferred by WifiStateReceiver, which sets keyguardDeferred when a
 * flagged network connects while the screen is off or a first unlock is pending.
 */
class UserPresentReceiver extends BroadcastReceiver{
    final WifiMonitorService service;

    UserPresentReceiver(WifiMonitorService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            Main2.log("Keyguard - ACTION_USER_PRESENT");
            // keyguardDeferred is cleared first, so the disable runs once per deferral.
            if(service.keyguardDeferred == true && service.keyguardDisabled == true && service.keyguardLock != null) {
                service.keyguardDeferred = false;
                Main2.log("Is first keyguard disable pending? " + (service.unlockPending ? "yes" : "no"));

                Main2.log("Disabling Keyguard");
                service.keyguardLock.disableKeyguard();

                // Analytics - Keyguard Disabled
                Tracker t = GoogleAnalytics.getInstance(context).newTracker(R.xml.tracker);
                t.enableAdvertisingIdCollection(true);
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("Keyguard")
                        .setAction("Service")
                        .setLabel("Disabled")
                        .setValue(1)
                        .build()
                );
            }

            // Cleared on every user present, so later flagged connects with the screen on disable
            // the keyguard immediately.
            service.unlockPending = false;
        }
    }
}
