/*
 * Feeds readings from the first pressure sensor that SensorManager lists into the static
 * WifiMonitorService.lastPressure. startPolling and stopPolling, both synchronized on this object,
 * create or retire a BarometerHandler, which then calls registerSensor and unregisterSensor in
 * turn on its own timing. The barometer preference is read again at each start and each
 * registration, so setting it to 0 stops new registrations even while a handler is still cycling.
 */
package com.belderex.smartwifitoggler;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import java.util.List;

/**
 * Samples the pressure sensor in on/off cycles driven by BarometerHandler. The latest reading is
 * stored in WifiMonitorService.lastPressure.
 */
public class BarometerSensor implements SensorEventListener {
    final WifiMonitorService service;
    Context context = null;
    SensorManager sensorManager = null;
    Sensor sensor;
    BarometerHandler handler;

    public BarometerSensor(WifiMonitorService service, Context context) {
        this.service = service;
        this.context = context;
        sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void startPolling() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            if(PreferenceHelper.getIntPref(context, "barometer") == 0)
                return;

            synchronized(this) {
                if(handler == null) {
                    // The shared reading is set to 0 at each new start so that a value from an
                    // earlier polling run does not look current.
                    WifiMonitorService.lastPressure = 0;

                    handler = new BarometerHandler(this, this);
                    handler.sendEmptyMessageDelayed(1, 1 * 1000);
                }
            }
        }
    }

    public void stopPolling() {
        synchronized(this) {
            if(handler != null) {
                // Message 3 makes the old handler unregister and drop its queued cycle messages.
                // Nulling the field lets a later startPolling build a fresh handler.
                handler.sendEmptyMessage(3);
                handler = null;
            }
        }
    }

    public void registerSensor() {
        try {
            if(PreferenceHelper.getIntPref(context, "barometer") != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                List<Sensor> l = sensorManager.getSensorList(Sensor.TYPE_PRESSURE);
                if(l.size() > 0) {
                    sensor = l.get(0);
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                    } else {
                        // From Honeycomb on, the rate is passed as a sampling period in
                        // microseconds, so 1000000 asks for about one reading per second; earlier
                        // versions get the SENSOR_DELAY_NORMAL constant.
                        sensorManager.registerListener(this, sensor, 1000000);
                    }
                }
            }
        } catch(Exception ex) {
            Main2.log("Failed to start barometer sensor: " + ex.getMessage());
        }
    }

    public void unregisterSensor() {
        try {
            if(sensorManager != null)
                sensorManager.unregisterListener(this);
        } catch(Exception ex) {
            Main2.log("Failed to stop barometer sensor: " + ex.getMessage());
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For a pressure sensor, values[0] is atmospheric pressure in hPa.
        WifiMonitorService.lastPressure = event.values[0];
    }
}
