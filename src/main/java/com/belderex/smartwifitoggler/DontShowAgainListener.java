/*
 * Dialog button handler that saves the "dontshowagain" flag in shared preferences, opens this
 * app's store page through a market: URI, and then closes the dialog.
 */
package com.belderex.smartwifitoggler;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

final class DontShowAgainListener implements DialogInterface.OnClickListener {
	  final SharedPreferences.Editor editor;
	  final Context context;

	  DontShowAgainListener(SharedPreferences.Editor editor, Context context) {
	    this.editor = editor;
	    this.context = context;
	  }

	  public void onClick(DialogInterface dialog, int i) {
	    // Committed here: AppRater's own commit ran before this click.
	    editor.putBoolean("dontshowagain", true);
	    // commit writes synchronously, so the flag is saved even if starting the store activity
	    // then throws.
	    editor.commit();

	    // With no app to handle the market: URI, startActivity throws ActivityNotFoundException
	    // and the dismiss below is skipped.
	    context.startActivity(new Intent(
	            Intent.ACTION_VIEW,
	            Uri.parse("market://details?id=com.belderex.smartwifitoggler")));

	    dialog.dismiss();
	  }
}
