/*
 * An immutable distance in meters; GeoTools returns it and the mission Altitude extends it.
 */
package com.branoren.k1.drone.variables;

public class Length {
	private final double meters;

	public Length(double meters) {
		this.meters = meters;
	}

	public double valueInMeters() {
		return meters;
	}
}
