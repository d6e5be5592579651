/*
 * Builds and animates a lit 3D Christmas room for a Rajawali renderer. initScene loads the meshes,
 * lights, light-string and flame materials, a user photo and three snowflake emitters, and
 * onDrawFrame then advances them every frame. Two clocks drive the animation: mTime, a 0-to-1
 * cycle stepped per frame with catch-up for slow frames, and appTime, wall-clock seconds used by
 * the snow and the camera sway. The camera follows paired Catmull-Rom position and rotation paths
 * at a parameter eased toward the horizontal scroll offset. Preferences are applied by
 * EvaluatePreferences only after the scene is built and while the static update flag is set;
 * surface callbacks raise that flag and reload the photo.
 */
package com.solvovo.christmas2012;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.FloatMath;
import android.util.Log;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.Date;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rajawali.BaseObject3D;
import rajawali.animation.CatmullRomPath3D;
import rajawali.lights.ALight;
import rajawali.lights.PointLight;
import rajawali.materials.TextureInfo;
import rajawali.materials.TextureManager;
import rajawali.math.Number3D;
import rajawali.renderer.RajawaliRenderer;

public class Renderer extends RajawaliRenderer {
	
	MultiBaseObject3D OggettiOpachi;
	ParticleSystem_Leaves leavesParticleSystem1, leavesParticleSystem2, leavesParticleSystem3;
	//varie utils generali 
	MyUtils myUtils;

	//elementi scena
	BaseObject3D AlberoNatale, Ghirlande, SlittaSfondo,SlittaLuci; 
	BaseObject3D Pendolo, PendoloMinuti, PendoloOre;
	BaseObject3D PhotoFrame; 
	BaseObject3D Finestra;  
	BaseObject3D GhiLuciGialle, GhiLuciBlu, GhiLuciRosse,
		AlberoLuciGialle, AlberoLuciBlu, AlberoLuciRosse,
		TendeLuciGialle, TendeLuciBlu, TendeLuciRosse;
	MaterialFadeInOut ghilucigiallematerial, ghiluciblumaterial, ghilucirossematerial;
	MaterialFadeInOut alberolucigiallematerial, alberoluciblumaterial, alberolucirossematerial;
	MaterialFadeInOut Tendelucigiallematerial, Tendeluciblumaterial, Tendelucirossematerial;
	MaterialFadeInOut slittalucimaterial;
	BaseObject3D Fuoco;
	FireMaterial mCustomMaterial;
	
	BaseObject3D FiammaCandela;
	FiammaCandelaMaterial fiammaMaterial;
	
	/**
	 * Camera position path; CamPathRotation holds the matching rotation angles, and both are
	 * sampled with the same parameter in 0..1, so each position pairs with its rotation.
	 */
	CatmullRomPath3D CamPath;
	CatmullRomPath3D CamPathRotation;
	
	/**
	 * Cycles from 0 to just over 1 by about 0.01 per frame and then restarts at 0; it drives the
	 * fire, candle and light-string materials.
	 */
	float mTime;
	/**
	 * Pendulum phase in degrees, turned into a swing angle by CheckPendoloAngle.
	 */
	float AngoloPendolo;
	
	/**
	 * True while the fire light brightens and false while it dims; CalcolaLuceFuoco flips it at
	 * the 0.95 and 0.05 bounds.
	 */
	boolean LuceFuocoDirezione = true;
	
	/**
	 * When set, onSurfaceCreated restarts the OffsetCurrent glide from 0 toward 0.5.
	 */
	public boolean preview = false;
	
	/**
	 * CalcolaFiamma walks FiammaCurrent toward the random FiammaTarget and sets the flame alpha to
	 * 0.3 plus the current level.
	 */
	float FiammaCurrent = 0.5f;
	float FiammaTarget = 0.5f;
	float LuceFuocoCurrent = 0.5f;
	
	/**
	 * Goal and present value of the parameter that CheckCamPos uses on the camera paths, both kept
	 * within 0..1.
	 */
	float OffsetTarget = 0.5f;
	float OffsetCurrent = 0.0f;
			
	/**
	 * Per-group light modes read from preferences: 1 animates the fade materials with mTime, 0
	 * pins their time at 0, and any other value pins it at 0.5.
	 */
	int slittaluci=1, lucialbero = 1, luciaghirlanda = 1, luciatende = 1;
	
	/**
	 * Nanosecond stamp taken at the end of each frame; it starts at 0, so the first frame sees a
	 * huge deltaTime.
	 */
	long startTime = 0;
	long deltaTime;
	
	/**
	 * Sets defaults before initScene runs: 21 flakes per emitter, a white particle light, and
	 * index 1 of the handheld amount and speed tables. The stored raw colour equals the preference
	 * default, so PrefLightColor recomputes R, G and B only when the preference holds another
	 * colour.
	 */
	public Renderer(Context context) {
            super(context);
            setFrameRate(30);
			pref_LeavesEnabled = true;
			pref_LeavesNumber = leaves_Count[3];
			bPreferenceUpdateRequired = false;
			pref_LightColorR = 1.0f; pref_LightColorG = 1.0f; pref_LightColorB = 1.0f;
			pref_LightColorRAW = 0xFF92847B;
			pref_LightRandomBaseColor = false;
			appTime = 0.0f;
			lastFrameTime = System.currentTimeMillis();
			RequestPhotoFrameUpdate = false;
			cameraScrollOffsetTarget = 0.5f;
			cameraScrollOffsetCurrent = 0.5f;
			pref_HandicamAmount = handiCamAmount[1];
			pref_HandicamSpeed = handiCamSpeed[1];
			cameraPosReal = new Number3D(0,0,0);
			cameraLookatPosReal = new Number3D(0,0,0);
			cameraPosOffset = new Number3D(0,0,0);
			
	}
	
