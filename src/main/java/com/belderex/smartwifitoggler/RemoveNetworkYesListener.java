/*
 * Positive answer to the remove-network question: it starts a NetworkLoadTask with the selected
 * entry's id, and the task removes that configured network before reloading the list.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class RemoveNetworkYesListener implements DialogInterface.OnClickListener
{
    final ForgetNetworkListener owner;

    RemoveNetworkYesListener(ForgetNetworkListener owner)
    {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int id)
    {
        AccessPoint old = owner.owner.owner.manager.cellItems.get(owner.owner.owner.manager.selectedIndex);
        owner.owner.owner.manager.loadTask = new NetworkLoadTask(owner.owner.owner.manager);
        // A non-negative id makes the task remove that network and save the wifi configuration
        // before reading the list again.
        owner.owner.owner.manager.loadTask.execute(old.id);
    }
}
