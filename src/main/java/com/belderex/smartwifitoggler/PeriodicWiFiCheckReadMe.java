/*
 * Shows the periodic-check read-me layout and wires its two buttons to ReadMeCloseListener and
 * ReadMeDismissWarningListener, each given this activity.
 */
package com.belderex.smartwifitoggler;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;

// Read-me that PeriodicWiFiCheck opens while show_sch_timer_warning is 1
public class PeriodicWiFiCheckReadMe extends SherlockActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.periodic_wifi_check_readme);
		findViewById(R.id.readme_btn_close).setOnClickListener(new ReadMeCloseListener(this));
		findViewById(R.id.readme_btn_dont_warn).setOnClickListener(new ReadMeDismissWarningListener(this));
	}

}
