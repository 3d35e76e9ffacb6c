/*
 * Once the license service binds, marks the checker as bound and sends message 732684. The message
 * carries requestType in arg1 and the checker's incoming Messenger as replyTo, so the answer
 * reaches LicenseResultHandler.
 */
package com.belderex.smartwifitoggler;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

class LicenseServiceConnection implements ServiceConnection {
	final LicenseChecker checker;
	LicenseServiceConnection(LicenseChecker checker) {
		this.checker = checker;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		checker.serviceMessenger = new Messenger(service);
		checker.bound = true;
		
		final Message message = Message.obtain(null, 732684, 0, 0);
		message.replyTo = checker.incomingMessenger;
		// The arg1 passed to obtain is overwritten here with the stored request type.
		message.arg1 = checker.requestType;
		try {
			checker.serviceMessenger.send(message);
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		checker.serviceMessenger = null;
		checker.bound = false;
	}
}
