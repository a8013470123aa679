/*
 * Defines the contract for one connected vehicle: link status, the outbound MAVLink stream, one
 * accessor per state object, listener management, and setters fed by incoming telemetry. State
 * objects such as Camera and Fence hold a Drone reference. After changing their fields they call
 * notifyDroneEvent so that registered listeners hear of the change. To send commands they pack a
 * message and pass it to getMavClient().sendMavPacket.
 */
package com.branoren.k1.drone;

import android.content.Context;

import com.MAVLink.Messages.ardupilotmega.msg_heartbeat;
import com.branoren.k1.MAVLink.KsWaypointManager;
import com.branoren.k1.MAVLink.MAVLinkStreams;
import com.branoren.k1.drone.variables.Altitude;
import com.branoren.k1.drone.variables.Battery;
import com.branoren.k1.drone.variables.Camera;
import com.branoren.k1.drone.variables.Fence;
import com.branoren.k1.drone.variables.FollowMe;
import com.branoren.k1.drone.variables.GPS;
import com.branoren.k1.drone.variables.GuidedPoint;
import com.branoren.k1.drone.variables.Home;
import com.branoren.k1.drone.variables.KsCalibration;
import com.branoren.k1.drone.variables.KsMessage;
import com.branoren.k1.drone.variables.Magnetometer;
import com.branoren.k1.drone.variables.MissionStats;
import com.branoren.k1.drone.variables.Orientation;
import com.branoren.k1.drone.variables.Parameters;
import com.branoren.k1.drone.variables.RC;
import com.branoren.k1.drone.variables.Speed;
import com.branoren.k1.drone.variables.State;
import com.branoren.k1.helpers.utils.Preferences;
import com.branoren.k1.helpers.utils.VehicleProfile;
import com.branoren.k1.mission.Mission;

public interface Drone {
	public boolean isConnectionAlive();
	/**
	 * Camera and Fence send every outgoing packet through this stream.
	 */
	public MAVLinkStreams.MAVLinkOutputStream getMavClient();
	
	public State getState();
	public Preferences getPreferences();
	public Parameters getParameters();
	public KsWaypointManager getWaypointManager();
	public Mission getMission();
	public MissionStats getMissionStats();
	public Home getHome();
	public Altitude getAltitude();
	public Speed getSpeed();
	public Battery getBattery();
	public Camera getCamera();
	public Fence getFence();
	public RC getRC();
	public GPS getGps();
	public Magnetometer getMagnetometer();
	public Orientation getOrientation();
	public KsMessage getKsMsg();
	public GuidedPoint getGuidedPoint();
	public KsCalibration getCalibration();
	public FollowMe getFollowMe();
	
	
	public VehicleProfile getVehicleProfile();
	public Context getContext();
	
	/**
	 * Camera and Fence call this right after updating their fields, so listeners registered
	 * through addDroneListener see the new values.
	 */
	public void notifyDroneEvent(DroneInterfaces.DroneEventsType event);
	public void addDroneListener(DroneInterfaces.OnDroneListener listener);
	public void removeDroneListener(DroneInterfaces.OnDroneListener listener);
	
	/**
	 * Takes the decoded heartbeat message as it arrives from the link.
	 */
	public void onHeartbeat(msg_heartbeat msg);
	/**
	 * Takes air-data altitude, ground speed, airspeed and climb in one call.
	 */
	public void setAltitudeGroundAndAirSpeeds(double altitude,
			double groundSpeed, double airSpeed, double climb);
	/**
	 * Takes the GPS-derived altitude and speed, kept apart from the air-data values above.
	 */
	public void setAltitudeGroundSpeeds(double gpsAltitude, double gpsSpeed);
	/**
	 * Takes the distance to the current waypoint together with the speed and altitude errors.
	 */
	public void setDisttowpAndSpeedAltErrors(double disttowp,
			double speed_error, double alt_error);	
	
	
}
