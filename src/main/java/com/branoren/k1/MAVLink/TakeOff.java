/*
 * Sends a takeoff message whose height is always 3; the caller cannot choose the height.
 */
package com.branoren.k1.MAVLink;

import com.MAVLink.Messages.ardupilotmega.msg_kslink_takeoff;
import com.branoren.k1.drone.Drone;

public class TakeOff {
    public static void sendTakeoff(Drone drone){
        msg_kslink_takeoff msg = new msg_kslink_takeoff();
        msg.takeoff_height = 3;
        drone.getMavClient().sendMavPacket(msg.pack());
    }
}
