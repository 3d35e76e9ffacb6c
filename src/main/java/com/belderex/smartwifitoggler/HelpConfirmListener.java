/*
 * Dialog button listener that closes the dialog, then starts a view intent for the
 * xml_pref_translate_url address from the PreferencesMain that created it.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Yes button of the help-with-translations dialog: opens the translation page.
 */
class HelpConfirmListener implements DialogInterface.OnClickListener {

	final PreferencesMain main;
	
	HelpConfirmListener(PreferencesMain main) {
		this.main = main;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dismissed before the start, so the dialog is already gone when the user comes back.
		dialog.dismiss();
		Intent translateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(main.getResourceString(R.string.xml_pref_translate_url)));
		main.startActivity(translateIntent);
	}

}
