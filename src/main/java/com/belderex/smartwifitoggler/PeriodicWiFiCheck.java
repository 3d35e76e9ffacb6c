package com.belderex.smartwifitoggler;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Calendar;

// This activity shows a form where the user can enter WiFi scanning / checking intervals
public class PeriodicWiFiCheck extends SherlockFragmentActivity  {
	ListView timerList=null;
	ArrayList<WifiTimer> timers;
	/**
	 * expanded and selected run parallel to timers: one Boolean per timer at the same index.
	 * They must be rebuilt whenever timers is reloaded.
	 */
	ArrayList<Boolean> expanded;
	ArrayList<Boolean> selected;
	BaseAdapter adapter;
	WifiDatabase database;
	WifiMonitorService service;
	/**
	 * Id returned by insertTimer for the most recently added timer, used to expand its row; -1
	 * until a timer is added.
	 */
	long newTimerId=-1;
	ActionMode actionMode=null;
	RelativeLayout hintLayout=null;
	TextView sleepDetectionText;
	SWTToggle sleepDetectionToggle;
	ArrayList overlappingTimers;
	Tracker tracker=null;
	Boolean showTimerWarning;
	private ServiceConnection serviceConnection;
	ImageView closeHintButton;
	EditText editText;
	TextView noTimersText;
	
	public String getResourceString(int nr){
		return getResources().getString(nr);
	}
	
