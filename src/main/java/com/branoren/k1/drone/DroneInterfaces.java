/*
 * Shared callback types: the event kinds that Battery, Orientation, State and Mission pass to
 * Drone.notifyDroneEvent, a listener that takes one event together with its Drone, and a timeout
 * callback that takes a count.
 */
package com.branoren.k1.drone;

public class DroneInterfaces {

	public enum DroneEventsType {
		CONNECTED, DISCONNECTED, HEARTBEAT_FIRST, HEARTBEAT_TIMEOUT,
		MODE, ARMING, FLYING, BATTERY, ATTITUDE, SPEED,
		MISSION_WP_START, MISSION_WP_WRITING, MISSION_WP_COMPLETE, MISSION_WP_FAIL,
		CALI_START, CALI_HORIZONTAL, CALI_VERTICAL, CALI_SUCCEED,
		ARM_MSG_ACK, FENCE, MATE, COACH, OPERATE, RECORDING, FOLLOW_START, FOLLOW_STOP
	}

	public interface OnDroneListener {
		public void onDroneEvent(DroneEventsType event, Drone drone);
	}

	public interface OnTimeout {
		public void notifyTimeOut(int timeOutCount);
	}
}
