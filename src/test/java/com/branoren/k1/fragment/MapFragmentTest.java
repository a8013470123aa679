/*
 * Drives MapFragment as MainActivity shows it, linked to a VehicleStandIn: the phone, plane and
 * home markers, the map type, clearing the track, planning up to fifteen points, editing and
 * dragging waypoints, route upload with and without acks, the start slider, guided flight to a
 * tapped point, and the orientation sensor lifecycle. setUp starts the vehicle before building the
 * activity, then connects, and tearDown closes both. Private fragment fields are read by name
 * through ReflectionHelpers. click() resets the ClickTools debounce and idles the main looper, so
 * dialogs and UI changes are in place before the next check.
 */
package com.branoren.k1.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.MAVLink.Messages.ApmModes;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.branoren.k0.R;
import com.branoren.k1.MAVLink.TakeOff;
import com.branoren.k1.activity.MainActivity;
import com.branoren.k1.application.KSDroidPlanner;
import com.branoren.k1.drone.Drone;
import com.branoren.k1.drone.DroneInterfaces.DroneEventsType;
import com.branoren.k1.helpers.utils.ClickTools;
import com.branoren.k1.mission.MissionItem;
import com.branoren.k1.mission.Waypoint;
import com.branoren.k1.mission.waypoints.ReturnToHome;
import com.branoren.k1.pop.ToastHelperPromt;
import com.branoren.k1.testutil.TestLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.VehicleStandIn;

