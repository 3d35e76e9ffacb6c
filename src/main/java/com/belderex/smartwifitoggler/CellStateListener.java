/*
 * Turns telephony events into cell readings for a WifiMonitorService and uses them to decide when
 * the service should check Wi-Fi. Each callback first clears the service's cell data and stops if
 * airplane mode is on. onCellInfoChanged and onCellLocationChanged mostly log, and the latter
 * calls handleWifiState while Wi-Fi has a BSSID. onSignalStrengthsChanged does the main work: it
 * maps the signal to a 0–31 style level, records it with the current cell ids and operator in
 * WifiMonitorService statics, and passes a one-second throttle under syncLock. It then either runs
 * a Wi-Fi check or links the current cell to the connected access point.
 */
package com.belderex.smartwifitoggler;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.List;

/**
 * Keeps no readings itself: shared state lives in WifiMonitorService, where signalStrength,
 * lastSignalLevel, lastCid, lastLac, lastOperator, listenRetries and lastWifiCheckTime are static
 * and so outlive any one listener.
 */
class CellStateListener extends PhoneStateListener {
    /**
     * Every callback dereferences this before doing anything else, so it must be set for the
     * listener's whole life.
     */
    final WifiMonitorService service;

    CellStateListener(final WifiMonitorService svc) {
        service = svc;
    }

