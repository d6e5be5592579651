/*
 * Builds a point-sprite particle emitter: each particle's start position, random phase and
 * velocity are made on the CPU and handed to a MaterialSnow shader, which animates them from a
 * time value. Setters only record parameters and raise bNeedsUpdate. render() creates the material
 * and buffers on the first frame and, after drawing, rebuilds them whenever a setter has changed
 * the emitter. Before each draw, setShaderParams pushes the buffers, time, life span, camera
 * position and point size to the shader.
 */
package com.solvovo.christmas2012;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import android.opengl.GLES20;

import rajawali.BaseObject3D;
import rajawali.Camera;
import rajawali.Geometry3D;
import rajawali.materials.TextureInfo;
import rajawali.math.Number3D;
import rajawali.util.ObjectColorPicker;

public class ParticleSystem_Leaves extends BaseObject3D {
	protected FloatBuffer mColorsBuffer;
	protected TextureInfo mParticleTexture;
	protected FloatBuffer mVelocityBuffer;
	protected Random randomFactory;
	protected MaterialSnow mParticleShader;
	/**
	 * Set only by initEmitter; until then setMatLightColor is ignored and render() builds
	 * everything on its next call.
	 */
	protected boolean bInitialized = false;
	protected boolean bNeedsUpdate = false;
	protected float mLifeSpan = 1.0f;
	protected float mPointSize = 10.0f;
	protected float mTime = 0.0f;
	protected float velocityMul;
	protected float velocityRandMul;
	protected int numParticles;
	protected Number3D emissionSize;
	protected Number3D velocityVector;

	/**
	 * emissionSize, velocityVector and numParticles must be set before the first render, since
	 * buildVertexData reads all three.
	 */
	protected void initEmitter(){
		mParticleShader = new MaterialSnow();
		mParticleShader.addTexture(mParticleTexture);
		setMaterial(mParticleShader);

		randomFactory = new Random();

		setDrawingMode(GLES20.GL_POINTS);
		setTransparent(true);

		buildVertexData(false);

		bInitialized = true;
		// Clears flags raised by setters called before the first frame, so the data just built is
		// not rebuilt at once.
		bNeedsUpdate = false;

	}

	private void buildVertexData(boolean bIsUpdate) {

		float[] colors = new float[numParticles*4];
		float[] velocities = new float[numParticles*3];
		
		float[] vertices = new float[numParticles * 3];
		float[] normals = new float[numParticles * 3];
		float[] textureCoords = new float[numParticles * 2];
		int[] indices = new int[numParticles];

		// Only the direction of velocityVector is used; velocityMul and a random factor set each
		// particle's speed.
		velocityVector.normalize();

		for(int i=0; i<numParticles; i++) {

			// per-particle start data, passed to the shader through the colors buffer
			colors[i*4]     = (randomFactory.nextFloat() - 0.5f) * emissionSize.x; // x coord
			// Example: with emissionSize (10, 4, z), x falls in [-5, 5) and y in [-1, 1), since y
			// spans half the range x does; the fourth value is a random phase in [0, 1).
			colors[i*4 + 1] = (randomFactory.nextFloat()*0.5f - 0.25f) * emissionSize.y; // y coord

			colors[i*4 + 2] = emissionSize.z; // z coord
			colors[i*4 + 3] = randomFactory.nextFloat();

			vertices[i*3  ] = 0;
			vertices[i*3+1] = 0;
			vertices[i*3+2] = 0;


            velocityVector.normalize();

			// Example: velocityVector (1, 0, 0) and velocityMul 2 give x in [0.1, 2.1) and y
			// exactly -0.1, so every particle drifts right and down; z takes the raw direction
			// component.
			velocities[i*3  ] = velocityVector.x * velocityMul * randomFactory.nextFloat() + 0.1f;
			velocities[i*3+1] = velocityVector.y * velocityMul * randomFactory.nextFloat() - 0.1f;
			velocities[i*3+2] = velocityVector.z;

			normals[i*3] = 0;
			normals[i*3+1] = 0;
			normals[i*3+2] = 1;

			textureCoords[i*2]   = 0;
			textureCoords[i*2+1] = 0;

			// indices
			indices[i] = i;

		}

		// On rebuild the new arrays go into a fresh Geometry3D rather than the one built before.
		if(bIsUpdate) {
			mVelocityBuffer.clear();
			mColorsBuffer.clear();
			mGeometry = new Geometry3D();
		}

		// Direct buffers in native byte order, 4 bytes per float, as OpenGL ES needs; rewinding to
		// 0 makes reads start at the first particle.
		mVelocityBuffer = ByteBuffer.allocateDirect(velocities.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mVelocityBuffer.put(velocities).position(0);

		mColorsBuffer = ByteBuffer.allocateDirect(colors.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mColorsBuffer.put(colors).position(0);

		setData(vertices, normals, textureCoords, colors, indices);
	}

	@Override
	public void render(Camera camera, float[] projMatrix, float[] vMatrix,
			float[] parentMatrix, ObjectColorPicker.ColorPickerInfo pickerInfo) {
		if(!bInitialized) {
			initEmitter();
		}

		super.render(camera, projMatrix, vMatrix, parentMatrix, pickerInfo);

		// Rebuilding after the draw means a changed setting shows from the next frame.
		if(bNeedsUpdate) {
			updateEmitter();
		}

	}
	
	public void setEmissionSize(Number3D em){
		 emissionSize = em;
		 bNeedsUpdate = true;
	}
	
	public void setLifeSpan(float t) { mLifeSpan = t; }

	public void setMatLightColor(float r, float g, float b){
		 if(bInitialized && mParticleShader != null){
			 mParticleShader.setMatLightColor(r,g,b);
		 }
	}
	
	public void setNumParticles(int n){
		this.numParticles = n;
		this.bNeedsUpdate = true;
	}

	public void setParticleTexture(TextureInfo textureInfo) {
		mParticleTexture = textureInfo;
	}

	public void setPointSize(float size) {
		mPointSize = size;
	}

	@Override
	protected void setShaderParams(Camera camera) {
		super.setShaderParams(camera);

		mParticleShader.setVelocity(mVelocityBuffer);
		mParticleShader.setColors(mColorsBuffer);
		mParticleShader.setTime(mTime);
		mParticleShader.setLifeSpan(mLifeSpan);
		mParticleShader.setCameraPosition(camera.getPosition());
		mParticleShader.setPointSize(mPointSize);
	}

	public void setTime(float time) {
		mTime = time;
	}

	public void setVelocityMul(float v) {
		velocityMul = v;
		bNeedsUpdate = true;
	}

	public void setVelocityRandMul(float v) {
		velocityRandMul = v;
		bNeedsUpdate = true;
	}

	public void setVelocityVector(Number3D velVec){
		velocityVector = velVec;
		bNeedsUpdate = true;
	}

	protected void updateEmitter() {
		buildVertexData(true);
		bNeedsUpdate = false;
	}

}
