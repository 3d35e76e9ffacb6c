/*
 * Hides the activity's hint on click; unlike the hint listeners, it stores no preference.
 */
package com.belderex.smartwifitoggler;

import android.view.View;

class AddTriggerClickListener implements View.OnClickListener {
	final Triggers2 triggers;
	
	AddTriggerClickListener(final Triggers2 t) {
		triggers = t;
	}
	
	@Override
	public void onClick(View v) {
		triggers.hideHint();
	}

}
