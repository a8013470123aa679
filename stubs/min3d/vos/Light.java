package min3d.vos;

/**
 * Part of the min3d stand-in (3D engine): a light of the scene, placed in front of the model.
 * The stand-in does not shade, so the light only has a position.
 */
public class Light {
	public final Number3d position = new Number3d(0, 0, 1);
}
