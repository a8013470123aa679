/*
 * Adds only a type to Length, so Coord3D and the mission items accept altitudes but not plain
 * lengths.
 */
package com.branoren.k1.mission;

import com.branoren.k1.drone.variables.Length;

/**
 * A mission altitude, meters above home.
 */
public class Altitude extends Length {

	public Altitude(double meters) {
		super(meters);
	}
}
