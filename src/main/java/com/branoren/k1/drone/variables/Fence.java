/*
 * Holds the fence altitude and distance reported by the vehicle and sends new limits. Reading a
 * message updates both fields and fires FENCE. Sending leaves the local fields unchanged.
 */
package com.branoren.k1.drone.variables;

import com.MAVLink.Messages.ardupilotmega.kslink_mission_fence_set;
import com.branoren.k1.drone.Drone;
import com.branoren.k1.drone.DroneInterfaces;
import com.branoren.k1.drone.DroneVariable;

public class Fence extends DroneVariable{

	private int fence_alt;
	private int fence_dis;
	
	public Fence(Drone myDrone) {
		super(myDrone);
	}
	
	public int getFenceAlt() {
		return fence_alt;
	}
	
	public int getFenceDis() {
		return fence_dis;
	}
	
	public void setFenceMsg(kslink_mission_fence_set msg) {
		fence_alt = msg.fence_alt;
		fence_dis = msg.fence_dist;
		myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.FENCE);
	}
	
	public void setFenceMsg(int fenceAlt,int fenceDist) {
		kslink_mission_fence_set msg = new kslink_mission_fence_set();
		// The short casts drop the high bits, so a value such as 40000 arrives as -25536.
		msg.fence_alt = (short) fenceAlt;
		msg.fence_dist = (short) fenceDist;
		myDrone.getMavClient().sendMavPacket(msg.pack());
	}

}
