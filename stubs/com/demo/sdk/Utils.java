package com.demo.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

/**
 * Stand-in for the video module SDK's Utils: the OpenGL ES 2 check DisplayView makes.
 */
public class Utils {
	public static boolean supportsOpenGLES2(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am == null ? null : am.getDeviceConfigurationInfo();
		return info != null && info.reqGlEsVersion >= 0x20000;
	}
}
