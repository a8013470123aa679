/*
 * Holds the home position, which State takes from the GPS fix when the drone arms. Through
 * GeoTools it measures the great-circle distance from home to the drone's current GPS position.
 */
package com.branoren.k1.drone.variables;

import com.branoren.k1.drone.Drone;
import com.branoren.k1.drone.DroneVariable;
import com.branoren.k1.helpers.utils.Coord2D;
import com.branoren.k1.helpers.utils.GeoTools;

public class Home extends DroneVariable {
	private Coord2D coord;

	public Home(Drone myDrone) {
		super(myDrone);
	}

	/**
	 * WGS-84; null until the drone arms with a fix.
	 */
	public Coord2D getCoord() {
		return coord;
	}

	public void setHome(Coord2D coord) {
		this.coord = coord;
	}

	/**
	 * 0 m while home or the drone's position is unknown.
	 */
	public Length getDroneDistanceToHome() {
		Coord2D position = myDrone.getGps().getPosition();
		if (coord == null || position == null) {
			return new Length(0);
		}
		return GeoTools.getDistance(coord, position);
	}
}
