/*
 * Holds the drone's altitude as a plain value. Unlike Battery or Orientation, setting it raises no
 * drone event, so readers must poll it.
 */
package com.branoren.k1.drone.variables;

import com.branoren.k1.drone.Drone;
import com.branoren.k1.drone.DroneVariable;

public class Altitude extends DroneVariable {
	private double altitude;

	public Altitude(Drone myDrone) {
		super(myDrone);
	}

	/**
	 * Meters above home.
	 */
	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}
}
