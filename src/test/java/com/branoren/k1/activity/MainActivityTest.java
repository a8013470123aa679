/*
 * Drives MainActivity under Robolectric against a VehicleStandIn reached through TestLink,
 * checking what the flight screen shows and what it sends to the drone. Each test starts the
 * vehicle and builds the activity in setUp, and TestLink.close tears both down afterwards. The
 * Drone comes from the application, so its state outlives any single activity, which several tests
 * rely on. Control tiles open slider dialogs that slide() drags and releases. Results are read
 * back from views, from Drone state, or from the toast text held by ToastHelperPromt.helper.
 * Delays on the main looper are stepped with idle(), while awaitTrue and awaitEvent wait on
 * traffic over the link.
 */
package com.branoren.k1.activity;

import static com.branoren.k1.testutil.TestLink.awaitEvent;
import static com.branoren.k1.testutil.TestLink.awaitTrue;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import DataBase.DBHelper;

import com.MAVLink.Messages.ApmModes;
import com.amap.api.maps.model.LatLng;
import com.branoren.k0.R;
import com.branoren.k1.MAVLink.MavLinkArm;
import com.branoren.k1.MAVLink.MavLinkModes;
import com.branoren.k1.MAVLink.TakeOff;
import com.branoren.k1.application.KSDroidPlanner;
import com.branoren.k1.drone.Drone;
import com.branoren.k1.drone.DroneInterfaces.DroneEventsType;
import com.branoren.k1.fragment.MapFragment;
import com.branoren.k1.helpers.utils.ClickTools;
import com.branoren.k1.pop.ToastHelperPromt;
import com.branoren.k1.testutil.TestLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

