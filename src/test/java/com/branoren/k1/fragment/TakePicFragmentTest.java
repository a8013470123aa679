/*
 * Tests the camera panel hosted by MainActivity: the UDP scan for the camera module after Wi-Fi
 * connects, the Player state across pause, STOP_VIDEO and resume, shutter and recording feedback
 * through the drone link, the photo and video mode switch with the album launch, and per-view
 * frame storage in DisplayView. setUp starts the vehicle and builds the activity; only the shutter
 * test connects the drone. The fragment's scan fields are read and set by name through
 * ReflectionHelpers to drive and observe the retry without waiting for real timeouts.
 */
package com.branoren.k1.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.branoren.k0.R;
import com.branoren.k1.activity.MainActivity;
import com.branoren.k1.application.KSDroidPlanner;
import com.branoren.k1.drone.Drone;
import com.branoren.k1.drone.DroneInterfaces.DroneEventsType;
import com.branoren.k1.testutil.TestLink;
import com.demo.sdk.DisplayView;
import com.demo.sdk.Enums;
import com.demo.sdk.Player;
import com.demo.sdk.Scanner;
import com.w.album.ImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import standin.VehicleStandIn;

@RunWith(RobolectricTestRunner.class)
public class TakePicFragmentTest {
	private VehicleStandIn vehicle;
	private ActivityController<MainActivity> ctl;
	private MainActivity act;
	private Drone drone;

	@Before
	public void setUp() throws Exception {
		vehicle = TestLink.startVehicle();
		ctl = Robolectric.buildActivity(MainActivity.class).setup();
		act = ctl.get();
		drone = ((KSDroidPlanner) act.getApplication()).getDrone();
	}

	@After
	public void tearDown() {
		TestLink.close(drone, vehicle);
	}

	private int background(int id) {
		// The drawable resource a view's background was inflated from, used to tell shutter states
		// apart.
		return shadowOf(act.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void scanRetriesAfterASilentWindowFindsTheModuleAndThePlayerPlays() throws Exception {
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0100007F; // 127.0.0.1
		WifiManager wm = (WifiManager) act.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wm).setDhcpInfo(dhcp);
		TakePicFragment fragment = ReflectionHelpers.getField(act, "takePicFragment");
		Player player = ReflectionHelpers.getField(fragment, "_player");
		ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is reported as connected, and the connectivity broadcast then starts the first
		// scan.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		act.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// A nonzero scan_time shows the scan has begun.
		TestLink.awaitTrue(() -> (long) ReflectionHelpers.getField(fragment, "scan_time") != 0, 5000);
		ReflectionHelpers.setField(fragment, "scan_time", System.currentTimeMillis() - 10000); // 10 s of silence
		// Once scan_time is backdated, the fragment drops connectService, which shows it has given
		// up on the silent scan.
		TestLink.awaitTrue(() -> ReflectionHelpers.getField(fragment, "connectService") == null, 5000);
		// A socket bound to SCAN_PORT on loopback acts as the module and answers exactly one
		// probe, replying to the probe's sender address.
		try (DatagramSocket module = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), Scanner.SCAN_PORT))) {
			new Thread(() -> {
				try {
					DatagramPacket probe = new DatagramPacket(new byte[16], 16);
					module.receive(probe);
					module.send(new DatagramPacket("cam".getBytes(), 3, probe.getSocketAddress()));
				} catch (Exception e) {
					// closed
				}
			}).start();
			// A second broadcast starts a new scan, which now gets the reply, and the player
			// reaches PLAYING within 10 s.
			act.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			TestLink.awaitTrue(() -> player.getState() == Enums.State.PLAYING, 10000);
		}
		// Pausing the activity returns the player to IDLE, and neither STOP_VIDEO nor resuming
		// starts it again.
		ctl.pause();
		assertEquals(Enums.State.IDLE, player.getState());
		act.sendBroadcast(new Intent(TakePicFragment.STOP_VIDEO));
		shadowOf(Looper.getMainLooper()).idle();
		ctl.resume();
		assertEquals(Enums.State.IDLE, player.getState());
	}

	@Test
	public void shutterAndRecordingFeedback() {
		TestLink.connect(drone);
		act.findViewById(R.id.img_operate).performClick(); // photo: operate 0 answers, no recording
		// The OPERATE event confirms the vehicle answered the photo command, and the button keeps
		// its camera background.
		TestLink.awaitEvent(drone, DroneEventsType.OPERATE, 5000);
		assertEquals(R.drawable.bg_cycle_camera_selector, background(R.id.img_operate));

		((CheckBox) act.findViewById(R.id.ck_mode)).setChecked(true);
		act.findViewById(R.id.img_operate).performClick(); // video: operate 1 starts recording
		TestLink.awaitTrue(() -> drone.getCamera().isRecording(), 5000);
		// The background changes once recording is reported; a second click stops recording and
		// shows the red background.
		TestLink.awaitTrue(() -> background(R.id.img_operate) == R.drawable.bg_c_video_square, 5000);
		act.findViewById(R.id.img_operate).performClick();
		TestLink.awaitTrue(() -> background(R.id.img_operate) == R.drawable.bg_cycle_red, 5000);
	}

	@Test
	public void modeSwitchAndAlbum() {
		((CheckBox) act.findViewById(R.id.ck_mode)).setChecked(true);
		// Checking the mode switches to the video icon and shows the timer row; unchecking brings
		// back the camera icon and hides it.
		assertEquals(R.drawable.ic_video, shadowOf(((ImageView) act.findViewById(R.id.img_takevideo)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, act.findViewById(R.id.lineartime).getVisibility());
		((CheckBox) act.findViewById(R.id.ck_mode)).setChecked(false);
		assertEquals(R.drawable.ic_camera, shadowOf(((ImageView) act.findViewById(R.id.img_takepic)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, act.findViewById(R.id.lineartime).getVisibility());
		act.findViewById(R.id.img_to_album).performClick();
		assertEquals(ImageActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	private static void frame(DisplayView view) {
		// A 2 by 2 frame, with the same 4-byte array passed as all three planes.
		byte[] plane = new byte[4];
		ReflectionHelpers.callInstanceMethod(view, "updateFrame", ClassParameter.from(int.class, 2), ClassParameter.from(int.class, 2),
				ClassParameter.from(byte[].class, plane), ClassParameter.from(byte[].class, plane), ClassParameter.from(byte[].class, plane));
	}

	@Test
	public void eachVideoViewKeepsItsOwnFramesWithOrWithoutOpenGL() {
		DisplayView plain = act.findViewById(R.id.sview); // this device has no OpenGL ES 2
		frame(plain);
		// Without OpenGL ES 2 on the device, takePhoto returns null even after a frame arrives.
		assertNull(ReflectionHelpers.callInstanceMethod(plain, "takePhoto"));
		ConfigurationInfo gles2 = new ConfigurationInfo();
		gles2.reqGlEsVersion = 0x20000;
		// The new configuration only applies to views built afterwards, which is why a and b are
		// created here.
		shadowOf((ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
		DisplayView a = new DisplayView(act), b = new DisplayView(act);
		frame(a);
		assertNotNull(ReflectionHelpers.callInstanceMethod(a, "takePhoto"));
		// b never received a frame, so it returns null: each view keeps its own frames.
		assertNull(ReflectionHelpers.callInstanceMethod(b, "takePhoto"));
	}
}
