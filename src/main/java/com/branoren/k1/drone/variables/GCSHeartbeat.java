/*
 * Sends a heartbeat for one drone through ModuleHeartbeat on a background thread, repeating with a
 * fixed delay. The delay comes from the constructor in milliseconds, and the first send comes one
 * second after activation. setActive(true) starts or restarts sending, and setActive(false) stops
 * it.
 */
package com.branoren.k1.drone.variables;

import com.branoren.k1.MAVLink.ModuleHeartbeat;
import com.branoren.k1.drone.Drone;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class GCSHeartbeat {

    private final Drone drone;
    private final int period;
    private ScheduledExecutorService heartbeatExecutor;

    private final Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            ModuleHeartbeat.sendModHeartbeat(drone);
        }
    };

    public GCSHeartbeat(Drone drone, int freqMs) {
        this.drone = drone;
        this.period = freqMs;
    }

    public void setActive(boolean active){
        if(active) {
            // A second activation replaces the running executor, so only one sends.
            if (heartbeatExecutor != null) {
                heartbeatExecutor.shutdownNow();
            }
            heartbeatExecutor = Executors.newSingleThreadScheduledExecutor();
            // The delay is counted from the end of one send to the start of the next. With freqMs
            // 1000, sends fall at about 1 s, 2 s and 3 s after activation, plus the time each send
            // takes.
            heartbeatExecutor.scheduleWithFixedDelay(heartbeatRunnable, 1000, period, TimeUnit.MILLISECONDS);
        } else {
            if (heartbeatExecutor != null) {
                heartbeatExecutor.shutdownNow();
                // Clearing the reference means a later setActive(false) does nothing, and a later
                // activation builds a new executor.
                heartbeatExecutor = null;
            }
        }
    }
}
