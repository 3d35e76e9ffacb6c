/*
 * Opens the Popup activity with the why-foreground title and body; they are passed through Popup's
 * static fields, so they are set before startActivity.
 */
package com.belderex.smartwifitoggler;

import android.content.Intent;
import android.view.View;

class WhyForegroundClickListener implements android.view.View.OnClickListener
{
	final IntroFragment owner;
	
	 WhyForegroundClickListener(IntroFragment owner)
	    {
	    	this.owner = owner;
	    }
	 
		@Override
		public void onClick(View v) {
			Intent i = new Intent(owner.context, Popup.class);
			Popup.title = Introduction.getStringResource(owner.context, R.string.awesome_why_foreground_title);
			Popup.body = Introduction.getStringResource(owner.context, R.string.awesome_why_foreground_body);
			owner.context.startActivity(i); 
		}

}
