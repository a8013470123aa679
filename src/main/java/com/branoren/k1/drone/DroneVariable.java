package com.branoren.k1.drone;

/**
 * A generic class for any Drone variable extends this.
 */
public class DroneVariable {

	/**
	 * Set only by the constructor, with no null check. Every event and packet a variable sends
	 * goes through it.
	 */
	protected Drone myDrone;
	
	public DroneVariable (Drone parent){
		myDrone = parent;
	}

}
