package com.branoren.k1.helpers.utils;

/**
 * Enumerate different auto pan mode tracking.
 */
public enum AutoPanMode {
	USER, DRONE, DISABLED;
	
	/**
	 * Preference key for the auto pan mode setting.
	 */
	public static final String PREF_KEY = "pref_auto_pan_mode";
}
