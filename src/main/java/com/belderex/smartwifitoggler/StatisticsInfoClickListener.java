/*
 * Shared click handler for the info rows of the Statistics screen. It chooses the title and
 * explanation by comparing the clicked view by identity against four row fields on the screen:
 * connTotalRow, avgAttRow, totFailRow and totLocksRow. It then shows them in a dialog with one
 * dismiss button.
 */
package com.belderex.smartwifitoggler;

import android.app.AlertDialog;
import android.view.View;

class StatisticsInfoClickListener implements View.OnClickListener {

		final Statistics statistics;
		StatisticsInfoClickListener(Statistics stat){
			this.statistics=stat;
		}
		
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder=new AlertDialog.Builder(statistics);
			
		
			// The button is added before the branch, so every dialog gets it whichever row was
			// clicked.
			builder.setPositiveButton(statistics.loadString(R.string.ads_clickme_button_dis), new StatisticsInfoDismissListener(StatisticsInfoClickListener.this));
			
			// A view that matches none of the four rows still gets a dialog, containing only the
			// dismiss button.
			if (v == statistics.connTotalRow)
			{
				builder.setTitle(statistics.loadString(R.string.stat_tot_conn));
				builder.setMessage(statistics.loadString(R.string.stat_tot_conn_exp));
			}
			else if (v== statistics.avgAttRow)
			{
				builder.setTitle(statistics.loadString(R.string.stat_afatc));
				builder.setMessage(statistics.loadString(R.string.stat_afatc_exp));
				
			}
			else if (v== statistics.totFailRow)
			{
				builder.setTitle(statistics.loadString(R.string.stat_tot_attempts));
				builder.setMessage(statistics.loadString(R.string.stat_tot_attempts_exp));
				
			}
			else if (v== statistics.totLocksRow)
			{
				builder.setTitle(statistics.loadString(R.string.stat_autolocks));
				builder.setMessage(statistics.loadString(R.string.stat_autolocks_exp));
				
			}
			

			builder.show();
		}

	}
