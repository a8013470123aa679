/*
 * Sends long command 4 to system 1, component 1, with the move command and move time as the first
 * two parameters. The remaining parameters are left unset.
 */
package com.branoren.k1.MAVLink;

import com.MAVLink.Messages.ardupilotmega.msg_command_long;
import com.branoren.k1.drone.Drone;

public class MavLinkAvoid {
    public static void sendTrackMessage(Drone drone ,  int move_cmd , int move_time ){
        msg_command_long msg = new msg_command_long();
        msg.target_system = 1;
        msg.target_component = 1;
        msg.command = 4;
        msg.param1 = move_cmd;
        msg.param2 = move_time ;
        drone.getMavClient().sendMavPacket(msg.pack());
    }
}
