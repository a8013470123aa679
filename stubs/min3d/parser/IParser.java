package min3d.parser;

import min3d.core.Object3dContainer;

/**
 * Part of the min3d stand-in (3D engine): a model file parser.
 */
public interface IParser {
	void parse();

	Object3dContainer getParsedObject();
}
