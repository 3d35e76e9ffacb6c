/*
 * Serves both timeout sliders of IntroFragment, telling them apart by identity with trialSeekBar:
 * dragging updates the matching seconds field and label, and releasing stores trial_timeout or
 * user_timeout.
 */
package com.belderex.smartwifitoggler;

import android.widget.SeekBar;

class TimeoutSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final IntroFragment owner;
	
	TimeoutSeekListener(IntroFragment owner)
    {
    	this.owner = owner;
    }

    // update TextView when SeekBar progress changes
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, 
       boolean fromUser) {
       String d = "";
       // Any slider other than trialSeekBar is handled as the user slider.
       if (seekBar == owner.trialSeekBar)
       {
    	   // Progress counts 15-second steps, so progress 8 shows 120 seconds; zero adds the
    	   // keep-off note here but the keep-on note for the user slider.
    	   owner.trialTimeout = progress * 15;
    	   if (owner.trialTimeout == 0)
           {
        	   d = " (" + Introduction.getStringResource(owner.context, R.string.awesome_keep_wifi_off) + ")";
           }
           owner.trialLabel.setText(Introduction.getStringResource(owner.context, R.string.xml_pref_trial) + ": " + owner.trialTimeout + " " + Introduction.getStringResource(owner.context, R.string.awesome_seconds ) + d);
       }
       else
       {
    	   owner.userTimeout = progress * 15;
    	   if (owner.userTimeout == 0)
           {
        	   d = " (" + Introduction.getStringResource(owner.context, R.string.awesome_keep_wifi_on) + ")";
           }
           owner.userLabel.setText(Introduction.getStringResource(owner.context, R.string.xml_pref_user) + ": " + owner.userTimeout + " " + Introduction.getStringResource(owner.context, R.string.awesome_seconds ) + d);
       }
       
    } 
         
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { 
       try
       {
    	 // Reads progress again on release instead of relying on the last drag callback, so the
    	 // saved value is the final thumb position.
    	 if (seekBar == owner.trialSeekBar)
    	 {
    		 owner.trialTimeout = owner.trialSeekBar.getProgress() * 15;
    		 PreferenceHelper.putIntPref(owner.context, "trial_timeout", owner.trialTimeout);
    	 }
    	 else
    	 {
    		 owner.userTimeout = owner.userSeekBar.getProgress() * 15;
    		 PreferenceHelper.putIntPref(owner.context, "user_timeout", owner.userTimeout);
    	 }
       }
       catch (Exception ex)
       {
    	   
       }
    }
 }
