/*
 * Renders YUV frames with an OpenGL ES 2 program. The producer thread copies planes in through
 * setYUVImage, and the GL thread uploads and draws them in onDrawFrame. Both methods lock this
 * object, so a frame is never drawn while it is being copied. The program is built in
 * onSurfaceCreated, and frames are ignored until onSurfaceChanged records a nonzero view size.
 */
package com.demo.sdk;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GLYUVRenderer implements GLSurfaceView.Renderer {
    private int _viewWidth;
    private int _viewHeight;
    private int _imageWidth;
    private int _imageHeight;
    private ByteBuffer _yByteBuffer;
    private ByteBuffer _uByteBuffer;
    private ByteBuffer _vByteBuffer;
    private GLYUVProgram _glYUVProgram = new GLYUVProgram();
    private int _lastImageWidth = -1;
    private int _lastImageHeight = -1;
    private int _lastViewWidth = -1;
    private int _lastViewHeight = -1;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        _glYUVProgram.buildProgram();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        _viewWidth = width;
        _viewHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (this) {
            if (_yByteBuffer != null && _uByteBuffer != null && _vByteBuffer != null) {
                ((Buffer) _yByteBuffer).position(0);
                ((Buffer) _uByteBuffer).position(0);
                ((Buffer) _vByteBuffer).position(0);
                // The planes are handed to the program on every draw, so a repeated draw shows the
                // last frame copied in.
                _glYUVProgram.buildTextures(_yByteBuffer, _uByteBuffer, _vByteBuffer, _imageWidth, _imageHeight);
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                _glYUVProgram.drawFrame();
            }
        }
    }

    synchronized void setYUVImage(int imageWidth, int imageHeight, byte[] y, byte[] u, byte[] v, boolean full) {
        if (_viewHeight != 0 && _viewWidth != 0 && imageWidth != 0 && imageHeight != 0) {
            // Geometry and buffers are recomputed only when the image or view size changes. The
            // full flag alone does not trigger this.
            if ((imageWidth != _lastImageWidth) || (imageHeight != _lastImageHeight) || (_viewWidth != _lastViewWidth) || (_viewHeight != _lastViewHeight)) {
                _imageWidth = imageWidth;
                _imageHeight = imageHeight;
                // Ratios are height over width. In a 1920x1080 view (0.5625), a 640x480 image
                // (0.75) is taller, so the quad spans ±0.75 horizontally. In a 1080x1920 view
                // (1.78), a 1280x720 image (0.5625) spans ±0.316 vertically.
                float viewRatio = (float) _viewHeight / _viewWidth;
                float imageRatio = (float) imageHeight / imageWidth;

                if ((viewRatio == imageRatio) || (full)) { // 充满屏幕
                    _glYUVProgram.createBuffers(GLYUVProgram.squareVertices);
                } else if (viewRatio < imageRatio) {
                    float offset = viewRatio / imageRatio;
                    float[] verts = new float[]{-offset, -1.0f, offset, -1.0f, -offset, 1.0f, offset, 1.0f,};
                    _glYUVProgram.createBuffers(verts);
                } else {
                    float offset = imageRatio / viewRatio;
                    float[] verts = new float[]{-1.0f, -offset, 1.0f, -offset, -1.0f, offset, 1.0f, offset,};
                    _glYUVProgram.createBuffers(verts);
                }

                _lastImageWidth = imageWidth;
                _lastImageHeight = imageHeight;
                _lastViewHeight = _viewHeight;
                _lastViewWidth = _viewWidth;

                // The buffers are sized to this frame's planes. Later frames of the same size must
                // carry planes no longer than these, or put throws BufferOverflowException.
                _yByteBuffer = ByteBuffer.allocate(y.length);
                _uByteBuffer = ByteBuffer.allocate(u.length);
                _vByteBuffer = ByteBuffer.allocate(v.length);
            }
            _yByteBuffer.put(y);
            ((Buffer) _yByteBuffer).position(0);
            _uByteBuffer.put(u);
            ((Buffer) _uByteBuffer).position(0);
            _vByteBuffer.put(v);
            ((Buffer) _vByteBuffer).position(0);
        }
    }

}
