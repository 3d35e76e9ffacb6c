/*
 * Shows the access points that WifiDatabase holds for the cell the service last recorded. onResume
 * creates a fresh StopHandler and sends it message 1 to begin refreshing, and onPause stops it.
 * Each refresh reloads potentialHotspots and tells the PotentialHotspotAdapter, which was built
 * with this activity, to redraw.
 */
package com.belderex.smartwifitoggler;

import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;

/**
 * Lists the access points known for the service's last cell, with their signal and altitude
 * checks. StopHandler refreshes the list every 2000 ms while the screen is in front.
 */
public class Advanced extends SherlockActivity {
	/**
	 * Raw list that each refresh replaces; it stays null until the first refresh.
	 */
	ArrayList potentialHotspots = null;
	WifiManager wifiManager;
	WifiDatabase database;
	PotentialHotspotAdapter adapter;
	StopHandler handler = null;

	public String loadString(int rid) {
		return getResources().getString(rid);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advanced);
		wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
		database = new WifiDatabase(this);
		adapter = new PotentialHotspotAdapter(this);
		((ListView)findViewById(R.id.adv_list)).setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new handler on every resume, because onPause has stopped the old one.
		handler = new StopHandler(this);
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onPause() {
		if (handler != null)
			handler.stop();
		super.onPause();
	}

	public void refresh() {
		// Reads the service's static fields each time, so the list follows whichever cell the
		// service recorded last, even if that cell changed since the previous refresh.
		potentialHotspots = database.getAccessPointsForCell(WifiMonitorService.lastOperator, WifiMonitorService.lastLac, WifiMonitorService.lastCid);
		adapter.notifyDataSetChanged();
	}
}
