/*
 * Runs two Robolectric UI checks. The first adds FragmentSetupMAG and
 * RemoteContralCalibrationFragment to a bare activity and checks which buttons show or hide after
 * clicks. It then draws a BottomView onto a canvas and checks the text it drew through the canvas
 * shadow. The second shows a ToastHelperWarning, finds its view in the window manager, advances
 * the main looper and checks that the view has been removed.
 */
package com.branoren.k1.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.branoren.k0.R;
import com.branoren.k1.fragment.FragmentSetupMAG;
import com.branoren.k1.fragment.RemoteContralCalibrationFragment;
import com.branoren.k1.pop.ToastHelperWarning;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExtraViewsTest {

	@Test
	public void setupFragmentsAndBottomViewInflate() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// commitNow applies the transaction at once, so both fragments' views are in
		// android.R.id.content before the findViewById calls below. An ordinary commit would leave
		// them unattached at that point.
		activity.getFragmentManager().beginTransaction()
				.add(android.R.id.content, new FragmentSetupMAG())
				.add(android.R.id.content, new RemoteContralCalibrationFragment()).commitNow();
		// Clicking the step button must hide that button itself and leave button_send visible. The
		// mag step button must then leave button_mag_cancel visible.
		View step = activity.findViewById(R.id.buttonStep_rem);
		step.performClick();
		assertEquals(View.GONE, step.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.button_send).getVisibility());
		activity.findViewById(R.id.buttonStep_mag).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.button_mag_cancel).getVisibility());

		BottomView dial = new BottomView(activity);
		// The 400 by 300 bitmap only gives the canvas something to draw on. The checks read the
		// canvas shadow's record of drawText calls, not pixels.
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
		dial.draw(canvas);
		// Exactly four text draws are expected, and the last one, index 3, must be "270".
		assertEquals(4, shadowOf(canvas).getTextHistoryCount());
		assertEquals("270", shadowOf(canvas).getDrawnTextEvent(3).text);
	}

	@Test
	public void toastHelperWarningShowsItsTextThenHides() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ToastHelperWarning.makeText(activity, "Low battery", ToastHelperWarning.LENGTH_SHORT).show();
		// The toast view is added through the application context's window manager, so that
		// manager's shadow lists it. It is taken as the last, newest entry.
		WindowManager wm = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		View toast = views.get(views.size() - 1);
		assertEquals("Low battery", ((TextView) toast.findViewById(R.id.toast_text)).getText().toString());
		// LENGTH_SHORT is passed to Duration.ofMillis, so it is used here as a number of
		// milliseconds. Idling that long must let the helper remove its view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ToastHelperWarning.LENGTH_SHORT));
		assertFalse(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(toast));
	}
}
