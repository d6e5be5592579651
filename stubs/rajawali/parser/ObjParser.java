// Stand-in for the old Rajawali 3D engine's OBJ parser: it reads the OBJ text of a raw resource for real (v, vt,
// vn, f split into triangles, o/g starting a new object, mtllib/usemtl naming each object's texture file). The
// mesh is not indexed: each face corner is a vertex of its own. One object is the parsed object itself; several
// are its children.
package rajawali.parser;

import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import rajawali.BaseObject3D;
import rajawali.materials.TextureManager;

public class ObjParser {
	protected Resources mResources;
	/**
	 * Never used in this stub; Rajawali's parser loads each material's texture through its
	 * TextureManager, while this one only records texture file names.
	 */
	protected TextureManager mTextureManager;
	protected int mResourceId;
	protected BaseObject3D mRootObject = new BaseObject3D();
	/** Each object's texture file (its material's map_Kd), in object order; null where it has none. */
	protected ArrayList<String> mObjectTextures = new ArrayList<String>();

	private final ArrayList<float[]> mV = new ArrayList<float[]>(), mVt = new ArrayList<float[]>(),
			mVn = new ArrayList<float[]>();
	private final ArrayList<BaseObject3D> mObjects = new ArrayList<BaseObject3D>();
	private final ArrayList<Float> mVertices = new ArrayList<Float>(), mNormals = new ArrayList<Float>(),
			mTextureCoords = new ArrayList<Float>();

	public ObjParser(Resources resources, TextureManager textureManager, int resourceId) {
		mResources = resources;
		mTextureManager = textureManager;
		mResourceId = resourceId;
	}

	public void parse() {
		HashMap<String, String> materialTextures = new HashMap<String, String>();
		String texture = null;
		try {
			BufferedReader reader = open(mResourceId);
			String line;
			while ((line = reader.readLine()) != null) {
				String[] parts = line.trim().split("\\s+");
				if (parts[0].equals("v"))
					mV.add(floats(parts));
				else if (parts[0].equals("vt"))
					mVt.add(floats(parts));
				else if (parts[0].equals("vn"))
					mVn.add(floats(parts));
				else if (parts[0].equals("f")) {
					for (int i = 2; i + 1 < parts.length; i++) {
						addCorner(parts[1]);
						addCorner(parts[i]);
						addCorner(parts[i + 1]);
					}
				} else if ((parts[0].equals("o") || parts[0].equals("g")) && !mVertices.isEmpty())
					endObject(texture);
				else if (parts[0].equals("mtllib"))
					readMaterials(parts[1], materialTextures);
				else if (parts[0].equals("usemtl"))
					texture = materialTextures.get(parts[1]);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (!mVertices.isEmpty())
			endObject(texture);
		if (mObjects.size() == 1)
			mRootObject = mObjects.get(0);
		else
			for (BaseObject3D object : mObjects)
				mRootObject.addChild(object);
	}

	public BaseObject3D getParsedObject() {
		return mRootObject;
	}

	private BufferedReader open(int resourceId) {
		return new BufferedReader(new InputStreamReader(mResources.openRawResource(resourceId)));
	}

	private void readMaterials(String fileName, HashMap<String, String> materialTextures) throws IOException {
		int id = mResources.getIdentifier(fileName.replace('.', '_'), "raw",
				mResources.getResourcePackageName(mResourceId));
		BufferedReader reader = open(id);
		String line, material = null;
		while ((line = reader.readLine()) != null) {
			String[] parts = line.trim().split("\\s+");
			if (parts[0].equals("newmtl"))
				material = parts[1];
			else if (parts[0].equals("map_Kd"))
				materialTextures.put(material, parts[parts.length - 1]);
		}
		reader.close();
	}

	private static float[] floats(String[] parts) {
		float[] values = new float[parts.length - 1];
		for (int i = 1; i < parts.length; i++)
			values[i - 1] = Float.parseFloat(parts[i]);
		return values;
	}

	private void addCorner(String corner) {
		String[] idx = corner.split("/");
		float[] v = mV.get(Integer.parseInt(idx[0]) - 1);
		float[] vt = idx.length > 1 && !idx[1].isEmpty() ? mVt.get(Integer.parseInt(idx[1]) - 1) : new float[2];
		float[] vn = idx.length > 2 ? mVn.get(Integer.parseInt(idx[2]) - 1) : new float[3];
		for (int i = 0; i < 3; i++) {
			mVertices.add(v[i]);
			mNormals.add(vn[i]);
		}
		mTextureCoords.add(vt[0]);
		mTextureCoords.add(vt[1]);
	}

	private void endObject(String texture) {
		int count = mVertices.size() / 3;
		int[] indices = new int[count];
		for (int i = 0; i < count; i++)
			indices[i] = i;
		BaseObject3D object = new BaseObject3D();
		object.setData(toArray(mVertices), toArray(mNormals), toArray(mTextureCoords), new float[count * 4], indices);
		mObjects.add(object);
		mObjectTextures.add(texture);
		mVertices.clear();
		mNormals.clear();
		mTextureCoords.clear();
	}

	private static float[] toArray(ArrayList<Float> list) {
		float[] array = new float[list.size()];
		for (int i = 0; i < array.length; i++)
			array[i] = list.get(i);
		return array;
	}
}
