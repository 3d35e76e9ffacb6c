/*
 * Handles a tap on a network row in the connection manager. It records the tapped position as
 * manager.selectedIndex and shows an option menu whose labels reflect the entry's current state.
 * NetworkOptionsListener then acts on the chosen item, reading the same selectedIndex to find the
 * entry.
 */
package com.belderex.smartwifitoggler;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class NetworkItemClickListener implements AdapterView.OnItemClickListener
{
    final ConnectionManager manager;

    NetworkItemClickListener(ConnectionManager manager)
    {
        this.manager = manager;
    }

    public void onItemClick(AdapterView parent, View v, int position, long id)
    {
        // The option listeners read selectedIndex later, so it must be set before the menu is
        // shown.
        manager.selectedIndex = position;
        // The label names the action that would flip the entry's current auto flag: disable when
        // it is on, enable when it is off.
        String autoConnectLabel = manager.cellItems.get(manager.selectedIndex).auto ?
                       manager.getResString(R.string.conn_manager_disable_auto_connect) :
                       manager.getResString(R.string.conn_manager_enable_auto_connect);
        String forgetLabel = manager.getResString(R.string.conn_manager_forget_network);
        // Shows the sleep label that matches whether this SSID is currently a sleep-manage entry.
        String sleepLabel = PreferenceHelper.isSleepManageEntry(manager, manager.cellItems.get(manager.selectedIndex).ssid) ?
                           manager.getResString(R.string.xml_pref_misc_sleep_wifi_enabled):
                           manager.getResString(R.string.xml_pref_misc_sleep_wifi_disabled);
        AlertDialog.Builder builder = new AlertDialog.Builder(manager);
        String keyguardLabel;
        // Entries with a null mac or any mac other than "Unknown" get four items. "Unknown"
        // entries get only forget and sleep, so sleep sits at index 1, and NetworkOptionsListener
        // remaps that index to 3.
        if(manager.cellItems.get(manager.selectedIndex).mac == null || !manager.cellItems.get(manager.selectedIndex).mac.equals("Unknown"))
        {
            // A stored keyguard value of 1 offers the enable label; any other value offers the
            // disable label.
            keyguardLabel = (manager.database.getDisableKeyguard(manager.cellItems.get(manager.selectedIndex).ssid) == 1)
                    ? manager.getResString(R.string.conn_manager_enable_kg)
                    : manager.getResString(R.string.conn_manager_disable_kg);
            builder.setItems(new CharSequence[]{forgetLabel, autoConnectLabel, keyguardLabel, sleepLabel}, new NetworkOptionsListener(this));
        }
        else {
            builder.setItems(new CharSequence[]{forgetLabel, sleepLabel}, new NetworkOptionsListener(this));
        }
        AlertDialog dialog = builder.create();
        // The list view is only available after create(), so the selector is set between create
        // and show.
        dialog.getListView().setSelector(R.drawable.selector_conn_manager);
        dialog.show();
    }
}
