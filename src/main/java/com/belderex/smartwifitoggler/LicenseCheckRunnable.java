/*
 * Runnable wrapper that lets a licence check be posted for later; run passes the fixed argument to
 * checker.checkLicense.
 */
package com.belderex.smartwifitoggler;

/**
 * Runs a deferred licence check with Main2's request type (LicenseChecker.scheduleCheck).
 */
class LicenseCheckRunnable implements Runnable {
	final LicenseChecker checker;
	LicenseCheckRunnable(LicenseChecker checker) {
		this.checker = checker;
	}
	@Override
	public void run() {
		checker.checkLicense(100);
	}
}
