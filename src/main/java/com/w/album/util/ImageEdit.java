/*
 * Each adjustment builds a three-row colour matrix from its level, and apply runs that matrix over
 * every pixel while keeping alpha.
 */
package com.w.album.util;

import android.graphics.Bitmap;

/**
 * Colour adjustments. Each takes a level 0-255 (127 leaves the image as it is) and returns a new
 * bitmap.
 */
public class ImageEdit {

	public Bitmap Saturation(Bitmap bitmap, int level) {
		// Luminance weights mix each channel toward grey. Level 127 gives s = 1 and the identity
		// matrix, while level 0 gives s = 0, which turns every channel into the same grey.
		float s = level / 127f, r = 0.213f * (1 - s), g = 0.715f * (1 - s), b = 0.072f * (1 - s);
		return apply(bitmap, new float[] {
				r + s, g, b, 0,
				r, g + s, b, 0,
				r, g, b + s, 0 });
	}

	public Bitmap Contrast(Bitmap bitmap, int level) {
		// Level 0 gives scale 0 and shift 128, an even grey; level 127 gives scale 1 and shift 0.
		float scale = level / 127f, shift = 128 * (1 - scale);
		return apply(bitmap, new float[] {
				scale, 0, 0, shift,
				0, scale, 0, shift,
				0, 0, scale, shift });
	}

	public Bitmap Brightness(Bitmap bitmap, int level) {
		// Level 255 adds 128 to every channel before clamping.
		float shift = level - 127;
		return apply(bitmap, new float[] {
				1, 0, 0, shift,
				0, 1, 0, shift,
				0, 0, 1, shift });
	}

	/** m holds three rows (red, green, blue) of: red, green, blue factor and offset. */
	private Bitmap apply(Bitmap bitmap, float[] m) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] px = new int[w * h];
		bitmap.getPixels(px, 0, w, 0, 0, w, h);
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			float r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
			px[i] = (c & 0xFF000000) | clamp(m[0] * r + m[1] * g + m[2] * b + m[3]) << 16
					| clamp(m[4] * r + m[5] * g + m[6] * b + m[7]) << 8
					| clamp(m[8] * r + m[9] * g + m[10] * b + m[11]);
		}
		return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
	}

	private static int clamp(float v) {
		// Limits to 0..255 and then truncates toward zero, so 254.9 becomes 254.
		return v < 0 ? 0 : v > 255 ? 255 : (int) v;
	}
}
