/*
 * Share button handler that marks "share_dontshowagain" as true, then starts a plain-text send
 * intent using the recommendation subject and body strings, and closes the dialog.
 */
package com.belderex.smartwifitoggler;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

final class ShareAppListener implements DialogInterface.OnClickListener
{
    final SharedPreferences.Editor editor;
    final Context context;

    ShareAppListener(final SharedPreferences.Editor editor, Context context)
    {
        this.editor = editor;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        editor.putBoolean("share_dontshowagain", true);
        // The flag is committed before the share activity starts, so it is stored even if the
        // launch throws.
        editor.commit();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_rater_recommendation_subject));
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.app_rater_recommendation_body));
        // The send intent goes straight to startActivity, with no chooser around it.
        context.startActivity(shareIntent);
        dialog.dismiss();
    }
}
