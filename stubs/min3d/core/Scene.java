package min3d.core;

import java.util.ArrayList;

import min3d.vos.Color4;
import min3d.vos.Light;

/**
 * Part of the min3d stand-in (3D engine): the scene's background colour, lights and top-level
 * objects.
 */
public class Scene {
	private final Color4 _backgroundColor = new Color4();
	private final ArrayList<Light> _lights = new ArrayList<Light>();
	private final ArrayList<Object3dContainer> _children = new ArrayList<Object3dContainer>();

	public Color4 backgroundColor() {
		return _backgroundColor;
	}

	public ArrayList<Light> lights() {
		return _lights;
	}

	public void addChild(Object3dContainer child) {
		_children.add(child);
	}

	public ArrayList<Object3dContainer> children() {
		return _children;
	}
}
