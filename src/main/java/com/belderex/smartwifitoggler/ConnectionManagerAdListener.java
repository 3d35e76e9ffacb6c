/*
 * Reacts to ad events on the connection manager screen. A successful load clears
 * manager.adShouldLoad, an opened ad sends one analytics event, and leaving the app for an ad
 * shows a thanks toast and stores the day of the click. Failed loads and closed ads do nothing.
 */
package com.belderex.smartwifitoggler;

import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.analytics.HitBuilders;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class ConnectionManagerAdListener extends AdListener
{
    final ConnectionManager manager;

    ConnectionManagerAdListener(ConnectionManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void onAdLoaded()
    {
        // Cleared only on success. A failed load leaves adShouldLoad unchanged.
        manager.adShouldLoad = false;
    }

    @Override
    public void onAdOpened()
    {
        // One event per open, with category AdMob, action AdView_Conn, label Clicked and value 1,
        // sent through the manager's tracker.
        manager.tracker.send(new HitBuilders.EventBuilder()
                                                  .setCategory("AdMob")
                                                  .setAction("AdView_Conn")
                                                  .setLabel("Clicked")
                                                  .setValue(1).build());
    }

    @Override
    public void onAdFailedToLoad(int errorCode)
    {
    }

    @Override
    public void onAdLeftApplication()
    {
        // Month and day only, two digits each, so the stored value is four characters and holds no
        // year.
        SimpleDateFormat sdf = new SimpleDateFormat("MMdd");
        Toast.makeText(manager,
                       manager.getResString(R.string.ads_clickme_toast_thanks),
                       Toast.LENGTH_SHORT).show();
        // The day is saved under "last_ad_click_day" after the toast is shown, using the manager
        // as the preference context.
        PreferenceHelper.putStringPref(manager, "last_ad_click_day", sdf.format(Calendar.getInstance().getTime()));
    }

    @Override
    public void onAdClosed()
    {
    }
}
