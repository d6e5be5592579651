// Stand-in for the old Rajawali 3D engine's texture handle: the size of the image it holds.
package rajawali.materials;

public class TextureInfo {
	int mWidth, mHeight;

	TextureInfo(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
}