	/**
	 * Static, so every instance shares it; onDrawFrame reads it each frame and EvaluatePreferences
	 * overwrites it from the preferences.
	 */
	public static boolean ShowFallingsnow = true;

	ALight AmbientLight = new PointLight();
	ALight AmbientLight2 = new PointLight();
	ALight LuceAlbero = new PointLight();
	
	/**
	 * Yellow light whose power CalcolaLuceFuoco animates while the fire mesh is visible.
	 */
	PointLight LuceFuoco = new PointLight();
	
	/**
	 * Scratch vector that CheckCamPos reuses for path samples.
	 */
	Number3D Point3D = new Number3D(0,0,0);

	/**
	 * Builds the scene once: lights, camera paths, meshes loaded through MyUtils with their
	 * textures and materials, the three snow emitters and the photo frame. Each object is added as
	 * a child and given the lights it should respond to.
	 */
	@Override
	public void initScene() {
		myUtils = new MyUtils(mContext, mTextureManager);
		
		LuceAlbero.setPower(1.0f);
		LuceAlbero.setPosition(0.2f, 1.6f, 0.0f);
		
		//PointLight
		LuceFuoco.setPower(0.5f);
		LuceFuoco.setColor(1, 1, 0);
		LuceFuoco.setPosition(0.1f, 0.4f, 1.3f);
		AmbientLight.setPower(1.0f);
		AmbientLight.setPosition(0.2f, 1.6f, 0.0f);
		AmbientLight2.setPower(3.5f);
		AmbientLight2.setPosition(0.2f, 1.6f, 0.0f);
		mCamera.setPosition(0.0f,0.6f,-1.8f);
		
		// The first and last points are repeated, since a Catmull-Rom segment also needs the
		// neighbouring points on either side of it.
		CamPath = new CatmullRomPath3D();
		CamPath.addPoint(new Number3D(0.4f, 0.7f, -1.0f));
		CamPath.addPoint(new Number3D(0.4f, 0.7f, -1.0f));
		CamPath.addPoint(new Number3D(0.1f, 0.6f, -1.3f));
		CamPath.addPoint(new Number3D(0.0f,0.6f,-1.8f));
		CamPath.addPoint(new Number3D(0.4f, 0.6f, -1.5f));
		CamPath.addPoint(new Number3D(0.25f, 0.8f, -1.0f)); 
		CamPath.addPoint(new Number3D(0.25f, 0.8f, -1.0f));
		
		// Only the y angle changes along this path, from -55 to 15, so the view pans sideways as
		// the parameter moves through 0..1.
		CamPathRotation = new CatmullRomPath3D();
		CamPathRotation.addPoint(new Number3D(0.0f, -55.0f, 0.0f));
		CamPathRotation.addPoint(new Number3D(0.0f, -55.0f, 0.0f)); 
		CamPathRotation.addPoint(new Number3D(0.0f, -20.0f, 0.0f));
		CamPathRotation.addPoint(new Number3D(0.0f, 0.0f, 0.0f));
		CamPathRotation.addPoint(new Number3D(0.0f, 10.0f, 0.0f)); 
		CamPathRotation.addPoint(new Number3D(0,15,0));
		CamPathRotation.addPoint(new Number3D(0,15,0));
		
		OggettiOpachi = new MultiBaseObject3D("opachi4",mContext,mTextureManager);
		OggettiOpachi.addLight(AmbientLight);
		OggettiOpachi.addLight(LuceFuoco);
		addChild(OggettiOpachi);
		
		/***************************** ALBERO, PENDOLO, GHIRLANDE, FRAME, CANDELA *******************************/
				
		//AlberoNatale
		AlberoNatale = myUtils.AddSceneObject(AlberoNatale, "albero", "albero");
		addChild(AlberoNatale);
		AlberoNatale.addLight(LuceAlbero);
		AlberoNatale.setTransparent(true);
		//Pendolo
		Pendolo = myUtils.AddSceneObject(Pendolo, "pendolo", "provatexture2");	
		addChild(Pendolo);
		Pendolo.addLight(AmbientLight);
		Pendolo.setPosition(1.06541f,1.23776f,1.33704f); //pf
		//Pendolominuti
		PendoloMinuti = myUtils.AddSceneObject(PendoloMinuti, "pendolominuti", "provatexture2");	
		addChild(PendoloMinuti);
		PendoloMinuti.addLight(AmbientLight);
		PendoloMinuti.setPosition(1.06541f,1.23776f,1.27294f); //pfminuti
		//Pendoloore
		PendoloOre = myUtils.AddSceneObject(PendoloOre, "pendoloore", "provatexture2");	
		addChild(PendoloOre);
		PendoloOre.addLight(AmbientLight);
		PendoloOre.setPosition(1.06541f,1.23776f,1.27294f); //pfore
		
		//Neve
		initLeavesParticleEmitters();
		updateSceneMatLighting();
		// Marks preferences for the next EvaluatePreferences call, which acts only once
		// getSceneInitialized reports true.
		bPreferenceUpdateRequired = true;
		//Ghirlande
		Ghirlande = myUtils.AddSceneObject(Ghirlande, "ghirlanda", "ghirlandanatale4");
		addChild(Ghirlande);
		Ghirlande.addLight(AmbientLight);
		Ghirlande.setTransparent(true);
		//SlittaSfondo
		SlittaSfondo = myUtils.AddSceneObject(SlittaSfondo, "slitta", "slittaluci_sfondo");
		addChild(SlittaSfondo);
		SlittaSfondo.addLight(AmbientLight2);
		SlittaSfondo.setTransparent(true);
		//PhotoFrame
		PhotoFrame = myUtils.AddSceneObject(PhotoFrame, "fotorame", null);
		addChild(PhotoFrame);
		// Uses the picture saved in the app's private files as photoframe.png; any exception,
		// including a missing file, falls back to the bundled drawable, giving the frame the
		// texture that UpdatePhotoFrame later replaces at index 0.
		try
        {
                FileInputStream fis = mContext.openFileInput("photoframe.png");

                //Read the image data as a stream of bytes
                DataInputStream in = new DataInputStream(fis);

                //Decode the bytes as an image
                Bitmap PhotoFramebitmap = BitmapFactory.decodeStream(in);

                //Close the stream
                in.close();
                PhotoFrame.addTexture(mTextureManager.addTexture(PhotoFramebitmap,TextureManager.TextureType.DIFFUSE));
        }
        catch (Exception e)
        {
                e.printStackTrace();
                //show a default photo!
                int ResID = mContext.getResources().getIdentifier("babbonatale", "drawable", mContext.getPackageName());
                Bitmap tex = BitmapFactory.decodeResource(mContext.getResources(), ResID);
                TextureInfo texInfo = mTextureManager.addTexture(tex,TextureManager.TextureType.DIFFUSE);
                PhotoFrame.addTexture(texInfo);
        }

		PhotoFrame.addLight(AmbientLight);
		// The three emitters share one position and emission area and differ only in flake size
		// and lifetime.
		addChild(leavesParticleSystem1);
		leavesParticleSystem1.setRotation(0f,270f,0f);	
		addChild(leavesParticleSystem2);
		leavesParticleSystem2.setRotation(0f,270f,0f);
		addChild(leavesParticleSystem3);
		leavesParticleSystem3.setRotation(0f,270f,0f);
		//Finestra
		Finestra = myUtils.AddSceneSingleObject(Finestra, "vetrotexture2", true);	
		addChild(Finestra);
		Finestra.addLight(AmbientLight2);
		Finestra.setPosition(-1.59266f,0.77f,0.21376f);
		Finestra.setRotation(90.0f,270f,0.0f);
		Finestra.setScale(0.2f, 1.55f,0.75f);
		
		/***************************** GHIRLANDE LUCI *******************************/		

		//Luci di gialle					
		ghilucigiallematerial = new MaterialFadeInOut();
		// Each coloured light string gets its own MaterialFadeInOut, so onDrawFrame can drive the
		// colours at different rates.
		GhiLuciGialle = myUtils.AddSceneObject(GhiLuciGialle, "ghilucigialle", "alonegiallo", ghilucigiallematerial);
		addChild(GhiLuciGialle);
		GhiLuciGialle.addLight(LuceAlbero);
		GhiLuciGialle.setTransparent(true);
		//luce blu		
		ghiluciblumaterial = new MaterialFadeInOut();
		GhiLuciBlu = myUtils.AddSceneObject(GhiLuciBlu, "ghiluciblu", "aloneblu", ghiluciblumaterial);
		addChild(GhiLuciBlu);
		GhiLuciBlu.addLight(LuceAlbero);
		GhiLuciBlu.setTransparent(true);
		//luce rosse						
		ghilucirossematerial = new MaterialFadeInOut();
		GhiLuciRosse = myUtils.AddSceneObject(GhiLuciRosse, "ghilucirosse", "alonerosso", ghilucirossematerial);
		addChild(GhiLuciRosse);
		GhiLuciRosse.addLight(LuceAlbero);
		GhiLuciRosse.setTransparent(true);

		/***************************** TENDE LUCI *******************************/
						
		//Blu
		Tendeluciblumaterial = new MaterialFadeInOut();
		// The curtains have only blue and red strings, so the luciatende modes drive two
		// materials.
		TendeLuciBlu = myUtils.AddSceneObject(TendeLuciBlu, "tendeluciblu", "aloneblu", Tendeluciblumaterial);
		addChild(TendeLuciBlu);
		TendeLuciBlu.addLight(LuceAlbero);
		TendeLuciBlu.setTransparent(true);
		//Luci rossi
		Tendelucirossematerial = new MaterialFadeInOut();
		TendeLuciRosse = myUtils.AddSceneObject(TendeLuciRosse, "tendelucirosse", "alonerosso", Tendelucirossematerial);
		addChild(TendeLuciRosse);
		TendeLuciRosse.addLight(LuceAlbero);
		TendeLuciRosse.setTransparent(true);
		
		/***************************** LUCI ALBERO  *******************************/		
		//Luci Gialle
		alberolucigiallematerial = new MaterialFadeInOut();
		AlberoLuciGialle = myUtils.AddSceneObject(AlberoLuciGialle, "alberolucigialle", "alonegiallo", alberolucigiallematerial);
		addChild(AlberoLuciGialle);
		AlberoLuciGialle.addLight(AmbientLight);
		AlberoLuciGialle.setTransparent(true);
		
		//Luci Blu
		alberoluciblumaterial = new MaterialFadeInOut();
		AlberoLuciBlu = myUtils.AddSceneObject(AlberoLuciBlu, "alberoluciblu", "aloneblu", alberoluciblumaterial);
		addChild(AlberoLuciBlu);
		AlberoLuciBlu.addLight(AmbientLight);
		AlberoLuciBlu.setTransparent(true);
		
		//Luci Rosse
		alberolucirossematerial = new MaterialFadeInOut();
		AlberoLuciRosse = myUtils.AddSceneObject(AlberoLuciRosse, "alberolucirosse", "alonerosso", alberolucirossematerial);
		addChild(AlberoLuciRosse);
		AlberoLuciRosse.addLight(AmbientLight);
		AlberoLuciRosse.setTransparent(true);

		/***************************** LUCI SLITTA  *******************************/
		
		slittalucimaterial = new MaterialFadeInOut();
		SlittaLuci = myUtils.AddSceneObject(SlittaLuci, "slitta", "slittaluci", slittalucimaterial);
		addChild(SlittaLuci);
		SlittaLuci.addLight(AmbientLight2);
		SlittaLuci.setTransparent(true);

		/***************************** FIREA EFFECT  *******************************/
		mCustomMaterial = new FireMaterial();
		// FireMaterial receives mTime every frame, and LuceFuoco flickers only while this mesh is
		// visible.
		Fuoco = myUtils.AddSceneObject(Fuoco, "fuoco", "fire", mCustomMaterial);
		addChild(Fuoco);
		Fuoco.addLight(AmbientLight);
		Fuoco.setPosition(0f, 0.03f, 0f);
		Fuoco.setTransparent(true);
		
		fiammaMaterial = new FiammaCandelaMaterial();
		FiammaCandela = myUtils.AddSceneObject(FiammaCandela, "fiammacandela", "fiamma2", fiammaMaterial);
		addChild(FiammaCandela);
		FiammaCandela.addLight(AmbientLight);
		FiammaCandela.setTransparent(true);
		//basso fuoco
		FiammaCandela.setPosition(0.003f, 0f, 0f);
		
	}
		
