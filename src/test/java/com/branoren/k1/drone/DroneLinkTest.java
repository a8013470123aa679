/*
 * Exercises Drone and Mission over a real TestLink connection to a VehicleStandIn, with no
 * activity involved. setUp starts the vehicle, takes the application's Drone and records every
 * event it fires in the events list, which tests search afterwards for order or presence. Tests
 * set up the vehicle's behaviour, such as satellites, speed or acking, before connecting, then
 * send commands and wait for the matching DroneEventsType. The written mission, pair code and
 * similar state are read back from the vehicle to check what actually went over the link.
 */
package com.branoren.k1.drone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.MAVLink.Messages.ApmModes;
import com.MAVLink.Messages.ardupilotmega.msg_kslink_mission_item;
import com.branoren.k1.MAVLink.TakeOff;
import com.branoren.k1.application.KSDroidPlanner;
import com.branoren.k1.drone.DroneInterfaces.DroneEventsType;
import com.branoren.k1.helpers.utils.Coord2D;
import com.branoren.k1.helpers.utils.Coord3D;
import com.branoren.k1.mission.Altitude;
import com.branoren.k1.mission.Mission;
import com.branoren.k1.mission.Waypoint;
import com.branoren.k1.mission.waypoints.ReturnToHome;
import com.branoren.k1.testutil.TestLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.VehicleStandIn;

@RunWith(RobolectricTestRunner.class)
public class DroneLinkTest {
	private VehicleStandIn vehicle;
	private Drone drone;
	/**
	 * Filled by a listener added in setUp; it holds every event in the order the drone fired it.
	 */
	private final List<DroneEventsType> events = new ArrayList<>();

	@Before
	public void setUp() throws IOException {
		vehicle = TestLink.startVehicle();
		drone = ((KSDroidPlanner) RuntimeEnvironment.getApplication()).getDrone();
		// Added for every test, so events also holds those fired while connecting.
		drone.addDroneListener((event, d) -> events.add(event));
	}

	@After
	public void tearDown() {
		TestLink.close(drone, vehicle);
	}

	private static Waypoint waypoint(Mission mission, double lat, double lng) {
		// Each waypoint has altitude 20; the mission write test checks that value on the vehicle's
		// side.
		return new Waypoint(mission, new Coord3D(new Coord2D(lat, lng), new Altitude(20)));
	}

	@Test
	public void heartbeatsSetTheStateAndSilenceTimesOut() {
		TestLink.connect(drone);
		assertEquals(ApmModes.ROTOR_LOITER, drone.getState().getMode());
		assertFalse(drone.getState().isArmed() || drone.getState().isFlying());
		// Mode, flags and 11.8 V all come from the vehicle's heartbeat and status messages when
		// connected.
		assertEquals(11.8, drone.getBattery().getBattVolt(), 1e-9);
		vehicle.stop();
		// Once the vehicle stops, silence must end in HEARTBEAT_TIMEOUT within 8 s.
		TestLink.awaitEvent(drone, DroneEventsType.HEARTBEAT_TIMEOUT, 8000);
	}

	@Test
	public void takeoffArmsFliesSetsHomeAndReportsHud() {
		// The ground speed is set before connecting so the HUD reports it from the first update.
		vehicle.setGroundSpeed(2.5f);
		TestLink.connect(drone);
		TakeOff.sendTakeoff(drone);
		TestLink.awaitTrue(() -> events.contains(DroneEventsType.ARMING) && events.contains(DroneEventsType.FLYING), 5000);
		assertTrue(drone.getState().isArmed() && drone.getState().isFlying());
		// Home is set at takeoff from the vehicle's position.
		assertEquals(22.5431, drone.getHome().getCoord().getLat(), 1e-6);
		events.clear();
		TestLink.awaitEvent(drone, DroneEventsType.SPEED, 5000);
		assertEquals(3.0, drone.getAltitude().getAltitude(), 1e-9);
		assertEquals(2.5, drone.getSpeed().getGroundSpeed().valueInMetersPerSecond(), 1e-9);
	}

	@Test
	public void modeChangeFiresMode() {
		TestLink.connect(drone);
		drone.getState().changeFlightMode(ApmModes.ROTOR_GUIDED);
		TestLink.awaitEvent(drone, DroneEventsType.MODE, 5000);
		assertEquals(ApmModes.ROTOR_GUIDED, drone.getState().getMode());
	}

