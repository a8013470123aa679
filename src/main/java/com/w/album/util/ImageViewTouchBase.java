/*
 * Image view scaled with FIT_CENTER, so each new bitmap is shown whole, centred and with its
 * aspect ratio kept.
 */
package com.w.album.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view for the editor; a new base image replaces the shown one, fitted to the view.
 */
public class ImageViewTouchBase extends ImageView {

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
		setImageBitmap(bitmap);
	}
}
