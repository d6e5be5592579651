package com.solvovo.christmas2012;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import rajawali.materials.AMaterial;
import rajawali.math.Number3D;

/**
 * Snow
 * 
 * A snow material which basically can be used to simulate any particle:
 * the shader renders each particle from its initial position and velocity
 * to its current one.
 */

public class MaterialSnow extends AMaterial {

	/**
	 * Each particle's phase is fract(uTime + aColors.w), in [0,1). Its offset is aColors.xyz plus
	 * velocity times phase*uLifeSpan, so it jumps back to the start once per lifespan. The point
	 * grows over the first 1/16 of the phase and shrinks over the last half: phase 0.03125 and
	 * phase 0.75 both give a size factor of 0.5.
	 */
	protected static final String mVShader = 
			  "uniform mat4 uMVPMatrix;\n"
			+ "uniform float uPointSize;\n"
			+ "uniform mat4 uMMatrix;\n"
			+ "uniform vec3 uCamPos;\n"
			+ "uniform vec3 uDistanceAtt;\n"
			+ "uniform float uTime;\n"
			+ "uniform float uLifeSpan;\n"
			+ "attribute vec4 aPosition;\n"
			+ "attribute vec2 aTextureCoord;\n"
			+ "attribute vec4 aVelocity;\n"
			+ "attribute vec4 aColors;\n"
			+ "varying vec2 vTextureCoord;\n"
			+ "varying float vColors;\n" + "void main() {\n"
			+ "\tvec4 position = vec4(aPosition);\n"
			+ "\tfloat lifeSpanLinear = fract(uTime + aColors.w);\n"
			+ "\tfloat lifeSpan = lifeSpanLinear * uLifeSpan;\n"
			+ "\tposition.x += aColors.x + aVelocity.x * lifeSpan;\n"
			+ "\tposition.y += aColors.y + aVelocity.y * lifeSpan;\n"
			+ "\tposition.z += aColors.z + aVelocity.z * lifeSpan;\n"
			+ "\tgl_Position = uMVPMatrix * position;\n"
			+ "\tfloat pdist = length(uCamPos - position.xyz);\n"
			+ "\tgl_PointSize = uPointSize / sqrt(uDistanceAtt.x + uDistanceAtt.y * pdist + uDistanceAtt.z * pdist * pdist);\n"
			+ "\tvTextureCoord = aTextureCoord;\n"
			+ "\tvColors = clamp(lifeSpanLinear * 16.0, 0.0, 1.0);\n"
			+ "\tvColors *= clamp((1.0 - lifeSpanLinear) * 2.0, 0.0, 1.0);\n"
			+ "\tgl_PointSize *= vColors;\n"
			+ "}\n";

	/**
	 * The texture is sampled at gl_PointCoord, so it spans each point sprite. Each colour c
	 * becomes target + c*(c - target), where target = c*tint.
	 */
	protected static final String mFShader = 
			  "precision mediump float;\n"
			+ "varying vec2 vTextureCoord;\n"
			+ "varying float vColors;\n"
			+ "uniform sampler2D uDiffuseTexture;\n"
			+ "uniform vec3 uColTint;\n"
			+ "void main() {\n"
				+ "\tvec4 result = texture2D(uDiffuseTexture, gl_PointCoord);\n"
				+ "\tgl_FragColor = result;\n"
				+ "\tvec3 target = gl_FragColor.rgb * uColTint.rgb;\n"
				+ "\tgl_FragColor.rgb = target + gl_FragColor.rgb *(gl_FragColor.rgb - target);\n"
			+ "}\n";

	
	
	// --------------------------------------------------------------------------------
	// Class variables
	// --------------------------------------------------------------------------------
	// Shader variable handles. Prefixed with 'm' and suffixed with 'Handle'. If
	// it is an attribute, prefix the 'm' with an 'a'
	protected int muPointSizeHandle;
	protected int muCamPosHandle;
	protected int muDistanceAttHandle;
	protected int maVelocityHandle;
	protected int maColorsHandle;
	protected int muTimeHandle;
	protected int muLifeSpanHandle;
	protected int muColTintHandle;

	// Values for the shader variables
	private float lifeSpanExtent = 5.f;
	protected float mPointSize = 10.f;
	/**
	 * Point size is divided by sqrt(x + y*d + z*d*d), where d is the camera distance. With these
	 * defaults and size 10, d=0 gives about 14.1 and d=2 gives about 5.3.
	 */
	protected float[] mDistanceAtt = new float[] { 0.5f, 0.5f, 0.5f };
	protected float[] mCamPos = new float[3];
	
