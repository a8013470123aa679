/*
 * Helpers the screen tests share to run the application's Drone against a VehicleStandIn on
 * loopback and to wait for asynchronous results. startVehicle writes the host and port preferences
 * that UdpConnection reads, connect opens the link and waits for the first heartbeat, awaitEvent
 * and awaitTrue poll while idling the main looper so posted callbacks can run, and close undoes
 * both. Tests call them in that order: startVehicle, connect, any waits, then close in @After.
 */
package com.branoren.k1.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.branoren.k1.connection.UdpConnection;
import com.branoren.k1.drone.Drone;
import com.branoren.k1.drone.DroneInterfaces.DroneEventsType;
import com.branoren.k1.drone.DroneInterfaces.OnDroneListener;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.EnumSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.VehicleStandIn;

/** Test link to the vehicle stand-in on loopback, shared by the screen tests. */
public final class TestLink {

	/** Starts the stand-in on a free port and points the app's pref_drone_host/port at 127.0.0.1:port. */
	public static VehicleStandIn startVehicle() throws IOException {
		// Port 0 lets a free port be chosen, and getPort reports the one that was bound.
		VehicleStandIn vehicle = new VehicleStandIn(0);
		vehicle.start();
		// commit writes the preferences synchronously, so they are in place before any connection
		// reads them.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(UdpConnection.PREF_HOST, "127.0.0.1")
				.putString(UdpConnection.PREF_PORT, String.valueOf(vehicle.getPort())).commit();
		return vehicle;
	}

	/** Opens the (closed) link and waits up to 10 s for CONNECTED and HEARTBEAT_FIRST. */
	public static void connect(Drone drone) {
		Set<DroneEventsType> seen = EnumSet.noneOf(DroneEventsType.class);
		// The listener is added before the toggle, so events fired during the toggle are not
		// missed.
		OnDroneListener listener = (event, d) -> seen.add(event);
		drone.addDroneListener(listener);
		// The toggle opens the link only because it is closed here; on an open link it would close
		// it.
		drone.getMavClient().toggleConnectionState();
		try {
			awaitTrue(() -> seen.contains(DroneEventsType.CONNECTED) && seen.contains(DroneEventsType.HEARTBEAT_FIRST), 10000);
		} finally {
			// The listener is removed in finally, so a timeout does not leave it attached to the
			// drone.
			drone.removeDroneListener(listener);
		}
	}

	/** Waits, idling the main looper, until drone fires event; fails after timeoutMs. */
	public static void awaitEvent(Drone drone, DroneEventsType event, long timeoutMs) {
		Set<DroneEventsType> seen = EnumSet.noneOf(DroneEventsType.class);
		OnDroneListener listener = (e, d) -> seen.add(e);
		drone.addDroneListener(listener);
		try {
			awaitTrue(() -> seen.contains(event), timeoutMs);
		} finally {
			drone.removeDroneListener(listener);
		}
	}

	/** Waits, idling the main looper, until condition holds; fails after timeoutMs. */
	public static void awaitTrue(BooleanSupplier condition, long timeoutMs) {
		// The condition is checked after each idle and before the deadline test, so a condition
		// that becomes true right at the deadline still passes; polls are about 10 ms apart.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out after " + timeoutMs + " ms");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupted wait is reported as a test failure instead of being ignored.
				throw new AssertionError(e);
			}
		}
	}

	/** Closes the drone's link if open and stops the stand-in (call in @After). */
	public static void close(Drone drone, VehicleStandIn vehicle) {
		// Toggling only while connected keeps close from opening a link that a test never opened.
		if (drone.getMavClient().isConnected()) {
			drone.getMavClient().toggleConnectionState();
		}
		vehicle.stop();
	}
}