	/**
	 * Moves OffsetCurrent toward OffsetTarget by half the square of the gap, clamps it to 0..1 and
	 * samples both paths. Steps shrink as the gap closes: from 0 toward 0.5 the first step is
	 * 0.5²/2 = 0.125, and the next is 0.375²/2 ≈ 0.070, giving about 0.195. onDrawFrame sets the
	 * camera again from the scroll offset, so this pose is replaced within the same frame.
	 */
	public void CheckCamPos()
	{ 
		// A gap of 0.001 or less leaves the camera untouched.
		if (Math.abs(OffsetCurrent-OffsetTarget) > 0.001) 
		{
			if (OffsetCurrent>OffsetTarget) 
			{
				if (OffsetTarget-OffsetCurrent > 0.3f) 
				{
			        OffsetCurrent = OffsetCurrent - 0.02f;
				}
				else 
				{
					// Going down, the squared gap is subtracted, so OffsetCurrent falls toward the
					// target.
					OffsetCurrent = (float) (OffsetCurrent - Math.pow((OffsetTarget-OffsetCurrent),2)/2.0f);
				}				
			}
			else 
			{
				OffsetCurrent = (float) (OffsetCurrent +  Math.pow((OffsetTarget-OffsetCurrent),2)/2.0f);
			}
			
			if (OffsetCurrent<0f) OffsetCurrent = 0f;
			if (OffsetCurrent>1.0f) OffsetCurrent = 1.0f;
			
			Point3D = CamPath.calculatePoint(OffsetCurrent);
			mCamera.setPosition(Point3D);
			
			Point3D = CamPathRotation.calculatePoint(OffsetCurrent);
			mCamera.setRotation(Point3D);
			
		}
	}
	
	
	/**
	 * Advances the phase by 4 degrees plus the frame's catch-up value and rotates the pendulum by
	 * 6·sin(phase) about z, so it sways ±6 degrees. With no catch-up the phase runs 0, 4, …, 356;
	 * then 360 resets to 0, giving 90 frames, or 3 s at 30 fps.
	 */
	public void CheckPendoloAngle(float step)
	{ 
		AngoloPendolo = AngoloPendolo + 4 + step;
		// A reset rather than a wrap, so a large step, as on the first frame, still lands at 0.
		if (AngoloPendolo>359) AngoloPendolo = 0;
		
		float oscillazione = 6 * FloatMath.sin((float)((AngoloPendolo*Math.PI)/180.0));
		Pendolo.setRotation(0f,0f,oscillazione);
	}

