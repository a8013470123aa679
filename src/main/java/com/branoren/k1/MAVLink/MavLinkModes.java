/*
 * Asks the drone to switch flight mode by sending a command_long.
 */
package com.branoren.k1.MAVLink;

import com.MAVLink.Messages.ApmModes;
import com.MAVLink.Messages.ardupilotmega.msg_command_long;
import com.branoren.k1.drone.Drone;

public class MavLinkModes {

	/**
	 * Command 176 (MAV_CMD_DO_SET_MODE): param1 1 enables the custom mode, param2 carries its
	 * number.
	 */
	public static void changeFlightMode(Drone drone, ApmModes mode) {
		msg_command_long msg = new msg_command_long();
		msg.target_system = 1;
		msg.target_component = 1;
		msg.command = 176;
		msg.param1 = 1;
		// This is the mode's custom_mode number, so ROTOR_LOITER sends 5.0 here.
		msg.param2 = mode.getNumber();
		// Goes out through the drone's link, which drops it while disconnected.
		drone.getMavClient().sendMavPacket(msg.pack());
	}
}
