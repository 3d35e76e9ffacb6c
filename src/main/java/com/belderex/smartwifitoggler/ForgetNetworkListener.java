/*
 * Runs when the forget-network confirmation is accepted. It deletes the selected entry's saved
 * record from the app database by SSID, then opens a second dialog asking whether to remove the
 * network as well. That dialog's Yes button reloads the list with the network removed, and its No
 * button reloads it unchanged.
 */
package com.belderex.smartwifitoggler;

import android.app.AlertDialog;
import android.content.DialogInterface;

class ForgetNetworkListener implements DialogInterface.OnClickListener
{
    final NetworkOptionsListener owner;

    ForgetNetworkListener(NetworkOptionsListener owner)
    {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        AccessPoint old;
        // Any exception, such as a stale selectedIndex, silently skips the second dialog.
        try
        {
            old = owner.owner.manager.cellItems.get(owner.owner.manager.selectedIndex);
            owner.owner.manager.database.deleteAccessPoint(old.ssid);

            // Entries whose mac is "Unknown" get the plain remove wording; any other mac,
            // including null, gets the also-remove wording.
            String message = (owner.owner.manager.cellItems.get(owner.owner.manager.selectedIndex).mac != null &&
                    owner.owner.manager.cellItems.get(owner.owner.manager.selectedIndex).mac.equals("Unknown")) ?
                    owner.owner.manager.getResString(R.string.conn_manager_remove) : owner.owner.manager.getResString(R.string.conn_manager_also_remove);
            AlertDialog.Builder alt_bld = new AlertDialog.Builder(owner.owner.manager);
            // The dialog cannot be cancelled, so one of the two buttons must run, and both of them
            // start a list reload.
            alt_bld.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(owner.owner.manager.getResString(R.string.conn_manager_yes_please)
                            , new RemoveNetworkYesListener(this))
                       .setNegativeButton(owner.owner.manager.getResString(R.string.conn_manager_no_thanks)
                            , new RemoveNetworkNoListener(this));
            AlertDialog alert = alt_bld.create();
            alert.show();
        }
        catch (Exception e)
        {
            // pass
        }
    }
}