    /**
     * Logging only: for each GSM, CDMA or LTE entry it prints identity and signal details,
     * skipping null parts and other cell types, and changes no state.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onCellInfoChanged(List<android.telephony.CellInfo> cellInfo) {
        if (service.isAirplaneModeOn()) {
            service.resetCellInfo();
            return;
        }
        TelephonyManager tel = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        Main2.log("onCellInfoChanged");
        Main2.log("Network type " + tel.getNetworkType());
        for (int i = 0; i < cellInfo.size(); i++) {
            if (cellInfo.get(i) instanceof CellInfoGsm) {
                CellInfoGsm gsm = (CellInfoGsm) cellInfo.get(i);
                Main2.log("CellInfoGsm");
                if (gsm.getCellIdentity() != null)
                    Main2.log("PLMN " + Integer.toString(gsm.getCellIdentity().getMcc()) + ":" +
                            Integer.toString(gsm.getCellIdentity().getMnc()) + " Cell " +
                            Integer.toString(gsm.getCellIdentity().getLac()) + ":" +
                            Integer.toString(gsm.getCellIdentity().getCid()));
                if (gsm.getCellSignalStrength() != null)
                    Main2.log("Signal asu " + Integer.toString(gsm.getCellSignalStrength().getAsuLevel()) + " dBm " +
                        Integer.toString(gsm.getCellSignalStrength().getDbm()) + " level " +
                        Integer.toString(gsm.getCellSignalStrength().getLevel())
                    );
            } else if (cellInfo.get(i) instanceof CellInfoCdma) {
                CellInfoCdma cdma = (CellInfoCdma)cellInfo.get(i);
                Main2.log("CellInfoCdma");
                if (cdma.getCellIdentity() != null)
                    Main2.log("SysId " + Integer.toString(cdma.getCellIdentity().getSystemId()) + "Cell " +
                            Integer.toString(cdma.getCellIdentity().getBasestationId()) + ":" +
                            Integer.toString(cdma.getCellIdentity().getNetworkId()));
                if (cdma.getCellSignalStrength() != null)
                    Main2.log("Signal asu " + Integer.toString(cdma.getCellSignalStrength().getAsuLevel()) + " dBm " +
                        Integer.toString(cdma.getCellSignalStrength().getDbm()) + " CdmaDbm " +
                        Integer.toString(cdma.getCellSignalStrength().getCdmaDbm()) + " CdmaLvl " +
                        Integer.toString(cdma.getCellSignalStrength().getCdmaLevel()) + " EvdoDbm" +
                        Integer.toString(cdma.getCellSignalStrength().getEvdoDbm()) + " EvdoLvl" +
                        Integer.toString(cdma.getCellSignalStrength().getEvdoLevel()) + " level " +
                        Integer.toString(cdma.getCellSignalStrength().getLevel())
                    );
            } else if (cellInfo.get(i) instanceof CellInfoLte) {
                CellInfoLte lte = (CellInfoLte)cellInfo.get(i);
                Main2.log("CellInfoLte");
                if (lte.getCellIdentity() != null)
                    Main2.log("PLMN " + Integer.toString(lte.getCellIdentity().getMcc()) + ":" +
                            Integer.toString(lte.getCellIdentity().getMnc()) + " Cell " +
                            Integer.toString(lte.getCellIdentity().getTac()) + ":" +
                            Integer.toString(lte.getCellIdentity().getCi()) + ":" +
                            Integer.toString(lte.getCellIdentity().getPci()));
                if (lte.getCellSignalStrength() != null)
                    Main2.log("Signal asu " + Integer.toString(lte.getCellSignalStrength().getAsuLevel()) + " dBm " +
                        Integer.toString(lte.getCellSignalStrength().getDbm()) + " tmAdv " +
                        Integer.toString(lte.getCellSignalStrength().getTimingAdvance()) + " level " +
                        Integer.toString(lte.getCellSignalStrength().getLevel())
                    );
            }
        }
    }

    /**
     * Any exception is swallowed, including a failed cast when the location object is of the other
     * family than getCellNetworkType reports.
     */
    @Override
    public void onCellLocationChanged(CellLocation location) {
        if (service.isAirplaneModeOn()) {
            service.resetCellInfo();
            return;
        }
        try {
            Main2.log("onCellLocationChanged");
            // On LTE both network families log the pair from getLteCellIds, index 0 then index 1,
            // the order used later as LAC then CID.
            if (service.getCellNetworkType() == NetworkType.GSM) {
                if (service.isLteConnected()) {
                    int[] ids = service.getLteCellIds();
                    Main2.writeLog(service, "Location update LTE: " + ids[0] + "; " + ids[1]);
                } else {
                    // The GSM CID goes through normalizeCellId here, as it does wherever a GSM CID
                    // is stored.
                    Main2.writeLog(service,
                            "Location update: " + ((GsmCellLocation) location).getLac() + "; " +
                                    service.normalizeCellId(service.telephonyManager, ((GsmCellLocation) location).getCid()));
                }
            } else if (service.getCellNetworkType() == NetworkType.CDMA) {
                if (service.isLteConnected()) {
                    int[] ids = service.getLteCellIds();
                    Main2.writeLog(service, "Location update LTE: " + ids[0] + "; " + ids[1]);
                } else {
                    Main2.writeLog(service, "Location update: " + ((CdmaCellLocation)location).getBaseStationId() + "; " + ((CdmaCellLocation)location).getNetworkId());
                }
            }
            // While Wi-Fi has a BSSID, a cell change is treated as a chance to learn the current
            // cell for that access point.
            if (service.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()
                    && service.wifiManager.getConnectionInfo() != null && service.wifiManager.getConnectionInfo().getBSSID()!=null) { //If connected to Wi-Fi...
                Main2.writeLog(service, "Learning cells");
                service.handleWifiState();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Runs in stages: an optional screen-off probe and throttle, a null guard, computing and
     * recording the level, a one-second throttle, re-reading cell ids, and then either a Wi-Fi
     * check or saving the cell for the connected AP.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        if (service.isAirplaneModeOn()) {
            service.resetCellInfo();
            return;
        }

        // Exceptions in the screen-off stage are swallowed and processing continues, but the
        // return inside this block still ends the whole callback.
        try
        {
            Main2.log("onSignalStrengthsChanged");
            if(service.isScreenOff()) {
                // A value of 0 means sleep-time updates have not been confirmed, so this update is
                // used to probe whether they arrive while the screen is off.
                final int sleepUpdateFeatureSupported = PreferenceHelper.getIntPref(service, "sleep_cell_info_update_supported");
                

                if(sleepUpdateFeatureSupported == 0) {
                    // The pending level from an earlier update is compared with this one to detect
                    // that updates keep arriving during sleep.
                    int lastLevel = service.getPendingSignal(), newLevel;

                    // Network types other than GSM and CDMA give a level of -1, which fails the
                    // 2..31 range check below.
                    if (service.getCellNetworkType() == NetworkType.GSM) {
                        if (service.isLteConnected())
                            WifiMonitorService.signalStrength = newLevel = service.getLteSignalLevel();
                        else
                            WifiMonitorService.signalStrength = newLevel = signalStrength.getGsmSignalStrength();
                    } else if (service.getCellNetworkType() == NetworkType.CDMA) {
                        if (service.isLteConnected())
                            WifiMonitorService.signalStrength = newLevel = service.getLteSignalLevel();
                        else {
                            Main2.log(signalStrength.toString());
                            // On a plain CDMA network the CDMA dBm is used. On other types the
                            // EVDO dBm is used unless it is below -113, in which case the CDMA dBm
                            // is used.
                            int dbm = service.telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_CDMA ? signalStrength.getCdmaDbm() : signalStrength.getEvdoDbm() < -113 ? signalStrength.getCdmaDbm() : signalStrength.getEvdoDbm();
                            // Maps dBm onto the 0..31 GSM scale: -113 gives 0, -51 gives 31, and
                            // -80 gives (33 / 2.0) = 16.5, rounded to 17.
                            newLevel = Math.round((dbm + 113) / 2.0f);
                            WifiMonitorService.signalStrength = newLevel;
                        }
                    } else
                        newLevel = -1;

                    Main2.writeLog(service, "Last signal strength: " + lastLevel + "    New: " + newLevel);
                    if (newLevel < 32 && newLevel > 1) {
                        // A valid level that arrives while an earlier one is pending and no sleep
                        // cell update is noted yet marks one as possible and stamps the time.
                        // Otherwise the level is passed to setPendingSignal.
                        if (lastLevel != -1 && !service.sleepCellUpdatePossible) {
                            Main2.writeLog(service, "Sleep cell update is possible!");
                            service.sleepCellUpdatePossible = true;
                            WifiMonitorService.sleepCellUpdateTime = System.currentTimeMillis();
                        } else {
                            service.setPendingSignal(newLevel);
                        }
                    }
                }
                //Analyze sig str only if certain time has passed, e.g. check sig str only every 2 sec, not more often
                synchronized (WifiMonitorService.syncLock) {
                    // The stamp moves only when an update gets through, so a burst of updates
                    // keeps being dropped until 2000 ms after the first accepted one.
                    if(System.currentTimeMillis() - service.lastScreenOffSignalTime <= 2000) {
                        Main2.writeLog(service, "Ignoring strength update during screen off");
                        return;
                    } else {
                        service.lastScreenOffSignalTime = System.currentTimeMillis();
                    }
                }
            }
        } catch(Exception ex) {

        }
        // Read here only for the null check; later stages fetch the location again.
        CellLocation cellLocation = service.telephonyManager.getCellLocation();

        // On LTE a null location is tolerated because cell ids then come from getLteCellIds.
        if(!service.isLteConnected() && (signalStrength == null || cellLocation == null)) {
            if(signalStrength == null)
                Main2.log("Strength was passed null to onsigstrup");
            if(cellLocation == null)
                Main2.log("tel.getCellLocation returned null inside onsigstrup");
            // Re-subscribes only when listenRetries is a multiple of five, then bumps the counter.
            if(WifiMonitorService.listenRetries % 5 == 0) {
                Main2.log("Reregistering telephony listener");
                try {
                    // Clears every subscription and then subscribes again, this time to cell
                    // location and signal strengths only.
                    service.telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                    service.telephonyManager.listen(this, PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                } catch (Exception ex) {}
                WifiMonitorService.listenRetries++;
            }
            return;
        }

        try {
            // The GSM and CDMA branches differ only in how the level and cell ids are read and
            // which operator string is stored.
            if (service.getCellNetworkType() == NetworkType.GSM) {
                int level;
                if (service.isLteConnected()) {
                    WifiMonitorService.signalStrength = level = service.getLteSignalLevel();
                    try {
                        Main2.writeLog(service, "LTE Signal strength " + level);
                    } catch (Exception ex) {
                    }
                } else
                    WifiMonitorService.signalStrength = level = signalStrength.getGsmSignalStrength();
                try {
                    Main2.writeLog(service, "Signal strength " + signalStrength.getGsmSignalStrength());
                } catch (Exception ex) {
                }
                // Levels outside 2..31 become -1, the "no signal" value stored in lastSignalLevel.
                if(level >= 32 || level <= 1) {
                    // A GSM reading of 99, the platform's unknown asu value, lands here and
                    // becomes -1.
                    Main2.writeLog(service, "Ignoring " + level);
                    level = -1;
                }
                //If the level didn't change and no startup is pending, ignore
                if (!service.startupInProgress && level == WifiMonitorService.lastSignalLevel && level != -1) {
                    // Only a repeated valid level returns early; -1 always continues, so cell ids
                    // and operator are refreshed even while the signal is unknown.
                    return;
                }
                // Cleared so that only the first update after startup is forced through when its
                // level equals the stored one.
                service.startupInProgress = false;
                NetworkInfo ni = service.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // The cast runs even on LTE, where cl is unused; a location of the wrong class
                // throws into the catch below and may trigger re-registration.
                GsmCellLocation cl = (GsmCellLocation) service.telephonyManager.getCellLocation();
                if (service.isLteConnected()) {
                    int[] ids = service.getLteCellIds();
                    // getLteCellIds index 1 is stored as the CID and index 0 as the LAC, matching
                    // the logging in onCellLocationChanged.
                    WifiMonitorService.lastCid = ids[1];
                    WifiMonitorService.lastLac = ids[0];
                } else {
                    WifiMonitorService.lastCid = service.normalizeCellId(service.telephonyManager, cl.getCid());
                    WifiMonitorService.lastLac = cl.getLac();
                }
                // Stored alongside LAC and CID so that a cell is identified per operator in the AP
                // database.
                WifiMonitorService.lastOperator = service.telephonyManager.getNetworkOperator();

                WifiMonitorService.lastSignalLevel = level;
                // Quotes and apostrophes are stripped from the SSID, so a WifiInfo SSID of "Home"
                // in quotes is stored as Home, the key used for every AP lookup here.
                if (ni.isConnectedOrConnecting() && (service.wifiManager.getConnectionInfo() != null && service.wifiManager.getConnectionInfo().getBSSID() != null)) {
                    Main2.writeLog(service, "Adjusting cell min/max for ap " + service.wifiManager.getConnectionInfo().getSSID().replace("\"", "").replace("'", ""));
                    // Called with the level even when it is -1, leaving the min/max handling for
                    // that case to recordSignal.
                    service.apDatabase.recordSignal(service.wifiManager.getConnectionInfo().getSSID().replace("\"", "").replace("'", ""),
                            WifiMonitorService.lastSignalLevel, WifiMonitorService.lastOperator, WifiMonitorService.lastLac, WifiMonitorService.lastCid);
                }
            } else if(service.getCellNetworkType() == NetworkType.CDMA) {
                int level;
                if (service.isLteConnected()) {
                    WifiMonitorService.signalStrength = level = service.getLteSignalLevel();
                    try {
                        Main2.writeLog(service, "LTE Signal strength " + level);
                    } catch (Exception ex) {
                    }
                } else {
                    Main2.log(signalStrength.toString());
                    // Same CDMA/EVDO choice and dBm-to-level conversion as in the screen-off probe
                    // above.
                    int dbm = service.telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_CDMA ? signalStrength.getCdmaDbm() : signalStrength.getEvdoDbm() < -113 ? signalStrength.getCdmaDbm() : signalStrength.getEvdoDbm();
                    WifiMonitorService.signalStrength = level = Math.round((dbm + 113) / 2.0f);
                }
                try {
                    // Both raw dBm values are logged, whichever one was used for the level.
                    Main2.writeLog(service, "Signal strength " + signalStrength.getCdmaDbm());
                    Main2.writeLog(service, "Signal strength " + signalStrength.getEvdoDbm());
                } catch(Exception ex) {}
                if(level >= 32 || level <= 1) {
                    Main2.writeLog(service, "Ignoring " + level);
                    level = -1;
                }
                //If the level didn't change and no startup is pending, ignore
                if (!service.startupInProgress && level == WifiMonitorService.lastSignalLevel && level != -1) {
                    return;
                }
                service.startupInProgress = false;
                NetworkInfo ni = service.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                CdmaCellLocation cl = (CdmaCellLocation) service.telephonyManager.getCellLocation();
                if (service.isLteConnected()) {
                    int[] ids = service.getLteCellIds();
                    WifiMonitorService.lastCid = ids[1];
                    WifiMonitorService.lastLac = ids[0];
                } else {
                    // For CDMA the base station id takes the CID slot and the network id takes the
                    // LAC slot.
                    WifiMonitorService.lastCid = cl.getBaseStationId();
                    WifiMonitorService.lastLac = cl.getNetworkId();
                }
                // CDMA cells are stored under this fixed operator string instead of an MCC/MNC
                // code.
                WifiMonitorService.lastOperator = "CDMA";

                WifiMonitorService.lastSignalLevel = level;
                if (ni.isConnectedOrConnecting() && (service.wifiManager.getConnectionInfo() != null && service.wifiManager.getConnectionInfo().getBSSID() != null)) {
                    Main2.writeLog(service, "Adjusting cell min/max for ap " + service.wifiManager.getConnectionInfo().getSSID().replace("\"", "").replace("'", ""));
                    service.apDatabase.recordSignal(service.wifiManager.getConnectionInfo().getSSID().replace("\"", "").replace("'", ""),
                            WifiMonitorService.lastSignalLevel, WifiMonitorService.lastOperator, WifiMonitorService.lastLac, WifiMonitorService.lastCid);
                }
            }
        } catch (Exception ex) {
            // Reached by failed casts or null lookups above; lastSignalLevel may already be
            // updated when the failure comes after it.
            Main2.log("onSignalStrengths Exception: " + ex.getMessage());
            // Same conditional re-subscription as in the null guard.
            if(WifiMonitorService.listenRetries % 5 == 0) {
                Main2.log("Reregistering telephony listener");
                try {
                    service.telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                    service.telephonyManager.listen(this, PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                } catch (Exception ex1) {}
                WifiMonitorService.listenRetries++;
            }
        }
        //Analyze sig str only if certain time has passed, e.g. check sig str only every second, not more often
        synchronized (WifiMonitorService.syncLock) {
            // This stamp is separate from the screen-off one and applies with the screen on too.
            // Throttled updates have still recorded their level above, but they reach neither the
            // Wi-Fi check nor the node save.
            if(System.currentTimeMillis() - service.lastCheckTime > 1000)
                service.lastCheckTime = System.currentTimeMillis();
            else {
                Main2.writeLog(service, "Ignoring strength update");
                return;
            }
        }
        try {
            Main2.log("network: " + service.telephonyManager.getNetworkType());
            Main2.log("Sig: " + WifiMonitorService.lastSignalLevel + "; CID: " + WifiMonitorService.lastCid + "; LAC: " + WifiMonitorService.lastLac);
        } catch(Exception ex) {}
        // Cell ids are read again here rather than taken from the lastCid and lastLac fields set
        // above.
        int cId = 0, lAc = 0;
        // If the network type is neither GSM nor CDMA, cId and lAc stay 0 and operator stays
        // empty, and these values pass the check below.
        String operator = "";
        try {
            if(service.getCellNetworkType() == NetworkType.GSM) {
                if (service.isLteConnected()) {
                    int[] ids = service.getLteCellIds();
                    cId = ids[1];
                    lAc = ids[0];
                } else {
                    GsmCellLocation cl = (GsmCellLocation) service.telephonyManager.getCellLocation();
                    // Normalized the same way as lastCid, so node lookups match the ids stored for
                    // recordSignal.
                    cId = service.normalizeCellId(service.telephonyManager, cl.getCid());
                    lAc = cl.getLac();
                }
                operator = service.telephonyManager.getNetworkOperator();
            } else if(service.getCellNetworkType() == NetworkType.CDMA) {
                if (service.isLteConnected()) {
                    int[] ids = service.getLteCellIds();
                    cId = ids[1];
                    lAc = ids[0];
                } else {
                    CdmaCellLocation cl = (CdmaCellLocation) service.telephonyManager.getCellLocation();
                    cId = cl.getBaseStationId();
                    lAc = cl.getNetworkId();
                }
                operator = "CDMA";
            }
        } catch(Exception ex) {
            if(WifiMonitorService.listenRetries % 5 == 0) {
                Main2.log("Exception onsigstr_getcelldata: " + ex.getMessage());
                Main2.log("Reregistering telephony listener");
                try {
                    service.telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                    service.telephonyManager.listen(this, PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                } catch (Exception ex1) {}
                WifiMonitorService.listenRetries++;
            }
            // A failed read leaves cId at -1, an unknown cell, instead of a partly read value.
            cId = -1;
        }
        try
        {
            Main2.log("Working with: [" + cId + ";" + lAc + "]");
        }
        catch(Exception ex) {}
        // Rejects negative ids, which include the -1 that platform location getters return for
        // unknown and the -1 set on a failed read, as well as Integer.MAX_VALUE, the CellIdentity
        // value for unavailable. Nothing is checked or saved in that case.
        if(cId < 0 || lAc < 0 || (lAc >= Integer.MAX_VALUE && !service.isLteConnected()) || cId == Integer.MAX_VALUE || lAc == Integer.MAX_VALUE)
            Main2.writeLog(service, "Bad cell data. Aborting save.");
        else {
            NetworkInfo ni = service.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            WifiInfo info = service.wifiManager.getConnectionInfo();
            // Without a Wi-Fi connection the update serves only to ask the service whether Wi-Fi
            // should change state.
            if (ni == null || !ni.isConnected() || info == null || info.getBSSID() == null || info.getSSID() == null) { //If not connected to Wi-Fi...
                // With the screen on the check always proceeds; with it off, the check proceeds
                // only while wifiRecovering is set, and that flag is cleared whenever the check
                // proceeds.
                if (service.isScreenOff() && service.wifiRecovering || !service.isScreenOff()) {
                    service.wifiRecovering = false;
                    Main2.writeLog(service, "Strength update WiFi Check");
                    // Seconds between screen-on Wi-Fi checks, compared against elapsedRealtime so
                    // wall-clock changes don't affect it.
                    int screenCheckInterval = PreferenceHelper.getIntPref(service, "screen_on_sig_check_interval_sec");
                    Main2.log("Screen-on sig check interval: " + screenCheckInterval);
                    if(!service.isScreenOff()) {
                        Main2.log("Screen is on");
                        // The pref is in seconds and elapsedRealtime is in ms. For example, an
                        // interval of 30 blocks checks for 30000 ms after the last one. An
                        // lastWifiCheckTime of 0 means no check has run yet.
                        if(WifiMonitorService.lastWifiCheckTime != 0 && SystemClock.elapsedRealtime() - WifiMonitorService.lastWifiCheckTime < screenCheckInterval*1000) {
                            Main2.log("Diff: " + (SystemClock.elapsedRealtime() - WifiMonitorService.lastWifiCheckTime) / 1000);
                            Main2.log("Too early to check for WiFi");
                            return;
                        }
                    }
                    // The stamp is taken after handleWifiState returns and also on screen-off
                    // runs, so such a run also delays the next screen-on check.
                    service.handleWifiState();
                    WifiMonitorService.lastWifiCheckTime = SystemClock.elapsedRealtime();
                } else {
                    Main2.log("WiFi is disconnected/off, but ignoring signal udpate.");
                }
            } else {
                // Needs the pref set to 1. Altitude comes from lastPressure against standard
                // sea-level pressure and is stored per SSID.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && PreferenceHelper.getIntPref(service, "barometer") == 1) {
                    float calculatedAltitude = SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, WifiMonitorService.lastPressure);
                    service.apDatabase.insertAltitude(info.getSSID().replace("\"", "").replace("'", ""), calculatedAltitude);
                }
                // The AP is looked up by SSID and created with its BSSID and the autoconnect pref
                // if missing. A negative id or any exception ends the callback before
                // handleWifiState.
                long id = -1;
                try {
                    id = service.apDatabase.getAccessPointId(info.getSSID().replace("\"", "").replace("'", ""), "");
                    if(id < 0)
                        id = service.apDatabase.insertAccessPoint(info.getSSID().replace("\"", "").replace("'", ""), info.getBSSID(), PreferenceHelper.getIntPref(service, "autoconnect_option"));
                    if(id < 0)
                        return;
                } catch (Exception ex) {
                    return;
                }
                // Each operator/LAC/cell triple is stored once per AP. Its min and max signal both
                // start at lastSignalLevel when that is above 1, otherwise at -1.
                if (!service.apDatabase.hasNode(operator, lAc, cId, id)) {
                    service.apDatabase.insertNodeB(id, operator, lAc, cId, WifiMonitorService.lastSignalLevel > 1 ? WifiMonitorService.lastSignalLevel : -1,
                            WifiMonitorService.lastSignalLevel > 1 ? WifiMonitorService.lastSignalLevel : -1);
                }
                // Called on the connected path as well, after the current cell has been linked to
                // the AP.
                service.handleWifiState();
            }
        }
    }

}
