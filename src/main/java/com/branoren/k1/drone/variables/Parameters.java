/*
 * A drone variable bound to its Drone that holds no state of its own.
 */
package com.branoren.k1.drone.variables;

import com.branoren.k1.drone.Drone;
import com.branoren.k1.drone.DroneVariable;

public class Parameters extends DroneVariable {

	public Parameters(Drone myDrone) {
		super(myDrone);
	}
}
