/*
 * Button handler for the keyguard run-mode warning; it only dismisses the dialog, because the
 * warning's show flag was already cleared when the dialog was shown.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class RunModeWarningDismissListener implements DialogInterface.OnClickListener
{
    final NetworkOptionsListener owner;

    RunModeWarningDismissListener(NetworkOptionsListener owner)
    {
        this.owner = owner;
    }

    public void onClick(final DialogInterface dialog, final int which)
    {
        dialog.dismiss();
    }
}
