// Stand-in for the old Rajawali 3D engine's plane: a real mesh of segmentsW x segmentsH quads in the xy plane,
// centred on the origin and facing +z.
package rajawali.primitives;

import rajawali.BaseObject3D;

public class Plane extends BaseObject3D {
	public Plane(float width, float height, int segmentsW, int segmentsH, int numTextureTiles) {
		int numVertices = (segmentsW + 1) * (segmentsH + 1);
		float[] vertices = new float[numVertices * 3];
		float[] normals = new float[numVertices * 3];
		float[] textureCoords = new float[numVertices * 2];
		float[] colors = new float[numVertices * 4];
		int[] indices = new int[segmentsW * segmentsH * 6];
		int v = 0, n = 0;
		for (int j = 0; j <= segmentsH; j++) {
			for (int i = 0; i <= segmentsW; i++, v++) {
				vertices[v * 3] = ((float) i / segmentsW - 0.5f) * width;
				vertices[v * 3 + 1] = ((float) j / segmentsH - 0.5f) * height;
				normals[v * 3 + 2] = 1;
				textureCoords[v * 2] = (float) i / segmentsW * numTextureTiles;
				textureCoords[v * 2 + 1] = (1 - (float) j / segmentsH) * numTextureTiles;
				if (i < segmentsW && j < segmentsH) {
					int a = v, b = v + 1, c = v + segmentsW + 1, d = c + 1;
					int[] quad = { a, b, c, b, d, c };
					System.arraycopy(quad, 0, indices, n, 6);
					n += 6;
				}
			}
		}
		setData(vertices, normals, textureCoords, colors, indices);
	}
}
