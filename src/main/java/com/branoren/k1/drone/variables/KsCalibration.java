/*
 * Tracks a drone's compass calibration progress and sends calibration commands as MAVLink packets.
 * StartCalibration clears the local state, sends a start command and raises a start event.
 * Incoming values are then fed through the setters, and setCalibrationFlag raises horizontal,
 * vertical or success events only when the flag changes. StopCalibration and setTelemetryCali only
 * send packets and leave the stored state alone.
 */
package com.branoren.k1.drone.variables;

import com.MAVLink.Messages.ardupilotmega.kslink_compass_calibrate;
import com.MAVLink.Messages.ardupilotmega.kslink_telemetry_cali;
import com.branoren.k1.drone.Drone;
import com.branoren.k1.drone.DroneInterfaces;
import com.branoren.k1.drone.DroneVariable;

public class KsCalibration extends DroneVariable {

    private int flag = 0;
    private int xy_step;
    private int z_step;

    public KsCalibration(Drone myDrone) {
        super(myDrone);
    }

    public void StartCalibration() {
        // Resetting first lets a flag value left over from an earlier run, such as 2, count as a
        // change again and re-fire its event.
        reset();
        kslink_compass_calibrate mavlink = new kslink_compass_calibrate();
        mavlink.calibrate_flag = 1;
        mavlink.xy_calibrate_step = 0;
        mavlink.z_calibrate_step = 0;
        myDrone.getMavClient().sendMavPacket(mavlink.pack());

        myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.CALI_START);
    }

    public void StopCalibration() {
        kslink_compass_calibrate mavlink = new kslink_compass_calibrate();
        mavlink.calibrate_flag = 9;
        mavlink.xy_calibrate_step = 0;
        mavlink.z_calibrate_step = 0;
        myDrone.getMavClient().sendMavPacket(mavlink.pack());
    }

    public int getFlag() {
        return flag;
    }

    public int getXyCaliStep() {
        return xy_step;
    }

    public int getZCaliStep() {
        return z_step;
    }

    public void setCalibrationFlag(int flags) {
        // Skipping unchanged values keeps a repeatedly reported flag from notifying listeners more
        // than once.
        if (flag != flags) {
            flag = flags;
            //公布发生的事件信息
            if (flag == 2) {
                myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.CALI_HORIZONTAL);
            } else if (flag == 4) {
                myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.CALI_VERTICAL);
            } else if (flag == 5) {
                // Both steps are set before the success event, so listeners that read the getters
                // see 108.
                xy_step = 108;
                z_step = 108;
                myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.CALI_SUCCEED);
            }
        }
    }

    public void setXyCaliStep(int Xystep) {
        xy_step = Xystep;
    }

    public void setZCaliStep(int Zstep) {
        z_step = Zstep;
    }

    private void reset() {
        flag = 0;
        xy_step = 0;
        z_step = 0;
    }

    public void setTelemetryCali(int cali_step) {
        kslink_telemetry_cali mavlink = new kslink_telemetry_cali();
        // The cast keeps only the low 8 bits, so 300 is sent as 44.
        mavlink.cali_state = (byte) cali_step;
        myDrone.getMavClient().sendMavPacket(mavlink.pack());
    }
}
