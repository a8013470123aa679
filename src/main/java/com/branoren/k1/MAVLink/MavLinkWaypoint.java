/*
 * Opens a mission upload by sending the item count.
 */
package com.branoren.k1.MAVLink;

import com.MAVLink.Messages.ardupilotmega.msg_kslink_mission_count;
import com.branoren.k1.drone.Drone;

public class MavLinkWaypoint {

	public static void sendWaypointCount(Drone drone, int count) {
		msg_kslink_mission_count msg = new msg_kslink_mission_count();
		// Keeps only the low 8 bits, so 300 becomes 44.
		msg.count = (byte) count;
		drone.getMavClient().sendMavPacket(msg.pack());
	}
}
