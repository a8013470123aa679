/*
 * Reads the stream from NvtKitApi.fetchStream(null) line by line as UTF-8 and posts each line to
 * NvtKitApi.handler as a message. It returns at once when no stream is given, and ends when the
 * stream ends or a read fails.
 */
package com.tortetec.nvtkit;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads the camera's notification stream and hands each line to NvtKitApi's handler (what 0,
 * obj the line) until the stream ends.
 */
public class HandlerNotifyTask implements Runnable {
	@Override
	public void run() {
		InputStream is = NvtKitApi.fetchStream(null);
		if (is == null) {
			return;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// The handler is checked for every line, so lines read while it is null are
				// dropped.
				if (NvtKitApi.handler != null) {
					NvtKitApi.handler.obtainMessage(0, line).sendToTarget();
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