	@Test
	public void missionWriteRisesToComplete() {
		TestLink.connect(drone);
		Mission mission = drone.getMission();
		List<Integer> progress = new ArrayList<>();
		drone.addDroneListener((event, d) -> {
			if (event == DroneEventsType.MISSION_WP_WRITING) progress.add(mission.getWriteProgress());
		});
		Waypoint first = waypoint(mission, 22.54, 113.94);
		first.setDelay(5);
		mission.addMissionItem(first);
		mission.addMissionItem(waypoint(mission, 22.55, 113.95));
		mission.addMissionItem(waypoint(mission, 22.56, 113.96));
		mission.addMissionItem(new ReturnToHome(mission));
		mission.sendMissionToAPM();
		TestLink.awaitEvent(drone, DroneEventsType.MISSION_WP_COMPLETE, 10000);
		// Four items give 25 per acknowledged item; the last ack raises COMPLETE rather than a
		// fourth WRITING, so progress reads 25, 50, 75 and then 100.
		assertEquals(Arrays.asList(25, 50, 75), progress);
		assertEquals(100, mission.getWriteProgress());
		List<msg_kslink_mission_item> written = vehicle.getMission();
		assertEquals(22.54f, written.get(0).x, 0);
		assertEquals(20f, written.get(0).z, 0);
		// The delay on the first waypoint is sent as param1.
		assertEquals(5, written.get(0).param1);
		assertEquals(16, written.get(2).command);
		// Index 2 is the third Waypoint and index 3 the ReturnToHome item, so these are the
		// commands for the two kinds.
		assertEquals(20, written.get(3).command);
		// a one-item mission completes on that item's ack
		mission.removeWaypoints(new ArrayList<>(mission.getItems().subList(0, 3)));
		mission.sendMissionToAPM();
		TestLink.awaitEvent(drone, DroneEventsType.MISSION_WP_COMPLETE, 10000);
		assertEquals(20, vehicle.getMission().get(0).command);
	}

	@Test
	public void missionWriteFailsWhenTheVehicleStopsAcking() {
		// With acking off, the write never moves on and must end in MISSION_WP_FAIL within 16 s.
		vehicle.setAcking(false);
		TestLink.connect(drone);
		Mission mission = drone.getMission();
		mission.addMissionItem(waypoint(mission, 22.54, 113.94));
		mission.addMissionItem(new ReturnToHome(mission));
		mission.sendMissionToAPM();
		TestLink.awaitEvent(drone, DroneEventsType.MISSION_WP_FAIL, 16000);
	}

	@Test
	public void rebuiltWaypointFindsTheMissionItem() {
		Mission mission = drone.getMission();
		mission.addMissionItem(waypoint(mission, 22.54, 113.94));
		Waypoint moved = waypoint(mission, 22.55, 113.95);
		// A new Waypoint with the same position finds the stored item, so replace and remove match
		// by value, not by identity.
		mission.replace(waypoint(mission, 22.54, 113.94), moved);
		assertSame(moved, mission.getItems().get(0));
		mission.removeWaypoint(waypoint(mission, 22.55, 113.95));
		assertTrue(mission.getItems().isEmpty());
	}

	@Test
	public void calibrationStepsHorizontalVerticalSucceed() {
		TestLink.connect(drone);
		drone.getCalibration().StartCalibration();
		TestLink.awaitEvent(drone, DroneEventsType.CALI_SUCCEED, 5000);
		int horizontal = events.indexOf(DroneEventsType.CALI_HORIZONTAL);
		int vertical = events.indexOf(DroneEventsType.CALI_VERTICAL);
		// The horizontal step must be reported before the vertical step.
		assertTrue(horizontal >= 0 && horizontal < vertical);
	}

	@Test
	public void fenceQueryAnswersTheStoredFence() {
		TestLink.connect(drone);
		drone.getFence().setFenceMsg(30, 100);
		TestLink.awaitEvent(drone, DroneEventsType.FENCE, 5000);
		// Sending 0 and 0 gets the vehicle's stored fence back rather than setting it, so 30 and
		// 100 remain.
		drone.getFence().setFenceMsg(0, 0);
		TestLink.awaitEvent(drone, DroneEventsType.FENCE, 5000);
		assertEquals(30, drone.getFence().getFenceAlt());
		assertEquals(100, drone.getFence().getFenceDis());
	}

	@Test
	public void refusedArmAnswersWithItsText() {
		// With three satellites the vehicle refuses to arm and answers with a text message.
		vehicle.setSatellites(3);
		TestLink.connect(drone);
		TakeOff.sendTakeoff(drone);
		TestLink.awaitEvent(drone, DroneEventsType.ARM_MSG_ACK, 5000);
		assertEquals("飞行器GPS精度太低", drone.getKsMsg().getMsg());
		assertFalse(drone.getState().isArmed());
	}

	@Test
	public void listenerAddedTwiceHearsOnce() {
		List<DroneEventsType> heard = new ArrayList<>();
		DroneInterfaces.OnDroneListener listener = (event, d) -> heard.add(event);
		drone.addDroneListener(listener);
		drone.addDroneListener(listener);
		drone.notifyDroneEvent(DroneEventsType.MODE);
		TestLink.awaitTrue(() -> !heard.isEmpty(), 1000);
		// A listener added twice is still only told once per event.
		assertEquals(1, heard.size());
	}
}
