/*
 * Draws a textured mesh that fades in and out with a time value from the caller. setTime only
 * stores the value, and useProgram binds the program and then uploads it as uTime2.
 */
package com.solvovo.christmas2012;

import android.opengl.GLES20;

import rajawali.materials.AMaterial;

public class MaterialFadeInOut extends AMaterial {
	
	protected static final String mVShader = "uniform mat4 uMVPMatrix;\n" + 
			"attribute vec4 aPosition;\n" + 
			"attribute vec2 aTextureCoord;\n" +
			"attribute vec4 aColor;\n" +
			"varying vec2 vTextureCoord;\n" +
			"varying vec4 vColor;\n" +
			"void main() {\n" +
			"\tgl_Position = uMVPMatrix * aPosition;\n" +
			"\tvTextureCoord = aTextureCoord;\n" + 
			"\tvColor = aColor;\n" +
			"}\n";

	protected static final String mCustomFShader =
			"precision mediump float;\n" +
					"uniform float uTime2;\n" +
					"uniform sampler2D Texture0;\n" +
					"varying vec2 vTextureCoord;\n" +
					"void main() {\n" +
					"  gl_FragColor = texture2D(Texture0, vTextureCoord);\n" +
					"  gl_FragColor.a *= sin(uTime2*3.14) ;\n" + 
					"}\n";

	protected int uTime;
	float Time = 0;


	public MaterialFadeInOut() {
		super(mVShader, mCustomFShader, false);
		setShaders();
		uTime = GLES20.glGetUniformLocation(mProgram, "uTime2");
		if (uTime == -1)
			throw new RuntimeException(
					"Could not get uniform location for uTime2");
	}

	@Override
	public void setShaders(String GVShader, String GFShader) {
		super.setShaders(GVShader, GFShader);
		uTime = GLES20.glGetUniformLocation(mProgram, "uTime2");
		if (uTime == -1)
			throw new RuntimeException(
					"Could not get uniform location for uTime2");
	}

	public void setTime(float time2) {
		this.Time = time2;
	}

	@Override
	public void useProgram() {
		super.useProgram();
		// Set after binding because glUniform1f affects only the program in use.
		GLES20.glUniform1f(uTime, Time);
	}
	
	
	
}
