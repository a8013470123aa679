/*
 * Drives a single process-wide libVLC player through static state. The constructor stores the
 * Context, createPlayer configures libVLC, loads one media path and plays it, and releasePlayer
 * tears it down. Player events from EventHandler and surface sizes from mIVideoPlayer both arrive
 * at mHandler, which resizes the view or forwards a message to the caller's videoHandler. The
 * constructor must run before createPlayer, and the Context must be an Activity that implements
 * VideoInterface.
 */
package org.videolan.libvlc;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.tortetec.nvtkit.NvtKitApi;

/**
 * This class is a wrapper on libVLC. It sets up the communication
 * with VLC's event system and forwards the player events it receives
 * to the video handler.
 *
 */
public class VlcEngine {
	public static final String TAG = "VideoEngine";

	public static boolean isPlay = false;

	/**
	 * Static, so the Context from the most recent construction is the one every static method
	 * uses.
	 */
	private static Context mContext;
	private static LibVLC libvlc;
	public VlcEngine(Context c) {
		mContext = c;
	}
	private static String media;
	private static SurfaceHolder holder;
	/**
	 * Copied into the media list on each createPlayer, so setNetwork_cache only affects later
	 * calls.
	 */
	private static int network_cache = 300;

	Surface mSurface;
	private static int mVideoWidth;
	private static int mVideoHeight;
	static Handler videoHandler;

	public static boolean isPlay() {
		return isPlay;
	}
	protected void setIsPlay(boolean isplay) {
		VlcEngine.isPlay = isplay;
	}
	public static void createPlayer(String media, SurfaceHolder holder, boolean isThread, Handler videoHandler) {
		VlcEngine.videoHandler = videoHandler;
		// Passing true starts NvtKit polling and sets isPlay. restartPlayer passes false, so
		// neither happens again.
		if (isThread) {
			NvtKitApi.startPolling();
			isPlay = true;
		}
		VlcEngine.holder = holder;
		VlcEngine.media = media;

		try {
			libvlc = LibVLC.getInstance();
			libvlc.setHardwareAcceleration(0);
			libvlc.setSubtitlesEncoding("");
            libvlc.setAout(LibVLC.AOUT_OPENSLES);
            libvlc.setTimeStretching(true);
			libvlc.setChroma("RV32");
			libvlc.setVerboseMode(true);
			LibVLC.restart(mContext);
			EventHandler.getInstance().addHandler(mHandler);
			VlcEngine.holder.setFormat(PixelFormat.RGBX_8888);
			VlcEngine.holder.setKeepScreenOn(true);

			MediaList mediaList = libvlc.getMediaList();
			// Clearing first leaves the new media as the only entry, so playIndex(0) below plays
			// it.
			mediaList.clear();
			mediaList.add(new Media(libvlc, LibVLC.PathToURI(VlcEngine.media)), false);
			mediaList.setNetwork_cache(network_cache);

			libvlc.playIndex(0);

		} catch (Exception e) {
			// Any exception during setup is only shown as a toast, and static fields assigned
			// before it stay set.
			Toast.makeText(mContext, "Error creating player!",
					Toast.LENGTH_LONG).show();
		}
	}

	public static int getNetwork_cache() {
		return network_cache;
	}

	public static void setNetwork_cache(int network_cache) {
		VlcEngine.network_cache = network_cache;
	}

	public static void releasePlayer() {
		// isPlay is cleared even when no player exists. The early return plus the null assignment
		// below make a second call return at once.
		isPlay = false;
		if (libvlc == null)
			return;
		EventHandler.getInstance().removeHandler(mHandler);
		libvlc.stop();
		libvlc.detachSurface();
		libvlc.closeAout();
		libvlc.destroy();
		libvlc = null;

		// Zeroed so that a stale size is not carried over to the next player.
		mVideoWidth = 0;
		mVideoHeight = 0;
	}

	public static void restartPlayer() {
		// Replays the media, surface holder and handler remembered from the last createPlayer
		// call.
		createPlayer(media, holder, false, videoHandler);
	}

	/**
	 * Attach the rendering window to the player
	 */
	public void attachSurface(Surface surface, VideoInterface vi) {
		// Passes mIVideoPlayer as the callback so size reports reach configureSurface.
		// createPlayer must have run first, or libvlc is null.
		libvlc.attachSurface(surface, mIVideoPlayer);
	}

	/**
	 * 获得实例
	 */
	public LibVLC getVLC() {
		return libvlc;
	}

	protected static void setSize(int width, int height) {
		mVideoWidth = width;
		mVideoHeight = height;

		// A zero or one-pixel size is still stored but skips layout.
		if (mVideoWidth * mVideoHeight <= 1) {
			return;
		}

		int w = ((Activity) mContext).getWindow().getDecorView().getWidth();
		int h = ((Activity) mContext).getWindow().getDecorView().getHeight();

		boolean isPortrait = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		float mVideoAspectRatio = 0;

		if (isPortrait) {
			mVideoAspectRatio = mVideoWidth / (float) mVideoHeight;
		} else {
			mVideoAspectRatio = mVideoWidth / (float) mVideoHeight;
		}

		// fit the video into the window while keeping its aspect ratio
		float aspectRatio = w / (float) h;
		// Example: a 1080x1920 window gives 0.5625, below a 1280x720 video's 1.78, so the width
		// stays 1080 and the height becomes 607. Otherwise the height is kept and the width
		// shrinks.
		if (aspectRatio < mVideoAspectRatio) {
			h = (int) (w / mVideoAspectRatio);
		} else {
			w = (int) (h * mVideoAspectRatio);
		}

		// The buffer takes the video's own pixel size, while the view gets the fitted window size.
		holder.setFixedSize(mVideoWidth, mVideoHeight);

		((VideoInterface) mContext).setSize(w, h);
	}

	public IVideoPlayer mIVideoPlayer = new IVideoPlayer() {
		@Override
		public int configureSurface(Surface surface, int width, int height,
				int hal) {

			mVideoWidth = width;
			mVideoHeight = height;

			// what -1 marks a size report. Sending it through mHandler makes setSize run on the
			// handler's thread instead of the caller's.
			Message msg = mHandler.obtainMessage(-1);
			msg.arg1 = width;
			msg.arg2 = height;
			mHandler.sendMessage(msg);

			return 0;
		}
	};

	static Handler mHandler = new MyHandler();

	static class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1)
				setSize(msg.arg1, msg.arg2);
			else {
				Bundle b = msg.getData();
				Message m;
				// Other messages carry an event code in their Bundle under "event", delivered
				// through the registration made in createPlayer.
				switch (b.getInt("event")) {
				case EventHandler.MediaPlayerPlaying:
				case 261:
				case EventHandler.MediaPlayerStopped:
				case 268:
					// All four codes send the same what 1 message to videoHandler, with object
					// 268.
					m = videoHandler.obtainMessage(1, Integer.valueOf(268));
					videoHandler.sendMessage(m);
					break;
				case EventHandler.MediaPlayerEndReached:
					// The player is released before the caller is told that playback ended.
					releasePlayer();
					m = videoHandler.obtainMessage(1, Integer.valueOf(EventHandler.MediaPlayerEndReached));
					videoHandler.sendMessage(m);
					break;
				default:
					break;
				}
			}
		}
	}

}
