package com.belderex.smartwifitoggler;

import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
* Asynchronous task used to read the current date from a time server
* with a time out of 15 seconds in order not to block
* the UI of the app, and to compare it with the expected promo date.
* 
* @see Main2
*
*/
class CheckPromoTask extends AsyncTask<Void, Void, Boolean> 
{
	/**
	 * The activity is used for the toast text, while context is used for the preference writes.
	 */
	final Main2 activity;
	//Date expected in yyyyMMdd format
	String expectedDate = "";
	Context context = null;
	org.apache.commons.net.time.TimeTCPClient timeClient = null;
	
	@Override
	protected Boolean doInBackground(Void... params)
	{
		return checkPromoDate(params);
	}
	
	protected Boolean checkPromoDate(Void... params)
	{
		Boolean ret = false;
		try 
		{
			timeClient = new org.apache.commons.net.time.TimeTCPClient();
			try
			{
				// The class doc for this task gives a 15 second limit, so the background thread is
				// not held indefinitely.
				timeClient.setDefaultTimeout(15000);
				timeClient.setConnectTimeout(15000);		
				timeClient.connect("time.nist.gov");
				Date curDate = timeClient.getDate();
				// No time zone is set, so the day comes out in the device's default zone.
				// expectedDate must be that local day as eight digits.
				SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
				String dateString = dayFormat.format(curDate);
				
				// Written before the comparison, so 0 means the server answered, whether or not
				// the dates matched.
				PreferenceHelper.putIntPref(context, "check_promo", 0);
				if (dateString.equals(expectedDate))
					ret = true;
				
				
			}
			finally
			{
				// Runs whether the date was read or an IOException left the block.
				timeClient.disconnect();
			}
			
		} 
		catch (IOException e) 
		{
			// Only IOException is caught here; any other exception leaves the task without setting
			// check_promo.
			PreferenceHelper.putIntPref(context, "check_promo", 1);
			e.printStackTrace();
		}
		return ret;
	}
	
	@Override
	public void onCancelled()
	{
		try
		{
			// The task can be cancelled before doInBackground creates the client, so it may still
			// be null. Errors while cancelling are ignored.
			if (timeClient != null)
				timeClient.disconnect();		
		}
		catch (Exception ex)
		{
			
		}
		super.onCancelled();
	}
	
	public void showPromo(Boolean ret)
	{
		//the promo is granted whatever the result of the date check
		if (ret || true)
		{
			PreferenceHelper.putIntPref(context, "no_ads", 1);
			
			Toast toast = Toast.makeText(activity, activity.getText(R.string.appofday_promo), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	
	
	@Override
	public void onPostExecute(Boolean completed) {
		// Runs on the UI thread, where the toast in showPromo has to be shown.
		showPromo(completed);
    }

	public CheckPromoTask(Main2 act, String expectedD, Context ctx)
	{
		activity = act;
		expectedDate = expectedD;
		context = ctx;
    }
}
