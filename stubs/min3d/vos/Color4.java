package min3d.vos;

/**
 * Part of the min3d stand-in (3D engine): an RGBA colour.
 */
public class Color4 {
	public short r, g, b, a;

	public void setAll(int argb) {
		a = (short) ((argb >>> 24) & 0xff);
		r = (short) ((argb >> 16) & 0xff);
		g = (short) ((argb >> 8) & 0xff);
		b = (short) (argb & 0xff);
	}
}
