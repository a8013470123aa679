package min3d.objectPrimitives;

import min3d.core.Object3dContainer;

/**
 * Part of the min3d stand-in (3D engine): a box of the given width, height and depth, centred
 * on the origin.
 */
public class Box extends Object3dContainer {
	public Box(float width, float height, float depth) {
		float w = width / 2, h = height / 2, d = depth / 2;
		vertices = new float[] { -w, -h, -d, w, -h, -d, w, h, -d, -w, h, -d,
				-w, -h, d, w, -h, d, w, h, d, -w, h, d };
		faces = new short[] { 0, 1, 2, 0, 2, 3, 4, 6, 5, 4, 7, 6, 0, 4, 5, 0, 5, 1,
				3, 2, 6, 3, 6, 7, 0, 3, 7, 0, 7, 4, 1, 5, 6, 1, 6, 2 };
	}
}
