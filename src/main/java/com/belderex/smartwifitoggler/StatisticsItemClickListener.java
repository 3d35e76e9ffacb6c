/*
 * Builds and shows the stats dialog when a statistics row is clicked, inflating stat_rec_stat and
 * filling its text views from the entry at that row.
 */
package com.belderex.smartwifitoggler;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Detail dialog for one access point. pos indexes statistics.stats directly, so that list
 * must keep the order the list view shows.
 */
class StatisticsItemClickListener implements AdapterView.OnItemClickListener {
	final Statistics statistics;
	
	StatisticsItemClickListener(final Statistics s) {
		statistics = s;
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View v, int pos, long id) {
    	LayoutInflater li = (LayoutInflater) statistics.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    	AlertDialog.Builder b = new AlertDialog.Builder(statistics);
    	View l = li.inflate(R.layout.stat_rec_stat, null);
    	b.setView(l);
    	// The SSID becomes the title. connTime is passed to Main2.formatDuration divided by 1000,
    	// so 90000 gives 90. Average failed attempts use pattern #.##, at most two decimals, so
    	// 1.5 shows as "1.5" and 2.0 as "2". Total failed attempts and auto locks show as plain
    	// integers.
    	b.setTitle(statistics.stats.get(pos).ssid);
		((TextView) l.findViewById(R.id.tvConnTotal)).setText(
				Main2.formatDuration(statistics, 
									statistics.stats.get(pos).connTime/1000,
									false));
		((TextView) l.findViewById(R.id.tvAvgAtt)).setText(
				(
				new DecimalFormat("#.##")).format(statistics.stats.get(pos).avgFailedAttempts
				));
		((TextView) l.findViewById(R.id.tvTotFail)).setText(
				Integer.toString(statistics.stats.get(pos).totalFailedAttempts)
				);
		((TextView) l.findViewById(R.id.tvTotLocks)).setText(
				Integer.toString(statistics.stats.get(pos).autoLocks)
				);
		
		// The button label comes from ads_clickme_button_dis, and its listener only closes the
		// dialog.
		b.setPositiveButton(statistics.loadString(R.string.ads_clickme_button_dis), new DismissDialogListener2(this));

		b.show();
	}

}
