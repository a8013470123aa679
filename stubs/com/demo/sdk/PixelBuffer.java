package com.demo.sdk;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

/**
 * Stand-in for the video module SDK's off-screen pixel buffer. It gives a bitmap of its size;
 * it has no EGL surface, so the renderer is held but not run.
 */
class PixelBuffer {
	private final int _width;
	private final int _height;
	private GLSurfaceView.Renderer _renderer;
	private Bitmap _bitmap;

	PixelBuffer(int width, int height) {
		_width = width;
		_height = height;
	}

	void setRenderer(GLSurfaceView.Renderer renderer) {
		_renderer = renderer;
	}

	Bitmap getBitmap() {
		if (_bitmap == null) {
			_bitmap = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
		}
		return _bitmap;
	}

	void destroy() {
		_renderer = null;
		_bitmap = null;
	}
}
