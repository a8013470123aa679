/*
 * Relays YUV frames to the live renderer of a GLTextureView and keeps the latest frame so it can
 * be re-rendered offscreen on demand. setGLSurfaceView must be called before setImageData. The
 * snapshot methods return null until a frame with nonzero size and all three planes has been
 * cached.
 */
package com.demo.sdk;

import android.graphics.Bitmap;

class GLYUVImage {
    private GLTextureView _glSurfaceView;
    private GLYUVRenderer _renderer;
    private int _cacheWidth;
    private int _cacheHeight;
    private byte[] _cacheYData;
    private byte[] _cacheUData;
    private byte[] _cacheVData;

    void setGLSurfaceView(GLTextureView glSurfaceView) {
        _glSurfaceView = glSurfaceView;
    }

    void setImageData(int width, int height, byte[] y, byte[] u, byte[] v, boolean full) {
        _glSurfaceView.mRenderer.setYUVImage(width, height, y, u, v, full);
        _cacheWidth = width;
        _cacheHeight = height;
        // The arrays are kept by reference, so a snapshot shows whatever they hold when it is
        // taken.
        _cacheYData = y;
        _cacheUData = u;
        _cacheVData = v;
    }

    Bitmap saveToBitmap() {
        Bitmap bitmap = null;
        if (_cacheWidth != 0 && _cacheHeight != 0 && _cacheYData != null && _cacheUData != null && _cacheVData != null) {
            // A separate renderer draws the cached frame into a PixelBuffer of the image's size
            // and leaves the on-screen renderer untouched.
            GLYUVRenderer renderer = new GLYUVRenderer();
            PixelBuffer buffer = new PixelBuffer(_cacheWidth, _cacheHeight);
            buffer.setRenderer(renderer);
            renderer.setYUVImage(_cacheWidth, _cacheHeight, _cacheYData, _cacheUData, _cacheVData, false);
            bitmap = buffer.getBitmap();
            buffer.destroy();
        }
        return bitmap;
    }

    PixelBuffer saveToPixelBuffer() {
        PixelBuffer buffer = null;
        if (_cacheWidth != 0 && _cacheHeight != 0 && _cacheYData != null && _cacheUData != null && _cacheVData != null) {
            GLYUVRenderer renderer = new GLYUVRenderer();
            buffer = new PixelBuffer(_cacheWidth, _cacheHeight);
            buffer.setRenderer(renderer);
            // Unlike saveToBitmap, this method returns the buffer without calling destroy(), which
            // leaves its release to the caller.
            renderer.setYUVImage(_cacheWidth, _cacheHeight, _cacheYData, _cacheUData, _cacheVData, false);
        }
        return buffer;
    }

}
