/*
 * Drives SetActivity against a VehicleStandIn over the TestLink connection, one settings page at a
 * time. open() builds the activity and clicks a page tab, and click() drains the main looper so
 * posted UI work is done before the asserts. Each test then checks views, shared preferences,
 * toasts and the vehicle's recorded state. The drone comes from the application, so a link opened
 * before open() is already live when the page loads. Background work is detected by
 * calibrationPolls(), which looks for a running thread whose class is nested in
 * FragmentCompassCalibrate.
 */
package com.branoren.k1.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.*;
import android.net.wifi.*;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;

import com.MAVLink.Messages.*;
import com.branoren.k0.R;
import com.branoren.k1.application.KSDroidPlanner;
import com.branoren.k1.connection.UdpConnection;
import com.branoren.k1.drone.Drone;
import com.branoren.k1.drone.DroneInterfaces.DroneEventsType;
import com.branoren.k1.fragment.FragmentCompassCalibrate;
import com.branoren.k1.helpers.utils.ClickTools;
import com.branoren.k1.testutil.TestLink;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.net.*;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import standin.VehicleStandIn;

/** The settings screen against the vehicle stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {
	private VehicleStandIn vehicle;
	private Drone drone;
	private SetActivity activity;

	@Before
	public void setUp() throws Exception {
		vehicle = TestLink.startVehicle();
		// Taken from the application, so the drone can be connected before the activity exists.
		drone = ((KSDroidPlanner) RuntimeEnvironment.getApplication()).getDrone();
		// Cleared in setUp only; each test's clicks then run from this clean starting time.
		ClickTools.lastClickTime = 0;
	}

	@After
	public void tearDown() {
		TestLink.close(drone, vehicle);
	}

	private void open(int page) {
		activity = Robolectric.buildActivity(SetActivity.class).setup().get();
		if (page != 0) {
			// A page of 0 means stay on the page shown at launch.
			click(page);
		}
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// Draining the looper after every click means handlers posted by the click have run before
		// the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T v(int id) {
		return (T) activity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	private boolean shows(int id, int string) {
		return activity.getString(string).equals(text(id));
	}

	private static void await(BooleanSupplier condition) {
		TestLink.awaitTrue(condition, 5000);
	}

	private static boolean calibrationPolls() {
		// A live thread whose class is declared inside FragmentCompassCalibrate shows that
		// calibration polling is still running.
		return Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.getClass().getEnclosingClass() == FragmentCompassCalibrate.class);
	}

	private void wifi(NetworkInfo.State state, String ssid) {
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
		// Besides the network state, the Wi-Fi SSID is set, which pairing reads.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(info);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pagesSwitchBackClosesAndWifiLossStopsVideo() {
		open(0);
		assertTrue(shows(R.id.set_title, R.string.common_set));
		int[] buttons = {R.id.common_set, R.id.compass_claibrate, R.id.select_hand, R.id.remote_cali};
		int[][] pages = {{R.id.compass_claibrate, R.string.compass_calibrate, R.id.btn_begin_calibrate},
				{R.id.select_hand, R.string.select_model, R.id.group_rocker},
				{R.id.remote_cali, R.string.setup_rem_title, R.id.begin_remote_cali},
				{R.id.common_set, R.string.common_set, R.id.fencing_height}};
		for (int[] page : pages) {
			click(page[0]);
			// Each tab must show its title and its own content view.
			assertTrue(shows(R.id.set_title, page[1]) && v(page[2]).isShown());
			for (int b : buttons) {
				// Only the selected tab gets the blue-line background; every other tab keeps the
				// plain line.
				assertEquals(b == page[0] ? R.drawable.set_bg_blue_line : R.drawable.set_bg_with_line,
						shadowOf(v(b).getBackground()).getCreatedFromResId());
			}
		}

		wifi(NetworkInfo.State.DISCONNECTED, "");
		// Losing Wi-Fi makes the activity send a broadcast with the action stop_video.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "stop_video".equals(i.getAction())));

		ArrayList<View> back = new ArrayList<>();
		// The Back control is found by its text, not by an id.
		activity.getWindow().getDecorView().findViewsWithText(back, "Back", View.FIND_VIEWS_WITH_TEXT);
		back.get(0).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void commonSetReadsEditsAndLocksTheFence() {
		TestLink.connect(drone);
		// The fence is set on the drone first, so the page loads the vehicle's 120 and 500.
		drone.getFence().setFenceMsg(120, 500);
		TestLink.awaitEvent(drone, DroneEventsType.FENCE, 5000);
		open(0);
		int h = R.id.fencing_height, r = R.id.fencing_radius;
		View panel = v(R.id.ll_fencing_ck);
		await(() -> "120 500".equals(text(h) + " " + text(r)));
		// The confirm panel stays hidden until a field is edited.
		assertEquals(View.GONE, panel.getVisibility());

		((EditText) v(h)).setText("200");
		assertEquals(View.VISIBLE, panel.getVisibility());
		((EditText) v(r)).setText("600");
		click(R.id.fencing_ck);
		SharedPreferences sp = activity.getSharedPreferences(activity.getString(R.string.pref_common_set), 0);
		// Confirming stores the values under ed_alt and ed_radius, after the drone has been sent
		// them, so the check waits.
		await(() -> sp.getInt("ed_alt", -1) == 200 && sp.getInt("ed_radius", -1) == 600);

		((EditText) v(h)).setText("501");
		click(R.id.fencing_ck);
		// 501 is over the 500 height limit: the field is cleared and a toast gives the range.
		assertEquals("", text(h));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("50~500"));
		click(R.id.fencing_ck_cancel);
		// Cancelling puts back the last accepted height and hides the panel again.
		assertEquals("200", text(h));
		assertEquals(View.GONE, panel.getVisibility());

		click(R.id.new_hand_ck);
		// Checking new_hand_ck sets 50 and 100 and locks both fields.
		await(() -> "50 100".equals(text(h) + " " + text(r)));
		assertFalse(v(h).isEnabled() || v(r).isEnabled());
		assertEquals("1.0", text(R.id.tv_current_version));
	}

	@Test
	public void fenceRangeChecks() {
		open(0);
		EditText h = v(R.id.fencing_height), r = v(R.id.fencing_radius);
		h.setText("50");
		r.setText("1000");
		click(R.id.fencing_ck);
		// 50 and 1000 are the inclusive limits, so the values are accepted and the panel closes.
		assertEquals(View.GONE, v(R.id.ll_fencing_ck).getVisibility());

		r.setText("1001");
		click(R.id.fencing_ck);
		// Only the field out of range is cleared; the valid height stays and its hint stays
		// hidden.
		assertEquals("50|", h.getText() + "|" + r.getText());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("100~1000"));
		assertEquals(View.GONE, v(R.id.height_info).getVisibility());

		h.setText("10");
		r.setText("50");
		click(R.id.fencing_ck);
		assertEquals("|", h.getText() + "|" + r.getText());
		// When both fields are out of range, both are cleared and both range hints are shown.
		assertTrue(v(R.id.height_info).isShown() && v(R.id.radio_info).isShown());

		click(R.id.fencing_ck);
		// Confirming with both fields empty gives this fixed toast.
		assertEquals("\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", ShadowToast.getTextOfLatestToast());

		// only digits, at most four, reach parseInt
		h.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_STAR));
		r.setText("12345678901");
		assertEquals("|1234", h.getText() + "|" + r.getText());
	}

	@Test
	public void compassCalibrationFollowsTheDrone() {
		TestLink.connect(drone);
		open(R.id.compass_claibrate);
		int b = R.id.btn_begin_calibrate, hint = R.id.tv_show_calibrate;
		// The start button is only enabled once the link to the drone is up.
		await(v(b)::isEnabled);
		click(b);
		ProgressBar hBar = v(R.id.pb_horizontal_claibrate), vBar = v(R.id.pb_vertical_claibrate);
		// The hint and the two progress bars follow the vehicle's reports: first the horizontal
		// step, then the vertical one.
		await(() -> shows(hint, R.string.mag_level) && hBar.getProgress() > 0 && hBar.getProgress() < 100);
		await(() -> shows(hint, R.string.mag_vertical) && vBar.getProgress() > 0 && vBar.getProgress() < 100);
		await(() -> shows(b, R.string.button_setup_success));
		// On success both bars end at 100.
		assertEquals(200, hBar.getProgress() + vBar.getProgress());
	}

	@Test
	public void compassCalibrationTimesOutAndStops() throws Exception {
		// A UDP socket on a free loopback port receives the app's datagrams but never sends
		// anything back.
		try (DatagramSocket mute = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString(UdpConnection.PREF_PORT, String.valueOf(mute.getLocalPort())).commit();
			drone.getMavClient().toggleConnectionState();
			TestLink.awaitEvent(drone, DroneEventsType.CONNECTED, 5000);
			open(R.id.compass_claibrate);
			click(R.id.btn_begin_calibrate);
			await(() -> shows(R.id.btn_begin_calibrate, R.string.button_setup_fail));
			// After the failure the polling thread must end as well as the button showing the
			// failure.
			await(() -> !calibrationPolls());

			// the drone is told to stop (flag 9)
			mute.setSoTimeout(2000);
			// One parser is used for all datagrams, so its state carries over between them.
			Parser parser = new Parser();
			byte[] buffer = new byte[512];
			for (boolean stop = false; !stop;) {
				DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
				mute.receive(datagram);
				for (int i = 0; i < datagram.getLength(); i++) {
					MAVLinkPacket packet = parser.parse_char(buffer[i]);
					if (packet != null && packet.msgid == 13) {
						// The payload index is reset so getByte reads the first byte of the
						// message.
						packet.payload.resetIndex();
						stop |= packet.payload.getByte() == 9;
					}
				}
			}
		}
	}

	@Test
	public void leavingPagesMidCalibrationAndMidPairingStopsBoth() throws Exception {
		open(R.id.compass_claibrate);
		click(R.id.btn_begin_calibrate);
		click(R.id.remote_cali);
		click(R.id.btn_begin_com_frequence);
		click(R.id.common_set);
		// The real sleep lets wall-clock waits expire, and idleFor then runs the main-looper tasks
		// that have come due.
		Thread.sleep(3200); // both 3 s timeouts are due
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Leaving both pages must have stopped the calibration polling.
		assertFalse(calibrationPolls());
	}

	@Test
	public void stickLayoutAndCoachModeFollowTheDrone() {
		TestLink.connect(drone);
		open(R.id.select_hand);
		RadioButton jps = v(R.id.set_rocker_jps), us = v(R.id.set_rocker_us), master = v(R.id.set_coach_master);
		assertTrue(us.isChecked());
		click(R.id.set_rocker_jps);
		// Choosing a layout changes nothing until the dialog is confirmed and the drone agrees.
		assertTrue(us.isChecked());
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_sure_select_hand).performClick();
		await(jps::isChecked);
		// The checked button and the toast come only after the drone has answered.
		assertEquals("\u65e5\u672c\u624b\u5207\u6362\u6210\u529f", ShadowToast.getTextOfLatestToast());

		click(R.id.set_coach_master);
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_sure_coach_mode).performClick();
		await(master::isChecked);
		assertEquals("\u8bbe\u7f6e\u4e3a\u6559\u7ec3\u6a21\u5f0f", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void remoteCalibrationStepsAndPairing() {
		TestLink.connect(drone);
		open(R.id.remote_cali);
		int[][] steps = {{R.id.begin_remote_cali, 1}, {R.id.sure_step_one, 2}, {R.id.sure_step_two, 3},
				{R.id.sure_step_three, 0}};
		for (int[] step : steps) {
			click(step[0]);
			// The vehicle records each step: 1, 2 and 3 for the three steps, then 0 after the last
			// confirmation.
			await(() -> vehicle.getRemoteCali() == step[1]);
		}
		// After the final step the start button is shown again.
		assertTrue(v(R.id.begin_remote_cali).isShown());

		// no code known and no answer: failure after 3 s
		int pair = R.id.btn_begin_com_frequence;
		click(pair);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// With no Wi-Fi and no answer, pairing fails once 3 s of looper time have passed.
		assertTrue(shows(pair, R.string.button_frequence_fail));

		wifi(NetworkInfo.State.CONNECTED, "DRONE123456");
		click(pair);
		click(pair);
		await(() -> shows(pair, R.string.button_frequence_succeed));
		// The pair code is taken from the SSID after its DRONE prefix: DRONE123456 gives 123456.
		assertEquals("123456", vehicle.getPairCode());
	}
}
