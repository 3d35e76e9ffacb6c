/*
 * Acts on the item picked from the network menu built by NetworkItemClickListener, always for the
 * entry at manager.selectedIndex. Index 0 opens a forget confirmation handled by
 * ForgetNetworkListener, 1 flips auto connect, 2 toggles the keyguard option or first asks for
 * device admin, and 3 flips the sleep entry. The auto, keyguard and sleep changes each end by
 * starting a fresh NetworkLoadTask with -1 so the list redraws. The menu dialog is dismissed after
 * any choice.
 */
package com.belderex.smartwifitoggler;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.gms.analytics.HitBuilders;

/**
 * Carries out the chosen menu item for the entry at manager.selectedIndex.
 */
class NetworkOptionsListener implements DialogInterface.OnClickListener
{
    /**
     * The item-click listener that built the menu; its manager field gives access to the list, the
     * database and the selection.
     */
    final NetworkItemClickListener owner;

    NetworkOptionsListener(NetworkItemClickListener owner)
    {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // Unknown networks only list "forget" and the sleep option
        if(which == 1 && owner.manager.cellItems.get(owner.manager.selectedIndex).mac != null
            && owner.manager.cellItems.get(owner.manager.selectedIndex).mac.equals("Unknown"))
        {
            // For an "Unknown" entry the menu is [forget, sleep], so tapping sleep gives which 1,
            // and it is remapped here to 3.
            which = 3;
        }
        if(which == 0)
        {
            AlertDialog.Builder builder2 = new AlertDialog.Builder(owner.manager);
            builder2.setTitle(owner.manager.getResString(R.string.conn_manager_forget_network));
            builder2.setMessage(owner.manager.getResString(R.string.conn_manager_are_you_sure))
                    .setPositiveButton(owner.manager.getResString(R.string.pref_diag_yes),
                            new ForgetNetworkListener(this))
                    .setNegativeButton(owner.manager.getResString(R.string.pref_diag_no),
                            new ForgetCancelListener(this));
            builder2.show();
        }
        else if(which == 1)
        {
            // Writes the inverse of the entry's in-memory auto flag to the database by SSID, then
            // reloads so the list shows the new value.
            owner.manager.database.setAccessPointAuto(owner.manager.cellItems
                    .get(owner.manager.selectedIndex).ssid, !owner.manager.cellItems
                    .get(owner.manager.selectedIndex).auto);
            owner.manager.loadTask = new NetworkLoadTask(owner.manager);
            owner.manager.loadTask.execute(-1);
        }
        else if(which == 2)
        {
            // Without device admin the keyguard option is left unchanged; the prompt's grant
            // button only requests admin, so the user has to pick the option again afterwards.
            if (!Main2.isDeviceAdmin(owner.manager))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(owner.manager);
                builder.setMessage(owner.manager.getResString(R.string.conn_manager_admin_access));
                builder.setNegativeButton(owner.manager.getResString(R.string.ads_clickme_button_dis), new AdminAccessDismissListener(this));
                builder.setPositiveButton(owner.manager.getResString(R.string
                        .sch_interval_warning_req_access), new AdminAccessGrantListener(this));
                builder.show();
            }
            else
            {
                owner.manager.database.toggleDisableKeyguard(owner.manager.cellItems.get(owner.manager.selectedIndex).ssid);
                owner.manager.tracker.send(new HitBuilders.EventBuilder()
                                                          .setCategory("Keyguard")
                                                          .setAction("ConnectionManager")
                                                          .setLabel("Toggled")
                                                          .setValue(1).build());
                // Tells WifiMonitorService about the change through the keyguardOptionChanged
                // action.
                Intent serviceIntent = new Intent(owner.manager, WifiMonitorService.class);
                serviceIntent.setAction("com.belderex.smartwifitoggler.keyguardOptionChanged");
                owner.manager.startService(serviceIntent);
                // The warning shows once: only when the show flag is 1 and foreground_option is 0,
                // after which the flag is set to 0.
                if (PreferenceHelper.getIntPref(owner.manager, "show_keyguard_runmode_warning") == 1
                        && PreferenceHelper.getIntPref(owner.manager, "foreground_option") == 0)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(owner.manager);
                    builder.setMessage(owner.manager.getResString(R.string.conn_manager_keyguard_runmode_warning));
                    builder.setNegativeButton(owner.manager.getResString(R.string.ads_clickme_button_dis), new RunModeWarningDismissListener(this));
                    builder.show();
                    PreferenceHelper.putIntPref(owner.manager, "show_keyguard_runmode_warning", 0);
                }
                owner.manager.loadTask = new NetworkLoadTask(owner.manager);
                owner.manager.loadTask.execute(-1);
            }
        }
        else if(which == 3)
        {
            String name = owner.manager.cellItems.get(owner.manager.selectedIndex).ssid;
            final Context context = owner.manager;
            // enable holds the state before the change: true means the entry was present and is
            // now being removed.
            boolean enable = PreferenceHelper.isSleepManageEntry(context, name);
            if (enable)
            {
                PreferenceHelper.removeSleepManageEntry(context, name);
            }
            else
            {
                PreferenceHelper.addSleepManageEntry(context, name);
            }
            owner.manager.loadTask = new NetworkLoadTask(owner.manager);
            owner.manager.loadTask.execute(-1);
            // Only after an entry is added, and only when the sleep_policy preference is "0", a
            // dialog offers to open the misc preferences.
            if (!enable)
            {
                String policy = PreferenceHelper.getStringPref(context, "sleep_policy");
                if (policy.equals("0"))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(owner.manager.getText(R.string.xml_pref_misc_sleep_wifi_manager_warning));
                    builder.setNegativeButton(owner.manager.getText(R.string.main_periodic_check_dismiss), new SleepWarningDismissListener(this));
                    builder.setPositiveButton(owner.manager.getText(R.string.xml_pref_wifi_policy_doit), new SleepPolicyPrefsListener(this));
                    builder.show();
                }
            }
        }
        dialog.dismiss();
    }
}
