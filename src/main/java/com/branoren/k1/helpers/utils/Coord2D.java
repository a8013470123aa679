/*
 * An immutable latitude and longitude pair in degrees, used for GPS fixes, the home position and
 * mission points.
 */
package com.branoren.k1.helpers.utils;

/**
 * A WGS-84 position in degrees.
 */
public class Coord2D {
	private final double lat;
	private final double lng;

	public Coord2D(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
