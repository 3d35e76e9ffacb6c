/*
 * Keeps the IntroFragment disconnect-timeout slider, label and stored preference in step: dragging
 * only relabels, and releasing writes the value.
 */
package com.belderex.smartwifitoggler;

import android.widget.SeekBar;

class DisconTimeoutListener implements SeekBar.OnSeekBarChangeListener
{
	final IntroFragment owner;
	
    DisconTimeoutListener(IntroFragment owner)
    {
    	this.owner = owner;
    }

    // update TextView when SeekBar progress changes
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, 
       boolean fromUser) {
       String d = "";
       // Each slider step is 15 seconds, so progress 4 becomes 60; IntroFragment divides by 15
       // when it sets the slider back.
       owner.disconTimeout = progress * 15;
       if (owner.disconTimeout == 0)
       {
    	   d = " (" + Introduction.getStringResource(owner.context, R.string.awesome_keep_wifi_on) + ")";
       }
       owner.disconLabel.setText(Introduction.getStringResource(owner.context, R.string.xml_pref_disc) + ": " + owner.disconTimeout + " " + Introduction.getStringResource(owner.context, R.string.awesome_seconds ) + d);
    } 
         
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { 
       try
       {
    	 // Re-read from the slider on release, so the stored value matches the final thumb
    	 // position.
    	 owner.disconTimeout = owner.disconSeekBar.getProgress() * 15;
    	 PreferenceHelper.putIntPref(owner.context, "discon_timeout", owner.disconTimeout);
       }
       catch (Exception ex)
       {
    	   
       }
    }
 }
