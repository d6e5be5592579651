// Stand-in for the old Rajawali 3D engine's material: it keeps its shaders and textures and makes its program
// through GLES20, which draws nothing here.
package rajawali.materials;

import android.opengl.GLES20;

import java.util.ArrayList;

public abstract class AMaterial {
	protected String mVertexShader, mFragmentShader;
	protected int mProgram;
	protected ArrayList<TextureInfo> mTextureInfoList = new ArrayList<TextureInfo>();

	/**
	 * isAnimated is ignored here; in Rajawali it turns on vertex animation for the material.
	 */
	public AMaterial(String vertexShader, String fragmentShader, boolean isAnimated) {
		mVertexShader = vertexShader;
		mFragmentShader = fragmentShader;
	}

	public void setShaders() {
		setShaders(mVertexShader, mFragmentShader);
	}

	public void setShaders(String vertexShader, String fragmentShader) {
		mProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_VERTEX_SHADER, vertexShader));
		GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
		GLES20.glLinkProgram(mProgram);
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	public void useProgram() {
		GLES20.glUseProgram(mProgram);
	}

	protected int getUniformLocation(String name) {
		return GLES20.glGetUniformLocation(mProgram, name);
	}

	public void addTexture(TextureInfo textureInfo) {
		mTextureInfoList.add(textureInfo);
	}
}