/** The map panel as MainActivity hosts it, with the stand-in vehicle on loopback. */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
	private VehicleStandIn vehicle;
	private ActivityController<MainActivity> controller;
	private Drone drone;
	private MapFragment map;

	@Before
	public void setUp() throws Exception {
		// The vehicle starts first so TestLink has written its host and port into the preferences
		// before the activity is built and connected.
		vehicle = TestLink.startVehicle();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		drone = ((KSDroidPlanner) RuntimeEnvironment.getApplication()).getDrone();
		// The map panel is the fragment that fills container_main.
		map = (MapFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.container_main);
		TestLink.connect(drone);
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		TestLink.close(drone, vehicle);
	}

	/**
	 * The return type is inferred from the caller's assignment, so a mismatch shows up as a
	 * ClassCastException in the test, not here.
	 */
	private <T> T field(String name) {
		return ReflectionHelpers.getField(map, name);
	}

	private void click(int id) {
		// A zero lastClickTime lets every click pass the debounce, however quickly it follows the
		// previous one.
		ClickTools.lastClickTime = 0;
		map.getView().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void clickInDialog(int id) {
		// This does not idle the looper, so callers check state right after the click or wait on
		// their own.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	private int size(String list) {
		return ((List<?>) field(list)).size();
	}

	private static String lastToast() {
		// The most recent toast text, read from the shared ToastHelperPromt helper's
		// mToastContent.
		return ReflectionHelpers.getField(ToastHelperPromt.helper, "mToastContent");
	}

	private static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	/** Enters planning and taps n points going east. */
	private void plan(int n) {
		click(R.id.layout_route_plan);
		for (int i = 0; i < n; i++) {
			// Each point is 0.001 degrees further east: for n = 3 the longitudes are 113.950,
			// 113.951 and 113.952 at the same latitude.
			map.onMapClick(new LatLng(22.54, 113.95 + i * 0.001));
		}
	}

	private void takeOff() {
		TakeOff.sendTakeoff(drone);
		// Takeoff counts as done only when the state reports both armed and flying, within 5 s.
		TestLink.awaitTrue(() -> drone.getState().isArmed() && drone.getState().isFlying(), 5000);
	}

	private void upload() {
		// Upload takes two steps: the waypoint button opens a dialog, and ll_sure_writein confirms
		// the write.
		click(R.id.ll_sure_waypoint);
		clickInDialog(R.id.ll_sure_writein);
	}

	@Test
	public void phoneAndPlaneMarkersTrackMapTypeAndClearTrack() {
		AMapLocation fix = new AMapLocation("gps");
		fix.setLatitude(22.55);
		fix.setLongitude(113.96);
		map.onLocationChanged(fix);
		Marker phone = field("marker_device");
		assertEquals(22.55, phone.getPosition().latitude, 0.01);
		map.onMarkerClick(phone); // no title: not a plan point

		takeOff();
		// The home marker and the track only appear once telemetry arrives while flying.
		TestLink.awaitTrue(() -> field("marker_home") != null && size("list_path") > 0, 5000);
		// The expected marker positions use the fragment's own WGS84 to GCJ02 conversion of the
		// vehicle's coordinate, so any conversion error would show on both sides.
		LatLng plane = map.WGS84toGCJ02(22.5431, 113.945);
		assertEquals(plane.longitude, ((Marker) field("marker_plane")).getPosition().longitude, 1e-9);
		assertEquals(plane.latitude, ((Marker) field("marker_home")).getPosition().latitude, 1e-9);

		click(R.id.layout_change_map);
		((View) field("ll_satellite_map")).performClick();
		assertEquals(AMap.MAP_TYPE_SATELLITE, ((AMap) field("aMap")).getMapType());

		// Landing is awaited until the vehicle disarms, and the track is cleared only after that,
		// through the dialog's confirm.
		drone.getState().changeFlightMode(ApmModes.ROTOR_LAND);
		TestLink.awaitTrue(() -> !drone.getState().isArmed(), 5000);
		click(R.id.layout_delete_track);
		clickInDialog(R.id.tv_sure_delete_track);
		assertEquals(0, size("list_path"));
	}

	@Test
	public void planUpToFifteenPointsEraseAndLeave() {
		// The 16th tap is refused with the limit toast, leaving 15 markers joined by 14 lines, one
		// between each pair of neighbours.
		plan(16);
		assertEquals("航点已达到上限", lastToast());
		assertEquals(15, size("planMarkers"));
		assertEquals(14, size("planLines"));
		List<MissionItem> items = drone.getMission().getItems();
		assertEquals(15, items.size());
		// A newly tapped waypoint gets the default altitude of 20 m.
		assertEquals(20, ((Waypoint) items.get(14)).getCoordinate().getAltitude().valueInMeters(), 0);

		// The eraser removes the last point together with the line that led to it.
		click(R.id.re_eraser);
		assertEquals(14, items.size());
		assertEquals(13, size("planLines"));

		// Pressing route planning again while planning asks to exit; confirming clears both the
		// mission items and the markers.
		click(R.id.layout_route_plan);
		clickInDialog(R.id.ll_sure_exit_routrplan);
		assertTrue(items.isEmpty() && size("planMarkers") == 0);
	}

	@Test
	public void wheelsEditAWaypointAndDragMovesIt() {
		plan(2);
		List<Marker> markers = field("planMarkers");
		// Clicking a plan marker opens the waypoint editor dialog with its altitude and delay
		// wheels.
		map.onMarkerClick(markers.get(1));
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int id : new int[] { R.id.altitudePicker, R.id.waypointDelayPicker }) {
			View wheel = dialog.findViewById(id);
			// dragged far left: the wheel stops at its highest value
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -100000, 10, 0));
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -100000, 10, 0));
		}
		clickInDialog(R.id.textView_confirm);
		Waypoint edited = (Waypoint) drone.getMission().getItems().get(1);
		// With both wheels at their top values, the edited waypoint gets an altitude of 200 m and
		// a delay of 60.
		assertEquals(200, edited.getCoordinate().getAltitude().valueInMeters(), 0);
		assertEquals(60, edited.getDelay(), 0);

		// Dragging converts the new GCJ02 position back to WGS84 and keeps the waypoint's 20 m
		// altitude.
		markers.get(0).setPosition(new LatLng(22.6, 113.9));
		map.onMarkerDragEnd(markers.get(0));
		Waypoint moved = (Waypoint) drone.getMission().getItems().get(0);
		assertEquals(map.GCJ02toWGS84(22.6, 113.9).latitude, moved.getCoordinate().getLat(), 1e-9);
		assertEquals(20, moved.getCoordinate().getAltitude().valueInMeters(), 0);
		// A second drag of the same marker updates the waypoint again, so the update is not
		// limited to the first drag.
		markers.get(0).setPosition(new LatLng(22.61, 113.9));
		map.onMarkerDragEnd(markers.get(0));
		moved = (Waypoint) drone.getMission().getItems().get(0);
		assertEquals(map.GCJ02toWGS84(22.61, 113.9).latitude, moved.getCoordinate().getLat(), 1e-9);
	}

	@Test
	public void uploadAddsReturnHomeAndTurnsTheButtonToStart() {
		plan(2);
		upload();
		// Up to 10 s is allowed for the vehicle to acknowledge every item of the route.
		TestLink.awaitEvent(drone, DroneEventsType.MISSION_WP_COMPLETE, 10000);
		assertEquals("Route uploaded", dialogText(R.id.tv_writein_state));
		assertEquals("Start", ((TextView) map.getView().findViewById(R.id.tv_sure_waypoint)).getText().toString());
		// The vehicle stores the two planned points plus a ReturnToHome appended by the upload.
		assertEquals(3, vehicle.getMission().size());
		assertTrue(drone.getMission().getItems().get(2) instanceof ReturnToHome);
	}

	@Test
	public void uploadWithoutAcksShowsFailure() {
		// With acking turned off, the upload can only fail, so up to 30 s is allowed for
		// MISSION_WP_FAIL.
		vehicle.setAcking(false);
		plan(1);
		upload();
		TestLink.awaitEvent(drone, DroneEventsType.MISSION_WP_FAIL, 30000);
		assertEquals("Route upload failed", dialogText(R.id.tv_writein_state));
		// After a failed upload the button still reads Upload, and a tap still adds a point
		// without any ReturnToHome left behind.
		assertEquals("Upload", ((TextView) map.getView().findViewById(R.id.tv_sure_waypoint)).getText().toString());
		map.onMapClick(new LatLng(22.54, 113.96));
		assertWaypointsOnlyAndLastMarkerOpens();
	}

	@Test
	public void startSliderTakesOffThenAuto() {
		plan(2);
		upload();
		TestLink.awaitEvent(drone, DroneEventsType.MISSION_WP_COMPLETE, 10000);
		click(R.id.ll_sure_waypoint);
		SeekBar slider = (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.SeekBar_route);
		// A jump straight to 80 is put back to 0, while steps of 25 up to 100 are kept, so the
		// slider has to be moved gradually.
		slider.setProgress(80);
		assertEquals(0, slider.getProgress());
		for (int p = 25; p <= 100; p += 25) {
			slider.setProgress(p);
		}
		// Releasing the slider at the end starts the takeoff, and the mode then switches to AUTO
		// while the vehicle is flying.
		shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
		TestLink.awaitTrue(() -> drone.getState().getMode() == ApmModes.ROTOR_AUTO, 5000);
		assertTrue(drone.getState().isFlying());
	}

	@Test
	public void tapWhileFlyingSendsTheGuidedPoint() {
		takeOff();
		// The plane's position must be known before a tap can become a guided target.
		TestLink.awaitTrue(() -> field("latLng_plane") != null, 5000);
		// While flying, a tap only proposes the point; the confirm places the fly marker at the
		// tapped longitude, draws the fly line, and switches the mode to GUIDED.
		map.onMapClick(new LatLng(22.545, 113.95));
		((View) field("tv_pointfly_confirm")).performClick();
		assertEquals(113.95, ((Marker) field("marker_fly")).getPosition().longitude, 1e-9);
		assertNotNull(field("polyline_fly"));
		TestLink.awaitTrue(() -> drone.getState().getMode() == ApmModes.ROTOR_GUIDED, 5000);
	}

	@Test
	public void tapAfterUploadAsksBeforeEditingTheRoute() {
		plan(1);
		upload();
		TestLink.awaitEvent(drone, DroneEventsType.MISSION_WP_COMPLETE, 10000);
		map.onMapClick(new LatLng(22.54, 113.96));
		// After an upload, a first tap adds nothing and opens a dialog; only after
		// addWaypoint_confirm does the next tap add a marker.
		assertEquals(1, size("planMarkers"));
		clickInDialog(R.id.addWaypoint_confirm);
		map.onMapClick(new LatLng(22.54, 113.96));
		assertEquals(2, size("planMarkers"));
		assertWaypointsOnlyAndLastMarkerOpens();
	}

	@Test
	public void eraseAfterUploadThenTapKeepsReturnHomeOutOfTheRoute() {
		plan(3);
		upload();
		TestLink.awaitEvent(drone, DroneEventsType.MISSION_WP_COMPLETE, 10000);
		click(R.id.re_eraser);
		map.onMapClick(new LatLng(22.55, 113.96));
		// The upload held three waypoints plus ReturnToHome; after the eraser and one new tap the
		// mission holds three items, all of them Waypoints.
		assertEquals(3, drone.getMission().getItems().size());
		assertWaypointsOnlyAndLastMarkerOpens();
	}

	@Test
	public void eraseTheOnlyPointAfterUploadThenTapOpensTheNewPoint() {
		plan(1);
		upload();
		TestLink.awaitEvent(drone, DroneEventsType.MISSION_WP_COMPLETE, 10000);
		click(R.id.re_eraser);
		map.onMapClick(new LatLng(22.55, 113.96));
		assertWaypointsOnlyAndLastMarkerOpens();
	}

	@Test
	public void aDestroyedMapLeavesTheOrientationSensor() {
		SensorManager sm = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
		// The fragment registers itself as a sensor listener while shown, and destroying the
		// activity removes it.
		assertTrue(shadowOf(sm).hasListener(map));
		controller.pause().stop().destroy();
		assertFalse(shadowOf(sm).hasListener(map));
		// A new activity is built because tearDown pauses, stops and destroys the controller
		// again.
		controller = Robolectric.buildActivity(MainActivity.class).setup(); // for tearDown
	}

	/**
	 * Shared check: no ReturnToHome or other non-Waypoint item is left in the mission, and the
	 * last marker still opens the waypoint editor.
	 */
	private void assertWaypointsOnlyAndLastMarkerOpens() {
		for (MissionItem item : drone.getMission().getItems()) {
			assertTrue(item instanceof Waypoint);
		}
		List<Marker> markers = field("planMarkers");
		map.onMarkerClick(markers.get(markers.size() - 1));
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.altitudePicker));
	}
}
