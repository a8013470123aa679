/*
 * Keeps the drone's state objects, reacts to link and heartbeat events from UdpConnection, and
 * fans events out to listeners on the main thread. UdpConnection posts onConnected, onDisconnected
 * and onHeartbeat to the main thread, and the watchdog posts its timeout there too, so silence and
 * heartbeatAlive change on that thread. A connect arms a five-second watchdog and each heartbeat
 * rearms it. The first heartbeat after a connect or a timeout fires HEARTBEAT_FIRST, and silence
 * fires HEARTBEAT_TIMEOUT.
 */
package com.branoren.k1.drone;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.MAVLink.Messages.ApmModes;
import com.MAVLink.Messages.ardupilotmega.kslink_protocol_change;
import com.MAVLink.Messages.ardupilotmega.msg_heartbeat;
import com.branoren.k1.MAVLink.KsWaypointManager;
import com.branoren.k1.MAVLink.MAVLinkStreams;
import com.branoren.k1.connection.UdpConnection;
import com.branoren.k1.drone.DroneInterfaces.DroneEventsType;
import com.branoren.k1.drone.DroneInterfaces.OnDroneListener;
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

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The drone: every variable, the link, and the listeners. Build it on the main thread; events
 * reach the listeners on the main thread.
 */
public class DroneImpl implements Drone {
	private static final long HEARTBEAT_TIMEOUT_MS = 5000;

	private final Context context;
	private final Preferences preferences;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Copy-on-write, so a listener may add or remove listeners while an event is being delivered.
	 */
	private final CopyOnWriteArrayList<OnDroneListener> listeners = new CopyOnWriteArrayList<OnDroneListener>();
	/**
	 * A daemon timer thread; its tasks only post back to the main thread.
	 */
	private final Timer watchdog = new Timer(true);
	/**
	 * The pending timeout task, or null when none is armed.
	 */
	private TimerTask silence;
	/**
	 * Whether a heartbeat has come since the last connect or timeout.
	 */
	private boolean heartbeatAlive;

	/**
	 * Field initializers run before the constructor body, so while these are built, followMe and
	 * mavClient are still null and their getters return null.
	 */
	private final State state = new State(this);
	private final Parameters parameters = new Parameters(this);
	private final KsWaypointManager waypointManager = new KsWaypointManager(this);
	private final Mission mission = new Mission(this);
	private final MissionStats missionStats = new MissionStats(this);
	private final Home home = new Home(this);
	private final Altitude altitude = new Altitude(this);
	private final Speed speed = new Speed(this);
	private final Battery battery = new Battery(this);
	private final Camera camera = new Camera(this);
	private final Fence fence = new Fence(this);
	private final RC rc = new RC(this);
	private final GPS gps = new GPS(this);
	private final Magnetometer magnetometer = new Magnetometer(this);
	private final Orientation orientation = new Orientation(this);
	private final KsMessage ksMsg = new KsMessage(this);
	private final GuidedPoint guidedPoint = new GuidedPoint(this);
	private final KsCalibration calibration = new KsCalibration(this);
	private final VehicleProfile vehicleProfile = new VehicleProfile();
	private final FollowMe followMe;
	private final UdpConnection mavClient;

	public DroneImpl(Context context, Preferences preferences) {
		this.context = context;
		this.preferences = preferences;
		// Built here rather than in a field initializer because it needs the context.
		followMe = new FollowMe(context, this);
		mavClient = new UdpConnection(context, this);
	}

	/**
	 * The link is up: ask the drone to stream its data and wait for its heartbeat.
	 */
	public void onConnected() {
		// Reset so that the first heartbeat of this session fires HEARTBEAT_FIRST.
		heartbeatAlive = false;
		// Armed now, so a drone that never answers still produces HEARTBEAT_TIMEOUT after 5000 ms.
		restartWatchdog();
		kslink_protocol_change open = new kslink_protocol_change();
		open.protocol_flag = 10;
		mavClient.sendMavPacket(open.pack());
		notifyDroneEvent(DroneEventsType.CONNECTED);
	}

	public void onDisconnected() {
		// With silence cleared, a timeout that was already posted finds itself replaced and does
		// nothing.
		stopWatchdog();
		heartbeatAlive = false;
		notifyDroneEvent(DroneEventsType.DISCONNECTED);
	}

	private void stopWatchdog() {
		if (silence != null) {
			// cancel stops a task that has not yet run; one already posted is caught by the
			// silence == this check.
			silence.cancel();
			silence = null;
		}
	}

	/**
	 * Fires HEARTBEAT_TIMEOUT once when no heartbeat came for HEARTBEAT_TIMEOUT_MS.
	 */
	private void restartWatchdog() {
		stopWatchdog();
		silence = new TimerTask() {
			@Override
			public void run() {
				mainHandler.post(() -> {
					// Here this is the TimerTask, so a task that was replaced or cancelled after
					// it fired does nothing.
					if (silence == this) {
						silence = null;
						heartbeatAlive = false;
						notifyDroneEvent(DroneEventsType.HEARTBEAT_TIMEOUT);
					}
				});
			}
		};
		// One-shot: the task is not rescheduled; onHeartbeat or onConnected arms it again.
		watchdog.schedule(silence, HEARTBEAT_TIMEOUT_MS);
	}

