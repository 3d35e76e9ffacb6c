/*
 * A long press on the lock panel asks WifiMonitorService to unlock, marking the request as made by
 * the user, and switches LockedFragment to its unlocking text at once.
 */
package com.belderex.smartwifitoggler;

import android.content.Intent;
import android.view.View;

class UnlockClickListener implements View.OnLongClickListener {

	final LockedFragment fragment;
	
	UnlockClickListener(LockedFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public boolean onLongClick(View arg0) {
		Intent srvIntent = new Intent("com.belderex.smartwifitoggler.unlock_wifi", null, fragment.getActivity(), WifiMonitorService.class);
		srvIntent.putExtra("LockedBy", "User");
		fragment.getActivity().startService(srvIntent);
		fragment.setLockState(null, true);
		// Returning false leaves the long press unconsumed.
		return false;
	}

}