	/***************** PREFERENZE **********************/
	static final int[] leaves_Count = {3,7,14,21};
		
	static final Number3D leaves_EmitterPos = new Number3D(-1.7f, 1.5f, 0.1f);
	static final Number3D leaves_EmitterSize = new Number3D(0.8, 0.2, 0.0);
	static final Number3D LeavesVelocity = new Number3D(0.1, 0.2, 0);
	boolean pref_LeavesEnabled;
	int pref_LeavesNumber;
	
	/**
	 * NumIndex must lie in 0..3, the bounds of leaves_Count; the emitters are reconfigured only
	 * when the resulting count changes.
	 */
	private void PrefLeavesNumber(int NumIndex)
	{
		if (pref_LeavesNumber != leaves_Count[NumIndex])
		{
			pref_LeavesNumber = leaves_Count[NumIndex];
			initLeavesParticleEmitters();
		}
	}
	
	/**
	 * Creates each missing emitter with the same snowflake texture, then sets all three to the
	 * current count, the shared emission area and velocity, and the current light colour.
	 * Lifetimes of 8.0, 8.3 and 9.4 pair with point sizes 40, 30 and 20. A later call only
	 * reapplies the settings, so each emitter loads its texture once.
	 */
	private void initLeavesParticleEmitters()
	{
	    if (leavesParticleSystem1==null)
	    {
	    	leavesParticleSystem1 = new ParticleSystem_Leaves();
		    int resID = R.drawable.fiocconeve1;
            Bitmap tex = BitmapFactory.decodeResource(mContext.getResources(), resID);            
            TextureInfo texinfo =  mTextureManager.addTexture(tex);
	      	leavesParticleSystem1.setParticleTexture(texinfo);
	    }
	    if (leavesParticleSystem2==null)
	    {
	    	leavesParticleSystem2 = new ParticleSystem_Leaves();
		    int resID = R.drawable.fiocconeve1;
            Bitmap tex = BitmapFactory.decodeResource(mContext.getResources(), resID);            
            TextureInfo texinfo =  mTextureManager.addTexture(tex);
	      	leavesParticleSystem2.setParticleTexture(texinfo);
	    }
	    if (leavesParticleSystem3==null)
	    {
	    	leavesParticleSystem3 = new ParticleSystem_Leaves();
		    int resID = R.drawable.fiocconeve1;
            Bitmap tex = BitmapFactory.decodeResource(mContext.getResources(), resID);            
            TextureInfo texinfo =  mTextureManager.addTexture(tex);
	      	leavesParticleSystem3.setParticleTexture(texinfo);
	    }
	    
			leavesParticleSystem1.setEmissionSize(leaves_EmitterSize);
			leavesParticleSystem1.setNumParticles(pref_LeavesNumber);
			leavesParticleSystem1.setVelocityVector(LeavesVelocity);
			leavesParticleSystem1.setVelocityRandMul(0.5f);
			leavesParticleSystem1.setVelocityMul(-0.5f);
			leavesParticleSystem1.setLifeSpan(8.0f);
			leavesParticleSystem1.setPointSize(40.0f);
			leavesParticleSystem1.setTransparent(true);
			leavesParticleSystem1.setPosition(leaves_EmitterPos);
			leavesParticleSystem1.setMatLightColor(pref_LightColorR,pref_LightColorG,pref_LightColorB);

			leavesParticleSystem2.setEmissionSize(leaves_EmitterSize);
			leavesParticleSystem2.setNumParticles(pref_LeavesNumber);
			leavesParticleSystem2.setVelocityVector(LeavesVelocity);
			leavesParticleSystem2.setVelocityRandMul(0.5f);
			leavesParticleSystem2.setVelocityMul(-0.5f);
			leavesParticleSystem2.setLifeSpan(8.3f);
			leavesParticleSystem2.setPointSize(30.0f);
			leavesParticleSystem2.setTransparent(true);
			leavesParticleSystem2.setPosition(leaves_EmitterPos);
			leavesParticleSystem2.setMatLightColor(pref_LightColorR,pref_LightColorG,pref_LightColorB);
			
			leavesParticleSystem3.setEmissionSize(leaves_EmitterSize);
			leavesParticleSystem3.setNumParticles(pref_LeavesNumber);
			leavesParticleSystem3.setVelocityVector(LeavesVelocity);
			leavesParticleSystem3.setVelocityRandMul(0.5f);
			leavesParticleSystem3.setVelocityMul(-0.5f);
			leavesParticleSystem3.setLifeSpan(9.4f);
			leavesParticleSystem3.setPointSize(20.0f);
			leavesParticleSystem3.setTransparent(true);
			leavesParticleSystem3.setPosition(leaves_EmitterPos);
			leavesParticleSystem3.setMatLightColor(pref_LightColorR,pref_LightColorG,pref_LightColorB);
	}

