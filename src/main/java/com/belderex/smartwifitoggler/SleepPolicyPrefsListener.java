/*
 * Positive button of the sleep-policy warning: it opens the PreferencesMisc screen from the
 * connection manager and then dismisses the dialog.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;
import android.content.Intent;

class SleepPolicyPrefsListener implements DialogInterface.OnClickListener
{
    final NetworkOptionsListener owner;

    SleepPolicyPrefsListener(NetworkOptionsListener owner)
    {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, final int which)
    {
        Intent intent = new Intent(owner.owner.manager, PreferencesMisc.class);
        owner.owner.manager.startActivity(intent);
        dialog.dismiss();
    }
}
