/*
 * On click, starts Popup.targetActivity if one is set, clears that static field so it does not
 * open again, and always finishes the popup.
 */
package com.belderex.smartwifitoggler;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class PopupClickListener implements OnClickListener {
	
	final Popup popup;
	
	PopupClickListener(Popup popup) {
		this.popup = popup;
	}
	
	@Override
	public void onClick(View view) {
		if (Popup.targetActivity != null) {
			Intent intent = new Intent(popup, Popup.targetActivity);
			popup.startActivity(intent);
			Popup.targetActivity = null;
		}		
		popup.finish();
	}
	
}
