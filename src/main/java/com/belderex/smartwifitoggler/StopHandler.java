/*
 * Calls Advanced.refresh for each message with code 1 and reposts one every 2000 ms until stop is
 * called; other message codes are ignored.
 */
package com.belderex.smartwifitoggler;

import android.os.Handler;
import android.os.Message;

class StopHandler extends Handler
{
	final Advanced owner;

	boolean stopped = false;
	
	
	StopHandler(Advanced owner)
	{
		this.owner = owner;
	}
	
	public void stop()
	{
		stopped = true;
		// A refresh already queued is dropped too.
		removeMessages(1);
	}


	public void handleMessage(Message msg)
	{			
			if (msg.what == 1)
			{			
				owner.refresh();				
				if (!stopped)
					sendEmptyMessageDelayed(1, 2000);
			}
	}
}
