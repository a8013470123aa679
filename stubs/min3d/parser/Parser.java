package min3d.parser;

import android.content.res.Resources;

/**
 * Part of the min3d stand-in (3D engine): makes the parser for a model resource, named as
 * "package:type/name".
 */
public class Parser {
	public enum Type { MAX_3DS }

	public static IParser createParser(Type type, Resources resources, String resourceID,
			boolean generateMipMap) {
		// type and generateMipMap are ignored, so every call makes a 3DS parser; min3d's Parser
		// also builds OBJ and MD2 parsers, chosen by type.
		return new Max3DSParser(resources, resourceID);
	}
}
