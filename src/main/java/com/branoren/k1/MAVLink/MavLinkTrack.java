/*
 * Sends long command 2 to system 1, component 1, with the x and y ratios as the first two
 * parameters. The remaining parameters are left unset.
 */
package com.branoren.k1.MAVLink;

import com.MAVLink.Messages.ardupilotmega.msg_command_long;
import com.branoren.k1.drone.Drone;

public class MavLinkTrack {
    public static void sendTrackMessage(Drone drone ,  float x_ratio , float y_ratio){
        msg_command_long msg = new msg_command_long();
        msg.target_system = 1;
        msg.target_component = 1;
        msg.command = 2 ;
        msg.param1 = x_ratio;
        msg.param2 = y_ratio ;
        drone.getMavClient().sendMavPacket(msg.pack());
    }
}
