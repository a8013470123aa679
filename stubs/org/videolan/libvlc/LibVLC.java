// Stand-in for LibVLC (the native video player). It does not decode: playIndex opens the media's
// URI (file or http) and reads its stream on a thread, reporting Playing once data arrives,
// EndReached when the stream ends and EncounteredError when it cannot be read; stop closes it.
package org.videolan.libvlc;

import android.content.Context;
import android.view.Surface;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class LibVLC {
	public static final int AOUT_OPENSLES = 1;

	private static LibVLC instance;

	private final MediaList mediaList = new MediaList();
	private int hardwareAcceleration;
	private String subtitlesEncoding;
	private int aout;
	private boolean timeStretching;
	private String chroma;
	private boolean verbose;
	private Surface surface;
	private IVideoPlayer videoPlayer;
	private Thread playThread;
	private InputStream stream;

	public static synchronized LibVLC getInstance() {
		if (instance == null)
			instance = new LibVLC();
		return instance;
	}

	/** Stops what the player is playing, as a fresh start of the library would. */
	public static synchronized void restart(Context context) {
		if (instance != null)
			instance.stop();
	}

	public static String PathToURI(String path) {
		if (path.contains("://"))
			return path;
		return new File(path).toURI().toString();
	}

	public void setHardwareAcceleration(int mode) {
		hardwareAcceleration = mode;
	}

	public void setSubtitlesEncoding(String encoding) {
		subtitlesEncoding = encoding;
	}

	public void setAout(int aout) {
		this.aout = aout;
	}

	public void setTimeStretching(boolean on) {
		timeStretching = on;
	}

	public void setChroma(String chroma) {
		this.chroma = chroma;
	}

	public void setVerboseMode(boolean verbose) {
		this.verbose = verbose;
	}

	public MediaList getMediaList() {
		return mediaList;
	}

	public void attachSurface(Surface surface, IVideoPlayer player) {
		this.surface = surface;
		this.videoPlayer = player;
	}

	public void detachSurface() {
		surface = null;
		videoPlayer = null;
	}

	public synchronized void playIndex(int index) {
		stop();
		final String uri = mediaList.items.get(index).uri;
		playThread = new Thread(new Runnable() {
			@Override
			public void run() {
				play(uri);
			}
		});
		playThread.start();
	}

	private void play(String uri) {
		InputStream in = null;
		try {
			in = new URL(uri).openStream();
			synchronized (this) {
				if (playThread != Thread.currentThread()) {
					in.close();
					return;
				}
				stream = in;
			}
			byte[] buf = new byte[8192];
			int n = in.read(buf);
			if (n >= 0)
				event(EventHandler.MediaPlayerPlaying);
			while (n >= 0)
				n = in.read(buf);
			event(EventHandler.MediaPlayerEndReached);
		} catch (Exception e) {
			event(EventHandler.MediaPlayerEncounteredError);
		}
	}

	/** Reports an event unless this playback was stopped meanwhile. */
	private synchronized void event(int event) {
		if (playThread == Thread.currentThread())
			EventHandler.getInstance().callback(event);
	}

	public synchronized void stop() {
		if (playThread == null)
			return;
		playThread = null;
		if (stream != null) {
			try {
				stream.close();
			} catch (Exception ignored) {
			}
			stream = null;
		}
		EventHandler.getInstance().callback(EventHandler.MediaPlayerStopped);
	}

	public void closeAout() {
		aout = 0;
	}

	public synchronized void destroy() {
		stop();
		if (instance == this)
			instance = null;
	}
}
