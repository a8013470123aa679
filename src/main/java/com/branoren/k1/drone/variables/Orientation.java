/*
 * Holds the drone's last roll, pitch and yaw, which are replaced together and followed by an
 * ATTITUDE event, and converts the signed yaw to a compass heading.
 */
package com.branoren.k1.drone.variables;

import com.branoren.k1.drone.Drone;
import com.branoren.k1.drone.DroneInterfaces;
import com.branoren.k1.drone.DroneVariable;

/**
 * Attitude in degrees; yaw in -180..180.
 */
public class Orientation extends DroneVariable {
	private double roll;
	private double pitch;
	private double yaw;

	public Orientation(Drone myDrone) {
		super(myDrone);
	}

	public double getRoll() {
		return roll;
	}

	public double getPitch() {
		return pitch;
	}

	public double getYaw() {
		return yaw;
	}

	/**
	 * Yaw as a heading in 0..360 degrees.
	 */
	public double getHeading() {
		// Adding 360 before the modulo keeps negative yaw positive: -90 gives 270 % 360 = 270, and
		// 45 gives 405 % 360 = 45.
		return (yaw + 360) % 360;
	}

	public void setRollPitchYaw(double roll, double pitch, double yaw) {
		this.roll = roll;
		this.pitch = pitch;
		this.yaw = yaw;
		myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.ATTITUDE);
	}
}
