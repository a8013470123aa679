/*
 * Holds the drone's ground speed as an immutable Value in meters per second. Each set replaces the
 * Value, so a Value fetched earlier keeps its old reading.
 */
package com.branoren.k1.drone.variables;

import com.branoren.k1.drone.Drone;
import com.branoren.k1.drone.DroneVariable;

public class Speed extends DroneVariable {
	/**
	 * Starts at 0, and the setter always stores a new Value, so getGroundSpeed never returns null.
	 */
	private Value groundSpeed = new Value(0);

	public Speed(Drone myDrone) {
		super(myDrone);
	}

	public Value getGroundSpeed() {
		return groundSpeed;
	}

	public void setGroundSpeed(double metersPerSecond) {
		groundSpeed = new Value(metersPerSecond);
	}

	public static class Value {
		private final double metersPerSecond;

		public Value(double metersPerSecond) {
			this.metersPerSecond = metersPerSecond;
		}

		public double valueInMetersPerSecond() {
			return metersPerSecond;
		}
	}
}
