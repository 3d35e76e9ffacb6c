/*
 * Loads the access points from WifiDatabase, shows them in a list and sums them into four totals:
 * connected time, weighted average failed attempts, total failures and auto-locks. onCreate wires
 * the four total rows and the list rows to click listeners, then calls refreshStats. The options
 * menu can ask for a reset through a confirm dialog. onStart runs the banner check and sends a
 * screen view to the analytics tracker. onStop pauses and destroys any banner view, so a new one
 * is built the next time the banner is needed.
 */
package com.belderex.smartwifitoggler;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Statistics extends SherlockActivity
{
  ListView statList = null;
  /**
   * Rows shared by the list adapter and refreshStats. refreshStats also copes with a null list.
   */
  ArrayList<AccessPoint> stats = null;
  WifiDatabase store = null;
  View connTotalRow;
  View avgAttRow;
  View totFailRow;
  View totLocksRow;
  /**
   * Sum of the connTime values in milliseconds; refreshStats shows it in whole seconds.
   */
  long totalMillis = 0L;
  AdView adView = null;
  boolean adRequested = true;
  /**
   * Cached by loadString on first use.
   */
  Resources resources = null;
  Tracker tracker;
  BaseAdapter adapter = null;
  float avgAttempts = 0.0F;
  int totalAttempts = 0;
  int totalFails = 0;
  int totalLocks = 0;
  
  public String loadString(int what)
  {
    // If no Resources object can be had, an empty string is returned instead of failing.
    if (resources == null) {
      resources = getResources();
    }
    if (resources == null) {
      return "";
    }
    return resources.getString(what);
  }
  
  public boolean onCreateOptionsMenu(Menu menu)
  {
    com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.stat_menu, menu);
    return true;
  }
  
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.statistics);
    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    MyApplication application = (MyApplication)getApplication();
    tracker = application.getTracker();
    tracker.setScreenName("com.belderex.smartwifitoggler.Statistics");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    {
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
        actionBar.setDisplayHomeAsUpEnabled(true);
      }
    }
    connTotalRow = findViewById(R.id.llConnTotal);
    avgAttRow = findViewById(R.id.llAvgAtt);
    totFailRow = findViewById(R.id.llTotFail);
    totLocksRow = findViewById(R.id.llTotLocks);
    // One shared listener instance handles clicks on all four total rows.
    StatisticsInfoClickListener infoClick = new StatisticsInfoClickListener(this);
    connTotalRow.setOnClickListener(infoClick);
    avgAttRow.setOnClickListener(infoClick);
    totFailRow.setOnClickListener(infoClick);
    totLocksRow.setOnClickListener(infoClick);
    
    statList = ((ListView)findViewById(R.id.stat_list));
    
    store = new WifiDatabase(this);
    // The list is loaded once here, and both the adapter and refreshStats read this same list.
    stats = store.queryAccessPoints(true);
    adapter = new StatisticsAdapter(this);
    statList.setAdapter(adapter);
    statList.setOnItemClickListener(new StatisticsItemClickListener(this));
    // Fills the totals once the list and its adapter are in place.
    refreshStats();
  }
  
  /**
   * Each access point's avgFailedAttempts is weighted by its avgFailedMultiplier. For example,
   * averages 2 and 4 over 10 and 30 attempts add 20 + 120 = 140 to the sum before the division.
   */
  public void refreshStats()
  {
    totalMillis = 0L;
    totalLocks = 0;
    totalFails = 0;
    avgAttempts = 0;
    // The loop condition also checks for a null list, so no rows are read in that case.
    for (int i = 0; (stats != null) && (i < stats.size()); i++)
    {
      totalMillis += stats.get(i).connTime;
      avgAttempts += stats.get(i).avgFailedAttempts * stats.get(i).avgFailedMultiplier;
      totalAttempts += stats.get(i).avgFailedMultiplier;
      totalFails += stats.get(i).totalFailedAttempts;
      totalLocks += stats.get(i).autoLocks;
    }
    // With no attempts recorded, the average is set to 0 instead of dividing by zero.
    if (totalAttempts != 0) {
      avgAttempts /= totalAttempts;
    } else {
      avgAttempts = 0.0F;
    }
    ((TextView)findViewById(R.id.tvConnTotal)).setText(Main2.formatDuration(this, (int)(totalMillis / 1000L), false));
    ((TextView)findViewById(R.id.tvAvgAtt)).setText(new DecimalFormat("#.##").format(avgAttempts));
    ((TextView)findViewById(R.id.tvTotFail)).setText(Integer.toString(totalFails));
    ((TextView)findViewById(R.id.tvTotLocks)).setText(Integer.toString(totalLocks));
  }
  
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
    case android.R.id.home: 
      Intent intent = new Intent(this, Main2.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      break;
    case R.id.stat_reset: 
      confirmReset();
    }
    // Every item is reported as handled. stat_reset only opens the confirm dialog, and the reset
    // itself is left to the dialog's positive button listener.
    return true;
  }
  
  public void confirmReset()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(loadString(R.string.stat_menu_reset));
    builder.setMessage(loadString(R.string.conn_manager_are_you_sure));
    builder.setPositiveButton(loadString(R.string.intro_layout_yes), new ResetStatsClickListener(this));
    builder.setNegativeButton(loadString(R.string.intro_layout_no), new CancelDialogListener(this));
    
    builder.show();
  }
  
  public void onStart()
  {
    super.onStart();
    try
    {
      // Any exception from the banner check is dropped, so the screen view below is still sent.
      checkAds();
    }
    catch (Exception ignored) {}
    tracker.send(new HitBuilders.ScreenViewBuilder().build());
  }
  
  public void onStop()
  {
    super.onStop();
    // The banner view is torn down and set to null on stop, so checkAds builds a fresh one on the
    // next start.
    if (adView != null)
    {
      adView.pause();
      adView.removeAllViews();
      adView.destroy();
      adView = null;
    }
  }
  
  public void checkAds()
  {
    // The whole banner check is skipped on API level 8.
    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.FROYO)
    {
      SimpleDateFormat formatter = new SimpleDateFormat("MMdd");
      Calendar calendar = Calendar.getInstance();
      // Month and day, for example 0315. When it equals the stored last_ad_click_day, the banner
      // is hidden instead of loaded.
      String day = formatter.format(calendar.getTime());
      
      int license = PreferenceHelper.getIntPref(this, "license");
      // Ads are switched off: the banner is always hidden.
      if ((license == 1) || (PreferenceHelper.getIntPref(this, "no_ads") == 1) || true)
      {
        hideBanner();
      }
      else
      {
        ImageView img = (ImageView)findViewById(R.id.get_pro);
        img.setOnClickListener(new ShowStatsClickListener(this));
        // The banner view is created and added to the frame only once, until onStop clears it.
        if (adView == null)
        {
          adView = new AdView(this);
          adView.setAdSize(AdSize.SMART_BANNER);
          adView.setAdUnitId("YOUR_AD_UNIT_ID");
          FrameLayout adFrame = (FrameLayout)findViewById(R.id.banner);
          adFrame.addView(adView);
          adView.setAdListener(new StatisticsAdListener(this));
        }
        Boolean hasAds = Boolean.valueOf(WifiMonitorService.hasAdsInHosts());
        if (!day.equals(PreferenceHelper.getStringPref(this, "last_ad_click_day")))
        {
          adRequested = true;
          if (adRequested)
          {
            showBanner();
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
          }
        }
        else
        {
          hideBanner();
        }
      }
    }
  }
  
  public void hideBanner()
  {
    // Collapses the banner frame to zero height instead of removing it. Any failure, such as a
    // missing frame, is ignored.
    try
    {
      if (adView != null) {
        adView.pause();
      }
      FrameLayout adFrame = (FrameLayout)findViewById(R.id.banner);
      RelativeLayout.LayoutParams frameParams = (RelativeLayout.LayoutParams)adFrame.getLayoutParams();
      frameParams.height = 0;
      adFrame.setLayoutParams(frameParams);
    }
    catch (Exception ignored) {}
  }
  
  public void showBanner()
  {
    // 50dp becomes 100 px at density 2.0.
    int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0F, getResources().getDisplayMetrics());
    // Gives the frame a fixed pixel height so the banner has room to show.
    FrameLayout adFrame = (FrameLayout)findViewById(R.id.banner);
    RelativeLayout.LayoutParams frameParams = (RelativeLayout.LayoutParams)adFrame.getLayoutParams();
    frameParams.height = px;
    adFrame.setLayoutParams(frameParams);
  }
}
