// Stand-in for LibVLC (the native video player). It does not decode: playIndex opens the media's
// URI (file or http) and reads its stream on a thread, reporting Playing once data arrives,
// EndReached when the stream ends and EncounteredError when it cannot be read; stop closes it.
// http is read over a socket of its own, which stop closes, so a stalled live stream can't hold it.
package org.videolan.libvlc;

import android.content.Context;
import android.view.Surface;

import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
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
	private Closeable stream;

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

	/**
	 * This setter and the five below only store their value, so they change nothing here; LibVLC
	 * applies these options to its native player.
	 */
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
		try {
			// A scheme java.net.URL has no handler for, such as rtsp, throws here and ends as
			// EncounteredError, where LibVLC plays such streams.
			URL url = new URL(uri);
			boolean http = url.getProtocol().equals("http");
			Socket socket = http ? new Socket(url.getHost(), url.getPort() < 0 ? 80 : url.getPort()) : null;
			InputStream in = http ? socket.getInputStream() : url.openStream();
			synchronized (this) {
				if (playThread != Thread.currentThread()) {
					(http ? socket : in).close();
					return;
				}
				stream = http ? socket : in;
			}
			if (http) {
				socket.getOutputStream().write(("GET " + (url.getFile().isEmpty() ? "/" : url.getFile())
						+ " HTTP/1.0\r\nHost: " + url.getHost() + "\r\n\r\n").getBytes());
				String status = line(in);
				if (!status.matches("HTTP/\\S+ 2\\d\\d.*"))
					throw new IOException(status);
				while (!line(in).isEmpty()) {
				}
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

	/** One line of an http reply head, without its line end. */
	private static String line(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c; (c = in.read()) != '\n';) {
			if (c < 0)
				throw new EOFException();
			if (c != '\r')
				sb.append((char) c);
		}
		return sb.toString();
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
