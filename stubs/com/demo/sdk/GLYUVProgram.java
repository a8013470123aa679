package com.demo.sdk;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Stand-in for the video module SDK's YUV shader program. It keeps the quad's vertex buffer and
 * the last Y, U and V planes with their size; it compiles no shader and draws nothing.
 */
class GLYUVProgram {
	static float[] squareVertices = { -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f, };

	private FloatBuffer _vertices;
	private Buffer _y, _u, _v;
	private int _width, _height;
	private boolean _built;

	void buildProgram() {
		_built = true;
	}

	void createBuffers(float[] vert) {
		_vertices = ByteBuffer.allocateDirect(vert.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		_vertices.put(vert);
		_vertices.position(0);
	}

	void buildTextures(Buffer y, Buffer u, Buffer v, int width, int height) {
		_y = y;
		_u = u;
		_v = v;
		_width = width;
		_height = height;
	}

	void drawFrame() {
	}
}
