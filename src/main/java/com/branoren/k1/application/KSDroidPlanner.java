/*
 * Builds the app-wide preferences and drone once at process start, and sets up the image loader
 * and NvtKit.
 */
package com.branoren.k1.application;

import android.app.Application;

import com.branoren.k1.drone.Drone;
import com.branoren.k1.drone.DroneImpl;
import com.branoren.k1.helpers.utils.Preferences;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tortetec.nvtkit.NvtKitInit;

/**
 * Holds the one Drone of the app; every screen reaches it through getDrone().
 */
public class KSDroidPlanner extends Application {
	private Drone drone;
	private Preferences preferences;

	@Override
	public void onCreate() {
		super.onCreate();
		// Created first because DroneImpl takes it in its constructor.
		preferences = new Preferences(this);
		// The drone gets the Application as its context, not an activity.
		drone = new DroneImpl(this, preferences);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		NvtKitInit.init(this);
	}

	public Drone getDrone() {
		return drone;
	}

	public Preferences getPreferences() {
		return preferences;
	}
}