import standin.VehicleStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Started fresh for every test in setUp; tearDown passes it to TestLink.close together with
	 * the drone.
	 */
	private VehicleStandIn vehicle;
	private ActivityController<MainActivity> ctl;
	private MainActivity act;
	/**
	 * Taken from the application rather than the activity, so it is the same object across the
	 * activities a single test builds.
	 */
	private Drone drone;

	@Before
	public void setUp() throws Exception {
		// The vehicle is started before the activity is built, so it can answer once a test calls
		// TestLink.connect.
		vehicle = TestLink.startVehicle();
		ToastHelperPromt.helper = null; // an earlier test's toast belongs to its window manager
		ctl = Robolectric.buildActivity(MainActivity.class).setup();
		act = ctl.get();
		drone = ((KSDroidPlanner) act.getApplication()).getDrone();
	}

	@After
	public void tearDown() {
		TestLink.close(drone, vehicle);
	}

	private void click(int id) {
		// Zeroed before every click so the time recorded by an earlier click cannot affect this
		// one.
		ClickTools.lastClickTime = 0;
		act.findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private int image(int id) {
		// Compares the drawable's source resource id, because a tile's state shows only as which
		// icon it displays.
		return shadowOf(((ImageView) act.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Drags the latest dialog's slider to `to` in steps of 25, then releases it. */
	private static Dialog slide(int seekId, int to) {
		// Always the most recently shown dialog, so callers must have just opened the one that
		// holds seekId.
		Dialog dialog = ShadowDialog.getLatestDialog();
		SeekBar bar = dialog.findViewById(seekId);
		// Each move stays below 30, which sliderIgnoresJumpsOfMoreThan30 shows is the size of jump
		// that snaps back; for to = 100 the progress goes 25, 50, 75, then 100.
		for (int p = 25; p < to; p += 25) bar.setProgress(p);
		bar.setProgress(to);
		// The release is sent by hand because setProgress alone never calls onStopTrackingTouch,
		// and the action only runs on release.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		return dialog;
	}

	private static String toast() {
		// Reads the helper's private text field by reflection; null means no helper has been
		// created since setUp cleared it.
		return ToastHelperPromt.helper == null ? null : ReflectionHelpers.getField(ToastHelperPromt.helper, "mToastContent");
	}

	private void takeOff() {
		TakeOff.sendTakeoff(drone);
		// Waits on the drone's flying flag, so the vehicle has answered the takeoff before the
		// test goes on.
		awaitTrue(() -> drone.getState().isFlying(), 5000);
	}

	private static void idle(long ms) {
		// Moves Robolectric's main-looper clock forward, running every delayed post due within
		// that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void readouts() {
		TestLink.connect(drone);
		vehicle.setSatellites(5);
		// Five satellites show in red with a low-GPS banner, and the flight mode shows P-ATT
		// before takeoff.
		awaitTrue(() -> text(R.id.tv_gps_stars).equals("5"), 5000);
		assertEquals("P-ATT", text(R.id.tv_fly_mode));
		assertEquals(act.getResources().getColor(R.color.red), ((TextView) act.findViewById(R.id.tv_gps_stars)).getCurrentTextColor());
		assertEquals(act.getString(R.string.GPS_low), text(R.id.marquee_toast_show));
		assertEquals("65%", text(R.id.tv_battery)); // 11.80 V: the first row at or below is 11730 mV

		vehicle.setSatellites(10);
		vehicle.setGroundSpeed(2.5f);
		takeOff();
		// Advancing 65 s of looper time is what makes the flight timer read 01:05 in the assertion
		// below.
		idle(65000);
		// A fresh SPEED event makes sure the speed and height views show the values sent after
		// takeoff.
		awaitEvent(drone, DroneEventsType.SPEED, 5000);
		assertEquals("Loiter", text(R.id.tv_fly_mode));
		assertEquals(act.getString(R.string.GPS_standard), text(R.id.marquee_toast_show));
		// 2.5 m/s is the ground speed set above; 3.0 m is the height the vehicle reports after
		// takeoff, which DroneLinkTest also asserts.
		assertEquals("2.5m/s 3.0m 0.0m 0° 01:05", text(R.id.fly_speed) + " " + text(R.id.fly_height) + " "
				+ text(R.id.fly_distance) + " " + text(R.id.fly_yaw_angle) + " " + text(R.id.ch_fly_time));
	}

	@Test
	public void attitudeIndicatorAndModelToggle() {
		TestLink.connect(drone);
		// Sets the phone's heading that the attitude indicator's yaw is computed against.
		act.Sensorx = 30;
		awaitEvent(drone, DroneEventsType.ATTITUDE, 5000);
		// drone yaw 0 is behind the phone's 30: 360 - 30 - 90
		assertEquals(240f, (float) ReflectionHelpers.getField(act.findViewById(R.id.attitudeIndicator), "yaw"), 0.01);

		// The 3D model view is read by reflection so its parent can be checked as the meter and
		// model panes are swapped.
		View model = ReflectionHelpers.getField(act, "_glSurfaceView");
		click(R.id.frame_meter);
		assertEquals(View.GONE, act.findViewById(R.id.frame_meter).getVisibility());
		assertSame(act.findViewById(R.id.img_3d_model), model.getParent());
		click(R.id.img_3d_model);
		assertEquals(View.VISIBLE, act.findViewById(R.id.frame_meter).getVisibility());
		// Going back to the meter detaches the model view from its container.
		assertNull(model.getParent());
	}

	@Test
	public void launchSlider() {
		TestLink.connect(drone);
		click(R.id.container_launch);
		Dialog dialog = slide(R.id.SeekBar_launch, 50);
		// Releasing at 50 starts nothing and drops the slider back to 0; only a release at 100
		// closes the dialog.
		assertEquals(0, ((SeekBar) dialog.findViewById(R.id.SeekBar_launch)).getProgress());
		slide(R.id.SeekBar_launch, 100);
		assertFalse(dialog.isShowing());
		// Once the drone is airborne the launch tile turns into a land tile.
		awaitTrue(() -> image(R.id.container_launch) == R.drawable.icon_land, 5000);

		MavLinkArm.sendArmMessage(drone, false);
		awaitTrue(() -> image(R.id.container_launch) == R.drawable.icon_launch, 5000);
		vehicle.stop(); // a takeoff nobody answers
		click(R.id.container_launch);
		slide(R.id.SeekBar_launch, 100);
		idle(5000);
		// Five seconds with no reply make the activity give up and show the takeoff-failed toast.
		assertEquals(act.getString(R.string.takeoff_fail), toast());
	}

	@Test
	public void sliderIgnoresJumpsOfMoreThan30() {
		click(R.id.container_launch);
		Dialog dialog = ShadowDialog.getLatestDialog();
		SeekBar bar = dialog.findViewById(R.id.SeekBar_launch);
		bar.setProgress(30);
		// 70 from 30 is over the 30 limit, so the listener resets the bar.
		bar.setProgress(100); // a jump snaps back to the start
		assertEquals(0, bar.getProgress());
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		// The release after the snap back leaves the dialog open, since progress is no longer at
		// the end.
		assertTrue(dialog.isShowing());
	}

	@Test
	public void landSlider() {
		TestLink.connect(drone);
		takeOff();
		// While flying, the same tile opens the land dialog, which holds SeekBar_land.
		click(R.id.container_launch);
		slide(R.id.SeekBar_land, 100);
		awaitTrue(() -> drone.getState().getMode() == ApmModes.ROTOR_LAND, 5000);
	}

	@Test
	public void returnHomeSlider() {
		click(R.id.container_backhome);
		slide(R.id.SeekBar_backhome, 100);
		// Return home is checked in three states: not connected, connected but on the ground, and
		// then flying.
		assertEquals(act.getString(R.string.before_fly_connect), toast());
		TestLink.connect(drone);
		click(R.id.container_backhome);
		slide(R.id.SeekBar_backhome, 100);
		assertEquals(act.getString(R.string.takeoff_no_rtl), toast());
		takeOff();
		click(R.id.container_backhome);
		slide(R.id.SeekBar_backhome, 100);
		awaitTrue(() -> drone.getState().getMode() == ApmModes.ROTOR_RTL, 5000);
	}

	private static Location fix(double lat) {
		// Builds a GPS location at a fixed longitude; the time fields are set to now so the
		// location manager accepts it as recent.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(113.945);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return fix;
	}

	@Test
	public void followMe() {
		LocationManager lm = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
		// GPS is switched off first so the open-GPS prompt can be reached once the drone is
		// flying.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		TestLink.connect(drone);
		click(R.id.container_follow);
		slide(R.id.SeekBar_gps_follow, 100);
		// Follow is refused on the ground before the GPS state matters.
		assertEquals(act.getString(R.string.takeoff_no_follow), toast());
		takeOff();
		click(R.id.container_follow);
		slide(R.id.SeekBar_gps_follow, 100);
		assertEquals(act.getString(R.string.open_gps), toast());

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		idle(5000); // onResume opens the phone's GPS after 5 s
		shadowOf(lm).simulateLocation(fix(22.5431));
		idle(10);
		click(R.id.container_follow);
		slide(R.id.SeekBar_gps_follow, 100);
		// The tile shows the stop icon straight away; the toast shows up 1 s later.
		assertEquals(R.drawable.icon_stop, image(R.id.container_follow));
		idle(1000);
		assertEquals("飞行器即将启动跟随", toast());
		// The toast view has a parent, so it is really attached to a window and not just created.
		assertNotNull(((View) ReflectionHelpers.getField(ToastHelperPromt.helper, "toastView")).getParent());
		idle(2000);
		shadowOf(lm).simulateLocation(fix(22.5432)); // becomes a guided point
		awaitTrue(() -> text(R.id.tv_fly_mode).equals("Follow"), 5000);

		click(R.id.container_follow);
		// Stopping goes through a confirmation dialog, which turns follow-me off and puts the
		// follow icon back.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_sure_stop_gps).performClick();
		assertFalse(drone.getFollowMe().isEnabled());
		assertEquals(R.drawable.icon_follow, image(R.id.container_follow));
	}

	@Test
	public void settingsHidesAndRestoresOverlay() {
		click(R.id.setting);
		// The control area is hidden before SetActivity starts, and the start itself comes 400 ms
		// later.
		awaitTrue(() -> act.findViewById(R.id.ll_control_area).getVisibility() == View.GONE, 2000);
		idle(400);
		assertEquals(SetActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		// Coming back through restart and resume must bring the hidden controls back.
		ctl.pause().stop().restart().start().resume();
		idle(10);
		assertEquals(View.VISIBLE, act.findViewById(R.id.ll_control_area).getVisibility());
	}

	@Test
	public void cornerTapSwapsMapAndCamera() {
		click(R.id.background_m);
		idle(1000);
		// The first tap switches to MAP mode: the camera pane goes full size and the map container
		// shrinks below half scale.
		assertEquals(MainActivity.MAP, (int) ReflectionHelpers.getStaticField(MainActivity.class, "dialog_mode"));
		assertEquals(1f, act.findViewById(R.id.fag_pic).getScaleX(), 0.001);
		assertTrue(act.findViewById(R.id.container_main).getScaleX() < 0.5f);
		click(R.id.background_m);
		idle(1000);
		// A second tap goes back to SHOW mode with the map at full scale.
		assertEquals(MainActivity.SHOW, (int) ReflectionHelpers.getStaticField(MainActivity.class, "dialog_mode"));
		assertEquals(1f, act.findViewById(R.id.container_main).getScaleX(), 0.001);
	}

	@Test
	public void exit() {
		TestLink.connect(drone);
		click(R.id.img_to_index);
		// While connected, leaving asks first; confirming both finishes the activity and drops the
		// link.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_sure_exit_main).performClick();
		assertTrue(act.isFinishing());
		assertFalse(drone.getMavClient().isConnected());

		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog before = ShadowDialog.getLatestDialog();
		click(R.id.img_to_index); // not connected: closes without asking
		assertTrue(act.isFinishing());
		// The latest dialog is still the one from before, so no new dialog was opened.
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void modeAndPrearmToasts() {
		TestLink.connect(drone);
		takeOff();
		// Each mode change is paired with the toast it must produce, in order: land, back to
		// loiter, return home, back to loiter.
		String[] toasts = { "飞行器正准备原地降落", "飞行器原地降落操作已终止", "飞行器正准备返航", "飞行器返航操作已终止" };
		ApmModes[] modes = { ApmModes.ROTOR_LAND, ApmModes.ROTOR_LOITER, ApmModes.ROTOR_RTL, ApmModes.ROTOR_LOITER };
		for (int i = 0; i < 4; i++) {
			MavLinkModes.changeFlightMode(drone, modes[i]);
			// Copied into a local variable because the lambda below can only capture effectively
			// final values, not the loop's array element.
			String expected = toasts[i];
			awaitTrue(() -> expected.equals(toast()), 5000);
		}
		MavLinkArm.sendArmMessage(drone, false);
		awaitTrue(() -> !drone.getState().isArmed(), 5000);

		// Three satellites make the vehicle refuse to arm, and the refusal text is shown as the
		// toast.
		vehicle.setSatellites(3);
		click(R.id.container_launch);
		slide(R.id.SeekBar_launch, 100);
		awaitEvent(drone, DroneEventsType.ARM_MSG_ACK, 5000);
		assertEquals(drone.getKsMsg().getMsg(), toast());
		vehicle.setSatellites(10); // the refused takeoff is still pending: arm, then disarm
		MavLinkArm.sendArmMessage(drone, true);
		awaitTrue(() -> drone.getState().isArmed(), 5000);
		MavLinkArm.sendArmMessage(drone, false);
		// Disarming with the takeoff still pending is reported as a failed takeoff.
		awaitTrue(() -> act.getString(R.string.takeoff_fail).equals(toast()), 5000);
	}

	@Test
	public void orientationSensorIsLeftAtDestroy() {
		SensorManager sm = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
		// The activity registers itself as a sensor listener when it is built and must unregister
		// by destroy.
		assertTrue(shadowOf(sm).hasListener(act));
		ctl.pause().stop().destroy();
		assertFalse(shadowOf(sm).hasListener(act));
	}

	@Test
	public void recordingFollowsTheLink() {
		click(R.id.layout_route_plan); // its route leaves the mission with it
		((MapFragment) act.getSupportFragmentManager().findFragmentById(R.id.container_main))
				.onMapClick(new LatLng(22.53, 113.94));
		ctl.pause().stop().destroy(); // a flight screen left earlier records nothing more
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestLink.connect(drone);
		awaitEvent(drone, DroneEventsType.SPEED, 5000);
		// After the new screen connects and gets a speed update there is exactly one live recorder
		// in pdbs and one row in the List table.
		assertEquals(1, act.pdbs.size());
		assertTrue(act.pdbs.get(0).isAlive());
		assertEquals(1, DatabaseUtils.queryNumEntries(new DBHelper(act).getReadableDatabase(), "List"));
		// Nor do its fragments hear the new screen's upload and recording events.
		click(R.id.layout_route_plan);
		((MapFragment) act.getSupportFragmentManager().findFragmentById(R.id.container_main))
				.onMapClick(new LatLng(22.54, 113.95));
		// Only the new tap's waypoint is in the mission, which shows the destroyed screen's route
		// was removed.
		assertEquals(1, drone.getMission().getItems().size());
		click(R.id.ll_sure_waypoint);
		// Events fired by hand here should reach only the live screen; the destroyed screen's
		// fragments must ignore them.
		drone.notifyDroneEvent(DroneEventsType.MISSION_WP_COMPLETE);
		drone.notifyDroneEvent(DroneEventsType.RECORDING);
		idle(10);
		drone.getMavClient().toggleConnectionState();
		awaitEvent(drone, DroneEventsType.DISCONNECTED, 5000);
		// Dropping the link empties pdbs, so recording stops together with the connection.
		assertTrue(act.pdbs.isEmpty());
	}

	private void wifi(NetworkInfo.State state) {
		ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		// valueOf(state.name()) works because the states used here have matching names in
		// DetailedState.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
		// The broadcast is needed for the activity's receiver to look at the new network state;
		// changing the shadow alone tells it nothing.
		act.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void wifiStateOpensAndClosesTheLink() {
		wifi(NetworkInfo.State.CONNECTED);
		// Wi-Fi coming up makes the activity open the link, shown by the first heartbeat.
		awaitEvent(drone, DroneEventsType.HEARTBEAT_FIRST, 5000);
		wifi(NetworkInfo.State.DISCONNECTED);
		idle(10);
		assertFalse(drone.getMavClient().isConnected());
	}

	private String convert(double volt) {
		// convertVolt is private, so it is called by reflection with an explicit double parameter.
		return ReflectionHelpers.callInstanceMethod(act, "convertVolt", ClassParameter.from(double.class, volt));
	}

	@Test
	public void batteryTableLookup() throws Exception {
		String[][] rows = MainActivity.getData(act.getResources().openRawResource(R.raw.battery), 0);
		// Column 0 holds millivolts and column 4 the percentage, so the top row maps 12600 mV to
		// 100%.
		assertEquals("12600 100", rows[0][0] + " " + rows[0][4]);
		assertEquals("100", convert(12.6));
		assertEquals("45", convert(11.5));
		// 9.0 V is below every row in the table and comes out as 0.
		assertEquals("0", convert(9.0));
	}

	@Test
	public void batteryShowsFirstReadingThenTrimmedMeanOf100() {
		drone.getBattery().setBattVolt(12.6);
		idle(10);
		// The first reading is shown at once: 12.6 V gives 100%.
		assertEquals("100%", text(R.id.tv_battery));
		for (int i = 0; i < 100; i++) {
			drone.getBattery().setBattVolt(i < 10 ? 0 : i < 20 ? 20 : 11.5);
		}
		idle(10);
		// Readings 2 to 100 only fill the sample, so the display stays at 100%.
		assertEquals("100%", text(R.id.tv_battery));
		drone.getBattery().setBattVolt(11.5); // the 101st reading shows the mean of the middle 80
		idle(10);
		// The 0 V and 20 V readings fall in the trimmed tails whichever 100 are used, so the mean
		// is exactly 11.5 V, which the table maps to 45%.
		assertEquals("45%", text(R.id.tv_battery));
	}
}
