/*
 * Detects repeat clicks through one shared static timestamp; each check answers true inside its
 * window, 1000 ms or 650 ms, and records the time only when it answers false.
 */
package com.branoren.k1.helpers.utils;

public class ClickTools {
	/** Record the system time of the last click */
	public static long lastClickTime;
	
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (timeD < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
	
	public static boolean isSecondDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (timeD < 650) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
	
}
