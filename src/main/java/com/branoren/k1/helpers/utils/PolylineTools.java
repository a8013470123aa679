/*
 * Sums the geodesic distances between consecutive points to give a path length in metres; segments
 * with a null start point are skipped, and fewer than two points give zero.
 */
package com.branoren.k1.helpers.utils;

import com.branoren.k1.drone.variables.Length;

import java.util.List;

public class PolylineTools {
    public static Length getPolylineLength(List<Coord2D> gridPoints) {
    	double distance = 0;

        for(int i =1; i < gridPoints.size();i++){
        	
        	Coord2D coord = gridPoints.get(i-1);
        	if(coord != null )
        	{
                distance +=GeoTools.getDistance(gridPoints.get(i), coord).valueInMeters();
        	}
        }
        return new Length(distance);
    }
}
