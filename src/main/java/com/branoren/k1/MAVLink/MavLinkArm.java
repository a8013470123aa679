/*
 * Sends a long command 400, the standard MAVLink arm/disarm command, to system 1. param1 is 1 to
 * arm or 0 to disarm, and the other six parameters and the confirmation are zero.
 */
package com.branoren.k1.MAVLink;

import com.MAVLink.Messages.ardupilotmega.msg_command_long;
import com.branoren.k1.drone.Drone;

public class MavLinkArm {

    public static void sendArmMessage(Drone drone, boolean armed){
        msg_command_long msg = new msg_command_long() ;
        msg.target_system = 1;
        msg.target_component = -6;
        msg.command = 400;
        msg.param1 = armed ? 1 : 0 ;
        msg.param2 = (float) 0.0;
        msg.param3 = (float) 0.0;
        msg.param4 = (float) 0.0;
        msg.param5 = (float) 0.0;
        msg.param6 = (float) 0.0;
        msg.param7 = (float) 0.0;
        msg.confirmation  = 0 ;
        drone.getMavClient().sendMavPacket(msg.pack()) ;
    }

}
