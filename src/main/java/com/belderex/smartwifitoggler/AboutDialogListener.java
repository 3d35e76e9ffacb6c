/*
 * Builds and shows the About dialog when its preference is clicked. It inflates the about layout,
 * fills the version line from the package info and the developer line from a string resource, then
 * wires a features button to AboutFeaturesButtonListener and a close button to
 * AboutDialogDismissListener.
 */
package com.belderex.smartwifitoggler;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

class AboutDialogListener implements OnPreferenceClickListener {
	
	final PreferencesAbout about;
	
	AboutDialogListener(PreferencesAbout about) {
		this.about = about;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		
		LayoutInflater inflater = (LayoutInflater) about.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because the dialog builder attaches the view later through
		// setView.
		View layout = inflater.inflate(R.layout.about,
		                               null);
		// Set version
		String version = "";
		
		// If the package lookup throws, the dialog still opens and the version text ends right
		// after the label and colon.
		try {
			PackageInfo pInfo = about.getPackageManager().getPackageInfo(about.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (Exception e) {
			// Version stays empty
		}
		
		TextView versionView = (TextView) layout.findViewById(R.id.version);
		versionView.setText(about.getResourceString(R.string.about_version)+": "+version);
		
		// Set developer
		
		TextView developerView = (TextView) layout.findViewById(R.id.deveoper);
		developerView.setText(about.getResourceString(R.string.about_dev)+": Alex Example");
		
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(about);
		builder.setTitle(about.getResourceString(R.string.about_title));
		builder.setView(layout);
		builder.setNegativeButton(about.getResourceString(R.string.about_btn_feature), new AboutFeaturesButtonListener(this));
		builder.setPositiveButton(about.getResourceString(R.string.about_btn_close), new AboutDialogDismissListener(this));
		AlertDialog alert = builder.create();
		alert.show();
		// Returning false reports the click as not handled, so the preference's default click
		// handling still runs.
		return false;
	}

}
