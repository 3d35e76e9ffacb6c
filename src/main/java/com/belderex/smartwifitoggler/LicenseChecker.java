/*
 * Decides whether the app is licensed and stores the answer as the license preference (1 or 0)
 * plus license_check_day in MMdd form. When a separately installed license package has a matching
 * signature, checkLicense binds its service and exchanges Messenger messages through
 * LicenseServiceConnection and LicenseResultHandler. Otherwise it falls back to Google Play in-app
 * billing through IabHelper and BillingSetupListener2. These helpers read and update this object's
 * fields directly: requestType must be stored before binding, and bound is set by the connection
 * and cleared by the result handler or a disconnect.
 */
package com.belderex.smartwifitoggler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.belderex.smartwifitoggler.billing.IabHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class LicenseChecker {

	
	/**
	 * Passed as replyTo, so the license service's answers are handled by LicenseResultHandler.
	 */
	final Messenger incomingMessenger = new Messenger(new LicenseResultHandler(this));
	Messenger serviceMessenger = null;
	int requestType = 0;
	boolean bound;
	ServiceConnection connection = new LicenseServiceConnection(this);
	
	IabHelper billingHelper;
	
	Context context;
	
	public LicenseChecker(Context context) {
		this.context = context;
	}
	
	/**
	 * A true reset also blanks license_check_day; false keeps the day already recorded.
	 */
	public void resetLicense(boolean reset) {
		PreferenceHelper.putIntPref(context, "license", 0);
		if (reset)
			PreferenceHelper.putStringPref(context, "license_check_day", "");
	}
	
	// checks the license purchase through Google Play billing
	public void checkGoogleLicense() {

		Main2.log("Checking Google license.");
		int errCode = -1;

		try {
			errCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
			
			if (errCode != ConnectionResult.SUCCESS) {
				
				Toast.makeText(context, 
						WifiMonitorService.getContextString(context, R.string.gps_check_err_missing), Toast.LENGTH_LONG).show();
				Main2.log("Google Play Service is unavailable with err code " + errCode);
				resetLicense(false);
				return;
			}
		} catch (Exception ex) {
			Main2.log("Google license check failed. ex: " + ex.getMessage());
			resetLicense(false);
			return;
		}
		// Kept in a field because BillingSetupListener2 queries the inventory through it once
		// setup reports back.
		billingHelper = new IabHelper(context, InAppBilling.checkerInput);
		billingHelper.startSetup(new BillingSetupListener2(this));
	}
	
	public static Intent resolveServiceIntent(Context context, Intent intent) {

		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> services = pm.queryIntentServices(intent, 0);
		Intent result = null;
		// Zero matching services and several matching services both yield null, so callers bind
		// only to a single resolved component.
		if (services == null || services.size() != 1) {
			return null;
		}
		ResolveInfo service = services.get(0);
		String packageName = service.serviceInfo.packageName;
		String className = service.serviceInfo.name;
		ComponentName component = new ComponentName(packageName, className);

		result = new Intent(intent);
		result.setComponent(component);

		return result;
	}

	public void checkLicense(int requestType) {
		
		SimpleDateFormat mdf = new SimpleDateFormat("MMdd");
		String mm = mdf.format(Calendar.getInstance().getTime());
		
		PackageManager packageManager = context.getPackageManager();
		String packageName = "com.belderex.smartwifitoggler";
		String licensePackage = "com.exampledev.smartwifitogglerlicense";
		// checkSignatures reports a match only when both packages are installed and share signing
		// certificates, so a missing license app also takes the Google path.
		int result = packageManager.checkSignatures(packageName, licensePackage);
		Main2.log(Integer.toString(result));
		if (result != PackageManager.SIGNATURE_MATCH) {
			// no license apk
			Main2.log("License key not found.");
			checkGoogleLicense();
		}
		else if (PreferenceHelper.getIntPref(context, "license") == 1 
				&& mm.equals(PreferenceHelper.getStringPref(context, "license_check_day"))) {
		} else if (Main2.isConnected(context)) {
			// A licensed result already recorded for today skips this branch. Otherwise the
			// service is bound only while the device is online and not already bound.
			if (!bound) {
				this.requestType = requestType;
				Intent licenseIntent = new Intent("com.exampledev.smartwifitoggler.licensecheck");
				licenseIntent.setPackage(licensePackage);
				Intent serviceIntent = resolveServiceIntent(context, licenseIntent);
				
				if (serviceIntent == null)
					return;
				context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
			}
		}
	}
	
	/**
	 * Runs checkLicense, with Main2's request type, after delayMs on the main thread.
	 */
	public void scheduleCheck(int delayMs) {
		// No reference to the Handler or the runnable is kept, so a scheduled check cannot be
		// cancelled from here.
		new Handler(Looper.getMainLooper()).postDelayed(new LicenseCheckRunnable(this), delayMs);
	}
	
	public void unbindLicenseService() {
		try {
			if (bound) {
				context.unbindService(connection);
			}
		} catch (Exception ex) { }
	}
}
