/*
 * Round-trips MyUtils' exporters under Robolectric: each test writes a file to external storage
 * and reads it back the way the app loads models. One reads it by Java deserialization and
 * AddSceneObject, the other by a byte comparison with a bundled raw resource and then
 * MultiBaseObject3D; a last test checks the bitmap scaling helpers. JUnit builds a fresh instance
 * per test, so each gets its own MyUtils and TextureManager.
 */
package com.solvovo.christmas2012;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rajawali.BaseObject3D;
import rajawali.SerializedObject3D;
import rajawali.materials.TextureManager;

@RunWith(RobolectricTestRunner.class)
public class MyUtilsTest {
	Context context = RuntimeEnvironment.getApplication();
	TextureManager textureManager = new TextureManager();
	MyUtils myUtils = new MyUtils(context, textureManager);

	static float[] vertici(BaseObject3D object) {
		return object.getGeometry().getVertices().array();
	}

	@Test
	public void serializzaSERWritesTheMeshThatAddSceneObjectLoads() throws Exception {
		myUtils.SerializzaSER("zsegnaposto");

		ObjectInputStream ois = new ObjectInputStream(
				new FileInputStream(new File(Environment.getExternalStorageDirectory(), "zsegnaposto.ser")));
		BaseObject3D written = new BaseObject3D((SerializedObject3D) ois.readObject());
		ois.close();
		// Only matches while the albero resources hold the same mesh that SerializzaSER wrote from
		// zsegnaposto.
		BaseObject3D loaded = myUtils.AddSceneObject(null, "albero", "albero");
		// The tetrahedron's four triangles, one vertex per face corner.
		assertEquals(12, written.getGeometry().getNumIndices());
		assertArrayEquals(vertici(written), vertici(loaded), 0f);
		assertEquals(32, loaded.getTextureInfoList().get(0).getWidth());
	}

	@Test
	public void serializzaBINWritesWhatMultiBaseObject3DLoads() throws Exception {
		myUtils.SerializzaBIN("zstanza");

		byte[] written = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "zstanza.bin").toPath());
		InputStream is = context.getResources().openRawResource(R.raw.opachi4);
		// A byte-for-byte match with opachi4, so any change to the .bin layout written must also
		// rebuild that raw resource.
		assertArrayEquals(is.readAllBytes(), written);
		is.close();

		MultiBaseObject3D opachi = new MultiBaseObject3D("opachi4", context, textureManager);
		assertEquals(2, opachi.getNumChildren());
		// The floor quad is split into two triangles; the glass pane is one.
		assertEquals(6, opachi.getChildAt(0).getGeometry().getNumIndices());
		// Six xyz vertices, one per triangle corner: (-1,0,-1) and (1,0,1) each appear twice
		// because no vertex is shared.
		assertArrayEquals(new float[] { -1, 0, -1, 1, 0, -1, 1, 0, 1, -1, 0, -1, 1, 0, 1, -1, 0, 1 },
				vertici(opachi.getChildAt(0)), 0f);
		// Normals come from their own section: the glass pane faces +x.
		assertEquals(1f, opachi.getChildAt(1).getGeometry().getNormals().get(0), 0f);
		assertEquals(3, opachi.getChildAt(1).getGeometry().getNumIndices());
		// Widths and heights come from each embedded KTX header, not from a decoded image.
		assertEquals(4, opachi.getChildAt(0).getTextureInfoList().get(0).getWidth());
		assertEquals(8, opachi.getChildAt(1).getTextureInfoList().get(0).getWidth());
		assertEquals(4, opachi.getChildAt(1).getTextureInfoList().get(0).getHeight());
	}

	@Test
	public void scaleImagePower2GivesTheLargestPowersOfTwoUnderTheCapsAndScaleImageToTheSizeAsked() {
		// Each side drops to the largest power of two not above it: 800 to 512, 600 to 512, and
		// 1200 to 1024.
		Bitmap landscape = myUtils.ScaleImagePower2(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888));
		assertEquals(512, landscape.getWidth());
		assertEquals(512, landscape.getHeight());
		Bitmap portrait = myUtils.ScaleImagePower2(Bitmap.createBitmap(600, 1200, Bitmap.Config.ARGB_8888));
		assertEquals(512, portrait.getWidth());
		assertEquals(1024, portrait.getHeight());
		Bitmap asked = myUtils.ScaleImageTo(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), 128, 64);
		assertEquals(128, asked.getWidth());
		assertEquals(64, asked.getHeight());
	}
}
