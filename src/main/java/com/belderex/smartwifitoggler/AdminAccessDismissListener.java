/*
 * Negative-button handler for the device-admin access prompt; it closes the dialog and changes
 * nothing else.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class AdminAccessDismissListener implements DialogInterface.OnClickListener
{
    final NetworkOptionsListener owner;

    AdminAccessDismissListener(NetworkOptionsListener owner)
    {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
