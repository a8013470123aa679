// Stand-in for LibVLC's EventHandler (the native video player): sends each player event to the
// added handlers as a message whose data holds the event number under "event".
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class EventHandler {
	public static final int MediaPlayerPlaying = 260;
	public static final int MediaPlayerStopped = 262;
	public static final int MediaPlayerEndReached = 265;
	public static final int MediaPlayerEncounteredError = 266;

	private static EventHandler instance;
	private final List<Handler> handlers = new ArrayList<Handler>();

	public static synchronized EventHandler getInstance() {
		if (instance == null)
			instance = new EventHandler();
		return instance;
	}

	public synchronized void addHandler(Handler handler) {
		if (!handlers.contains(handler))
			handlers.add(handler);
	}

	public synchronized void removeHandler(Handler handler) {
		handlers.remove(handler);
	}

	synchronized void callback(int event) {
		for (Handler h : handlers) {
			Bundle b = new Bundle();
			b.putInt("event", event);
			Message msg = h.obtainMessage();
			msg.setData(b);
			h.sendMessage(msg);
		}
	}
}
