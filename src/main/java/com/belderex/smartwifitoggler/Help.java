/*
 * Builds a two-level help list from two parallel string arrays. Each entry of help_hearders
 * becomes a group, and the body at the same index becomes that group's single child. getGroupData
 * and getChildData both return lists of maps, and their "Header" and "Body" keys match the key
 * arrays passed to SimpleExpandableListAdapter in onCreate. onStart reports a screen view through
 * the tracker fetched in onCreate, and the Up button returns to Main2.
 */
package com.belderex.smartwifitoggler;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.ExpandableListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ExpandableListAdapter;
import android.widget.SimpleExpandableListAdapter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Help extends ExpandableListActivity {
	
	static String TAG = "Help";
	Tracker tracker = null;
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.help);
		
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
		
		tracker = ((MyApplication)getApplication()).getTracker();
        tracker.setScreenName("com.belderex.smartwifitoggler.Help");
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    	
    		// Uses the platform action bar, which exists from API 11, so the up arrow appears only
    		// there.
    		final ActionBar actionBar = getActionBar();
	    	
	    	if (actionBar != null) {
	        	actionBar.setDisplayHomeAsUpEnabled(true);
	        }
    	}
		
		// Groups use group_row with the Header value placed in groupname, and children use
		// child_row with Body placed in child. These keys must match the map keys built below.
		ExpandableListAdapter adapter = new SimpleExpandableListAdapter(
    			this, 
    			getGroupData(),
    			R.layout.group_row, 
    			new String[] { "Header" }, 
    			new int[] { R.id.groupname },
    			getChildData(), 
    			R.layout.child_row, 
    			new String[] { "Body" },
    			new int[] { R.id.child }
    			);
    	setListAdapter(adapter);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent myIntent = new Intent(this, Main2.class);
		    myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(myIntent);
	        break;
		}
		return true;
	}
	
	/**
	 * Returns one list per header, each holding a single map, so group i expands to exactly one
	 * row. Example: with 4 headers, bodies[0] through bodies[3] are used. A bodies array shorter
	 * than the headers throws ArrayIndexOutOfBoundsException, and extra bodies are ignored.
	 */
	private List getChildData() {
		Resources res = getResources();
		String[] bodies = res.getStringArray(R.array.help_bodies);
		String[] headers = res.getStringArray(R.array.help_hearders);
		
		ArrayList<List> items = new ArrayList<List>(); 
		for (int i=0;i<headers.length;i++){
			ArrayList child = new ArrayList();
			HashMap child_item = new HashMap();
    		child_item.put("Body", bodies[i]);
    		child.add(child_item);
    		items.add(child);
		}
		return items;
	}
	
	/**
	 * The group count comes from the same header array that sizes getChildData, which keeps the
	 * groups and child lists in step.
	 */
	private List getGroupData() {
		Resources res = getResources();
		String[] items = res.getStringArray(R.array.help_hearders);
		
		ArrayList group = new ArrayList();
		
		for (int i=0;i<items.length;i++){
    		HashMap group_item = new HashMap();
    		group_item.put("Header", items[i]);
    		group.add(group_item);
		}
		return group;
	}
}
