/*
 * Keeps one application-wide Context for the kit; isInitialized stays false until init has run.
 */
package com.tortetec.nvtkit;

import android.content.Context;

/**
 * Holds the application context once the app has initialised the kit; requests are refused
 * before that.
 */
public class NvtKitInit {
	private static Context context;

	public static void init(Context c) {
		// Storing the application context rather than c itself keeps the static field from holding
		// an activity.
		context = c.getApplicationContext();
	}

	public static boolean isInitialized() {
		return context != null;
	}

	public static Context getContext() {
		return context;
	}
}
