/*
 * A plain navigation waypoint with a delay. It packs as a waypoint command that carries the delay
 * in param1, and it compares by value, so rebuilt copies match the stored ones.
 */
package com.branoren.k1.mission;

import com.MAVLink.Messages.ardupilotmega.msg_kslink_mission_item;
import com.branoren.k1.helpers.utils.Coord3D;

public class Waypoint extends SpatialCoordItem {
	private double delay;

	public Waypoint(Mission mission, Coord3D coordinate) {
		super(mission, coordinate);
	}

	/**
	 * Seconds to wait at the point.
	 */
	public double getDelay() {
		return delay;
	}

	public void setDelay(double delay) {
		this.delay = delay;
	}

	@Override
	public msg_kslink_mission_item packMissionItem() {
		msg_kslink_mission_item msg = super.packMissionItem();
		msg.command = 16; // MAV_CMD_NAV_WAYPOINT
		// The cast to short drops the fraction of the delay: 2.7 s is sent as 2.
		msg.param1 = (short) delay;
		return msg;
	}

	/**
	 * Equal position, altitude and delay: MapFragment rebuilds waypoints from their values to
	 * find them in the mission.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Waypoint)) {
			return false;
		}
		Waypoint w = (Waypoint) o;
		return coordinate.getLat() == w.coordinate.getLat() && coordinate.getLng() == w.coordinate.getLng()
				&& coordinate.getAltitude().valueInMeters() == w.coordinate.getAltitude().valueInMeters()
				&& delay == w.delay;
	}

	@Override
	public int hashCode() {
		// Only latitude and longitude are hashed. Equal waypoints share both, so equal objects get
		// the same hash, as equals requires.
		return Double.hashCode(coordinate.getLat()) ^ Double.hashCode(coordinate.getLng());
	}
}
