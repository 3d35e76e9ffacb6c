/*
 * Runs refreshTask on the UI thread and reposts itself every 1000 ms until Main2.stopped is true.
 */
package com.belderex.smartwifitoggler;

class PeriodicRefreshRunnable implements Runnable {
	final Main2 owner;
	
	 PeriodicRefreshRunnable(Main2 owner)
	    {
	    	this.owner = owner;
	    }

	public void run()
	{
		if (!owner.stopped)
		{
			owner.runOnUiThread(owner.refreshTask);
			owner.handler.postDelayed(this, 1000);
		}
	}
}
