/*
 * Geographic helpers. getDistance applies the haversine formula to two latitude and longitude
 * pairs given in degrees and returns the distance in meters.
 */
package com.branoren.k1.helpers.utils;

import com.branoren.k1.drone.variables.Length;

public class GeoTools {
	private static final double RADIUS_OF_EARTH = 6378137.0; // meters

	/**
	 * Great-circle (haversine) distance between two positions.
	 */
	public static Length getDistance(Coord2D from, Coord2D to) {
		double dLat = Math.toRadians(to.getLat() - from.getLat());
		double dLng = Math.toRadians(to.getLng() - from.getLng());
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(from.getLat()))
				* Math.cos(Math.toRadians(to.getLat())) * Math.pow(Math.sin(dLng / 2), 2);
		// 2·asin(√a) is the central angle in radians, times the radius; two points one degree of
		// latitude apart come out at about 111.3 km.
		return new Length(2 * RADIUS_OF_EARTH * Math.asin(Math.sqrt(a)));
	}
}
