/*
 * Runs IndexActivity against the vehicle from TestLink. The tests cover the landing screen and
 * intro video, connecting on the first heartbeat or failing after 5 s, the bottom bar, quitting on
 * a double back press, copying the manual and the update service. setUp gives each test the
 * vehicle and the application's Drone, and tearDown closes both and drains the main looper so
 * nothing posted leaks into the next test.
 */
package com.branoren.k1.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoren.k0.R;
import com.branoren.k1.application.KSDroidPlanner;
import com.branoren.k1.drone.Drone;
import com.branoren.k1.service.UpdateService;
import com.branoren.k1.testutil.TestLink;
import com.w.album.ImageActivity;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import standin.VehicleStandIn;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {
	private VehicleStandIn vehicle;
	private Drone drone;

	@Before
	public void setUp() throws Exception {
		vehicle = TestLink.startVehicle();
		drone = ((KSDroidPlanner) RuntimeEnvironment.getApplication()).getDrone();
		// as on a device, a player used in the wrong state goes to its error state
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
	}

	@After
	public void tearDown() {
		TestLink.close(drone, vehicle);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static IndexActivity launch() {
		// setup takes the activity through create, start and resume to a visible window, so its
		// views and click handlers are ready.
		return Robolectric.buildActivity(IndexActivity.class).setup().get();
	}

	private static CharSequence connectText(Activity act) {
		return ((TextView) act.findViewById(R.id.tv_connect)).getText();
	}

	@Test
	public void landingShowsConnectAndLoopsTheIntroVideo() {
		IndexActivity act = launch();
		assertEquals(View.VISIBLE, act.findViewById(R.id.frame_connect).getVisibility());
		assertEquals("Connect", connectText(act).toString());
		// the media framework knows the video at R.raw.intro, the number the activity plays
		Uri intro = Uri.parse("android.resource://com.branoren.k0/" + R.raw.intro);
		// Registers 3000 ms of media for that URI so the player can be prepared; without an entry
		// the data source is unknown.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(act, intro), new ShadowMediaPlayer.MediaInfo(3000, 0));
		SurfaceView surface = act.findViewById(R.id.surfaceview);
		// Surfaces are not created on their own here, so every registered callback is called by
		// hand, and surfaceCreated is what starts the player.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		// Reads the player from the private field mediaPlayer, so renaming that field breaks this
		// test.
		MediaPlayer player = ReflectionHelpers.getField(act, "mediaPlayer");
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		assertEquals(DataSource.toDataSource(act, intro), shadowOf(player).getDataSource());
	}

	@Test
	public void firstHeartbeatMovesOnAndLaterLaunchesGoStraightIn() {
		IndexActivity act = launch();
		// The click connects and switches to the waiting animation; moving on then waits for the
		// vehicle's heartbeat.
		act.findViewById(R.id.frame_connect).performClick();
		assertEquals(View.GONE, act.findViewById(R.id.frame_connect).getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.ll_anim_connect).getVisibility());
		assertTrue(((AnimationDrawable) ((ImageView) act.findViewById(R.id.img_anim_connect)).getDrawable()).isRunning());
		assertTrue(drone.getMavClient().isConnected());
		// Allows 10 s for the heartbeat to arrive and the next screen to start.
		TestLink.awaitTrue(() -> shadowOf(act).peekNextStartedActivity() != null, 10000);
		assertEquals(MainActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		// The stored "connected" marks a past connection: the second launch reads it, shows
		// "Enter" and starts MainActivity on click without waiting.
		assertEquals("connected", ((KSDroidPlanner) act.getApplication()).getPreferences().getFigureDeviceIP());

		IndexActivity later = launch();
		assertEquals("Enter", connectText(later).toString());
		later.findViewById(R.id.frame_connect).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noVehicleShowsTheFailureToastAndTheFrameAfter5s() {
		// With the vehicle stopped first, no heartbeat ever arrives.
		vehicle.stop();
		IndexActivity act = launch();
		act.findViewById(R.id.frame_connect).performClick();
		// At 4900 ms the activity is still waiting; the next 100 ms reach the 5 s timeout, which
		// shows the toast and restores the connect frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertEquals(View.GONE, act.findViewById(R.id.frame_connect).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("连接失败", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, act.findViewById(R.id.frame_connect).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.ll_anim_connect).getVisibility());
		assertEquals("Connect", connectText(act).toString());
	}

	@Test
	public void bottomBarOpensHelpMediaAndShop() {
		IndexActivity act = launch();
		int[] buttons = { R.id.rbt_help, R.id.rbt_media, R.id.rbt_shop_mall };
		Class<?>[] screens = { HelpActivity.class, ImageActivity.class, StoreActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			act.findViewById(buttons[i]).performClick();
			Intent started = shadowOf(act).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Resolving the intent checks that the manifest declares each target activity.
			assertNotNull(act.getPackageManager().resolveActivity(started, 0));
			// Every button uses the same fade-in enter transition and hold exit transition.
			assertEquals(R.anim.alphanimation_in, shadowOf(act).getPendingTransitionEnterAnimationResourceId());
			assertEquals(R.anim.hold, shadowOf(act).getPendingTransitionExitAnimationResourceId());
		}
	}

	@Test
	@SuppressWarnings("removal")
	public void backTwiceWithin2sQuits() {
		IndexActivity act = launch();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press only warns and opens the 2 s window that the second press must fall
		// within.
		act.dispatchKeyEvent(back);
		assertEquals("Press back again to quit", ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
		// the quit ends the process: the test keeps its JVM by refusing System.exit
		SecurityManager keep = System.getSecurityManager();
		// checkPermission is overridden empty so that installing and restoring the manager stay
		// allowed; only checkExit throws, and it puts the status in the message.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			act.dispatchKeyEvent(back);
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in finally so later tests run under the JVM's previous manager.
			System.setSecurityManager(keep);
		}
		// Finishing is true even though the exit was refused, so the activity calls finish before
		// exiting.
		assertTrue(act.isFinishing());
	}

	@Test
	public void manualIsCopiedWhenAbsent() throws Exception {
		File manual = new File("/sdcard/Glint2/用户手册.pdf");
		// Deleted first so the launch finds the manual absent.
		manual.delete();
		launch();
		byte[] expected;
		try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.glint2)) {
			expected = in.readAllBytes();
		}
		// The copy must match the raw resource byte for byte.
		assertArrayEquals(expected, Files.readAllBytes(manual.toPath()));
		Files.write(manual.toPath(), new byte[] { 1 });
		// A second launch with the file present must leave its one-byte content untouched, so an
		// existing manual is not overwritten.
		launch();
		assertArrayEquals(new byte[] { 1 }, Files.readAllBytes(manual.toPath()));
		manual.delete();
	}

	@Test
	public void updateCheckPromptsDownloadsAndInstallsNothingUnsigned() throws Exception {
		String[] version = { "2.0" };
		// Port 0 lets the system choose a free loopback port, which is read back through
		// getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			// Paths ending in .xml get a version reply built from version[0], and any other path
			// gets a 3-byte file. version is an array so the handler lambda sees later changes.
			byte[] body = ex.getRequestURI().getPath().endsWith(".xml")
					? ("<version>" + version[0] + "</version>").getBytes() : new byte[] { 1, 2, 3 };
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		Application app = RuntimeEnvironment.getApplication();
		// Points both update addresses at this server before the launch that starts the check.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_update_xml", base + "/version.xml")
				.putString("pref_update_apk", base + "/k0.apk").commit();
		File apk = new File("/sdcard/Glint2/k0.apk");
		apk.delete();
		try {
			// Launching only records the UpdateService start with the app's version "1.0"; the
			// test then runs that intent through the service itself.
			Intent check = shadowOf(launch()).getNextStartedService();
			assertEquals("1.0", check.getStringExtra("version"));
			Robolectric.buildService(UpdateService.class, check).create().startCommand(0, 1);
			// The server's 2.0 is newer, so a prompt appears, and its positive button starts the
			// download.
			TestLink.awaitTrue(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The download is complete once the file holds the server's 3 bytes.
			TestLink.awaitTrue(() -> apk.length() == 3, 5000);
			// The pause and the idle let any posted install step run before the test checks that
			// none started.
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shadowOf(app).getNextStartedActivity()); // the unsigned file opens no installer

			version[0] = "1.0";
			// With equal versions, the service stops itself without prompting.
			UpdateService current = Robolectric.buildService(UpdateService.class, check).create().startCommand(0, 2).get();
			TestLink.awaitTrue(() -> shadowOf(current).isStoppedBySelf(), 5000);

			version[0] = ""; // no number: the check ends
			UpdateService empty = Robolectric.buildService(UpdateService.class, check).create().get();
			assertEquals(Service.START_NOT_STICKY, empty.onStartCommand(check, 0, 3)); // never restarted without its intent
			TestLink.awaitTrue(() -> shadowOf(empty).isStoppedBySelf(), 5000);
		} finally {
			// The server is stopped and the file deleted even when an assertion fails.
			server.stop(0);
			apk.delete();
		}
	}
}
