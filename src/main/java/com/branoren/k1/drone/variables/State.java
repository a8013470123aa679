/*
 * Flight time adds up across flights. Each take-off opens an interval on
 * SystemClock.elapsedRealtime and each landing adds that interval to the total, so the flight in
 * progress is counted live. Arming stores the GPS fix as home. changeFlightMode only sends a
 * request and does not touch the stored mode.
 */
package com.branoren.k1.drone.variables;

import android.os.SystemClock;

import com.MAVLink.Messages.ApmModes;
import com.branoren.k1.MAVLink.MavLinkModes;
import com.branoren.k1.drone.Drone;
import com.branoren.k1.drone.DroneInterfaces;
import com.branoren.k1.drone.DroneVariable;
import com.branoren.k1.helpers.utils.Coord2D;

/**
 * Mode, arming and flying as the heartbeat reports them; each fires its event only on a change.
 */
public class State extends DroneVariable {
	private ApmModes mode = ApmModes.UNKNOWN;
	private boolean armed;
	private boolean isFlying;
	private long flightStart;
	private long flightTime;

	public State(Drone myDrone) {
		super(myDrone);
	}

	public ApmModes getMode() {
		return mode;
	}

	public boolean isArmed() {
		return armed;
	}

	public boolean isFlying() {
		return isFlying;
	}

	public void setMode(ApmModes mode) {
		if (this.mode != mode) {
			this.mode = mode;
			myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.MODE);
		}
	}

	/**
	 * Arming takes the drone's fix, if it has one, as home.
	 */
	public void setArmed(boolean armed) {
		if (this.armed != armed) {
			this.armed = armed;
			// Disarming, or arming before any fix exists, leaves the previous home in place.
			Coord2D fix = myDrone.getGps().getPosition();
			if (armed && fix != null) {
				myDrone.getHome().setHome(fix);
			}
			myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.ARMING);
		}
	}

	public void setIsFlying(boolean isFlying) {
		if (this.isFlying != isFlying) {
			this.isFlying = isFlying;
			long now = SystemClock.elapsedRealtime();
			if (isFlying) {
				flightStart = now;
			} else {
				// Example: a take-off at 10000 ms and a landing at 70000 ms add 60000 ms to the
				// total.
				flightTime += now - flightStart;
			}
			myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.FLYING);
		}
	}

	public void changeFlightMode(ApmModes mode) {
		MavLinkModes.changeFlightMode(myDrone, mode);
	}

	/**
	 * Seconds flown since the last reset.
	 */
	public long getFlightTime() {
		long time = flightTime;
		if (isFlying) {
			time += SystemClock.elapsedRealtime() - flightStart;
		}
		// The total is kept in milliseconds and integer division drops the fraction, so 59999 ms
		// reads as 59 s.
		return time / 1000;
	}

	public void resetFlightTimer() {
		flightTime = 0;
		// Restarting the interval at the current time means a reset during flight counts only the
		// time after it; when the drone is not flying, the next take-off overwrites the start
		// anyway.
		flightStart = SystemClock.elapsedRealtime();
	}
}
