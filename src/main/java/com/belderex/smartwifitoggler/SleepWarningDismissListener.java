package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

/**
 * Negative button of the sleep-policy warning; it only closes the dialog and leaves in place the
 * sleep entry that was just added.
 */
class SleepWarningDismissListener implements DialogInterface.OnClickListener
{
    final NetworkOptionsListener owner;

    SleepWarningDismissListener(NetworkOptionsListener owner)
    {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, final int which)
    {
        dialog.dismiss();
    }
}
