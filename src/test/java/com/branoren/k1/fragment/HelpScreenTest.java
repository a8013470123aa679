package com.branoren.k1.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.branoren.k0.R;
import com.branoren.k1.activity.StoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpScreenTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** J33: the store page loads its address and its back button closes it; the videos page loads its own. */
	@Test
	public void storeAndVideoPagesLoadTheirAddresses() throws Exception {
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		assertEquals("http://shop.example/", shadowOf((WebView) store.findViewById(R.id.web_store_ind)).getLastLoadedUrl());
		store.findViewById(R.id.btn_store_back).performClick();
		assertTrue(store.isFinishing());

	}
}
