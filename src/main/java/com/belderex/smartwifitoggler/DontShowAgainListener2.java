/*
 * Dialog button handler that sets the "dontshowagain" preference flag to true through the given
 * editor and then closes the dialog.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class DontShowAgainListener2 implements DialogInterface.OnClickListener
{
    final SharedPreferences.Editor editor;

    DontShowAgainListener2(final SharedPreferences.Editor editor)
    {
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // A null editor skips the write, but the dialog is still dismissed.
        if (editor != null)
        {
            editor.putBoolean("dontshowagain", true);
            // commit writes the change synchronously before the dialog closes.
            editor.commit();
        }
        dialog.dismiss();
    }
}
