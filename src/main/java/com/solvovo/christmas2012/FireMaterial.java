/*
 * Textures the fireplace fire with a pass-through vertex shader and a fragment shader that bends
 * the texture lookup sideways and scales alpha by the uFireTime uniform. Construction links the
 * program and finds that uniform. setTime only stores a float and useProgram uploads it, so the
 * value set before a draw is the one that draw uses.
 */
package com.solvovo.christmas2012;

import android.opengl.GLES20;

import rajawali.materials.AMaterial;

/**
 * The fireplace fire: the texture waves sideways and its alpha flickers, both driven by the 0..1
 * time ramp that Renderer gives each frame.
 */
public class FireMaterial extends AMaterial {
	
	protected static final String mVShader = "uniform mat4 uMVPMatrix;\n" + 
			"attribute vec4 aPosition;\n" + 
			"attribute vec2 aTextureCoord;\n" +
			"varying vec2 vTextureCoord;\n" +
			"void main() {\n" +
			"\tgl_Position = uMVPMatrix * aPosition;\n" +
			"\tvTextureCoord = aTextureCoord;\n" + 
			"}\n";

	/**
	 * One whole wave and three flickers per 0..1 cycle, so the wrap from 1 back to 0 is seamless.
	 */
	protected static final String mCustomFShader =
			"precision mediump float;\n" +
					"uniform float uFireTime;\n" +
					"uniform sampler2D Texture0;\n" +
					"varying vec2 vTextureCoord;\n" +
					"void main() {\n" +
					"  vec2 uv = vTextureCoord;\n" +
					"  uv.x += sin(uv.y * 12.0 + uFireTime * 6.2832) * 0.03;\n" +
					"  gl_FragColor = texture2D(Texture0, uv);\n" +
					"  gl_FragColor.a *= 0.8 + 0.2 * sin(uFireTime * 18.8496);\n" + 
					"}\n";

	/**
	 * Location of uFireTime in mProgram; -1 means the linked program has no such active uniform,
	 * which setShaders turns into an exception.
	 */
	protected int uTime;
	float Time = 0;


	public FireMaterial() {
		super(mVShader, mCustomFShader, false);
		setShaders();
	}

	@Override
	public void setShaders(String GVShader, String GFShader) {
		super.setShaders(GVShader, GFShader);
		uTime = GLES20.glGetUniformLocation(mProgram, "uFireTime");
		if (uTime == -1)
			throw new RuntimeException(
					"Could not get uniform location for uFireTime");
	}

	public void setTime(float time) {
		this.Time = time;
	}

	@Override
	public void useProgram() {
		super.useProgram();
		// Must follow super.useProgram(), because glUniform1f writes to the program currently in
		// use.
		GLES20.glUniform1f(uTime, Time);
	}
	
}
