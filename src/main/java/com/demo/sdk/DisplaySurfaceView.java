/*
 * Draws decoded video frames as bitmaps onto a SurfaceView's surface through the software Canvas
 * path. Every constructor fetches the holder and calls init, which sets the surface pixel format
 * and a filtering paint before any frame arrives. updateFrame then locks, paints and posts one
 * frame per call, and returns early while the surface is not valid.
 */
package com.demo.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class DisplaySurfaceView extends SurfaceView {
    private final SurfaceHolder _holder;
    private Paint _paint;
    private float _videoWidth;
    private float _videoHeight;

    DisplaySurfaceView(Context context) {
        super(context);
        _holder = this.getHolder();
        init();
    }

    DisplaySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _holder = this.getHolder();
        init();
    }

    DisplaySurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _holder = this.getHolder();
        init();
    }

    void updateFrame(Bitmap bitmap) {
        if (_holder == null || !_holder.getSurface().isValid()) {
            return;
        }

        int currentVideoWidth = bitmap.getWidth();
        int currentVideoHeight = bitmap.getHeight();
        // While the view has a nonzero width this is always true, so every frame is drawn over
        // black. Otherwise the surface is cleared only when both the width and the height differ
        // from the previous frame.
        boolean clearSurface = (getWidth() != 0) || ((_videoWidth != currentVideoWidth) && (_videoHeight != currentVideoHeight));
        _videoWidth = currentVideoWidth;
        _videoHeight = currentVideoHeight;
        Canvas canvas = _holder.lockCanvas();
        if (canvas != null) {
            synchronized (_holder) {
                if (clearSurface) {
                    canvas.drawColor(Color.BLACK);
                }
                // The bitmap is drawn unscaled at the top-left corner of the surface.
                canvas.drawBitmap(bitmap, 0, 0, _paint);
            }
            _holder.unlockCanvasAndPost(canvas);
        }
    }

    private void init() {
        _holder.setFormat(PixelFormat.RGB_565);
        _paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }
}
