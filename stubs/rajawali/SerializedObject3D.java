// Stand-in for the old Rajawali 3D engine's serialized mesh: one mesh's arrays, as MeshExporter writes them.
package rajawali;

import java.io.Serializable;

public class SerializedObject3D implements Serializable {
	private static final long serialVersionUID = 1L;

	final float[] mVertices, mNormals, mTextureCoords, mColors;
	final int[] mIndices;

	public SerializedObject3D(Geometry3D geometry) {
		mVertices = geometry.mVertices;
		mNormals = geometry.mNormals;
		mTextureCoords = geometry.mTextureCoords;
		mColors = geometry.mColors;
		mIndices = geometry.mIndices;
	}
}
