/*
 * A mission item with a 3-D position. Packing adds the latitude, longitude and altitude to the
 * base message as floats.
 */
package com.branoren.k1.mission;

import com.MAVLink.Messages.ardupilotmega.msg_kslink_mission_item;
import com.branoren.k1.helpers.utils.Coord3D;

public abstract class SpatialCoordItem extends MissionItem {
	protected Coord3D coordinate;

	public SpatialCoordItem(Mission mission, Coord3D coordinate) {
		super(mission);
		this.coordinate = coordinate;
	}

	public Coord3D getCoordinate() {
		return coordinate;
	}

	public void setCoordinate(Coord3D coordinate) {
		this.coordinate = coordinate;
	}

	public void setAltitude(Altitude altitude) {
		// Coord3D is immutable, so changing the altitude builds a new coordinate that keeps the
		// same latitude and longitude.
		coordinate = new Coord3D(coordinate, altitude);
	}

	@Override
	public msg_kslink_mission_item packMissionItem() {
		msg_kslink_mission_item msg = super.packMissionItem();
		msg.x = (float) coordinate.getLat();
		msg.y = (float) coordinate.getLng();
		msg.z = (float) coordinate.getAltitude().valueInMeters();
		return msg;
	}
}
