/*
 * Dismisses the about dialog, sets the static NewFeatures.targetActivity to PreferencesAbout, then
 * starts NewFeatures from the activity held by aboutListener.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Features button of the about dialog: closes it and opens NewFeatures, as the changelog entry
 * does.
 */
class AboutFeaturesButtonListener implements DialogInterface.OnClickListener {
	
	final AboutDialogListener aboutListener;
	
	AboutFeaturesButtonListener(AboutDialogListener aboutListener) {
		this.aboutListener = aboutListener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
		// The field is static, so it holds whatever the last route into NewFeatures stored; it is
		// set here before the start.
		NewFeatures.targetActivity = PreferencesAbout.class;
		Intent newfeaturesIntent = new Intent(aboutListener.about, NewFeatures.class);
		aboutListener.about.startActivity(newfeaturesIntent);
	}

}
