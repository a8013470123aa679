/*
 * Drives the application's Drone over TestLink against its vehicle: arming and disarming round
 * trips, a raw power frame, and starting and stopping the ground heartbeat. A separate test checks
 * a polyline length.
 */
package com.branoren.k1.MAVLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branoren.k1.application.KSDroidPlanner;
import com.branoren.k1.connection.usb.UsbControlPower;
import com.branoren.k1.drone.Drone;
import com.branoren.k1.drone.DroneInterfaces.DroneEventsType;
import com.branoren.k1.drone.variables.GCSHeartbeat;
import com.branoren.k1.helpers.utils.Coord2D;
import com.branoren.k1.helpers.utils.PolylineTools;
import com.branoren.k1.testutil.TestLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.VehicleStandIn;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

	@Test
	public void armAndDisarmReachTheVehicleAndPowerFrameIsSentRaw() throws Exception {
		VehicleStandIn vehicle = TestLink.startVehicle();
		Drone drone = ((KSDroidPlanner) RuntimeEnvironment.getApplication()).getDrone();
		try {
			TestLink.connect(drone);
			MavLinkArm.sendArmMessage(drone, true);
			// Waits up to 3000 ms for the ARMING event before reading the state, because the reply
			// arrives asynchronously.
			TestLink.awaitEvent(drone, DroneEventsType.ARMING, 3000);
			assertTrue(drone.getState().isArmed());
			MavLinkArm.sendArmMessage(drone, false);
			TestLink.awaitEvent(drone, DroneEventsType.ARMING, 3000);
			assertFalse(drone.getState().isArmed());

			UsbControlPower.sendControlMessage(drone, true);
			// Reads the last datagram the vehicle received; only the fixed leading and trailing
			// bytes are compared below.
			TestLink.awaitTrue(() -> vehicle.getLastDatagram().length == 18, 3000);
			byte[] frame = vehicle.getLastDatagram();
			assertEquals(Arrays.asList((byte) 0x01, (byte) 0x55, (byte) 0x68, (byte) 1, (byte) 0xaa, (byte) 0x16),
					Arrays.asList(frame[0], frame[1], frame[2], frame[3], frame[16], frame[17]));

			GCSHeartbeat beat = new GCSHeartbeat(drone, 100);
			beat.setActive(true);
			// The wait below passes once a 4-byte datagram is the last one received, so the second
			// activation must leave the beat running.
			beat.setActive(true); // a second activation while active
			TestLink.awaitTrue(() -> vehicle.getLastDatagram().length == 4, 3000);
			beat.setActive(false);
			// Sending a power frame after stopping makes the last datagram 18 bytes again, so any
			// later beat would replace it.
			UsbControlPower.sendControlMessage(drone, true);
			TestLink.awaitTrue(() -> vehicle.getLastDatagram().length == 18, 3000);
			// The pause gives a still-running beat time to send again before the length is
			// checked.
			Thread.sleep(300);
			assertEquals(18, vehicle.getLastDatagram().length); // no beat after deactivating
		} finally {
			TestLink.close(drone, vehicle);
		}
	}

	@Test
	public void polylineLengthSumsItsSegments() {
		// 0.001 degree of latitude is about 111.2 m; the null start point of a segment is skipped
		double length = PolylineTools.getPolylineLength(Arrays.asList(null, new Coord2D(22.0, 114.0),
				new Coord2D(22.001, 114.0), new Coord2D(22.002, 114.0)))
				.valueInMeters();
		// The 0.5 m tolerance absorbs rounding in the per-segment distance.
		assertEquals(222.4, length, 0.5);
	}
}
