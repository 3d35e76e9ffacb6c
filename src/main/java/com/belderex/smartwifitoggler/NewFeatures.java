/*
 * Shows the list of new features read from the nf_data string array and returns the user to
 * whichever activity the static targetActivity names. Callers set targetActivity before starting
 * this screen. When it is Main2 the screen fades in, and leaving by any route other than the up
 * button, such as Back, still starts Main2 from onPause.
 */
package com.belderex.smartwifitoggler;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

public class NewFeatures extends SherlockActivity {
	/**
	 * Static, so it keeps the last caller's choice for every later launch until it is set again.
	 */
	static Class targetActivity=null;
	boolean navigatedUp;
	String[]features=null;
	

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_features);
		
		// Reset on each creation so that an up press from an earlier instance cannot suppress the
		// restart in onPause.
		navigatedUp=false;
		if(targetActivity==Main2.class)overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		else overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
		
		features=getResources().getStringArray(R.array.nf_data);
		
		ListView lv=(ListView)findViewById(R.id.nf_list);
		lv.setAdapter(new NewFeaturesAdapter(this,this));

		//register as an option for the upper left button
		if(targetActivity !=null&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){//honeycomb or ICS (SDK11) as supported sdk version
			ActionBar actionBar = getSupportActionBar();
			if(actionBar!=null){
				actionBar.setDisplayHomeAsUpEnabled(true);	
			}
		}		
	}	
	
	@Override
	public void onPause(){
		super.onPause();
		// isFinishing separates leaving from merely being covered, and navigatedUp prevents a
		// second start of Main2 after the up handler has already started it.
		if(isFinishing()&&targetActivity==Main2.class&&navigatedUp==false){
			startActivity(new Intent(this,targetActivity));
		}
	}
	
	//called when the option buttons have been pressed
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	   switch (item.getItemId()) {
	      case android.R.id.home: //navigation up
			navigatedUp=true;
	    	
	    	Intent upIntent = new Intent(this, targetActivity);
	        upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(upIntent);
	        // Only a Main2 target finishes this screen here; for other targets CLEAR_TOP removes
	        // it if the target is lower in the same task.
	        if(targetActivity==Main2.class)finish();
	        break;

	      
	   }
	   return true;
	}

	
}
