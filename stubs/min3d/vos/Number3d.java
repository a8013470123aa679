package min3d.vos;

/**
 * Part of the min3d stand-in (3D engine): a position, scale or rotation triple.
 */
public class Number3d {
	public float x;
	public float y;
	public float z;

	public Number3d(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
