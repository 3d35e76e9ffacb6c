package com.belderex.smartwifitoggler;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the options menu for a tapped network in the connection manager list.
 */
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
        // The label offers the opposite of the current auto-connect flag.
        String name1 = manager.cellItems.get(manager.selectedIndex).auto ?
                       manager.getResString(R.string.conn_manager_disable_auto_connect) :
                       manager.getResString(R.string.conn_manager_enable_auto_connect);
        String menuItem3 = manager.getResString(R.string.conn_manager_forget_network);
        String menuItem4 = PreferenceHelper.isSleepManageEntry(manager, manager.cellItems.get(manager.selectedIndex).ssid) ?
                           manager.getResString(R.string.xml_pref_misc_sleep_wifi_enabled):
                           manager.getResString(R.string.xml_pref_misc_sleep_wifi_disabled);
        AlertDialog.Builder builder1 = new AlertDialog.Builder(manager);
        String name2;
        // Entries whose mac is "Unknown" get only the forget and sleep items, which shifts the
        // indexes. A null mac counts as known.
        if(manager.cellItems.get(manager.selectedIndex).mac == null || !manager.cellItems.get(manager.selectedIndex).mac.equals("Unknown"))
        {
            // Keyguard state 1 picks the enable label. Any other value picks the disable label.
            name2 = (manager.database.getDisableKeyguard(manager.cellItems.get(manager.selectedIndex).ssid) == 1)
                    ? manager.getResString(R.string.conn_manager_enable_kg)
                    : manager.getResString(R.string.conn_manager_disable_kg);
            builder1.setItems(new CharSequence[]{menuItem3, name1, name2, menuItem4}, new NetworkOptionsListener(this));
        }
        else {
            builder1.setItems(new CharSequence[]{menuItem3, menuItem4}, new NetworkOptionsListener(this));
        }
        AlertDialog dialog = builder1.create();
        dialog.getListView().setSelector(R.drawable.selector_conn_manager);
        dialog.show();
    }
}
