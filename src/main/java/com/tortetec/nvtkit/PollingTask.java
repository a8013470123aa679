/*
 * Pings the camera once at start, then every INTERVAL milliseconds, and stops on the first null
 * reply or on interruption.
 */
package com.tortetec.nvtkit;

/**
 * Keeps the camera link alive: pings the camera every few seconds until a ping goes unanswered.
 */
public class PollingTask implements Runnable {
	private static final long INTERVAL = 5000;

	@Override
	public void run() {
		while (NvtKitApi.sendPing() != null) {
			try {
				Thread.sleep(INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
