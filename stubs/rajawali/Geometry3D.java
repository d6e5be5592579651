// Stand-in for the old Rajawali 3D engine's mesh data: the arrays that setData gives, handed out as buffers.
package rajawali;

import java.nio.FloatBuffer;

public class Geometry3D {
	float[] mVertices, mNormals, mTextureCoords, mColors;
	int[] mIndices;

	void setData(float[] vertices, float[] normals, float[] textureCoords, float[] colors, int[] indices) {
		mVertices = vertices;
		mNormals = normals;
		mTextureCoords = textureCoords;
		mColors = colors;
		mIndices = indices;
	}

	/**
	 * A new wrap of the array, so array() works; Rajawali returns its direct buffer.
	 */
	public FloatBuffer getVertices() {
		return FloatBuffer.wrap(mVertices);
	}

	public FloatBuffer getNormals() {
		return FloatBuffer.wrap(mNormals);
	}

	public FloatBuffer getTextureCoords() {
		return FloatBuffer.wrap(mTextureCoords);
	}

	public FloatBuffer getColors() {
		return FloatBuffer.wrap(mColors);
	}

	public int getNumIndices() {
		return mIndices.length;
	}
}
