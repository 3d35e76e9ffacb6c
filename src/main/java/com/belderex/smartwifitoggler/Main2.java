/*
 * Main screen activity. onCreate opens the database, migrates legacy settings, shows the history
 * fragment, wires the toggle and stats views, and starts history loading and the license check.
 * onStart prunes expired log files, schedules a periodic refresh through a Handler, and then shows
 * either the tutorial or the ads and startup dialogs, depending on preferences. onStop cancels
 * that refresh and tears down the ad view, so startUpdates and stopUpdates must stay paired across
 * onStart and onStop through the shared handler, updateTask and stopped fields. Static helpers
 * format durations, append to daily log files on external storage, check device admin state and
 * open the purchase screen.
 */
package com.belderex.smartwifitoggler;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Main2 extends SherlockFragmentActivity {
	
	
	/**
	 * Static so writeLog can test it without a context; it is set in onCreate from the
	 * "logging_option" preference, so any logging before the first onCreate sees the default
	 * false.
	 */
	public static boolean loggingEnabled;
	/**
	 * -1 means the preference has not been read yet; deleteOldLogs reads "history_period" only
	 * while this is -1, so the value is cached for the rest of the process.
	 */
	private static int historyPeriodDays = -1;
	/**
	 * Holds the yyyyMMdd day on which deleteOldLogs last ran; "." can never equal a formatted
	 * date, so the first call in a process always runs the cleanup.
	 */
	public static String currentDay = ".";
	WifiDatabase database;
	Resources resources=null;
	HistoryFragment historyFragment =null;
	LockedFragment statusFragment = null;
	View topSection = null;
	View topFrame=null;
	ProgressBar progressBar;
    TextView onValue, connectionValue, efficiencyValue, adText;
    /**
     * Kept so stopUpdates can remove exactly the runnable that startUpdates posted.
     */
    private Runnable updateTask;
    SWTToggle toggle;
    /**
     * A non-null handler means updates are running; startUpdates does nothing while it is set, and
     * stopUpdates clears it.
     */
    Handler handler;
    boolean started;
	Runnable refreshTask;
	/**
	 * startLoadTask starts a new loader only while this is null; onDestroy cancels whatever loader
	 * is still held.
	 */
	HistoryLoader loadTask;
	Boolean stopped;
	/**
	 * checkLicense is called on it in onCreate, and onDestroy unbinds the license service.
	 */
	LicenseChecker progressTicker;
	ImageView getProImage=null;
	ImageView fingerImage=null;
	TextView tutorialText=null;        
	Tracker tracker = null;

			
	//ads
	boolean adsAllowed;	
	/**
	 * Created lazily in loadAds; onStop destroys it and sets it to null.
	 */
	private AdView adView = null;

	/**
	 * Resources are fetched once and cached; if getResources returns null, the empty string is
	 * returned instead of throwing.
	 */
	public String getResString(int resId) {
		if (resources == null) {
			resources = this.getResources();
		}
		if (resources != null) {
			return resources.getString(resId);
		} else {
			return "";
		}
	}
	
	/**
	 * Static form for callers that only have a Context, such as the static formatting and admin
	 * helpers below.
	 */
	public static String resolveString(Context ctx, int resId) {
		return ctx.getResources().getString(resId);		
	}
	
	/**
	 * When set, onStop removes its pending messages with what 0 and 1 and resets its views.
	 */
	FlipHandler flipHandler = null;
		
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main2);
		
		// Replaces the default entry animation with a slide in from the left and a fade out.
		this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
		
		// The cast requires the application class to be MyApplication; the tracker is reused in
		// onStart to send the screen view.
		tracker = ((MyApplication)getApplication()).getTracker();
		tracker.setScreenName("com.belderex.smartwifitoggler.Main2");
		
		// The language is applied before any views or strings are used, so the layout already
		// reflects the saved locale.
		PreferenceHelper.applyLanguage(getBaseContext());
        database = new WifiDatabase(this);
        // Must run before the preference reads below, since on the first launch after an upgrade
        // it copies "logging_option" and "first_run" from the old settings table.
        migratePreferences(this);
        database.deleteInvalidNodes();
        
        // ad stuff
		adsAllowed = true;
		
		started = true;
		loggingEnabled = (1 == PreferenceHelper.getIntPref(this,"logging_option"));

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragTx = fm.beginTransaction();

		historyFragment = HistoryFragment.newInstance();
		// The status fragment is created here but not added; updateConnectionInfo adds it or
		// removes it to follow the service's lock state.
		statusFragment = LockedFragment.newInstance(this.getSupportFragmentManager());
		fragTx.add(R.id.main_frag, historyFragment);
		fragTx.commit();
		
		
		getProImage = (ImageView) findViewById(R.id.get_pro);

    	topSection = findViewById(R.id.topSection);
    	topFrame=	findViewById(R.id.topFrame);
        adText = (TextView) findViewById(R.id.main_ad_text);        
		View efficiencyLayout = findViewById(R.id.main_ll_eff);
		View onTimeLayout = findViewById(R.id.main_ll_on);
        progressBar = (ProgressBar)findViewById(R.id.main_progress);
        connectionValue = (TextView)findViewById(R.id.main_tv_conn_value);
        // A TextView with marquee ellipsizing only scrolls while selected, so the value and title
        // labels are selected up front.
        connectionValue.setSelected(true);
        efficiencyValue = (TextView)findViewById(R.id.main_tv_eff_value);
        onValue = (TextView)findViewById(R.id.main_tv_on_value);
        onValue.setSelected(true);
        ((TextView)findViewById(R.id.main_tv_on_title)).setSelected(true);
        ((TextView)findViewById(R.id.main_tv_conn_title)).setSelected(true);
        ((TextView)findViewById(R.id.main_tv_eff_title)).setSelected(true);         
        ViewGroup progressLayout = (ViewGroup)findViewById(R.id.main_progress_layout);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) progressLayout.getLayoutParams();

        toggle = (SWTToggle)findViewById(R.id.swttgl);
        // The toggle starts disabled and unchecked; clicks go to ServiceToggleClickListener.
        toggle.setEnabled(false);       
        toggle.setChecked(false);
        ServiceToggleClickListener toggleClickListener = new ServiceToggleClickListener(this); 
        toggle.setOnClickListener(toggleClickListener);
                
        StatusPresenter resetListener = new StatusPresenter(this);
        // Taps on the on-time area are handled by ViewTapListener, which also receives the
        // efficiency layout and a StatusPresenter.
        onTimeLayout.setOnTouchListener(new ViewTapListener(this,efficiencyLayout,resetListener));
        
        // The promo check runs on the first run or while "check_promo" is set. The yyyyMMdd format
        // makes string order match date order, so compareTo tests the window directly. Outside the
        // window "check_promo" is cleared, so later launches skip the check.
        if (1 == PreferenceHelper.getIntPref(this, "first_run") || 1 ==  PreferenceHelper.getIntPref(this, "check_promo")) {
        	// check if today is within the promo period
        	Calendar cal = Calendar.getInstance();
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        	String today = sdf.format(cal.getTime());
        	if (today.compareTo("20140418")>=0 && today.compareTo("20140420")<=0) {
        		startPromo(today);  
        	} else {
        		// outside the promo period
        		PreferenceHelper.putIntPref(this, "check_promo", 0);
        	}
        	
        	
        	
        }
        
        
        // Cleared after the promo check, so "first_run" affects only one launch.
        PreferenceHelper.putIntPref(this, "first_run", 0);
                
        
        //Perform data loading in a separate thread
        loadTask = new HistoryLoader(this);   
        // The null cast passes an empty varargs array to AsyncTask.execute.
        loadTask.execute((Void[])null);
        refreshTask = new UpdateStatusRunnable(this);
        progressTicker = new LicenseChecker(this);
        // Starts the license check; onDestroy releases the binding.
        progressTicker.checkLicense(100);
       	AppRater.checkAndPrompt(this);
	}	
	

	@Override
	public void onStart() {
		super.onStart();
		// Cheap on most starts, because deleteOldLogs only scans the folder once per calendar day.
		deleteOldLogs();
		startUpdates();
		// After onCreate the loader field is already set, so this starts a loader only when that
		// field has been cleared.
		startLoadTask();		
		tracker.send(new HitBuilders.ScreenViewBuilder().build());	
		// While the tutorial flag is set, the banner is collapsed, and ReloadRunnable is posted
		// 2000 ms later so the screen can finish drawing; ads and startup dialogs are skipped on
		// that start.
		if (1 == PreferenceHelper.getIntPref(this,"new_effbar_tut")) {
			hideBanner();
			// give time for everything get loaded and drawn to the screen
			Handler tutorialHandler=new Handler(getMainLooper());
		    tutorialHandler.postDelayed(new ReloadRunnable(this), 2000);						
		}else {
				// Any exception from ad setup is swallowed so that the startup dialogs still
				// appear.
				try {
					loadAds();
				} catch (Exception ex) {}
				showStartupDialogs();
		}
		
		// The periodic-check notice is shown only once, because the notified flag is set right
		// after the dialog is shown.
		if (1== PreferenceHelper.getIntPref(this,"sleep_cell_info_update_supported")) {
			writeLog(this, "Supported!");
			if (0 == PreferenceHelper.getIntPref(this,"sleep_cell_info_update_notified") ) {
				writeLog(this, "Alerting");
				AlertDialog.Builder d = new AlertDialog.Builder(this);
				d.setTitle(getResString(R.string.main_periodic_check_title));
				d.setMessage(getResources().getString(R.string.main_periodic_check_msg));
				d.setPositiveButton(getResString(R.string.main_periodic_check_dismiss), new DismissMainDialogListener(this));
				d.show();
				PreferenceHelper.putIntPref(this, "sleep_cell_info_update_notified", 1);
			}	
		}

	}

	
	/**
	 * Removing the status fragment before the state is saved keeps the fragment manager from
	 * restoring it; updateConnectionInfo adds it again if the service is still locked.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    // Remove status fragment from the list of added fragments
	    if (statusFragment.isAdded()) {
	    	statusFragment.removeSelf();	    
	    }
	    // Always call the superclass so it can save the view hierarchy state
	    super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Stops the periodic update first, so no further PeriodicRefreshRunnable runs while the activity is
		// stopped.
		stopUpdates();
		// The ad view is destroyed and nulled so the next loadAds call builds a new one.
		if (adView != null)
		{		
			adView.pause();
			adView.removeAllViews();
			adView.destroy();
			adView = null;
		}
		if (flipHandler != null) {
			flipHandler.removeMessages(0);
			flipHandler.removeMessages(1);
			flipHandler.resetViews();	
		}
	}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
		//Release resources
		if (loadTask != null) {
			// cancel(true) also interrupts the loader's thread if it is still running.
			loadTask.cancel(true);
		}
		if (progressTicker != null) {
			progressTicker.unbindLicenseService();
		}
		// Stops a promo check that is still pending, so it does not outlive the activity.
		cancelPromo();
	}
	
	
	public void showStartupDialogs() {
		// The admin request is offered at most once: the flag is cleared whether or not the
		// request was shown, and the request needs shouldRequestAdmin plus at least one stored
		// timer.
		if (1 == PreferenceHelper.getIntPref(this, "show_main_admin_request"))
        {
            if (Main2.shouldRequestAdmin(this) && database.getTimers().size() > 0) {
            	Main2.requestDeviceAdmin(this);
            }
            //Disable the option so it doesn't repeat next time
            PreferenceHelper.putIntPref(this, "show_main_admin_request", 0);
        }
		    
	    if (0 != PreferenceHelper.getIntPref(this,"barometer_warn")) {
	    	// The flag is cleared before the feature check, so devices without a barometer never
	    	// get the warning later either.
	    	PreferenceHelper.putIntPref(this,"barometer_warn", 0);
	        // FEATURE_SENSOR_BAROMETER only exists from Gingerbread on, so the version test guards
	        // the feature query.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER)) {
	            AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            // Not cancelable, so the user must pick enable, more info or no.
	            builder.setCancelable(false);
	            builder.setTitle(getResString(R.string.main_barometer_diag_title));
	            builder.setMessage(getResString(R.string.main_barometer_diag_message2));
				builder.setPositiveButton(getResString(R.string.main_barometer_diag_enable), new EnableBarometerListener(this));
	        	builder.setNeutralButton(getResString(R.string.main_barometer_diag_more), new BarometerDiagListener(this));
	        	builder.setNegativeButton(getResString(R.string.main_barometer_diag_no), new DismissDialogListener(this));
	        	builder.show();
         }
	    }

		
	    
	
	}
	
	public void showTutorial() {
		// Reads the layout at call time, so it must run after the views are measured; until layout
		// has run, handle.getHeight() is 0.
		RelativeLayout handle = (RelativeLayout) findViewById(R.id.handle);
		LinearLayout tutView = (LinearLayout) findViewById(R.id.main_ll_tut_bg);
		RelativeLayout tutFrame = (RelativeLayout) findViewById(R.id.main_fl_tutorial);
		fingerImage= (ImageView) findViewById(R.id.main_img_finger);
		tutorialText= ( TextView ) findViewById(R.id.main_tv_tutorial_swipe);
		fingerImage.setVisibility(View.INVISIBLE);
		tutorialText.setVisibility(View.INVISIBLE);
		
        RelativeLayout.LayoutParams rel_lp = (RelativeLayout.LayoutParams) tutView.getLayoutParams();
        // Places the tutorial panel 10 px below the handle; a handle 80 px high gives a top margin
        // of 90.
        rel_lp.topMargin = handle.getHeight() + 10;
       
        tutView.setLayoutParams(rel_lp);
		       
		// A long press on the tutorial frame goes to HideTutorialLongClickListener.
		tutFrame.setOnLongClickListener(new HideTutorialLongClickListener(this));		
		
		tutFrame.setVisibility(View.VISIBLE);		
		fingerImage.setVisibility(View.VISIBLE);
		Animation fadeInAnimation= AnimationUtils.loadAnimation(this, R.anim.fade_in);
		// The finger is shown at once while the text fades in; TranslateEndListener receives the
		// end of the fade.
		fadeInAnimation.setAnimationListener(new TranslateEndListener(this));
		tutorialText.startAnimation(fadeInAnimation);
	}
    	
	/**
	 * Set-up and start load timer
	 */
	final synchronized void startUpdates()
	{		
		// The null check stops a second start from posting a duplicate runnable; the first refresh
		// runs 1000 ms after the call.
		if (handler == null) {
			stopped = false;
			try {
				// new Handler() binds to the calling thread's Looper; any exception here is
				// ignored and leaves updates unstarted.
				handler = new Handler();
				updateTask = new PeriodicRefreshRunnable(this);
				handler.postDelayed(updateTask,1000);
			}catch (Exception ex) {
				
			}
		}
	}
	
	/**
	 * Stops load timer
	 */
	synchronized private void stopUpdates()
	{
		// Also safe before any start, because both the handler and the task are checked for null.
		if(handler != null && updateTask != null) {
			handler.removeCallbacks(updateTask);
		}
		stopped=true;
		
		// Clearing the handler lets the next startUpdates call post again.
		handler=null;
	}
	
	/**
	 * Convert preferences to the new format
	 */
	public static void migratePreferences (Context ctx)
	{
        //Check if copy is completed; if not, then copy from old database
        if (0 == PreferenceHelper.getIntPref(ctx,"copy_complete")) {
        	// The flag is set before copying, so the migration runs at most once even if reading
        	// the old table fails.
        	PreferenceHelper.putIntPref(ctx,"copy_complete", 1);
        	WifiDatabase dbh = new WifiDatabase(ctx);
        	// Only installs that still have the old settings table get values copied; new installs
        	// keep the defaults.
        	if (dbh.hasSettingsTable()) {
 	           PreferenceHelper.putIntPref(ctx,"discon_timeout", dbh.getDisconnectionDelay());
	           PreferenceHelper.putIntPref(ctx,"trial_timeout", dbh.getConnTrialTimeout());
	           PreferenceHelper.putIntPref(ctx,"user_timeout", dbh.getUserTimeout());
	           PreferenceHelper.putIntPref(ctx,"boot_option", (dbh.isAutomaticStartup() ? 1 : 0));
	           PreferenceHelper.putIntPref(ctx,"foreground_option", (dbh.isForeground() ? 1 : 0));
	           PreferenceHelper.putIntPref(ctx,"autoconnect_option", (dbh.isAutoconnect() ? 1 : 0));		            	
	           PreferenceHelper.putIntPref(ctx,"lock_wifi", (dbh.isWifiLock() ? 1 : 0));
	           PreferenceHelper.putIntPref(ctx,"signal_strength", dbh.getConsiderStrength());
	           PreferenceHelper.putIntPref(ctx,"history_period", dbh.getHistoryPeriod());
	           PreferenceHelper.putIntPref(ctx, "logging_option", dbh.isLogging() ? 1 : 0);
	           PreferenceHelper.putIntPref(ctx, "first_run", dbh.isFirstRun() ? 1 : 0);
        	}
        }
		
	}
	
	
	public void deleteOldLogs() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date workDate=null;
		Calendar workCal=null;
		// Runs only when the day has changed since the last call in this process.
		if (!currentDay.equals(sdf.format(cal.getTime())))
		{	
			//day has changed, so check if we have any log older than preference allowance
			if (Main2.historyPeriodDays == -1) {				
				Main2.historyPeriodDays = PreferenceHelper.getIntPref(this,"history_period") ;
			}
			currentDay = sdf.format(cal.getTime());
			String filename="";
			try{
				// The folder is the one writeLog writes to, where each file name starts with its
				// yyyyMMdd day.
				String path =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/SmartWiFiToggler/";
				File f = new File(path);
				// listFiles returns null when the folder is missing, and the outer catch then ends
				// the cleanup.
				File files[] = f.listFiles();
				for (int i=0; i < files.length; i++)
				{
					try {
						filename = files[i].getName();	
						// Files whose first eight characters do not parse as a date throw here and
						// are skipped by the inner catch.
						workDate =  sdf.parse(filename.substring(0,8));
						workCal = Calendar.getInstance();
						workCal.setTime(workDate);
						// A log from day D expires at midnight of D plus historyPeriodDays. With a
						// period of 7, the first cleanup on day D+7 or later deletes it.
						workCal.add(Calendar.DATE, Main2.historyPeriodDays);
						Date expirationDate = workCal.getTime();
						if (expirationDate.compareTo(cal.getTime()) <0) {
							//file is expired
							files[i].delete();
						}
					} catch (Exception rx) {
						
					}				
				}		
			}
			catch (Exception ex){
				//can't get to folder
				
			}
		}
	}
	
	
	
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.main2_menu, menu);

	    // The share provider keeps its chooser history in its own file and gets the same text
	    // intent that buildShareIntent builds.
	    ShareActionProvider shareActionProvider = (ShareActionProvider)menu.findItem(R.id.share).getActionProvider();
	    shareActionProvider.setShareHistoryFileName("share_history.xml");
	    shareActionProvider.setShareIntent(buildShareIntent());
	    	    
	    return true;

	}
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	Intent screenIntent=null;
    // Actions handled in place return true at once; the statistics and advanced items only set
    // screenIntent, which is launched after the switch.
    switch (item.getItemId()) {
        case R.id.lock_wifi:
        	lockWifi();
            return true;
        case R.id.refresh:
        	refresh();
            return true;  
        case R.id.networks:
        	openConnectionManager();
        	return true;	
        case R.id.settings:
        	openSettings();
        	return true;
        case R.id.stat:
        	screenIntent = new Intent(this, Statistics.class);
        	break;
        case R.id.advanced:
        	screenIntent = new Intent(this, Advanced.class);
        	break;
        case R.id.clear:
        	confirmClearHistory();
        	break;
        // After shareApp this falls through to the default case, so the superclass also receives
        // the share item.
        case R.id.share:
        	shareApp();
        default:
            return super.onOptionsItemSelected(item);
    }

	if (null !=screenIntent) {
        // CLEAR_TOP reuses an existing instance of the target screen instead of stacking a new
        // one, and NO_ANIMATION suppresses the transition.
        screenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        this.startActivity(screenIntent);
	}
	
    return true;
	}
	
	
	private Intent buildShareIntent() {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, 
            	this.getResources().getString(R.string.app_rater_recommendation_subject));            
        // The body text differs for the SlideMe build, chosen through
        // MyApplication.isSlideMeBuild.
        sendIntent.putExtra(Intent.EXTRA_TEXT, 
            	this.getResources().getString(
            			MyApplication.isSlideMeBuild 
            			? R.string.app_rater_recommendation_body_sm  
            			: R.string.app_rater_recommendation_body));
        return sendIntent;
	}
	
	public void confirmClearHistory() {
		 AlertDialog.Builder alert = new AlertDialog.Builder(this);
		 alert.setTitle(getResString(R.string.main_menu_history));
     	 alert.setMessage(getResString(R.string.conn_manager_are_you_sure));
     	 alert.setPositiveButton(getResString(R.string.intro_layout_yes), new ConfirmResetListener(this));
     	 alert.setNegativeButton(getResString(R.string.intro_layout_no), new DismissResetDialogListener(this));
     	 alert.show();		
	}
	
	public void lockWifi () {
		// The lock request reaches the service only while it runs, with "LockedBy" set to "User";
		// otherwise the user only sees a toast.
		if (WifiMonitorService.isServiceRunning(this)) {
	    	Intent messageIntent = new Intent("com.belderex.smartwifitoggler.lock_wifi", null, this, WifiMonitorService.class);
	    	messageIntent.putExtra("LockedBy", "User");
	    	this.startService(messageIntent);		        	
	    } else {
	    	Toast.makeText(this, getResString(R.string.main_srv_not_running_toast), Toast.LENGTH_SHORT).show();        		        		        	
	    }
	}
	public void refresh() {
		startLoadTask();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void shareApp()
	{		
        // Only below Honeycomb does this start the send intent itself; on later versions the
        // menu's ShareActionProvider does the sharing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	        Intent sendIntent = new Intent(Intent.ACTION_SEND);
	        sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, 
            	this.getResources().getString(R.string.app_rater_recommendation_subject));            
            sendIntent.putExtra(Intent.EXTRA_TEXT, 
            	this.getResources().getString(
            			MyApplication.isSlideMeBuild 
            			? R.string.app_rater_recommendation_body_sm  
            			: R.string.app_rater_recommendation_body));
	        this.startActivity(sendIntent);
        }        
	}
		
	public void openSettings() {
		Intent preferencesActivity = new Intent(this, PreferencesMain.class);
		this.startActivity(preferencesActivity);		
	}

	public void openConnectionManager() {
		Intent connManagerActivity = new Intent(this, ConnectionManager.class);
		this.startActivity(connManagerActivity);	
	}

	private void startLoadTask() {
		if (loadTask == null) {
			loadTask = new HistoryLoader(this);   
	        loadTask.execute((Void[])null);
		}
	}
	
	//Update stats (on time, connection time, efficiency)
    final void updateStats()
    {   
        String onTime;
        double connectionTime;
        // Index 0 holds the connected time and index 1 the Wi-Fi on time, both in milliseconds.
        long connectionStats[] = WifiMonitorService.getWifiTimes(this, false);
        double efficiency;
        // A zero on time would divide by zero, so that case shows zeros instead.
        if (connectionStats != null && connectionStats[1] != 0) {
            // The long division truncates to whole seconds before the value becomes a double. For
            // example, 90 500 ms connected and 120 000 ms on give 90 s and 120 s, so efficiency is
            // 75.
            connectionTime = connectionStats[0]/1000;
            double onTimeVal = connectionStats[1]/1000; 
            onTime = Main2.formatSeconds(this, (int)onTimeVal);
            efficiency = (connectionTime/onTimeVal) * 100.0;
            // Capped so that rounding or clock skew can never push the bar past its maximum of
            // 100.
            if (efficiency > 100.0) {
            	efficiency = 100.0;
            }
            progressBar.setMax(100);
            progressBar.setProgress((int)Math.round(efficiency));
            onValue.setText(onTime);
            connectionValue.setText(Main2.formatSeconds(this, (int)connectionTime));
            efficiencyValue.setText(Integer.toString((int)Math.round(efficiency)) + " ");
        } else {
            onValue.setText("0 " + this.getResString(R.string.second));		            
            connectionValue.setText("0 " + this.getResString(R.string.second));
            efficiencyValue.setText("0 ");
        }        
    }
	
    final void updateConnectionInfo() {
		//show on info if monitor service is running
		if (WifiMonitorService.isServiceRunning(this))
		{
			// Ask service whether it's locked to a network, and show the node's SSID if it is
			if (WifiMonitorService.isLocked() && !statusFragment.isAdded()) {
	        	int nodeId = WifiMonitorService.getLockApId();
	        	if (nodeId > 0) {
		       		statusFragment.setLockState(database.getSsidById(nodeId), false);   		
	        	} else {
	        		statusFragment.setLockState(null, false);
	        	}
	        }
	        else if (!WifiMonitorService.isLocked() && statusFragment.isAdded()) {
	        	statusFragment.removeSelf();
	        }
		} else {
			if (statusFragment.isAdded()) {
				statusFragment.removeSelf();
			}
		}
	}


	public static String formatSeconds(Context ctx, int secondsPar)
	{
		return formatDuration(ctx, secondsPar , true);
	}
	
	public static String formatDuration(Context ctx, int secondsPar, boolean showSeconds)
	{
		// For example, 3725 s gives 5 s, then (3720 / 60) % 60 = 2 min, then (3725 - 5 - 120) /
		// 3600 = 1 h. Under an hour, seconds are always shown, whatever showSeconds says.
		int seconds = secondsPar % 60;
		int minutes=0;
		int hours=0;
		
		minutes = ((secondsPar - seconds) / 60) % 60;
		hours = (secondsPar - seconds - (minutes * 60)) / 3600;
		
		String resultString;
		
		if (hours > 0 && minutes >= 0 && seconds >= 0)
		{
			resultString =  Integer.toString(hours) + resolveString(ctx,R.string.hour) + " " + Integer.toString(minutes) + resolveString(ctx,R.string.minute) + " " + (showSeconds ? (Integer.toString(seconds) + resolveString(ctx,R.string.second)) : "");
		}
		else
		{
			if (minutes > 0 && seconds >= 0)
			{
				resultString = Integer.toString(minutes) + resolveString(ctx,R.string.minute) + " " + Integer.toString(seconds) + resolveString(ctx,R.string.second);
			}
			else
			{
				resultString = Integer.toString(seconds) + resolveString(ctx,R.string.second);
			}
		}
		return resultString;
	}
	
	// Open market intent for getting pro version.
	public static void openGetPro(Activity ctx) {
		Intent marketIntent = null;
		Tracker tracker = ((MyApplication)ctx.getApplication()).getTracker();

	    // Play builds open the InAppBilling screen; SlideMe builds open the store app if it is
	    // installed, and a web page otherwise. Each path sends its own analytics event.
	    if (!MyApplication.isSlideMeBuild) {
	    	// prepare equivalent Android event
	    	tracker.send(new HitBuilders.EventBuilder()
	        	.setCategory("GetPro")
	        	.setAction("GooglePlay")
	        	.setLabel("MarketIntent")
	        	.setValue(1).build()); 
			marketIntent = new Intent(ctx, InAppBilling.class);
		} else {			
			PackageManager pm = ctx.getPackageManager();
			try {
				// Check whether SlideMe Market is installed on device
				if (pm.getPackageInfo("com.slideme.sam.manager", 0) == null)
				{
					throw new Exception();					
				} else {
					// prepare equivalent Android event
			    	tracker.send(new HitBuilders.EventBuilder()
			        	.setCategory("GetPro")
			        	.setAction("SlideMe")
			        	.setLabel("SAM")
			        	.setValue(1).build());
			        marketIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("sam://details?bundleId=" + "YOUR_SLIDEME_BUNDLE_ID"));
				}
			} catch (Exception nfe) {
				// SAM is not installed, so open market page on default browser 
				// prepare equivalent Android event
		    	tracker.send(new HitBuilders.EventBuilder()
		        	.setCategory("GetPro")
		        	.setAction("SlideMe")
		        	.setLabel("slideme.org")
		        	.setValue(1).build());
		        marketIntent = new Intent(android.content.Intent.ACTION_VIEW,                 
			    				Uri.parse("http://" + "slideme.org/app/" + "com.belderex.smartwifitogglerlicense"));	    		
			}
		}	    
	    if (null != marketIntent) {
		    ctx.startActivity(marketIntent);
        }
		
	}

	public void loadAds() {
		// Ad handling is skipped entirely on Froyo, where even the banner is left as the layout
		// defines it.
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.FROYO)
		{
			SimpleDateFormat sdf = new SimpleDateFormat("MMdd");
						
			Calendar cal = Calendar.getInstance();
			String today = sdf.format(cal.getTime());
			
			// Licensed users always reach hideBanner at the end.
			if (1 != PreferenceHelper.getIntPref(this, "license"))
			{			
				PreferenceHelper.getIntPref(this, "no_ads");
				// ad loading is switched off
				if (1 != 1) {
					
					ImageView getProImage = (ImageView) findViewById(R.id.get_pro);
					getProImage.setOnClickListener(new RefreshClickListener(this));
					
					if (adView == null){
						adView=new AdView(this);
				    	adView.setAdSize(AdSize.SMART_BANNER);
				    	adView.setAdUnitId("YOUR_AD_UNIT_ID");
				    	        
				        FrameLayout layout = (FrameLayout) findViewById(R.id.banner);
				        FrameLayout.LayoutParams params2 = new    FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				                        
				        adView.setLayoutParams(params2);                
				        layout.addView(adView);
				    	adView.setAdListener(new AdStatusListener(this));
					}
		        	
					Boolean adsInHosts = WifiMonitorService.hasAdsInHosts();
			        			        	
		        	if (today.equals( PreferenceHelper.getStringPref(this, "last_ad_click_day"))) {
		        		hideBanner();
			        	return;
		        	}
		        	else {
		        		adsAllowed = true;
		        	}
		        	
			        		  
		        	if (adsAllowed) {
			        	showBanner();
			        	AdRequest adRequest = new AdRequest.Builder().build();
			        	adView.loadAd(adRequest);
		        	}
		        	return;
				}
			}
			// Every path that does not load an ad ends here and collapses the banner.
			hideBanner();
        }
	}

	public void hideBanner()
	{
		 // Failures such as a missing banner view or params that are not RelativeLayout params are
		 // ignored, leaving the banner unchanged.
		 try {
			if (adView != null) {
				adView.pause();
			}
			FrameLayout layout = (FrameLayout) findViewById(R.id.banner);
	        RelativeLayout.LayoutParams rel_lp = (RelativeLayout.LayoutParams) layout.getLayoutParams();
	        rel_lp.height = 0;
	        layout.setLayoutParams(rel_lp);
		 } catch (Exception ex) { } 
	}
	
	public void showBanner() {
		
		//set correct size when displaying the ad
		final int adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		FrameLayout layout = (FrameLayout) findViewById(R.id.banner);
        RelativeLayout.LayoutParams rel_lp = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        rel_lp.height = adHeight;
        layout.setLayoutParams(rel_lp);
	}
	
	public static boolean isConnected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Without an active network the result is false rather than a NullPointerException.
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo() != null) {
             return cm.getActiveNetworkInfo().isConnectedOrConnecting();
        } else {
             return false;
        }
	}
	
	/**
	 * Request device admin privileges if they are not granted yet
	 */
	public static void requestDeviceAdmin(Context ctx)
	{
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager)ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminReceiver = new ComponentName(ctx, MyDeviceAdminReceiver.class);
    
        // The system admin prompt is launched only when the receiver is not already active, with
        // main_admin_request as its explanation.
        if (!devicePolicyManager.isAdminActive(adminReceiver)) {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminReceiver);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, resolveString(ctx, R.string.main_admin_request));
            ctx.startActivity(intent);
        }
	}
	
	/**
	 * Find out if application has device admin privileges
	 * @return true if the device admin receiver is active
	 */
	public static boolean isDeviceAdmin (Context ctx) {
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager)ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
	    ComponentName adminReceiver = new ComponentName(ctx, MyDeviceAdminReceiver.class);
	    return devicePolicyManager.isAdminActive(adminReceiver);
	}
	
	/*
	 * True if device is API 17 and above, not on admin mode and periodic cell info update is not supported
	 */
	public static boolean shouldRequestAdmin(Context ctx) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !isDeviceAdmin(ctx) && 0 == PreferenceHelper.getIntPref(ctx, "sleep_cell_info_update_supported");
	}
	
	public static void log(String message) {
		// writeLog never uses its context, so passing null is fine.
		writeLog(null, message);
	}
	
	public static void writeLog(Context ctx, String message) {
	    Calendar cal = Calendar.getInstance();
	    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
	    SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd");
		// Nothing is written unless loggingEnabled was set in onCreate.
		if (Main2.loggingEnabled) {
			try{				
	            String path =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/SmartWiFiToggler/";
	            // One file per day, named yyyyMMdd.log, which is the prefix deleteOldLogs parses
	            // to expire old logs.
	            String file = path + sdfDate.format(cal.getTime()) + ".log";
	            File dir = new File(path);
	            if (dir.exists() == false) {
	            	dir.mkdirs();
	            }
	            if (dir.canWrite()) {
		            File logFile = new File(file);
		            if (logFile.exists() == false) {
		                logFile.createNewFile();
		            }
		            // Opened in append mode; each entry is written as "HH:mm:ss: message" plus
		            // CRLF, and the finally block closes the stream even if a write fails.
		            FileOutputStream fileOutput = new FileOutputStream(logFile.getAbsoluteFile(), true);
		            try {
		            	fileOutput.write(sdf.format(cal.getTime()).getBytes());
		            	fileOutput.write((": " + message).getBytes());
		            	fileOutput.write("\r\n".getBytes());
		            } finally {
		            	fileOutput.close();
		            }
	            } else {
	            	Log.e("Smart Wifi Toggler", "No write access to log dir.");
	            }
	        } catch(Exception ex){
	            // Any failure is only reported to logcat, so logging can never break the caller.
	            Log.e("Smart Wifi Toggler", ex.getMessage());
	        }
		}
	}
	
	
		
	/**
	 * Created by startPromo during onCreate and cancelled in onDestroy if it has not been
	 * cancelled already.
	 */
	CheckPromoTask promoTask = null;
	
	// Start promo-related code.
	private void startPromo(String day) {
		promoTask = new CheckPromoTask(this, day, this);
		promoTask.execute((Void[])null);
	}
	
	private void cancelPromo() {
		if (promoTask != null && !promoTask.isCancelled()) {
			promoTask.cancel(true);
		}
	}
}
