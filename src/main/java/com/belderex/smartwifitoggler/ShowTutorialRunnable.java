package com.belderex.smartwifitoggler;

class ShowTutorialRunnable implements Runnable {
	final Main2 owner;
	
	 ShowTutorialRunnable(Main2 owner)
	    {
	    	this.owner = owner;
	    }
	 
	/**
	 * Only shows the tutorial on the owning activity.
	 */
	public void run()
	{
		owner.showTutorial();
	}

}
