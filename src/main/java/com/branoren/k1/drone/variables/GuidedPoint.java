/*
 * Sends the drone to a single point in guided flight. It builds a Waypoint at that point and at
 * the drone's current altitude, sends it as one packed mission item, then requests the guided
 * mode.
 */
package com.branoren.k1.drone.variables;

import com.MAVLink.Messages.ApmModes;
import com.MAVLink.Messages.ardupilotmega.msg_kslink_mission_item;
import com.branoren.k1.MAVLink.MavLinkModes;
import com.branoren.k1.drone.Drone;
import com.branoren.k1.drone.DroneVariable;
import com.branoren.k1.helpers.utils.Coord2D;
import com.branoren.k1.helpers.utils.Coord3D;
import com.branoren.k1.mission.Altitude;
import com.branoren.k1.mission.Waypoint;

public class GuidedPoint extends DroneVariable {

	public GuidedPoint(Drone myDrone) {
		super(myDrone);
	}

	/**
	 * Sends the target at the present altitude as a guided item (current = 2), then asks for
	 * GUIDED.
	 */
	public void setGuidedFlight(Coord2D coord) {
		Waypoint target = new Waypoint(myDrone.getMission(),
				new Coord3D(coord, new Altitude(myDrone.getAltitude().getAltitude())));
		msg_kslink_mission_item msg = target.packMissionItem();
		msg.current = 2;
		// The packet goes straight through the MAV client, not through Mission, so the stored
		// items and the write progress stay untouched.
		myDrone.getMavClient().sendMavPacket(msg.pack());
		MavLinkModes.changeFlightMode(myDrone, ApmModes.ROTOR_GUIDED);
	}
}
