/*
 * List adapter that draws one row per entry of the Statistics screen's stats list. Each row shows
 * the access point's SSID, a progress bar, and its connection time as a percentage of the screen's
 * totalMillis. A null stats list counts as empty. Rows are recycled through convertView, so
 * anything that differs between rows must be set on every getView call.
 */
package com.belderex.smartwifitoggler;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

class StatisticsAdapter extends BaseAdapter {

		LayoutInflater inflater;
		final Statistics statistics;

		StatisticsAdapter(Statistics stat) {
			this.statistics = stat;

			inflater = (LayoutInflater) this.statistics
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// The count is read from the screen's field on each call rather than cached, so it
			// follows whatever list the screen currently holds.
			return (statistics.stats == null) ? 0 : statistics.stats.size();
		}

		@Override
		public Object getItem(int position) {
			return (statistics.stats == null) ? null : statistics.stats.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// Only a missing view is inflated. Passing null as the parent means layout params from
			// the XML root are not applied.
			if (v == null) {
				v = inflater.inflate(R.layout.statistic_record, null);
			}

			// Only the first row shows the spacer. A recycled view that was once row 0 keeps it
			// visible unless it is set to GONE again.
			if (position == 0) {
				LinearLayout spacer = (LinearLayout) v.findViewById(R.id.spacer);
				spacer.setVisibility(View.VISIBLE);

			} else {
				LinearLayout spacer = (LinearLayout) v.findViewById(R.id.spacer);
				spacer.setVisibility(View.GONE);
			}

			TextView tvAPName = (TextView) v.findViewById(R.id.tvAPName);
			TextView tvPercent = (TextView) v.findViewById(R.id.tvPercent);
			ProgressBar bar = (ProgressBar) v.findViewById(R.id.prg);

			tvAPName.setText(statistics.stats.get(position).ssid);
			// Both totalTime and connTime are divided by 1000. For example, 90000 and 45000
			// give a max of 90 and progress of 45.
			bar.setMax((int)(statistics.totalMillis / 1000.0f));
			// This uses integer division, so a connTime of 1999 shows as 1 second on the bar. The
			// percent below uses float seconds instead.
			bar.setProgress(statistics.stats.get(position).connTime / 1000);

			float totalTime = (statistics.totalMillis / 1000.0f);
			float connTime = (statistics.stats.get(position).connTime / 1000.0f);

			// Example: totalMillis 120000 and connTime 30000 give 120 and 30 seconds, so percent
			// is 25. A totalTime of 0 yields 0 rather than dividing by zero.
			int percent = (int) Math.round(totalTime > 0 ? (((connTime * 100) / totalTime)) : 0);

			// "iw" is the Java language code for Hebrew (right-to-left)
			if (MyApplication.defaultLocale.getLanguage().equals("iw")) {
				tvPercent.setText(statistics.loadString(R.string.main_percent) + " " + percent);
				// Rotating by 180 makes the bar fill from the right. View.setRotation exists only
				// from API 11, hence the version check.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					bar.setRotation(180);
			}

			else {
				tvPercent.setText(percent + " " + statistics.loadString(R.string.main_percent));
			}
			return v;

		}

	}
