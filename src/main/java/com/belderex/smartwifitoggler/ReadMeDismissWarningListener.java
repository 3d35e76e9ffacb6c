/*
 * Click handler that stores show_sch_timer_warning as 0 and then finishes the
 * PeriodicWiFiCheckReadMe screen.
 */
package com.belderex.smartwifitoggler;

import android.view.View;
import android.view.View.OnClickListener;

class ReadMeDismissWarningListener implements OnClickListener {

	final PeriodicWiFiCheckReadMe readMe;
	
	ReadMeDismissWarningListener(PeriodicWiFiCheckReadMe readMe) {
		this.readMe = readMe;
	}
	
	@Override
	public void onClick(View view) {
		PreferenceHelper.putIntPref(this.readMe, "show_sch_timer_warning", 0);
		this.readMe.finish();
	}
	
}
