/*
 * Refreshes Main2's stats and connection info, then makes the toggle agree with whether
 * WifiMonitorService is running.
 */
package com.belderex.smartwifitoggler;

class UpdateStatusRunnable implements Runnable
{
    final Main2 owner;
    
    UpdateStatusRunnable(Main2 owner)
    {
    	this.owner = owner;
    }
    
    @Override
    public void run()
    {
        owner.updateStats();
		owner.updateConnectionInfo();
		// Either branch re-enables the toggle, ending the lock set on click once the service state
		// is known.
		if (!(owner.toggle.isChecked() && owner.toggle.isEnabled()) && WifiMonitorService.isServiceRunning(owner))
		{
			owner.toggle.setChecked(true);	
			owner.toggle.setEnabled(true);
		}
		else if ((owner.toggle.isChecked() || !owner.toggle.isEnabled()) && !WifiMonitorService.isServiceRunning(owner))
		{
			owner.toggle.setChecked(false);	
			owner.toggle.setEnabled(true);
		}    	
    }
}
