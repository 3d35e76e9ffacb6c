/*
 * Positive-button handler for the device-admin access prompt: it asks Main2 to request device
 * admin for the connection manager screen, then closes the dialog.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class AdminAccessGrantListener implements DialogInterface.OnClickListener
{
    final NetworkOptionsListener owner;

    AdminAccessGrantListener(NetworkOptionsListener owner)
    {
        this.owner = owner;
    }

    public void onClick(final DialogInterface dialog, final int witch)
    {
        // Reaches the ConnectionManager through two owner links: this listener's
        // NetworkOptionsListener, then that listener's NetworkItemClickListener.
        Main2.requestDeviceAdmin(owner.owner.manager);
        dialog.dismiss();
    }
}