	float pref_LightColorR,pref_LightColorG,pref_LightColorB;
	int pref_LightColorRAW;
	boolean pref_LightRandomBaseColor;
	/**
	 * Converts an ARGB int to 0..1 channels and ignores alpha; for example, 0xFF808080 gives
	 * 128/255 ≈ 0.502 for each channel. The result is then pushed to the emitters.
	 */
	private void PrefLightColor(int rawColor)
	{
		if (pref_LightColorRAW != rawColor) //to avoid useless updates
		{
			pref_LightColorR = Color.red(rawColor)/255.0f;
			pref_LightColorG = Color.green(rawColor)/255.0f;
			pref_LightColorB = Color.blue(rawColor)/255.0f;
			pref_LightColorRAW = rawColor;
			updateSceneMatLighting();
		}
	}

	
	/**
	 * With the random option on, each channel becomes rand·rand·0.75 + 0.25, so it lies between
	 * 0.25 and about 1. Otherwise the stored preference colour goes unchanged to all three
	 * emitters.
	 */
	private void updateSceneMatLighting()
	{
		if (pref_LightRandomBaseColor)
		{
			Number3D RandCol = new Number3D(new Random().nextFloat(),new Random().nextFloat(),new Random().nextFloat());
			RandCol.x+=0.001f;
			pref_LightColorR = RandCol.x * new Random().nextFloat() * 0.75f + 0.25f;
			pref_LightColorG = RandCol.y * new Random().nextFloat() * 0.75f + 0.25f;
			pref_LightColorB = RandCol.z * new Random().nextFloat() * 0.75f + 0.25f;

		}
		
		leavesParticleSystem1.setMatLightColor(pref_LightColorR,pref_LightColorG,pref_LightColorB);
		leavesParticleSystem2.setMatLightColor(pref_LightColorR,pref_LightColorG,pref_LightColorB);
		leavesParticleSystem3.setMatLightColor(pref_LightColorR,pref_LightColorG,pref_LightColorB);

	}

