/*
 * Writes the IntroFragment boot-page radio choices to preferences: boot_option and
 * foreground_option each get 1 for the yes button and 0 for the no button.
 */
package com.belderex.smartwifitoggler;

import android.widget.CompoundButton;

class BootOptionCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {

	final IntroFragment owner;
	
	 BootOptionCheckListener(IntroFragment owner)
	    {
	    	this.owner = owner;
	    }

	/**
	 * Matches the button by identity and also requires isChecked, so a callback for a button being
	 * unchecked writes nothing; any other button is ignored.
	 */
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		//1, if yes
		if (button == owner.autoYesButton && owner.autoYesButton.isChecked())
		{
			PreferenceHelper.putIntPref(owner.context, "boot_option", 1);
		}
		//0, if not
		else if (button == owner.autoNoButton && owner.autoNoButton.isChecked())
		{
			PreferenceHelper.putIntPref(owner.context, "boot_option", 0);
		}
		else if (button == owner.foregroundYesButton && owner.foregroundYesButton.isChecked())
		{
			PreferenceHelper.putIntPref(owner.context, "foreground_option", 1);
		}
		else if (button == owner.foregroundNoButton && owner.foregroundNoButton.isChecked())
		{
			PreferenceHelper.putIntPref(owner.context, "foreground_option", 0);
		}		
	}
}
