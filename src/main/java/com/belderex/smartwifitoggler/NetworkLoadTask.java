/*
 * Reloads the connection manager list in the background. Before it runs, it shows the progress
 * dialog, records whether wifi was on and asks the service to turn wifi on. The background step
 * waits for wifi, optionally removes one configured network, turns the configured networks into
 * AccessPoint entries and deletes database records whose SSID no longer appears. onPostExecute
 * stores the result in owner.cellItems, turns wifi back off if it was off, merges stored cell
 * counts and auto flags, fills in the totals and sets a new adapter. A non-negative task argument
 * is a network id to remove, while -1 only reloads.
 */
package com.belderex.smartwifitoggler;

import android.net.wifi.WifiConfiguration;
import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;

class NetworkLoadTask extends AsyncTask<Integer, Integer, Boolean>
{
    final ConnectionManager owner;
    /**
     * Filled in doInBackground and handed to owner.cellItems in onPostExecute.
     */
    ArrayList networks = null;

    NetworkLoadTask(ConnectionManager manager)
    {
        owner = manager;
    }

    protected void onPreExecute()
    {
        owner.progressDialog.show();
        // Read before the enable request so that onPostExecute can turn wifi back off if it was
        // off.
        owner.wifiEnabled = owner.wifiManager.isWifiEnabled();
        Main2.log("ConnMan: enabling wifi");
        WifiMonitorService.requestEnableWifi(owner, true);
    }

    protected Boolean doInBackground(Integer... ids)
    {
        int count;
        try
        {
            count = 0;
            // Polls once a second, up to 10 times (about 10 seconds), until wifi reports enabled;
            // an interrupted sleep just ends the wait early.
            while(count < 10 && !owner.wifiManager.isWifiEnabled())
            {
                Thread.sleep(1000L);
                count++;
            }
        }
        catch (Exception e)
        {
            // pass
        }

        try
        {
            if (!owner.wifiManager.isWifiEnabled())
            {
                Main2.log("ConnMan: failed to enable wifi");
                return false;
            }
            // ids[0] is a networkId, and -1, as the reload callers pass, skips removal. Removal
            // runs before the read, so the removed network is not listed.
            if (ids[0] >= 0)
            {
                owner.wifiManager.removeNetwork(ids[0]);
                // Saves the wifi manager's configuration so the removal persists.
                owner.wifiManager.saveConfiguration();
            }

            networks = new ArrayList();
            owner.hotspots = owner.wifiManager.getConfiguredNetworks();

            // An empty list may come back at first; keep asking the
            // wifi manager for it for a while.
            if (owner.hotspots != null && owner.hotspots.size() == 0)
            {
                Main2.log("ConnMan: zero returned. refreshing wifi list");
                try
                {
                    int retry = 0;
                    // Up to 15 more one-second polls; a null result keeps the loop going as well
                    // as an empty one.
                    while (retry < 15 && (owner.hotspots == null || owner.hotspots.size() == 0))
                    {
                        Thread.sleep(1000);
                        owner.hotspots = owner.wifiManager.getConfiguredNetworks();
                        retry++;
                    }
                }
                catch (Exception e)
                {
                    Main2.log("ConnMan: " + e.getMessage());
                }
            }
            if (owner.hotspots == null)
            {
                Main2.log("ConnMan: null");
            }
            else
            {
                Main2.log("ConnMan: got " + owner.hotspots.size() + " hot spots");
            }
            // The null check sits in the loop condition, so a null hotspot list leaves networks
            // empty.
            for(int i = 0; owner.hotspots != null && i < owner.hotspots.size(); i++)
            {
                WifiConfiguration cnf = owner.hotspots.get(i);
                try
                {
                    // Double quotes and apostrophes are stripped from the SSID, so "Home" becomes
                    // Home. An entry that throws, such as one with a null SSID, is logged and
                    // skipped.
                    networks.add(new AccessPoint(cnf.networkId, cnf.BSSID, cnf.SSID.replace("\"", "").replace("'",""), false, 0, 0.0F, 0, 0, 0));
                }
                catch (Exception e)
                {
                    Main2.log("ConnMan: net id - " + cnf.networkId);
                    Main2.log("ConnMan: bssid - " + cnf.BSSID);
                    Main2.log("ConnMan: ssid - " + cnf.SSID);
                    Main2.log("ConnMan: Exception - " + e.getMessage());
                }
            }
            ArrayList savedAps = owner.database.getAccessPoints();
            int j;
            Main2.log("ConnMan: " + savedAps.size() + " aps from db");
            // Deletes each database access point whose SSID matches no configured network. j
            // reaches networks.size() only when the inner loop ends without a match; for example,
            // with networks [A, B], a saved C leaves j at 2 and is deleted.
            for(int i = 0; i < savedAps.size(); i++)
            {
                for(j = 0; j < networks.size(); j++)
                {
                    Main2.log("Comparing |" + ((AccessPoint)savedAps.get(i)).ssid + "| and |" +
                              ((AccessPoint)networks.get(j)).ssid + "|");
                    if(((AccessPoint)savedAps.get(i)).ssid.equals(((AccessPoint)networks.get(j)).ssid))
                    {
                        Main2.log("AP exists");
                        break;
                    }
                }
                if (j == networks.size())
                {
                    owner.database.deleteAccessPoint(((AccessPoint) savedAps.get(i)).ssid);
                }
            }
        }
        catch (Exception e)
        {
            Main2.log("ConnMan: Exception - " + e.getMessage());
            // On any failure, cellItems is still replaced by networks. networks stays null if
            // the failure came before it was created.
            return false;
        }
        return true;
    }

