/*
 * Negative-button handler for the forget-network confirmation; it only dismisses the dialog, so
 * nothing is deleted and the list is not reloaded.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class ForgetCancelListener implements DialogInterface.OnClickListener
{
    final NetworkOptionsListener owner;

    ForgetCancelListener(NetworkOptionsListener owner)
    {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
