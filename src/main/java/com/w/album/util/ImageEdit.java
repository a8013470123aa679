package com.w.album.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Colour adjustments. Each takes a level 0-255 (127 leaves the image as it is) and returns a new
 * bitmap.
 */
public class ImageEdit {

	public Bitmap Saturation(Bitmap bitmap, int level) {
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(level / 127f);
		return apply(bitmap, cm);
	}

	public Bitmap Contrast(Bitmap bitmap, int level) {
		float scale = level / 127f;
		float shift = 128 * (1 - scale);
		ColorMatrix cm = new ColorMatrix(new float[] {
				scale, 0, 0, 0, shift,
				0, scale, 0, 0, shift,
				0, 0, scale, 0, shift,
				0, 0, 0, 1, 0 });
		return apply(bitmap, cm);
	}

	public Bitmap Brightness(Bitmap bitmap, int level) {
		float shift = level - 127;
		ColorMatrix cm = new ColorMatrix(new float[] {
				1, 0, 0, 0, shift,
				0, 1, 0, 0, shift,
				0, 0, 1, 0, shift,
				0, 0, 0, 1, 0 });
		return apply(bitmap, cm);
	}

	private Bitmap apply(Bitmap bitmap, ColorMatrix cm) {
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
		return result;
	}
}
