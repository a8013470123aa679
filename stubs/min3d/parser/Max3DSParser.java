package min3d.parser;

import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import min3d.core.Object3dContainer;

/**
 * Part of the min3d stand-in (3D engine): reads the meshes of a 3DS file (chunks 0x4D4D main,
 * 0x3D3D editor, 0x4000 object, 0x4100 mesh, 0x4110 vertices, 0x4120 faces; others skipped).
 * Each object becomes a child of the parsed container.
 */
class Max3DSParser implements IParser {
	private final Resources _resources;
	private final String _resourceID;
	private final Object3dContainer _parsed = new Object3dContainer();
	private float[] _vertices;
	private short[] _faces;

	Max3DSParser(Resources resources, String resourceID) {
		_resources = resources;
		_resourceID = resourceID;
	}

	@Override
	public void parse() {
		int id = _resources.getIdentifier(_resourceID, null, null);
		InputStream in = _resources.openRawResource(id);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				bytes.write(buf, 0, n);
			readChunks(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), bytes.size());
			endObject();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	private void readChunks(DataInputStream in, int length) throws IOException {
		while (length >= 6) {
			int chunk = readShort(in);
			int size = readInt(in);
			length -= size;
			switch (chunk) {
			case 0x4D4D:
			case 0x3D3D:
			case 0x4100:
				readChunks(in, size - 6);
				break;
			case 0x4000:
				endObject();
				int nameLength = 0;
				while (in.readByte() != 0)
					nameLength++;
				readChunks(in, size - 6 - nameLength - 1);
				break;
			case 0x4110:
				int nv = readShort(in);
				_vertices = new float[nv * 3];
				for (int i = 0; i < _vertices.length; i++)
					_vertices[i] = Float.intBitsToFloat(readInt(in));
				in.skipBytes(size - 8 - nv * 12);
				break;
			case 0x4120:
				int nf = readShort(in);
				_faces = new short[nf * 3];
				for (int i = 0; i < nf; i++) {
					for (int j = 0; j < 3; j++)
						_faces[i * 3 + j] = (short) readShort(in);
					readShort(in); // face flags
				}
				in.skipBytes(size - 8 - nf * 8);
				break;
			// Every other chunk is skipped, texture coordinates and materials included, so parsed
			// objects carry no UVs or textures; min3d's 3DS parser reads both.
			default:
				in.skipBytes(size - 6);
			}
		}
	}

	private void endObject() {
		if (_vertices != null) {
			_parsed.addChild(new Object3dContainer(_vertices, _faces == null ? new short[0] : _faces));
		}
		_vertices = null;
		_faces = null;
	}

	private static int readShort(DataInputStream in) throws IOException {
		return in.readUnsignedByte() | (in.readUnsignedByte() << 8);
	}

	private static int readInt(DataInputStream in) throws IOException {
		return readShort(in) | (readShort(in) << 16);
	}

	@Override
	public Object3dContainer getParsedObject() {
		return _parsed;
	}
}
