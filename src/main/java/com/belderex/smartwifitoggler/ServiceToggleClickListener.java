/*
 * Handles a click on the service toggle in Main2 by reading its new checked state. Turning on
 * requires the network location provider: if it is enabled, the toggle is disabled and
 * WifiMonitorService and the UI updates are started; otherwise a warning dialog offers settings,
 * dismiss or cancel through three small listeners. Turning off disables the toggle, asks the
 * service to stop with log lines around the request, and removes the status fragment if one
 * exists.
 */
package com.belderex.smartwifitoggler;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.view.View;
import android.widget.ToggleButton;

class ServiceToggleClickListener implements View.OnClickListener {

	final Main2 activity;

	ServiceToggleClickListener(Main2 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View arg0) {
		final Intent serviceIntent = new Intent(activity, WifiMonitorService.class);

		// We react here based on the new desired status of the toggle.
		boolean turnOn = false;
		// A view that is neither a ToggleButton nor an SWTToggle counts as a request to turn off.
		if (arg0 instanceof ToggleButton) {
			turnOn = ((ToggleButton)arg0).isChecked(); 
		}
		if (!turnOn && arg0 instanceof SWTToggle) {
			turnOn = ((SWTToggle)arg0).isChecked(); 
		}

		if (turnOn) {
			// Start the service and the updating
			LocationManager locMgr = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
			if (locMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			{
				// Disabling blocks repeat clicks while the service starts; UpdateStatusRunnable
				// re-enables the toggle once it sees the service running.
				arg0.setEnabled(false);
				activity.startService(serviceIntent);
				activity.startUpdates();
			}
			else
			{
				// Picks the older or newer how-to text by whether the platform is below Honeycomb.
				String instruction = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? activity
						.getResString(R.string.main_location_srv_how_to_old)
						: activity.getResString(R.string.main_location_srv_how_to_new);
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(activity.getResString(R.string.srv_notif_ticker_warning));
				builder.setMessage(activity.getResources().getString(
						R.string.main_location_srv_disabled)
						+ "\n\n" + instruction);
				builder.setNeutralButton(activity.getResString(R.string.main_periodic_check_dismiss),
						new DismissLocationDialogListener(this));
				builder.setPositiveButton(activity.getResString(R.string.file_btn_ok),
						new OpenLocationSettingsListener(this));
				builder.setNegativeButton(activity.getResString(R.string.file_layout_btn_cancel),
						new CancelLocationDialogListener(this));
				builder.show();
			}
		} else {
			// Stop the service

			// disable the Switch so it can't be clicked repeatedly!
			arg0.setEnabled(false);
			Main2.writeLog(activity, "Service stop requesting...");
			activity.stopService(serviceIntent);
			Main2.writeLog(activity, "Service stop requested!");

			// statusFragment may be null; when present, removeSelf runs after the stop request.
			if (activity.statusFragment != null)
			{
				activity.statusFragment.removeSelf();
			}
		}
	}

}