	/**
	 * Runs only when the update flag is set, the scene is built and preferences exist, so calls
	 * from surface callbacks before initScene do nothing. The flag is cleared before the later
	 * settings are read, so the closing recursive call returns at once unless the flag was raised
	 * again in between.
	 */
	public void EvaluatePreferences()
	{
		if ((bPreferenceUpdateRequired)&&(getSceneInitialized()==true)&&(preferences!=null))
		{
			PrefLeavesEnabled(preferences.getBoolean("LeavesEnabled", true));
			PrefLeavesNumber(Integer.parseInt(preferences.getString("LeavesNumber","3")));
			PrefLightColor(preferences.getInt("LightColor", 0xFF92847B));
			
			bPreferenceUpdateRequired = false;
			
			// Hiding the fire also zeroes LuceFuoco, and onDrawFrame animates that light only
			// while the fire is visible, so the light stays dark.
			boolean showfire = preferences.getBoolean("showfireplaceflame", true);
			Fuoco.setVisible(showfire);
			LuceFuoco.setPower(showfire==true ? 1 : 0);
			FiammaCandela.setVisible(preferences.getBoolean("showcandleflame", true));
			
			// Mode strings become ints for onDrawFrame; a non-numeric string makes Integer.valueOf
			// throw.
			slittaluci = Integer.valueOf(preferences.getString("luceslitta", "1"));
			lucialbero = Integer.valueOf(preferences.getString("lucealbero", "1"));
			luciaghirlanda = Integer.valueOf(preferences.getString("luceghirlanda", "1"));
			luciatende = Integer.valueOf(preferences.getString("lucetende", "1"));
			ShowFallingsnow = preferences.getBoolean("showfallingsnow", true);
			
			EvaluatePreferences();
		}
	}
	
	/**
	 * Changes visibility only when the value differs; CalcolaNeve sets visibility from
	 * ShowFallingsnow every frame, so that flag decides what is shown.
	 */
	private void PrefLeavesEnabled(boolean InValue)
	{
		if (pref_LeavesEnabled != InValue)
		{
			pref_LeavesEnabled = InValue;
			if (leavesParticleSystem1!= null) leavesParticleSystem1.setVisible(pref_LeavesEnabled);
			if (leavesParticleSystem2!= null) leavesParticleSystem2.setVisible(pref_LeavesEnabled);
			if (leavesParticleSystem3!= null) leavesParticleSystem3.setVisible(pref_LeavesEnabled);
		}		
	}
	
	
	/**
	 * Particle time follows appTime only while the snow is shown, so hidden emitters are not
	 * advanced.
	 */
	private void CalcolaNeve(boolean really)
	{
		MostraNeve(really);	
		if (really)
		{
			leavesParticleSystem1.setTime(appTime);
			leavesParticleSystem2.setTime(appTime);
			leavesParticleSystem3.setTime(appTime);
		}
	}

	
	private void MostraNeve(boolean InValue)
	{
		leavesParticleSystem1.setVisible(InValue);
		leavesParticleSystem2.setVisible(InValue);
		leavesParticleSystem3.setVisible(InValue);
	}
	
	
	/**
	 * Moves the fire light level by 0.09 per frame as a triangle wave, reversing once it passes
	 * 0.95 going up or 0.05 going down, and sets the power to a fifth of the level. From 0.5 it
	 * climbs 0.59, 0.68 and so on; since it can pass a bound by one step, the power stays between
	 * about 0 and 0.21.
	 */
	private void CalcolaLuceFuoco()
	{
		boolean a = false, b = false;
		if ((LuceFuocoCurrent>0.95) & (LuceFuocoDirezione == true)) a=true;
		if ((LuceFuocoCurrent<0.05) & (LuceFuocoDirezione == false)) b=true;
		
		if (a) LuceFuocoDirezione = false;
		if (b) LuceFuocoDirezione = true;
		
		if (LuceFuocoDirezione) LuceFuocoCurrent+=0.09;
		else 
		{
			LuceFuocoCurrent-=0.09;
		}
		LuceFuoco.setPower(LuceFuocoCurrent/5.0f);
	}
	
		
	/**
	 * When the level has reached its goal, a new goal is drawn in 0..0.7. Otherwise a gap under
	 * 0.25 is closed at once and the method returns without touching alpha. Example: level 0.5,
	 * goal 0.1 and time 0.3 give 0.5 − (0.23 − 0.03) = 0.3 and alpha 0.6; the next frame snaps to
	 * 0.1, and the frame after draws a new goal and sets alpha 0.4.
	 */
	private void CalcolaFiamma(float time)
	{
		// Exact float equality works here because the snap below copies FiammaTarget into
		// FiammaCurrent.
		if (FiammaCurrent==FiammaTarget)
		{
			//calcolo il prossimo Random
			FiammaTarget = (float) Math.random()*0.7f;
		}
		else
		{
			if (Math.abs(FiammaCurrent-FiammaTarget)<0.25)
			{
				FiammaCurrent = FiammaTarget;
				return;
			}
			else
			{
				// time/10 shrinks the downward step and enlarges the upward one, so with time near
				// 1 the step is 0.13 down but 0.33 up.
				if (FiammaCurrent > FiammaTarget) FiammaCurrent -= 0.23 - (time/10.0f);
				if (FiammaCurrent < FiammaTarget) FiammaCurrent += (time/10.0f) + 0.23;
			}
		}
		fiammaMaterial.setAlpha(0.3f+FiammaCurrent);
	}
	
	
	/**
	 * Static request flag: onSurfaceCreated sets it, and UpdatePhotoFrame clears it whether or not
	 * loading succeeded.
	 */
	public static boolean RequestPhotoFrameUpdate;
	
