// Stand-in for the old Rajawali 3D engine's texture manager: it hands out a TextureInfo for each image given,
// sized from it; nothing is uploaded.
package rajawali.materials;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class TextureManager {
	public enum TextureType {
		DIFFUSE
	}

	public TextureInfo addTexture(Bitmap bitmap) {
		return addTexture(bitmap, TextureType.DIFFUSE);
	}

	public TextureInfo addTexture(Bitmap bitmap, TextureType type) {
		return new TextureInfo(bitmap.getWidth(), bitmap.getHeight());
	}

	public TextureInfo addEtc1Texture(ByteBuffer compressedData, int width, int height) {
		return new TextureInfo(width, height);
	}

	/**
	 * Only records the new size; Rajawali uploads the bitmap to the texture.
	 */
	public void updateTexture(TextureInfo textureInfo, Bitmap bitmap) {
		textureInfo.mWidth = bitmap.getWidth();
		textureInfo.mHeight = bitmap.getHeight();
	}
}