    protected void onPostExecute(Boolean result) {
        owner.cellItems = this.networks;
        owner.progressDialog.cancel();
        // Turns wifi back off if onPreExecute found it off, so the reload leaves the wifi state as
        // it was.
        if (!owner.wifiEnabled)
        {
            WifiMonitorService.requestDisableWifi(owner, false);
        }
        if(result)
        {
            try
            {
                for (int i = 0; i < owner.cellItems.size(); i++) {
                    // Looks up each entry by SSID and mac. A stored record supplies the cell count
                    // from its node list and copies a true auto flag; an entry with no stored
                    // record is marked mac "Unknown", which the menu code uses to limit its
                    // options.
                    AccessPoint old = owner.database
                            .getAccessPointByName(owner.cellItems.get(i).ssid, owner.cellItems.get(i).mac);
                    if (old != null) {
                        ArrayList bss = owner.database.getNodesForAccessPoint((long) old.id);
                        if (bss != null) {
                            owner.cellItems.get(i).setCellCount(bss.size());
                        }
                    }
                    if (old != null && old.auto) {
                        owner.cellItems.get(i).auto = old.auto;
                    }
                    else if (old == null)
                    {
                        owner.cellItems.get(i).mac = "Unknown";
                    }
                }
                // An empty list shows noHotspotsView instead of the list.
                if(owner.cellItems.size() == 0)
                {
                    owner.noHotspotsView.setVisibility(View.VISIBLE);
                    owner.totalsLayout.setVisibility(View.INVISIBLE);
                }
                else
                {
                    // Counts every stored node across all access points, not only those in this
                    // list.
                    int cellCount = owner.database.countNodes();
                    owner.noHotspotsView.setVisibility(View.INVISIBLE);
                    owner.totalsLayout.setVisibility(View.VISIBLE);
                    // For language "iw" the count follows the label, for example "<label> 5".
                    // Elsewhere it precedes it, as in "5 <label>".
                    if (MyApplication.defaultLocale.getLanguage().equals("iw"))
                    {
                        owner.totalHotspotsView.setText(owner.getResString(R.string.conn_manager_hotspots) +
                                " " + owner.cellItems.size());
                        owner.totalCellsView.setText(owner.getResString(R.string.conn_manager_cells) +
                                " " + cellCount);
                    }
                    else
                    {
                        owner.totalHotspotsView.setText(owner.cellItems.size() + " " +
                            owner.getResString(R.string.conn_manager_hotspots));
                    owner.totalCellsView.setText(cellCount + " " + owner.getResString(R.string.conn_manager_cells));
                    }
                }
                // A new adapter is built from this task on each successful run and attached to the
                // list view.
                owner.adapter = new ConnManagerAdapter(this);
                owner.wifiList.setAdapter(owner.adapter);
            }
            catch (Exception e)
            {
                Main2.writeLog(owner, e.getMessage());
            }
            if (owner.progressDialog != null) {
                owner.progressDialog.cancel();
            }
        }
    }
}
