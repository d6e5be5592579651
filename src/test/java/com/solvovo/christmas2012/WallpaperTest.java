/*
 * Drives the live wallpaper under Robolectric the way Android would. start creates the Service and
 * its engine, creates a surface, sizes it to 480x800, makes it visible and pulls the Renderer out
 * of the service's private mRenderer field. frames lets the main looper's clock run 34 ms per
 * frame. The tests check the room built on the first surface, a saved frame photo, what one frame
 * animates, and the camera moves that follow the scroll offset.
 */
package com.solvovo.christmas2012;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import rajawali.BaseObject3D;
import rajawali.primitives.Plane;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	WallpaperService.Engine engine;

	/** Binds the service and shows its engine's surface, as Android does for a wallpaper. */
	Renderer start() {
		Service service = Robolectric.buildService(Service.class).create().get();
		engine = service.onCreateEngine();
		engine.onSurfaceCreated(null);
		engine.onSurfaceChanged(null, 0, 480, 800);
		engine.onVisibilityChanged(true);
		// Read by reflection, so renaming that field breaks every test that calls start.
		return ReflectionHelpers.getField(service, "mRenderer");
	}

	static void frames(int count) {
		// idleFor runs whatever falls due on the main looper in that span; 90 frames is 3060 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(34 * count));
	}

	@Test
	public void firstSurfaceBuildsTheRoom() {
		Renderer r = start();
		assertEquals(2, r.OggettiOpachi.getNumChildren());
		for (BaseObject3D model : new BaseObject3D[] { r.AlberoNatale, r.Pendolo, r.PendoloMinuti, r.PendoloOre,
				r.Ghirlande, r.SlittaSfondo, r.GhiLuciGialle, r.GhiLuciBlu, r.GhiLuciRosse, r.TendeLuciBlu,
				r.TendeLuciRosse, r.AlberoLuciGialle, r.AlberoLuciBlu, r.AlberoLuciRosse, r.SlittaLuci, r.Fuoco,
				r.FiammaCandela }) {
			// Every listed model's test resource has 12 indices, the tetrahedron that MyUtilsTest
			// also checks.
			assertEquals(12, model.getGeometry().getNumIndices());
			assertEquals(1, model.getTextureInfoList().size());
		}
		assertTrue(r.Finestra instanceof Plane);
		assertEquals(1, r.Finestra.getTextureInfoList().size());
		// No saved picture: the frame shows the bundled drawable.
		assertEquals(32, r.PhotoFrame.getTextureInfoList().get(0).getWidth());
		frames(1);
		assertTrue(r.leavesParticleSystem3.isVisible());
		assertEquals(21, r.leavesParticleSystem3.getGeometry().getNumIndices());
		// Each flake starts spread around the emitter by its 0.8 x 0.2 emission size: x within 0.4, y within 0.05.
		float[] start = r.leavesParticleSystem3.getGeometry().getColors().array();
		// The colour array carries each flake's start offset in the first two of its four floats.
		for (int i = 0; i < 21; i++)
			assertTrue(Math.abs(start[i * 4]) <= 0.4f && Math.abs(start[i * 4 + 1]) <= 0.05f);
	}

	@Test
	public void savedPhotoframeShowsOnTheFrame() throws Exception {
		FileOutputStream fos = RuntimeEnvironment.getApplication().openFileOutput("photoframe.png", Context.MODE_PRIVATE);
		Bitmap.createBitmap(64, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
		Renderer r = start();
		assertEquals(64, r.PhotoFrame.getTextureInfoList().get(0).getWidth());
		assertEquals(16, r.PhotoFrame.getTextureInfoList().get(0).getHeight());
	}

	@Test
	public void everyFrameAnimatesTheRoom() throws Exception {
		Renderer r = start();
		frames(10);
		float swing = r.Pendolo.getRotation().z, snow = r.leavesParticleSystem1.mTime, fire = r.LuceFuoco.getPower();
		float sway = r.getCamera().getPosition().x;
		// Lets wall-clock time pass too, not only the looper's, before the frame that is compared.
		Thread.sleep(20);
		Date now = new Date();
		frames(1);
		assertNotEquals(swing, r.Pendolo.getRotation().z, 0f);
		assertTrue(Math.abs(r.Pendolo.getRotation().z) <= 6f);
		assertTrue(r.leavesParticleSystem1.mTime > snow);
		assertNotEquals(fire, r.LuceFuoco.getPower(), 0f);
		// The handheld sway moves the camera while the scroll offset stays put.
		assertNotEquals(sway, r.getCamera().getPosition().x, 0f);
		assertTrue(r.fiammaMaterial.Alpha >= 0.3f && r.fiammaMaterial.Alpha <= 1f);
		assertEquals(r.mTime, r.mCustomMaterial.Time, 0f);
		// Blinking lights follow the frame's time ramp.
		assertEquals(r.mTime, r.slittalucimaterial.Time, 0f);
		assertEquals(r.mTime * 3, r.Tendelucirossematerial.Time, 1e-6f);
		// Minute hand: 6 degrees a minute back from 360, e.g. 15 minutes gives 270, and the
		// 6-degree tolerance covers a minute turning over. Hour hand: 30 degrees an hour plus 0.5
		// a minute, so 3:30 gives 360 - 105 = 255.
		assertEquals(360f - 6f * now.getMinutes(), r.PendoloMinuti.getRotation().z, 6f);
		assertEquals(360f - (30f * now.getHours() + 0.5f * now.getMinutes()), r.PendoloOre.getRotation().z, 0.5f);
	}

	@Test
	public void scrollingMovesTheCameraAlongItsPath() {
		Renderer r = start();
		// Offset 0 with a 0.25 step is the leftmost of five pages; after 90 frames the camera has
		// settled at -55 degrees and z = -1.
		engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
		frames(90);
		assertEquals(-55f, r.getCamera().getRotation().y, 0.01f);
		assertEquals(-1.0f, r.getCamera().getPosition().z, 0.001f);
		// The rightmost page turns the camera to 15 degrees; y is only checked to within 0.16.
		engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, -1440, 0);
		frames(90);
		assertEquals(15f, r.getCamera().getRotation().y, 0.01f);
		assertEquals(0.8f, r.getCamera().getPosition().y, 0.16f);
	}
}
