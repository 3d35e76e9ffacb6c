/*
 * Sets the "share_dontshowagain" flag to true, commits it at once and then closes the dialog; it
 * is the share counterpart of DontShowAgainListener2 and writes a different key.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class ShareDontShowAgainListener implements DialogInterface.OnClickListener
{
    final SharedPreferences.Editor editor;

    ShareDontShowAgainListener(final SharedPreferences.Editor editor)
    {
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        editor.putBoolean("share_dontshowagain", true);
        editor.commit();
        dialog.dismiss();
    }
}
