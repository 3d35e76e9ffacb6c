/*
 * Posts a one-time notification that links to the app's Play Store page. scheduleRateNotification
 * stores a yyyyMMdd target date once. showRateNotification builds the notification only when
 * called on that date within the minute 13:00, starts this task to wait three seconds off the main
 * thread, and writes the 00000000 marker. The static ctx and notification fields carry the built
 * notification to onPostExecute, which posts it with id 696.
 */
package com.belderex.smartwifitoggler;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class RateNotifier extends AsyncTask<Void, Void, Void>{
	
	static Context ctx = null;
	static Notification notification = null;
	
	/**
	 * Private, so only showRateNotification creates and runs an instance.
	 */
	private RateNotifier() {
		
	}
	
	@Override 
	protected Void doInBackground(Void... params) {
		return waitBeforeNotify(params);
	}
	
	@Override 
	public void onPostExecute(Void result) {
		notifyUser(result);
	}

	public static void scheduleRateNotification(Context context) {
		// Only an empty preference is filled, so a pending date or the shown marker is never
		// overwritten.
		if (PreferenceHelper.getStringPref(context, "rate_notif_date").equals("")) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				Calendar c = Calendar.getInstance();
				// Calendar.add rolls over month and year ends, so the stored date is always five
				// calendar days ahead.
				c.add(Calendar.DATE, 5);
				PreferenceHelper.putStringPref(context, "rate_notif_date", sdf.format(c.getTime()));
			} catch (Exception ex) {}
		}
	}
	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void showRateNotification(Context context)
	{	
		ctx = context;
		try {
			// set up a date to see if the notification date has reached
			String rateNotifDate = PreferenceHelper.getStringPref(ctx, "rate_notif_date");
			if (!rateNotifDate.equals("00000000")) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm");
				String currentTime = sdf.format(Calendar.getInstance().getTime());
				String theTime = timeFormat.format(Calendar.getInstance().getTime());
				// Both strings must match exactly, so a call at 12:59 or 13:01 on the target date
				// does nothing.
				if (rateNotifDate.equals(currentTime) && theTime.equals("1300")) {

					Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.belderex.smartwifitoggler"));
					PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
					
					int iconId = R.drawable.icon_notif_s_new;
					int largeIconId = R.drawable.icon;
					// On Honeycomb and later without colored icons, the small notification icon
					// fills both slots; otherwise the large icon is the app icon and the small
					// icon is icon_s.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && PreferenceHelper.getIntPref(ctx, "colored_icons") != 1) {
						largeIconId = iconId;
					} else {
						largeIconId = R.drawable.icon;
						iconId = R.drawable.icon_s;
					}
					
					// Before Jelly Bean the legacy constructor is used, and it shows largeIconId
					// in the status bar.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						notification = new Notification(largeIconId, ctx.getText(R.string.app_rater_dialog_rate_title), System.currentTimeMillis());
						notification.setLatestEventInfo(ctx, ctx.getText(R.string.app_rater_dialog_rate_title), ctx.getText(R.string.app_rater_dialog_rate_body), contentIntent);
						notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
					} else {
						Notification.Builder notificationBuilder = new Notification.Builder(ctx);
						notificationBuilder.setContentIntent(contentIntent);
						notificationBuilder.setContentTitle(ctx.getText(R.string.app_rater_dialog_rate_title));
						notificationBuilder.setContentText(ctx.getText(R.string.app_rater_dialog_rate_body));
						notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), largeIconId));
						notificationBuilder.setSmallIcon(iconId);
						notificationBuilder.setOngoing(false);
						notificationBuilder.setAutoCancel(true);
						notificationBuilder.setWhen(System.currentTimeMillis());
						notificationBuilder.setTicker(ctx.getText(R.string.app_rater_dialog_rate_title));
						notificationBuilder.setStyle(new Notification.BigTextStyle().bigText(ctx.getText(R.string.app_rater_dialog_rate_body)));
						notification = notificationBuilder.build();
					}
					// The marker is written right after the task starts, so later calls never
					// rebuild the notification, even if posting it fails.
					new RateNotifier().execute();
					
					// mark the notification as shown
					PreferenceHelper.putStringPref(ctx, "rate_notif_date", "00000000");
				}
			}

		} catch (Exception ex) {}
	}
    
    protected Void waitBeforeNotify(Void... params) {
		// wait 3 seconds before show it
		try { 
			// This runs on the background thread, so the three-second delay does not block the
			// caller.
			Thread.sleep(3000);
		} catch (Exception ex) {}
    	return null;
    }
    public void notifyUser(Void result) {
		NotificationManager notifManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		notifManager.notify(696, notification);
    }
}
