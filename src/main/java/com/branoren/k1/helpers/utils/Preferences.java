/*
 * Wraps the default SharedPreferences to keep the device IP address as a string under one key.
 * Writes use apply, which updates the in-memory value at once and saves it to disk in the
 * background.
 */
package com.branoren.k1.helpers.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's own settings, kept in the default shared preferences.
 */
public class Preferences {
	private static final String PREF_FIGURE_DEVICE_IP = "pref_figure_device_ip";

	private final SharedPreferences prefs;

	public Preferences(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * null until a value has been stored.
	 */
	public String getFigureDeviceIP() {
		return prefs.getString(PREF_FIGURE_DEVICE_IP, null);
	}

	public void setFigureDeviceIP(String ip) {
		prefs.edit().putString(PREF_FIGURE_DEVICE_IP, ip).apply();
	}
}
