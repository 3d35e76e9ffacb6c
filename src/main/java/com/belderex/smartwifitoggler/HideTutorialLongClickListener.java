/*
 * A long press hides the tutorial view, stores new_effbar_tut as 0 and then shows Main2's startup
 * dialogs; returning true consumes the press.
 */
package com.belderex.smartwifitoggler;

import android.view.View;

class HideTutorialLongClickListener implements View.OnLongClickListener {
	final Main2 owner;
	
	 HideTutorialLongClickListener(Main2 owner)
	    {
	    	this.owner = owner;
	    }

	@Override
	 public boolean onLongClick(View v) {
		   v.setVisibility(View.GONE);
		   PreferenceHelper.putIntPref(owner, "new_effbar_tut", 0);				
		   owner.showStartupDialogs();
		   return true;
	 	}	 
}
