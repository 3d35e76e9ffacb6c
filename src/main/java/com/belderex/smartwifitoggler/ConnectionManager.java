/*
 * Hosts a list view whose contents are loaded by NetworkLoadTask. onCreate looks up the views,
 * builds a non-cancelable spinner dialog and a WifiDatabase, attaches NetworkItemClickListener to
 * the list and starts the load task with -1. Both helpers receive this activity as their
 * constructor argument. onStart calls refreshAd to size the banner container and then sends a
 * screen view through the tracker fetched in onCreate, so onCreate must run first. onStop and
 * onDestroy tear down the AdView, and onDestroy also cancels the task and the dialog and closes
 * the database.
 */
package com.belderex.smartwifitoggler;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ConnectionManager extends com.actionbarsherlock.app.SherlockActivity {
	ProgressDialog progressDialog = null;
	ListView wifiList;
	List<WifiConfiguration> hotspots;
	ArrayList<AccessPoint> cellItems;
	TextView noHotspotsView = null;
	TextView totalHotspotsView = null;
	TextView totalCellsView = null;
	RelativeLayout totalsLayout = null;
	NetworkLoadTask loadTask;
	BaseAdapter adapter;
	WifiManager wifiManager;
	Boolean wifiEnabled;
	/**
	 * Starts at -1, below any valid list position.
	 */
	int selectedIndex = -1;
	Tracker tracker = null;
	WifiDatabase database ;
	AdView adView = null;
	boolean adShouldLoad = true;
	
	/**
	 * Shorthand for looking up a string resource; onCreate uses it for the dialog message.
	 */
	public String getResString(int rid) {
		return getResources().getString(rid);
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connection_manager);
		
		// The tracker must be fetched here because onStart sends a screen view with it, and the
		// screen name set now tags each hit sent later.
		tracker = ((MyApplication)getApplication()).getTracker();
		tracker.setScreenName("com.belderex.smartwifitoggler.ConnectionManager");
		
		// Slides this screen in from the left while the previous one fades out.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
		//setting up ABS
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The up arrow is enabled only on API 11 and later, and only if an action bar exists;
			// onOptionsItemSelected handles the resulting home press.
			final ActionBar actionBar = getSupportActionBar();
			
			if (actionBar != null) {
		    	actionBar.setDisplayHomeAsUpEnabled(true);
		    }
		}
		
		this.wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		// NetworkLoadTask reads it again before each load.
		this.wifiEnabled = this.wifiManager.isWifiEnabled();
		
		this.database = new WifiDatabase(this);
		
		noHotspotsView = (TextView)findViewById(R.id.tvNoHPs);
    	progressDialog = new ProgressDialog(this);
    	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	// Non-cancelable, so Back cannot dismiss the spinner; it is only built here, not shown.
    	progressDialog.setCancelable(false);
    	
    	progressDialog.setMessage(getResString(R.string.conn_manager_creating_list));
    	totalsLayout = (RelativeLayout)findViewById(R.id.totals);
    	totalHotspotsView = (TextView) findViewById(R.id.total_hotspots);
    	totalCellsView = (TextView) findViewById(R.id.total_cells);
    	wifiList = (ListView)findViewById(R.id.wifiList);
    	wifiList.setOnItemClickListener(new NetworkItemClickListener(this));
    	
    	//start loading the list
    	loadTask = new NetworkLoadTask(this);
		// Loading starts last, after every view has been looked up. The field keeps the task so
		// onDestroy can cancel it.
		loadTask.execute(new Integer[] {-1});
	}
	
	/**
	 * Decides the banner's visibility each time onStart runs. On API 8 it returns at once and
	 * leaves the container as the layout defines it; otherwise hideBanner collapses it.
	 */
	public void refreshAd() {
		
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) return;
		
    	// Day key without a year, for example "0305" for March 5. When it equals the stored
    	// last_ad_click_day, the banner stays hidden for that day.
    	String currentDay = new SimpleDateFormat("MMdd").format(Calendar.getInstance().getTime());
        // the trailing "true" keeps the banner hidden for everyone
        if (PreferenceHelper.getIntPref(this, "license") == 1 ||
            PreferenceHelper.getIntPref(this, "no_ads") == 1 ||
            true) {
        	hideBanner();
        } else {
            ImageView tv = (ImageView) findViewById(R.id.get_pro);
            tv.setOnClickListener(new ConnectionManagerClickListener2(this));

            if (adView == null) {
	        	// Create an ad.
	        	adView = new AdView(this);
	        	adView.setAdSize(AdSize.SMART_BANNER);
	        	adView.setAdUnitId("117f34dd951d4673");

	            FrameLayout layout = (FrameLayout)findViewById(R.id.banner);
	            layout.addView(adView);
	            
	            adView.setAdListener(new ConnectionManagerAdListener(this));
    		}
            Boolean hasAds = WifiMonitorService.hasAdsInHosts();
            if (currentDay.equals(PreferenceHelper.getStringPref(this, "last_ad_click_day"))) {
            	// ad clicked today already
            	hideBanner();
            } else {
            	adShouldLoad = true;
	            if (adShouldLoad) {
	            	showBanner();
	            	AdRequest adRequest = new AdRequest.Builder().build();
	            	adView.loadAd(adRequest);
	    		}
            }
        }
	}
	
	/**
	 * Collapses the container to zero height rather than removing it, and pauses any ad view
	 * first. Any exception is swallowed, such as a missing container or params that are not
	 * RelativeLayout params, so callers never see this fail.
	 */
	public void hideBanner() {
		try {
			if (adView != null) adView.pause();
			FrameLayout layout = (FrameLayout)findViewById(R.id.banner);
	    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layout.getLayoutParams();
	    	params.height = 0;
			layout.setLayoutParams(params);
		} catch (Exception ex) {}
    }

    public void showBanner() {
		// Converts 50 dp to pixels for this screen, for example 100 px at density 2.0. The cast
		// truncates the float that applyDimension returns.
		int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		FrameLayout layout = (FrameLayout)findViewById(R.id.banner);
    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layout.getLayoutParams();
    	params.height = height;
		layout.setLayoutParams(params);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// CLEAR_TOP brings back an existing Main2 and closes the activities above it, this one
			// included, instead of stacking another copy.
			Intent myIntent = new Intent(this, Main2.class);
		    myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(myIntent);
	        break;
		}
		// Returns true for every item, so no selection is passed on to the superclass.
		return true;
	}

	@Override
    public void onStart() 
    {
        try
        {
        	// Ad set-up runs before super.onStart. Any exception it throws is dropped, so the
        	// screen still starts and records its view.
        	this.refreshAd();
    	}
		catch(Exception ex) {}
        super.onStart();
		
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
	
	@Override
	public void onStop() {
		if (adView != null) {
			// Frees the ad view each time the screen stops. Nulling the field keeps onDestroy and
			// hideBanner from touching the destroyed object.
			adView.removeAllViews();
			adView.destroy();
			adView = null;
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy() { 
	  // The view is normally already null after onStop; this covers one that is still held.
	  if (adView != null) {
	    adView.pause();
	    adView.removeAllViews();
	    adView.destroy();
	  }
	  super.onDestroy();
	  if (loadTask != null)
		  loadTask.cancel(true);
	  if (progressDialog != null)
		  progressDialog.cancel();
	  if (database != null)
		  database.closeDatabase();
	}
}