	// Lighting colors
	private float mColTintR;
	private float mColTintG;
	private float mColTintB;

	public MaterialSnow() {
		super(mVShader, mFShader, false);
		// The two shaders _will_ be initialized here which is why we call
		// set shader now to assign uniforms
		// and such
		setShaders();
	}

	/**
	 * Passes the camera position, used for distance attenuation of the point size.
	 * 
	 * @param camPos
	 */
	public void setCameraPosition(Number3D camPos) {
		// The setters that call glUniform write to the program currently in use, so call them
		// after useProgram. Only the tint is stored and uploaded in useProgram.
		mCamPos[0] = camPos.x;
		mCamPos[1] = camPos.y;
		mCamPos[2] = camPos.z;
		GLES20.glUniform3fv(muCamPosHandle, 1, mCamPos, 0);
		GLES20.glUniform3fv(muDistanceAttHandle, 1, mDistanceAtt, 0);
	}

	/**
	 * Passes the per-particle offset (xyz) and lifetime phase (w) to the shader.
	 * 
	 * @param buffer
	 */
	public void setColors(FloatBuffer buffer) {
		// The pointer reads from the buffer's current position, so rewind it first. Each particle
		// has four floats: xyz offset and w phase.
		buffer.position(0);
		GLES20.glVertexAttribPointer(maColorsHandle, 4, GLES20.GL_FLOAT, false,
				0, buffer);
		GLES20.glEnableVertexAttribArray(maColorsHandle);
	}

	/**
	 * Sets the lifespan of the particles.
	 * 
	 * @param lifeSpan
	 */
	public void setLifeSpan(float lifeSpan) {
		lifeSpanExtent = lifeSpan;
		GLES20.glUniform1f(muLifeSpanHandle, lifeSpanExtent);
	}

	/**
	 * Sets the tint color, doubling each component.
	 * 
	 * @param r
	 * @param g
	 * @param b
	 */
	public void setMatLightColor(float r, float g, float b) {
		// With the doubling, an input of 0.5 gives tint 1 and leaves the colour unchanged. An
		// input of 1 gives 2c - c*c, so c=0.5 becomes 0.75.
		mColTintR = r * 2;
		mColTintG = g * 2;
		mColTintB = b * 2;
	}

	/**
	 * Sets the point size
	 * 
	 * @param pointSize
	 */
	public void setPointSize(float pointSize) {
		mPointSize = pointSize;
		GLES20.glUniform1f(muPointSizeHandle, mPointSize);
	}

	@Override
	public void setShaders(String vertexShader, String fragmentShader) {
		super.setShaders(vertexShader, fragmentShader);
		muPointSizeHandle = GLES20.glGetUniformLocation(mProgram, "uPointSize");
		muCamPosHandle = GLES20.glGetUniformLocation(mProgram, "uCamPos");
		muDistanceAttHandle = GLES20.glGetUniformLocation(mProgram,
				"uDistanceAtt");
		maVelocityHandle = GLES20.glGetAttribLocation(mProgram, "aVelocity");
		maColorsHandle = GLES20.glGetAttribLocation(mProgram, "aColors");
		muTimeHandle = GLES20.glGetUniformLocation(mProgram, "uTime");
		muLifeSpanHandle = GLES20.glGetUniformLocation(mProgram, "uLifeSpan");
		muColTintHandle = getUniformLocation("uColTint");
	}

	/**
	 * Sets the time of the particles, normalized by the lifespan.
	 * 
	 * @param time
	 */
	public void setTime(float time) {
		// Time is counted in lifespans, so 12 with a lifespan of 5 becomes 2.4. The lifespan must
		// be non-zero and should be set before this call.
		GLES20.glUniform1f(muTimeHandle, time / lifeSpanExtent);
	}

	/**
	 * Passes the particle velocities to the shader.
	 * 
	 * @param buffer
	 */
	public void setVelocity(FloatBuffer buffer) {
		buffer.position(0);
		GLES20.glVertexAttribPointer(maVelocityHandle, 3, GLES20.GL_FLOAT,
				false, 0, buffer);
		GLES20.glEnableVertexAttribArray(maVelocityHandle);
	}
	
	@Override
	public void useProgram() {
		super.useProgram();
		GLES20.glUniform3f(muColTintHandle, mColTintR, mColTintG, mColTintB);
	}
	 

}
