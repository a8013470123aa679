package min3d.core;

import java.util.ArrayList;

import min3d.vos.Number3d;

/**
 * Part of the min3d stand-in (3D engine): a node of the scene with its transform, its mesh
 * (vertices as x,y,z triples, faces as vertex-index triples) and its children.
 */
public class Object3dContainer {
	private final Number3d _position = new Number3d(0, 0, 0);
	private final Number3d _rotation = new Number3d(0, 0, 0);
	private final Number3d _scale = new Number3d(1, 1, 1);
	private final ArrayList<Object3dContainer> _children = new ArrayList<Object3dContainer>();
	protected float[] vertices = new float[0];
	protected short[] faces = new short[0];

	public Object3dContainer() {
	}

	public Object3dContainer(float[] vertices, short[] faces) {
		this.vertices = vertices;
		this.faces = faces;
	}

	public Number3d position() {
		return _position;
	}

	public Number3d rotation() {
		return _rotation;
	}

	public Number3d scale() {
		return _scale;
	}

	public void addChild(Object3dContainer child) {
		_children.add(child);
	}

	public ArrayList<Object3dContainer> children() {
		return _children;
	}

	/** A copy with its own transform and children; the mesh arrays are shared. */
	@Override
	public Object3dContainer clone() {
		Object3dContainer c = new Object3dContainer(vertices, faces);
		copy(_position, c._position);
		copy(_rotation, c._rotation);
		copy(_scale, c._scale);
		for (Object3dContainer child : _children) {
			c.addChild(child.clone());
		}
		return c;
	}

	private static void copy(Number3d from, Number3d to) {
		to.x = from.x;
		to.y = from.y;
		to.z = from.z;
	}
}
