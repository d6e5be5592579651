// Stand-in for the old Rajawali 3D engine's plain textured material.
package rajawali.materials;

public class SimpleMaterial extends AMaterial {
	protected static final String mVShader = "uniform mat4 uMVPMatrix;\n"
			+ "attribute vec4 aPosition;\n"
			+ "attribute vec2 aTextureCoord;\n"
			+ "varying vec2 vTextureCoord;\n"
			+ "void main() {\n"
			+ "\tgl_Position = uMVPMatrix * aPosition;\n"
			+ "\tvTextureCoord = aTextureCoord;\n"
			+ "}\n";

	protected static final String mFShader = "precision mediump float;\n"
			+ "uniform sampler2D Texture0;\n"
			+ "varying vec2 vTextureCoord;\n"
			+ "void main() {\n"
			+ "\tgl_FragColor = texture2D(Texture0, vTextureCoord);\n"
			+ "}\n";

	public SimpleMaterial() {
		super(mVShader, mFShader, false);
		setShaders();
	}
}
