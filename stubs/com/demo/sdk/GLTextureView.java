package com.demo.sdk;

import android.content.Context;
import android.view.TextureView;

/**
 * Stand-in for the video module SDK's GL texture view. It holds the YUV renderer and the paused
 * flag; it runs no GL thread.
 */
public class GLTextureView extends TextureView {
	GLYUVRenderer mRenderer = new GLYUVRenderer();
	private boolean _paused;

	public GLTextureView(Context context) {
		super(context);
	}

	public void setPaused(boolean paused) {
		_paused = paused;
	}
}
