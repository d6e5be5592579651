/*
 * Draws a textured mesh whose texture alpha is scaled by a factor the caller sets. The constructor
 * builds the shader pair and looks up the uFiammaAlpha uniform. setAlpha only stores the factor in
 * a field, and useProgram uploads it right after binding the program, so a new value shows from
 * the next draw on.
 */
package com.solvovo.christmas2012;

import android.opengl.GLES20;

import rajawali.materials.AMaterial;

/**
 * The candle flame has to be transparent.
 * 
 * This material just makes it possible to set the transparency alpha value and nothing more.
 */
public class FiammaCandelaMaterial extends AMaterial{
	
	protected static final String mVShader = 
			"uniform mat4 uMVPMatrix;\n" + 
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
	        "uniform float uFiammaAlpha;\n" +
	        "uniform sampler2D Texture0;\n" +
	        "varying vec2 vTextureCoord;\n" +
	        "void main() {\n" +
	        "  gl_FragColor = texture2D(Texture0, vTextureCoord);\n" +
	        "  gl_FragColor.a *= uFiammaAlpha ;\n" + 
	        "}\n";
	
	protected int fiammaAlpha;
	float Alpha = 0;


	public FiammaCandelaMaterial() {
		super(mVShader, mCustomFShader, false);
		setShaders();
		fiammaAlpha = GLES20.glGetUniformLocation(mProgram, "uFiammaAlpha");
		// A location of -1 means the linked program has no active uFiammaAlpha, so construction
		// fails instead of drawing with an alpha that never changes.
		if (fiammaAlpha == -1)
			throw new RuntimeException(
					"Could not get uniform location for uFiammaAlpha");
	}

	@Override
	public void setShaders(String GVShader, String GFShader) {
		super.setShaders(GVShader, GFShader);
		fiammaAlpha = GLES20.glGetUniformLocation(mProgram, "uFiammaAlpha");
		if (fiammaAlpha == -1)
			throw new RuntimeException(
					"Could not get uniform location for uFiammaAlpha");


	}

	public void setAlpha(float factor) {
		this.Alpha = factor;
	}

	@Override
	public void useProgram() {
		super.useProgram();
		// glUniform1f writes to the program in use, which is why this comes after
		// super.useProgram().
		GLES20.glUniform1f(fiammaAlpha, Alpha);
		
		
	}
	
}
