/*
 * When run, asks the owning Main2 to show its tutorial.
 */
package com.belderex.smartwifitoggler;

class ReloadRunnable implements Runnable {
	final Main2 owner;
	
	 ReloadRunnable(Main2 owner)
	    {
	    	this.owner = owner;
	    }
	 
	public void run()
	{
		owner.showTutorial();
	}

}
