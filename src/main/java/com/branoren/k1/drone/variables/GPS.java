/*
 * Keeps the drone's last position fix and its satellite count; Home and State read the position.
 */
package com.branoren.k1.drone.variables;

import com.branoren.k1.drone.Drone;
import com.branoren.k1.drone.DroneVariable;
import com.branoren.k1.helpers.utils.Coord2D;

public class GPS extends DroneVariable {
	private Coord2D position;
	private int satCount;

	public GPS(Drone myDrone) {
		super(myDrone);
	}

	/**
	 * null until the first fix.
	 */
	public Coord2D getPosition() {
		return position;
	}

	public int getSatCount() {
		return satCount;
	}

	/**
	 * A report of 0,0 carries no fix and keeps the last position.
	 */
	public void setGpsState(double lat, double lng, int satCount) {
		// A fix needs only one non-zero coordinate, so a report of 0,5 is stored. The satellite
		// count is updated even when the position is kept.
		if (lat != 0 || lng != 0) {
			position = new Coord2D(lat, lng);
		}
		this.satCount = satCount;
	}
}
