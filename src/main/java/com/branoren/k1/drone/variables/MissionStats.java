/*
 * Stores the distance to the current waypoint together with the speed and altitude errors. The
 * only setter always replaces all three as one set.
 */
package com.branoren.k1.drone.variables;

import com.branoren.k1.drone.Drone;
import com.branoren.k1.drone.DroneVariable;

public class MissionStats extends DroneVariable {
	private double distanceToWp;
	private double speedError;
	private double altError;

	public MissionStats(Drone myDrone) {
		super(myDrone);
	}

	public void setDistanceToWpAndErrors(double disttowp, double speed_error, double alt_error) {
		distanceToWp = disttowp;
		speedError = speed_error;
		altError = alt_error;
	}
}