	/**
	 * The first heartbeat after connecting or after a timeout fires HEARTBEAT_FIRST.
	 */
	@Override
	public void onHeartbeat(msg_heartbeat msg) {
		// Every heartbeat pushes the timeout a further 5000 ms away.
		restartWatchdog();
		if (!heartbeatAlive) {
			heartbeatAlive = true;
			notifyDroneEvent(DroneEventsType.HEARTBEAT_FIRST);
		}
		// Numbers not listed in ApmModes become UNKNOWN.
		state.setMode(ApmModes.getMode(msg.custom_mode));
		// Bit 0x80 of base_mode is the armed flag in MAVLink heartbeats.
		state.setArmed((msg.base_mode & 0x80) != 0);
		state.setIsFlying(msg.system_status == 4); // MAV_STATE_ACTIVE
		// Divides by 100, so 1160 gives 11.6.
		battery.setBattVolt(msg.voltage_battery / 100.0);
	}

	@Override
	public void setAltitudeGroundAndAirSpeeds(double altitude, double groundSpeed, double airSpeed, double climb) {
		// Passes on altitude and ground speed; airSpeed and climb are not stored.
		setAltitudeGroundSpeeds(altitude, groundSpeed);
	}

	@Override
	public void setAltitudeGroundSpeeds(double gpsAltitude, double gpsSpeed) {
		altitude.setAltitude(gpsAltitude);
		speed.setGroundSpeed(gpsSpeed);
		// Fires SPEED after both values are set, so it covers altitude changes too.
		notifyDroneEvent(DroneEventsType.SPEED);
	}

	@Override
	public void setDisttowpAndSpeedAltErrors(double disttowp, double speed_error, double alt_error) {
		missionStats.setDistanceToWpAndErrors(disttowp, speed_error, alt_error);
	}

	/**
	 * Always posted, also from the main thread, so a listener sees what the caller changed right
	 * after firing (KsWaypointManager fires MISSION_WP_WRITING before updating the progress).
	 */
	@Override
	public void notifyDroneEvent(final DroneEventsType event) {
		// Posting delays delivery until the caller's current main-thread task has finished.
		mainHandler.post(() -> {
			for (OnDroneListener listener : listeners) {
				// Inside the lambda, this is the DroneImpl, which is passed as the event source.
				listener.onDroneEvent(event, this);
			}
		});
	}

	/**
	 * A listener added twice is kept once.
	 */
	@Override
	public void addDroneListener(OnDroneListener listener) {
		listeners.addIfAbsent(listener);
	}

	@Override
	public void removeDroneListener(OnDroneListener listener) {
		listeners.remove(listener);
	}

	@Override
	public boolean isConnectionAlive() {
		// Needs both an open socket and a heartbeat since the last connect or timeout.
		return mavClient.isConnected() && heartbeatAlive;
	}

	@Override
	public MAVLinkStreams.MAVLinkOutputStream getMavClient() {
		// This is the UdpConnection; packets sent through it while the link is down are dropped.
		return mavClient;
	}

	@Override
	public State getState() {
		return state;
	}

	@Override
	public Preferences getPreferences() {
		return preferences;
	}

	@Override
	public Parameters getParameters() {
		return parameters;
	}

	@Override
	public KsWaypointManager getWaypointManager() {
		return waypointManager;
	}

	@Override
	public Mission getMission() {
		return mission;
	}

	@Override
	public MissionStats getMissionStats() {
		return missionStats;
	}

	@Override
	public Home getHome() {
		return home;
	}

	@Override
	public Altitude getAltitude() {
		return altitude;
	}

	@Override
	public Speed getSpeed() {
		return speed;
	}

	@Override
	public Battery getBattery() {
		return battery;
	}

	@Override
	public Camera getCamera() {
		return camera;
	}

	@Override
	public Fence getFence() {
		return fence;
	}

	@Override
	public RC getRC() {
		return rc;
	}

	@Override
	public GPS getGps() {
		return gps;
	}

	@Override
	public Magnetometer getMagnetometer() {
		return magnetometer;
	}

	@Override
	public Orientation getOrientation() {
		return orientation;
	}

	@Override
	public KsMessage getKsMsg() {
		return ksMsg;
	}

	@Override
	public GuidedPoint getGuidedPoint() {
		return guidedPoint;
	}

	@Override
	public KsCalibration getCalibration() {
		return calibration;
	}

	@Override
	public FollowMe getFollowMe() {
		return followMe;
	}

	@Override
	public VehicleProfile getVehicleProfile() {
		return vehicleProfile;
	}

	@Override
	public Context getContext() {
		// The Application that KSDroidPlanner passed in.
		return context;
	}
}
