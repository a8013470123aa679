/*
 * Reads the camera address from the default shared preferences of the context given to NvtKitInit,
 * so init must run before getDeciceIP is called.
 */
package com.tortetec.util;

import android.preference.PreferenceManager;

import com.tortetec.nvtkit.NvtKitInit;

public class Util {
	/** Settings key of the camera's address ("host" or "host:port"). */
	public static final String PREF_CAMERA_IP = "pref_camera_ip";

	public static String getDeciceIP() {
		return PreferenceManager.getDefaultSharedPreferences(NvtKitInit.getContext())
				.getString(PREF_CAMERA_IP, "192.168.1.254");
	}
}
