/*
 * Reads a whole raw resource into one big-endian buffer and walks its offset header: an object
 * count at byte 0, then seven tables of one int per object. For each object it reads its float
 * sections, builds indices 0..n-1, a SimpleMaterial and an ETC1 texture from its embedded KTX, and
 * adds it as a child. Posizione, Inizio and Fine map a table and object to a header slot, a start
 * offset and an end offset. LeggiFloat and the texture step both move the shared buffer's
 * position.
 */
package com.solvovo.christmas2012;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rajawali.BaseObject3D;
import rajawali.materials.SimpleMaterial;
import rajawali.materials.TextureManager;

/**
 * Loads a raw resource in the .bin layout that MyUtils.SerializzaBIN writes and adds one child per
 * object, with its embedded .ktx image as its texture.
 */
public class MultiBaseObject3D extends BaseObject3D {
	ByteBuffer bb;
	int NumeroOggetti;

	public MultiBaseObject3D(String FileName, Context context, TextureManager textureManager)
	{
		try {
			// An unknown name gives id 0, and openRawResource then throws
			// Resources.NotFoundException, which escapes this catch.
			int ResID = context.getResources().getIdentifier(FileName, "raw", context.getPackageName());
			InputStream is = context.getResources().openRawResource(ResID);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len1 = 0;
			while ((len1 = is.read(buffer)) > 0) {
				bos.write(buffer, 0, len1);
			}
			is.close();
			bb = ByteBuffer.wrap(bos.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		NumeroOggetti = bb.getInt(0);
		for (int k=0;k<NumeroOggetti;k++)
		{
			float[] vertici = LeggiFloat(0, k);
			// Table 4 holds the count itself, not an offset; the indices just count up because
			// every corner has its own vertex.
			int[] indici = new int[bb.getInt(Posizione(4, k))];
			for (int i=0;i<indici.length;i++) indici[i] = i;
			
			BaseObject3D oggetto = new BaseObject3D();
			oggetto.setData(vertici, LeggiFloat(2, k), LeggiFloat(1, k), LeggiFloat(3, k), indici);
			oggetto.setMaterial(new SimpleMaterial());
			
			// KTX header: width at byte 36, height at 40, key/value data length at 60; the image
			// size and the ETC1 data follow the 64-byte header and the key/value data.
			bb.position(Inizio(6, k));
			ByteBuffer ktx = bb.slice();
			ktx.limit(Fine(6, k) - Inizio(6, k));
			ktx.order(ByteOrder.LITTLE_ENDIAN);
			// slice() resets the order to big-endian, so it is set here; the KTX endianness field
			// reads 0x04030201 only in the order the file was written.
			if (ktx.getInt(12) != 0x04030201) ktx.order(ByteOrder.BIG_ENDIAN);
			ktx.position(64 + ktx.getInt(60) + 4);
			oggetto.addTexture(textureManager.addEtc1Texture(ktx.slice(), ktx.getInt(36), ktx.getInt(40)));
			addChild(oggetto);
		}
	}
	
	/**
	 * Where table t (0 vertices, 1 texture coords, 2 normals, 3 colors, 4 index counts, 5 texture
	 * names, 6 images) holds object k's entry.
	 */
	private int Posizione(int t, int k)
	{
		return 4 + (t*NumeroOggetti + k)*4;
	}
	
	private int Inizio(int t, int k)
	{
		return bb.getInt(Posizione(t, k));
	}
	
	/**
	 * The data sections follow each other with no gap, so an entry ends where the next one starts:
	 * the next object's, else the first object's of the next section (names follow colors), else
	 * the end of the file.
	 */
	private int Fine(int t, int k)
	{
		if (k+1 < NumeroOggetti) return Inizio(t, k+1);
		if (t == 6) return bb.capacity();
		// Table 4 has no data section, hence the jump from 3 to 5; e.g. the last object's colors
		// end at Inizio(5, 0).
		return Inizio(t == 3 ? 5 : t+1, 0);
	}
	
	private float[] LeggiFloat(int t, int k)
	{
		float[] valori = new float[(Fine(t, k) - Inizio(t, k))/4];
		bb.position(Inizio(t, k));
		bb.asFloatBuffer().get(valori);
		return valori;
	}
}
