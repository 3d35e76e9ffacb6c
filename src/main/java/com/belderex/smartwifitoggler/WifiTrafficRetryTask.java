/*
 * Waits for a configured delay off the main thread, then starts a fresh HopTask for the same
 * hopper and wifi manager.
 */
package com.belderex.smartwifitoggler;

import android.os.AsyncTask;

class WifiTrafficRetryTask extends AsyncTask<Void, Void, Void>
{
    final HopTask owner;

    WifiTrafficRetryTask(HopTask owner)
    {
        this.owner = owner;
    }

    protected Void doInBackground(Void... v)
    {
        // The interval preference is in seconds, so 30 becomes 30000 ms; an interrupted sleep just
        // starts the next attempt early.
        int interval = PreferenceHelper.getIntPref(owner.hopper.context, "wifihopper_traffic_next_attempt_interval");
        interval *= 1000;
        Main2.log("WiFiHopper: Will reattempt in " + interval / 1000 + " secs.");
        try
        {
            Thread.sleep(interval);
        }
        catch (Exception e)
        {
            // pass
        }
        return null;
    }

    public void onPostExecute(final Void v)
    {
        // Replaces hopper.hopTask so that the hopper holds the new task, which then starts with no
        // arguments.
        owner.hopper.hopTask = new HopTask(owner.hopper, owner.wifiManager);
        owner.hopper.hopTask.execute((Void[]) null);
    }
}
