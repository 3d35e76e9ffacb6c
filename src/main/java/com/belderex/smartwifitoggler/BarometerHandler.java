/*
 * Runs the barometer's on/off cycle as a message loop. Message 1 registers the listener and queues
 * message 2 five seconds later. Message 2 unregisters and queues message 1 ten seconds later.
 * Message 3 unregisters and ends the loop. A null barometer turns every message into a no-op, and
 * exceptions are logged.
 */
package com.belderex.smartwifitoggler;

import android.os.Handler;
import android.os.Message;

public class BarometerHandler extends Handler {
    final BarometerSensor owner;
    BarometerSensor barometer;

    public BarometerHandler(BarometerSensor ret, BarometerSensor bs) {
        owner = ret;
        barometer = bs;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            if(msg.what == 1) {
                if(barometer != null) {
                    barometer.registerSensor();
                    Main2.log("sensor listener registered");

                    sendEmptyMessageDelayed(2, 5 * 1000);
                }

            } else if(msg.what == 2 || msg.what == 3) {
                if(barometer != null) {
                    barometer.unregisterSensor();
                    Main2.log("sensor listener deregistered");

                    if(msg.what == 2)
                        sendEmptyMessageDelayed(1, 10 * 1000);
                    else if(msg.what == 3) {
                        Main2.log("Stopping sensor handler");
                        // Clearing the queued 1 and 2 messages breaks the cycle; otherwise a
                        // queued 1 would register the sensor again after the stop.
                        removeMessages(1);
                        removeMessages(2);
                    }
                }

            }
        } catch(Exception o) {
            Main2.log("Altitude handler exception: " + o.getMessage());
        }
    }
}
