/*
 * Starts both local servers first so their ports can be written into the preferences. It then
 * builds the manifest's launcher activity through its lifecycle and settles the main looper before
 * printing and capturing the screen. Both servers are stopped in finally, even when launching or
 * saving fails.
 */
package com.branoren.k1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoren.k1.connection.UdpConnection;
import com.tortetec.util.Util;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;

import standin.CameraStandIn;
import standin.VehicleStandIn;

/**
 * The start command (not a test): starts the vehicle and camera stand-ins on 127.0.0.1, points the
 * app's settings at them and runs the app under Robolectric as Android would: the Application from
 * the manifest, then the launcher activity, on a landscape screen. Prints the activity shown with
 * its visible texts and saves the screen to target/start-app.png.
 * mvn -B -o test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+land")
public class StartApp {

	@Test
	public void start() throws Exception {
		VehicleStandIn vehicle = new VehicleStandIn(0);
		vehicle.start();
		// The photo folder under target is created if missing and handed to the camera.
		File photos = new File("target/start-camera");
		photos.mkdirs();
		CameraStandIn camera = new CameraStandIn(photos, 0);
		camera.start();
		try {
			// as on a device, a player used in the wrong state goes to its error state
			ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
			Application app = RuntimeEnvironment.getApplication();
			// commit writes synchronously, so the values are stored before the activity reads them
			// at start.
			PreferenceManager.getDefaultSharedPreferences(app).edit()
					.putString(UdpConnection.PREF_HOST, "127.0.0.1")
					.putString(UdpConnection.PREF_PORT, String.valueOf(vehicle.getPort()))
					.putString(Util.PREF_CAMERA_IP, "127.0.0.1:" + camera.getPort()).commit();
			System.out.println("vehicle stand-in on 127.0.0.1:" + vehicle.getPort() + ", camera stand-in on 127.0.0.1:" + camera.getPort());

			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			// asSubclass throws ClassCastException if the launcher class is not an Activity.
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			// setup runs create, start, post-create and resume and makes the window visible, which
			// gives the decor view a size to draw.
			Activity shown = Robolectric.buildActivity(launcher, launch).setup().get();
			// Idling runs the work the activity posted while starting, so the printed texts and
			// the picture show the settled screen.
			shadowOf(Looper.getMainLooper()).idle();

			System.out.println("activity shown: " + shown.getClass().getName());
			View screen = shown.getWindow().getDecorView();
			printTexts(screen);
			// The bitmap takes the decor view's laid-out size; a zero size would make createBitmap
			// throw.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			File png = new File("target/start-app.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				// PNG is lossless, so the quality value has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen saved to " + png.getAbsolutePath());
		} finally {
			camera.stop();
			vehicle.stop();
		}
	}

	/**
	 * Walks the view tree depth first and prints the non-empty texts; a view that is not shown is
	 * skipped along with all its children.
	 */
	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
