/*
 * Holds the last battery voltage reported for the drone and raises a BATTERY event on every set,
 * even when the value has not changed.
 */
package com.branoren.k1.drone.variables;

import com.branoren.k1.drone.Drone;
import com.branoren.k1.drone.DroneInterfaces;
import com.branoren.k1.drone.DroneVariable;

public class Battery extends DroneVariable {
	private double battVolt;

	public Battery(Drone myDrone) {
		super(myDrone);
	}

	/**
	 * Volts.
	 */
	public double getBattVolt() {
		return battVolt;
	}

	public void setBattVolt(double volts) {
		battVolt = volts;
		myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.BATTERY);
	}
}
