/*
 * A click calls Main2.openGetPro with the owning activity; nothing is refreshed.
 */
package com.belderex.smartwifitoggler;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
	final Main2 owner;
	
	 RefreshClickListener(Main2 owner)
	    {
	    	this.owner = owner;
	    }

	@Override
	public void onClick(View arg0) {
		Main2.openGetPro(owner);
	}
}