	//called when the activity starts
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.periodicwificheck);
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
			
		//google analytics
		tracker=((MyApplication)getApplication()).getTracker();
		tracker.setScreenName("com.belderex.smartwifitoggler.PeriodicWiFiCheck");
					 
		//prepare database
		database=new WifiDatabase(this);	
		timers=database.getTimers(); 
		
		expanded=new ArrayList();
		selected=new ArrayList();

		// A value of 1 opens the read-me activity at the end of onCreate.
		showTimerWarning=(PreferenceHelper.getIntPref(this,"show_sch_timer_warning")==1)?true:false; 

		//register as an option for the upper left button
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){//honeycomb or ICS (SDK11) as supported sdk version
			ActionBar actionBar = getSupportActionBar();
			if(actionBar!=null){
				actionBar.setDisplayHomeAsUpEnabled(true);	
			}
		}

		// decide whats displayed in the hint layout. either the info box or the overlapping timers stuff
    	hintLayout=(RelativeLayout)findViewById(R.id.hint);
		// The info hint shows only when there is at least one timer and timers_hint is not 0.
		// Otherwise the area is hidden, and updateViews may reuse it for the overlap warning.
		if(timers.size()!=0&&PreferenceHelper.getIntPref(this,"timers_hint")!=0){
			showHint(getResourceString(R.string.sch_hint));
			closeHintButton=(ImageView)findViewById(R.id.close_hint);
	    	// Replaces the HintCloseListener that showHint just installed, so closing this hint
	    	// goes through TimersHintClickListener.
	    	closeHintButton.setOnClickListener(new TimersHintClickListener(this));			
		}else{
			hideHint();
		}

    	// adjust hint for sleep detection
      	sleepDetectionText=(TextView)findViewById(R.id.sleep_detection_text);
    	sleepDetectionToggle=(SWTToggle)findViewById(R.id.sleep_detection_toggle);
    	sleepDetectionToggle.setChecked(PreferenceHelper.getIntPref(this,"use_sleepcell_detection")==1);
		if(PreferenceHelper.getIntPref(this,"sleep_cell_info_update_supported")==1)
			sleepDetectionText.setText(getResources().getString(R.string.chb_sig_detection_text_detected));
		else
			sleepDetectionText.setText(getResources().getString(R.string.chb_sig_detection_text));
    	sleepDetectionToggle.setOnClickListener(new SleepCellClickListener(this));

    	noTimersText=(TextView)findViewById(R.id.tvNoTimers);

    	// prepare the list with all the scheduled timers
		timerList=(ListView)findViewById(R.id.list);	
	    timerList.setDividerHeight(0);
		adapter=new ScheduleAdapter(this);
		timerList.setAdapter(adapter);

		// register lists event listener
		timers=database.getTimers(); 
		// Adds one false entry per timer to both flag lists, so their indices match the adapter
		// rows.
		for(int i=0; i<timers.size(); i++){
			expanded.add(false);
			selected.add(false);
		}
		timerList.setOnItemLongClickListener(new ItemLongClickListener(this));
		timerList.setOnItemClickListener(new ItemClickListener(this));
		
		updateViews();
				 	
		// first time warning
		if(showTimerWarning){
			startActivity(new Intent(this, PeriodicWiFiCheckReadMe.class));
		}

    }
	
	@Override
	public void onResume() {
	    super.onResume();
	    bindWifiService();
	}	
	
	@Override
	public void onPause() {
	    super.onPause();
	    // Restarts the periodic checks on the bound service when leaving the screen. This is
	    // skipped if no bind has completed yet or the service is not running.
	    if(service!=null&&WifiMonitorService.isServiceRunning(this)){
			service.startPeriodicChecks();
		}
	    unbindWifiService();
	}	
	
	@Override
 	public void onStop(){
		super.onStop();
	}

	@Override
 	public void onStart(){
		super.onStart();
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
 	}
	
	/**
	 * Binds at most once per resume; a non-null serviceConnection means a bind is pending or
	 * active. BIND_AUTO_CREATE creates the service if it is not running.
	 */
	private void bindWifiService(){
        try{
			if (serviceConnection==null) {
				serviceConnection = new WifiServiceConnection(this);
				Intent i = new Intent(this, WifiMonitorService.class);
				bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
			}  
        }catch(Exception e){
        	Main2.writeLog(this, "Binding exception: "+e.getMessage());
        }
	}

	private void unbindWifiService() {
        try{
			if (serviceConnection != null) {
				unbindService(serviceConnection);
			}	
        }catch(Exception e){
        	Main2.writeLog(this, "Unbinding exception: "+e.getMessage());
        }
		// Cleared even if unbinding threw, so the next onResume binds afresh.
		service=null;
		serviceConnection = null;
	}
	
	/**
	 * Acts only while the contextual action bar is open. When the last selection is cleared, the
	 * action mode is finished. index must lie within selected.
	 */
	public void toggleSelection(int index){
		boolean anyselected=false;
		if(actionMode!=null){
			//toggle selection status of the given index
			if(selected.get(index)){		
				selected.set(index, false);
			}else{
				selected.set(index, true);
			}
			
			// check if still any other selected items exist
			for(int i=0;i<selected.size(); i++){
				if(selected.get(i)){
					anyselected=true;
					break;
				}
			}
						
			// not using CAB anymore. delete CAB
			if(!anyselected){
				actionMode.finish();
			}
						
			updateViews();
		}
	}	
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.periodicwificheck, menu);
        return true;
	}

	@Override
	// called when an item in the option menu has been selected
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
        	// Up goes to PreferencesTimers; CLEAR_TOP reuses an existing instance and drops the
        	// activities above it instead of stacking a new one.
        	Intent upIntent = new Intent(this, PreferencesTimers.class);
            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(upIntent);
            break;        	
        case R.id.add:
        	addTimer();
            break;
        case R.id.admin: 
        	// handle the request for device administrator privileges
        	if(!Main2.isDeviceAdmin(this)){
        		Main2.requestDeviceAdmin(this);
        	}else{
				Toast toast=Toast.makeText( this, getResourceString(R.string.sch_tm_layout_admin_already_granted), Toast.LENGTH_SHORT);
				toast.show();
        	}
            break;
        default:
        }
        return true;
    }
		
	/**
	 * The overlap warning replaces the hint only when timers_hint is 0, so the info hint keeps
	 * priority.
	 */
	public void updateViews(){
		if(timers.size()>0)noTimersText.setVisibility(View.INVISIBLE);
		else noTimersText.setVisibility(View.VISIBLE);
				
		
		if(PreferenceHelper.getIntPref(this,"timers_hint")==0){
			if(hasOverlappingTimers()){
				showHint(getResourceString(R.string.overlapping_timers));
			}else{
				hideHint();
			}	
		}
			
		adapter.notifyDataSetChanged();					
	}
	
	public void showHint(String text){
		hintLayout.setVisibility(View.VISIBLE);		
		TextView hintText=(TextView)findViewById(R.id.hint_text);
		hintText.setText(text);
		closeHintButton=(ImageView)findViewById(R.id.close_hint);
    	closeHintButton.setOnClickListener(new HintCloseListener(this));			
	}
	
	public void hideHint(){
		hintLayout.setVisibility(View.GONE);	
	}
	
    // checks if there are some overlapping timers
	public boolean hasOverlappingTimers(){
		boolean overlapping=false;
		if(overlappingTimers==null)overlappingTimers=new ArrayList();
		else overlappingTimers.clear();
		
		for(int i=0; i<timers.size(); i++){
			if(database.overlapsOtherTimer(timers.get(i), timers.get(i).id)){
				overlappingTimers.add(timers.get(i));
				overlapping=true;
			}
		}
		return overlapping;
	}
	
	// adds a new timer
 	public void addTimer(){  		
 		// Inserted with the current time for both calendars, 20, and every boolean flag true. The
 		// returned id marks the row to expand.
 		newTimerId=database.insertTimer(
 			new WifiTimer(
 				Calendar.getInstance(),
 				Calendar.getInstance(), 
 				20, 
 				true,
 				true,
 				true,
 				true,
 				true,
 				true, 
 				true, 
 				true
 			)
 		);
 		
 		// update timers and options array
 		timers=database.getTimers();
 		// Both flag lists are rebuilt to match the reloaded timers, with only the new timer
 		// expanded.
 		expanded.clear();
 		selected.clear();
 		
 		for(int i=0; i<timers.size(); i++){
 			if(newTimerId==timers.get(i).id){
 				expanded.add(true);
 			}else{
 				expanded.add(false);
 			}
 			selected.add(false);
 		}
 		
 		// decide how the hint is shown 
		if(timers.size()!=0&&PreferenceHelper.getIntPref(this,"timers_hint")!=0){
			showHint(getResourceString(R.string.sch_hint));
			closeHintButton=(ImageView)findViewById(R.id.close_hint);
	    	closeHintButton.setOnClickListener(new TimersHintClickListener2(this));			

		}else{
			hideHint();
		}
		
		updateViews();			
		// Scrolls to the last row of the reloaded list.
		timerList.smoothScrollToPosition(timers.size()-1);
		
		// request admin privileges?
		if(PreferenceHelper.getIntPref(this,"show_pref_admin_request")==1){
			if(Main2.shouldRequestAdmin(this)){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResourceString(R.string.sch_interval_warning_req_admin)); 
				builder.setNegativeButton(getResourceString(R.string.ads_clickme_button_dis), new PeriodicWiFiCheckDismissListener(this));
				builder.setPositiveButton(getResourceString(R.string.sch_interval_warning_req_access), new ConfirmClickListener(this));
				builder.show();
			}	
			PreferenceHelper.putIntPref(this, "show_pref_admin_request", 0);
			PreferenceHelper.putIntPref(this, "show_main_admin_request", 0);
		}
 
 	}

 	
 	
}
