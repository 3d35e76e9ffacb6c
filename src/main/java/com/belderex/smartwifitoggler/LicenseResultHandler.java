/*
 * Handles the license service's reply: message 732685 carries the result in arg1, which is written
 * into the license preferences. After any message, handled or not, it unbinds the license service
 * if it is bound and clears the flag.
 */
package com.belderex.smartwifitoggler;

import android.os.Handler;
import android.os.Message;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class LicenseResultHandler extends Handler {
	final LicenseChecker checker;

	LicenseResultHandler(LicenseChecker checker) {
		super();
		this.checker = checker;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 732685:
			handleLicenseResult(msg.arg1);
			break;
		default:
			super.handleMessage(msg);
			break;
		}

		if (checker.bound) {
			try {
				checker.context.unbindService(checker.connection);
			} catch (Exception ex) {

			}
			checker.bound = false;
		}
	}

	private void handleLicenseResult(int result) {
		
		// -99 only logs; both license preferences keep their previous values.
		if (result == -99) {
			Main2.log("Could not validate license");
		} else {

			SimpleDateFormat mdf = new SimpleDateFormat("MMdd");
			Calendar now = Calendar.getInstance();
			String mm = mdf.format(now.getTime());
			
			PreferenceHelper.putStringPref(checker.context, "license_check_day", mdf.format(Calendar.getInstance().getTime()));
			
			if (result == 1) {
				PreferenceHelper.putIntPref(checker.context, "license", 1);
				Main2.log("License is valid");
			} else {
				// Any result other than 1 stores license 0, including codes that the lines below
				// do not log.
				PreferenceHelper.putIntPref(checker.context, "license", 0);
				if (result == 0)
					Main2.log("License is invalid");
				else if (result == -1)
					Main2.log("No rights");
			}

		}
	}
}