	/**
	 * Reloads photoframe.png from the app's files into the frame's first texture and reloads the
	 * mesh; any exception is printed and the current picture stays.
	 */
	public void UpdatePhotoFrame()
	{
		try
        {
    	myUtils.LogPhoneDir();
		
		//Create a stream to read from the file
		FileInputStream fis = mContext.openFileInput("photoframe.png");
	
		//Read the image data as a stream of bytes
		DataInputStream in = new DataInputStream(fis);
	
		//Decode the bytes as an image
		Bitmap PhotoFramebitmap = BitmapFactory.decodeStream(in);
		//Close the stream
		in.close();
		// decodeStream returns null for data it cannot decode, and this call then throws into the
		// catch block before the texture is touched.
		PhotoFramebitmap.getConfig();
		
		
		// Relies on initScene having given the frame a texture at index 0.
		mTextureManager.updateTexture( PhotoFrame.getTextureInfoList().get(0), PhotoFramebitmap);
		PhotoFrame.reload();
        }
        catch (Exception e)
        {
                e.printStackTrace();
        }
		RequestPhotoFrameUpdate = false;
	}
	
	float appTime;
	public static boolean bPreferenceUpdateRequired;
	/**
	 * Sway amplitude and speed choices for the handheld camera effect; the constructor takes index
	 * 1 of each, 0.15 and 1.
	 */
	static final float[] handiCamAmount = {0.1f,0.15f,0.4f,0.8f};
	static final float[] handiCamSpeed = {0.5f,1f,2f,3f};
	/**
	 * Wall-clock milliseconds of the previous frame, used to advance appTime in seconds.
	 */
	long lastFrameTime;
	/**
	 * The scroll target is set by onOffsetsChanged, and onDrawFrame eases the current value toward
	 * it before sampling the camera paths.
	 */
	float cameraScrollOffsetTarget, cameraScrollOffsetCurrent;
	float pref_HandicamAmount, pref_HandicamSpeed;
	Number3D cameraPosReal, cameraLookatPosReal;
	Number3D cameraPosOffset;
	

	/**
	 * Returns |x| clamped to 0..1, so −0.3 gives 0.3 and 1.7 gives 1; it keeps the path parameter
	 * in range.
	 */
	public float saturateAbsolute(float toSaturate)
	{
		return Math.min(1.0f, Math.max(0.0f,Math.abs(toSaturate))); 
	}
	
	/**
	 * Reads the device's local time every frame and sets both hands directly from it.
	 */
	public void CheckPendolotime()
	{
		Date dt = new Date();
		// The minute hand turns 6 degrees per minute; the hour hand turns 30 degrees per hour plus
		// 0.5 per minute, so 3:20 gives 360 - (90 + 10) = 260 degrees.
		int minuti = dt.getMinutes(); 
		// getHours runs 0..23, so afternoon hours add one extra whole turn of 360 degrees, which
		// leaves the hand pointing the same way.
		int ore = dt.getHours(); 
		PendoloMinuti.setRotation(0, 0, 360f - 6.0f*minuti);
		PendoloOre.setRotation(0, 0, 360f - (30.0f*ore+0.5f*minuti));
	}
	
