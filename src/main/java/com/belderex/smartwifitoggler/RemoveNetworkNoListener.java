/*
 * Negative answer to the remove-network question: it cancels the dialog and reloads the list with
 * -1, so no configured network is removed.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class RemoveNetworkNoListener implements DialogInterface.OnClickListener
{
    final ForgetNetworkListener owner;

    RemoveNetworkNoListener(ForgetNetworkListener owner)
    {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
        // owner.owner.owner goes through ForgetNetworkListener, NetworkOptionsListener and
        // NetworkItemClickListener to reach the ConnectionManager.
        owner.owner.owner.manager.loadTask = new NetworkLoadTask(owner.owner.owner.manager);
        owner.owner.owner.manager.loadTask.execute(-1);
    }
}
