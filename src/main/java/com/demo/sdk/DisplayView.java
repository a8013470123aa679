/*
 * Hosts the video picture inside a RelativeLayout. At construction it picks an OpenGL texture view
 * fed through GLYUVImage when OpenGL ES 2 is supported, and a plain DisplaySurfaceView otherwise.
 * YUV frames and photo requests are served only on the GL path. On the other path updateFrame does
 * nothing and both takePhoto methods return null.
 */
package com.demo.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class DisplayView extends RelativeLayout {
    private boolean _supportsOpenGL = false;
    private DisplaySurfaceView _displaySurfaceView;
    public GLTextureView _displayGLSurfaceView = null;
    private boolean _fullScreen = false;

    public DisplayView(Context context) {
        super(context);
        init(context);
    }

    public DisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DisplayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public boolean isGpuRender() {
        return _supportsOpenGL;
    }

    public void setFullScreen(boolean full) {
        _fullScreen = full;
    }

    Bitmap takePhoto() {
        return _supportsOpenGL ? _glYUVImage.saveToBitmap() : null;
    }

    PixelBuffer takePhoto2() {
        return _supportsOpenGL ? _glYUVImage.saveToPixelBuffer() : null;
    }

    void updateFrame(int w, int h, byte[] y, byte[] u, byte[] v) {
        if (_supportsOpenGL) {
            // The full-screen flag travels with every frame, but the renderer applies it only when
            // the image or view size changes.
            _glYUVImage.setImageData(w, h, y, u, v, _fullScreen);
        }
    }

    public GLTextureView getGLTextureView() {
        return _displayGLSurfaceView;
    }

    private void init(Context context) {
        _supportsOpenGL = Utils.supportsOpenGLES2(context);
        if (_supportsOpenGL) {
            _displayGLSurfaceView = new GLTextureView(context);
            addView(_displayGLSurfaceView);
            _displayGLSurfaceView.setPaused(true);
            // addView gave the child RelativeLayout's default layout params, which is why this
            // cast holds. The added rule centres the texture view in this layout.
            RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) _displayGLSurfaceView.getLayoutParams();
            para.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            _glYUVImage = new GLYUVImage();
            _glYUVImage.setGLSurfaceView(_displayGLSurfaceView);
        } else {
            _displaySurfaceView = new DisplaySurfaceView(context);
            addView(_displaySurfaceView);
        }
    }

    public GLYUVImage _glYUVImage;

}