	/**
	 * Raises both static flags so the next preference evaluation and photo update act; in preview
	 * the camera glide restarts from 0 toward 0.5.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            super.onSurfaceCreated(gl, config);
            Log.i("IVA", "IVA onSurfaceCreated()");
			RequestPhotoFrameUpdate = true;
			bPreferenceUpdateRequired = true;//triggers preference update 
            Log.i("IVA", "IVA onSurfaceCreated");
            if (preview==true)
            {
                OffsetTarget = 0.5f;
                OffsetCurrent = 0.0f;
            }
            CheckCamPos();
	}
	
	/**
	 * Applies pending preferences and reloads the photo whenever the surface size changes.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
            super.onSurfaceChanged(gl, width, height);
            Log.i("IVA", "IVA onSurfaceChanged()");
            EvaluatePreferences();
            UpdatePhotoFrame();
	}
	
	@Override
	public void onSurfaceDestroyed() {
            super.onSurfaceDestroyed();
            Log.i("IVA", "IVA onSurfaceDestroyed()");
            
	}
	
	
	/**
	 * Takes the horizontal scroll offset as the camera target once the viewport has a width;
	 * onDrawFrame eases toward it.
	 */
	@Override
	public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset,
			int yPixelOffset) {
		super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
        
		if( mViewportWidth != 0 ) 
		{
			
			cameraScrollOffsetTarget = xOffset;
			Log.i("IVA", "xPixelOffset x= " + xPixelOffset + " yPixelOffset= " + yPixelOffset + " xOffset= " + xOffset );

		}

	}

        
	/**
	 * Per frame: measures the time since the previous frame ended and advances mTime and appTime.
	 * It then runs the pendulum, clock, snow, flame, fire and light-string updates, and finally
	 * places the camera from the eased scroll offset plus the sway.
	 */
	@Override
	public void onDrawFrame(GL10 glUnused) {
			super.onDrawFrame(glUnused);
			// On the first frame startTime is still 0, so deltaTime is enormous; the mTime reset
			// and the pendulum-angle reset bring both back to 0.
			deltaTime = (System.nanoTime() - startTime) / 1000000;
			
			// Frames longer than 30 ms speed up the animations to catch up. For example, 50 ms
			// gives catchUp = 2, and anything under 30 ms gives 0.
			float catchUp = (deltaTime - 30f) / 10f;
			if (catchUp<0) catchUp = 0;
			
			mTime += 0.01+(catchUp/100.0f);
			// At 0.01 per frame one cycle takes about 100 frames, or 3.3 s at 30 fps; catch-up
			// shortens it.
			if (mTime > 1)	mTime = 0;
			
			long frameTimeDelta;
			frameTimeDelta = System.currentTimeMillis() - lastFrameTime;
			// A gap longer than a second adds nothing, so the snow and sway resume without a jump.
			if (frameTimeDelta > 1000) frameTimeDelta = 0;
			lastFrameTime = System.currentTimeMillis();
			appTime += frameTimeDelta * 0.001f;
			
			CheckCamPos();
			CheckPendoloAngle(catchUp);
			CheckPendolotime();
			CalcolaNeve(ShowFallingsnow);
			CalcolaFiamma(mTime);
			mCustomMaterial.setTime(mTime);
			if (Fuoco.isVisible()) CalcolaLuceFuoco();
			
			//modalità lucislitta
			if (slittaluci==1) slittalucimaterial.setTime(mTime); //Attivo
			else if (slittaluci==0) slittalucimaterial.setTime(0); //accese
			else slittalucimaterial.setTime(0.5f); //Fisse
			
			// Different multipliers put the three colours out of step; the materials can receive
			// values above 1, for example 1.2 and 1.5 when mTime is 0.6.
			if (lucialbero==1)
			{
				alberolucigiallematerial.setTime(mTime); 
				alberoluciblumaterial.setTime(mTime*2.0f);
				alberolucirossematerial.setTime(mTime*2.5f);
			}
			else if (lucialbero==0)
			{
				alberolucigiallematerial.setTime(0); 
				alberoluciblumaterial.setTime(0);
				alberolucirossematerial.setTime(0);
			}
			else
			{
				alberolucigiallematerial.setTime(0.5f); 
				alberoluciblumaterial.setTime(0.5f);
				alberolucirossematerial.setTime(0.5f);
			}
			
			if (luciaghirlanda==1)
			{
				ghilucigiallematerial.setTime(2.0f*mTime);
				ghiluciblumaterial.setTime(mTime);
				ghilucirossematerial.setTime(mTime*3);
			}
			else if (luciaghirlanda==0)
			{
				ghilucigiallematerial.setTime(0); 
				ghiluciblumaterial.setTime(0);
				ghilucirossematerial.setTime(0);
			}
			else
			{
				ghilucigiallematerial.setTime(0.5f); 
				ghiluciblumaterial.setTime(0.5f);
				ghilucirossematerial.setTime(0.5f);
			}
			if (luciatende==1)
			{
				Tendeluciblumaterial.setTime(mTime);
				Tendelucirossematerial.setTime(mTime*3.0f);
			}
			else if (luciatende==0)
			{
				Tendeluciblumaterial.setTime(0); 
				Tendelucirossematerial.setTime(0);
			}
			else
			{
				Tendeluciblumaterial.setTime(0.5f); 
				Tendelucirossematerial.setTime(0.5f);
			}
			// Eases 15% of the remaining gap per frame: from 0.5 toward 1 it goes 0.575, then
			// 0.63875.
			cameraScrollOffsetCurrent = saturateAbsolute(cameraScrollOffsetCurrent + ((cameraScrollOffsetTarget - cameraScrollOffsetCurrent) * 0.15f));
			cameraPosReal = CamPath.calculatePoint(cameraScrollOffsetCurrent);
			cameraLookatPosReal = CamPathRotation.calculatePoint(cameraScrollOffsetCurrent);    
			
			// Handheld sway: z stays 0 in this class, so x = amount·sin(appTime·0.2·speed), and y
			// feeds x back through another sine. With amount 0.15 and speed 1, x swings ±0.15 over
			// about 31 s.
			cameraPosOffset.x = (float) Math.sin(cameraPosOffset.z/pref_HandicamAmount + appTime * 0.2 * pref_HandicamSpeed + 0 ) * pref_HandicamAmount;
			cameraPosOffset.y = (float) Math.sin(cameraPosOffset.x/pref_HandicamAmount + appTime * 0.2 * pref_HandicamSpeed) * pref_HandicamAmount;
			
			// Replaces the pose CheckCamPos set earlier in this frame.
			mCamera.setPosition(cameraPosReal.x+cameraPosOffset.x, cameraPosReal.y+cameraPosOffset.y, cameraPosReal.z+cameraPosOffset.z);
			mCamera.setRotation(cameraLookatPosReal);
			
			
			// Taken after all updates, so the next deltaTime covers the idle time between frames
			// plus that frame's super.onDrawFrame.
			startTime = System.nanoTime();
	}
		

}
