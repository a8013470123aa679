/*
 * A position with a mission altitude. It copies the latitude and longitude of the given Coord2D
 * instead of keeping a reference to it.
 */
package com.branoren.k1.helpers.utils;

import com.branoren.k1.mission.Altitude;

public class Coord3D extends Coord2D {
	private final Altitude altitude;

	public Coord3D(Coord2D coord, Altitude altitude) {
		super(coord.getLat(), coord.getLng());
		this.altitude = altitude;
	}

	public Altitude getAltitude() {
		return altitude;
	}
}
