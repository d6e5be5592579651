/*
 * Loads, builds and converts 3D scene data and images for a Rajawali scene. The Context supplies
 * resources, assets and private files, and the TextureManager holds every texture registered here.
 * SerializzaSER and SerializzaBIN both parse a raw "<name>_obj" resource. The first hands the
 * parsed model to MeshExporter; the second packs each object's geometry, texture name and matching
 * .ktx asset into one big-endian binary file in external storage. AddSceneObject rebuilds an
 * object from a Java-serialized raw resource, AddSceneSingleObject builds a textured unit plane,
 * and the rest copy, delete or list private files and resample bitmaps.
 */
package com.solvovo.christmas2012;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import rajawali.BaseObject3D;
import rajawali.Geometry3D;
import rajawali.SerializedObject3D;
import rajawali.materials.AMaterial;
import rajawali.materials.SimpleMaterial;
import rajawali.materials.TextureInfo;
import rajawali.materials.TextureManager;
import rajawali.parser.ObjParser;
import rajawali.primitives.Plane;
import rajawali.util.MeshExporter;

public class MyUtils {
	/**
	 * Source of resources, assets, the content resolver and the app's private file area for every
	 * method.
	 */
	Context mContext;
	/**
	 * Handed to both OBJ parsers, and receives the textures created by AddSceneObject and
	 * AddSceneSingleObject.
	 */
	TextureManager mTextureManager;
	
	public ArrayList<TextureInfo> Textures = new ArrayList<TextureInfo>();
	public ArrayList<String> TexturesName = new ArrayList<String>();
	
	public MyUtils(Context context, TextureManager textureManager)
	{
		mContext = context;
		mTextureManager = textureManager;
	}
	
	/**
	 * Looks up the raw resource FileName + "_obj" by name, parses it with ObjParser and passes the
	 * result to MeshExporter with the SERIALIZED type under the name FileName + ".ser".
	 * getIdentifier returns 0 when no such resource exists.
	 */
	public void SerializzaSER(String FileName)
	{
		int ResID = mContext.getResources().getIdentifier(FileName + "_obj", "raw", mContext.getPackageName());
		ObjParser objParser = new ObjParser(mContext.getResources(), mTextureManager, ResID);
		objParser.parse();				
		
	    BaseObject3D mObjectGroup = objParser.getParsedObject();
	    
	    MeshExporter exporter = new MeshExporter(mObjectGroup);
	    exporter.export(FileName + ".ser", MeshExporter.ExportType.SERIALIZED);  
	    
	}
	
	/**
	 * Writes FileName.bin with big-endian ints and floats, as ByteBuffer writes by default. The
	 * layout is an object count, then seven tables of one int per object: the byte offsets of
	 * vertices, texture coords, normals and colors, the index count, and the offsets of the
	 * texture name and the .ktx data. After these come the four float sections, the names as
	 * UTF-16 chars and the raw .ktx bytes. Offsets are absolute from the start of the file.
	 */
	public void SerializzaBIN(String FileName)
	{
		Log.i("IVA", "Serializing Object : " + FileName);
		int ResID = mContext.getResources().getIdentifier(FileName + "_obj", "raw", mContext.getPackageName());
		MyParser multiobjParser = new MyParser(mContext.getResources(), mTextureManager, ResID);
		multiobjParser.parse();				
		
	    BaseObject3D ObjectGroup = multiobjParser.getParsedObject();
	    // A model parsed as a single object has no children, which the next step turns into one
	    // object.
	    int NumeroOggetti = ObjectGroup.getNumChildren();
	    
	    if (NumeroOggetti == 0) NumeroOggetti = 1;  // perché se l'oggetto non è un gruppo, ma un oggetto singolo il numero di oggetti è =1
	    
	    int[] DimensioneVertici = new int[NumeroOggetti];
		int[] DimensioneTextureCoords= new int[NumeroOggetti];
		int[] DimensioneNormals= new int[NumeroOggetti];		
	    int[] DimensioneColors= new int[NumeroOggetti];
	    	    
	    int[] DimensioneTextureNames = new int[NumeroOggetti];
	    int[] DimensioneImmagini = new int[NumeroOggetti];
	    
	    String[] NomiImmagini = new String[NumeroOggetti]; 
	    
	    // The total byte size is summed up front because ByteBuffer.allocate cannot grow, so every
	    // write below must fit inside it.
	    int BufferFileSize = 0;
	    BufferFileSize += 4; //numero di oggetti
	    
	    BufferFileSize += 4 * NumeroOggetti; //posizione vertici Integer Array
	    BufferFileSize += 4 * NumeroOggetti; //posizione textureCoord Integer Array
	    BufferFileSize += 4 * NumeroOggetti; //posizione Normals Integer Array
	    BufferFileSize += 4 * NumeroOggetti; //posizione Colors Integer Array	    
	    BufferFileSize += 4 * NumeroOggetti; //numero Indici Integer Array
		
	    BufferFileSize += 4 * NumeroOggetti; //posizione Nome Texture 	    
		BufferFileSize += 4 * NumeroOggetti; //posizione Immagine.ktx 
		
		Geometry3D g;
		Geometry3D[] Geometrie = new Geometry3D[NumeroOggetti];
		    
	    //Nomi Immagini (String Array) e dimensioni delle geometrie
	    for (int k=0;k<NumeroOggetti;k++)
    	{		
	    	// Drops the last four characters of the parser's texture name, so "tree.png" becomes
	    	// "tree". That stem is both the stored name and the asset opened as "tree.ktx".
	    	// TextureNames needs an entry for every object index.
	    	String nomefileTexture = multiobjParser.TextureNames.get(k).substring(0, multiobjParser.TextureNames.get(k).length()-4);	    
	    	NomiImmagini[k] = nomefileTexture;
	    	Log.i("IVA", "Texture Name # " + k + " = " + nomefileTexture);
			DimensioneTextureNames[k] = NomiImmagini[k].length();			
			// Names are stored as Java chars, two bytes each.
			BufferFileSize += DimensioneTextureNames[k]*2;
			
			try {
				InputStream ktx = mContext.getAssets().open(NomiImmagini[k] + ".ktx");
				// The size comes from available(), and the write pass sizes its read buffer the
				// same way. If opening fails, the size stays 0 and nothing is added to the total.
				DimensioneImmagini[k] = ktx.available();
				ktx.close();
				BufferFileSize += DimensioneImmagini[k];
			} catch (IOException e) {				
				e.printStackTrace();
			}
			
			// Tests the group's own child count rather than NumeroOggetti, which was forced to 1
			// for a childless model. In that case k is 0 and the object's own geometry is taken.
			if (ObjectGroup.getNumChildren() > 0)
			{
				g = ObjectGroup.getChildAt(k).getGeometry();
			} else {
				g = ObjectGroup.getGeometry();
			}
			
			Geometrie[k] = g;
			// capacity() counts floats, so each count is multiplied by 4 below to get bytes.
			DimensioneVertici[k] = g.getVertices().capacity();
			DimensioneTextureCoords[k] = g.getTextureCoords().capacity();
			DimensioneNormals[k] = g.getNormals().capacity();
			DimensioneColors[k] = g.getColors().capacity();			
			
			BufferFileSize += DimensioneVertici[k]*4;
			BufferFileSize += DimensioneTextureCoords[k]*4;
			BufferFileSize += DimensioneNormals[k]*4;
			BufferFileSize += DimensioneColors[k]*4;
    	}	   
		
		//Definizione Array contenenti le posizioni nel Buffer delle sezioni dati a secondo per vertici, texture coords, normals, colors, texture name, file length. Il numero di elementi per ognuno è uguale al numero di oggetti	
		int[] PosizioneVertici = new int[NumeroOggetti];
		int[] PosizioneTextureCoords= new int[NumeroOggetti];
		int[] PosizioneNormals= new int[NumeroOggetti];		
	    int[] PosizioneColors= new int[NumeroOggetti];	    
	    int[] NumeroIndici= new int[NumeroOggetti];
	    
	    int[] PosizioneImmagini = new int[NumeroOggetti];
	    int[] PosizioneImmaginiNome = new int[NumeroOggetti];
	    
	    // Data starts right after the header: 4 bytes for the count plus seven int tables. With 2
	    // objects, base = 2*7*4+4 = 60. If the first object has 9 vertex floats,
	    // PosizioneVertici[1] = 60 + 9*4 = 96.
	    int base = NumeroOggetti*7*4+4;
	    PosizioneVertici[0] = base;		
		for (int k=1;k<NumeroOggetti;k++)
    	{
    		PosizioneVertici[k] = PosizioneVertici[k-1]+ (DimensioneVertici[k-1])*4;
    	}
		
		// Each section starts where the last object's data in the previous section ends: all
		// objects' vertices first, then all texture coords, then normals, then colors.
		PosizioneTextureCoords[0] =  PosizioneVertici[NumeroOggetti-1] + (DimensioneVertici[NumeroOggetti-1])*4;
		for (int k=1;k<NumeroOggetti;k++)
    	{
			PosizioneTextureCoords[k] =   PosizioneTextureCoords[k-1] + (DimensioneTextureCoords[k-1])*4;
    	}	
		
		PosizioneNormals[0] =  PosizioneTextureCoords[NumeroOggetti-1] + (DimensioneTextureCoords[NumeroOggetti-1])*4;
		for (int k=1;k<NumeroOggetti;k++)
    	{
			PosizioneNormals[k] =   PosizioneNormals[k-1] + (DimensioneNormals[k-1])*4;
    	}	
		
		PosizioneColors[0] =  PosizioneNormals[NumeroOggetti-1] + (DimensioneNormals[NumeroOggetti-1])*4;
		for (int k=1;k<NumeroOggetti;k++)
    	{
			PosizioneColors[k] =   PosizioneColors[k-1] + (DimensioneColors[k-1])*4;
    	}		
		
		for (int k=0;k<NumeroOggetti;k++)
    	{
			// The geometry picked in the sizing loop: a model with no children is one object.
			NumeroIndici[k] = Geometrie[k].getNumIndices();
    	}
		
		PosizioneImmaginiNome[0] = PosizioneColors[NumeroOggetti-1]+ (DimensioneColors[NumeroOggetti-1])*4;				
		for (int k=1;k<NumeroOggetti;k++)
    	{
			// Name offsets advance by two bytes per char.
			PosizioneImmaginiNome[k] = PosizioneImmaginiNome[k-1]+ (DimensioneTextureNames[k-1])*2;    
    	}
		
		PosizioneImmagini[0] = PosizioneImmaginiNome[NumeroOggetti-1] + (DimensioneTextureNames[NumeroOggetti-1])*2;
		for (int k=1;k<NumeroOggetti;k++)
    	{
			// Image offsets advance by each raw .ktx byte length.
			PosizioneImmagini[k] = PosizioneImmagini[k-1]+ DimensioneImmagini[k-1];    
    	}	
		
		
		
		// Array-backed buffer, so array() later exposes the whole file content for writing.
		ByteBuffer bb =  ByteBuffer.allocate(BufferFileSize);	  
		int OldPosition = 0;
		bb.position(0);				
		// asIntBuffer() makes a view that starts at the current position, so each put lands at
		// OldPosition. Writes through the view do not move bb's own position, so it is advanced by
		// hand after every write.
		bb.asIntBuffer().put(NumeroOggetti);
		OldPosition+=4;
		bb.position(OldPosition);
		
		
		//Serializza Array Pos Vertici
		for (int k=0;k<NumeroOggetti;k++)
    	{
			bb.asIntBuffer().put(PosizioneVertici[k]);
			OldPosition+=4;
			bb.position(OldPosition);
    	}		
		//Serializza Array Pos TextureCoords
		for (int k=0;k<NumeroOggetti;k++)
    	{
			bb.asIntBuffer().put(PosizioneTextureCoords[k]);
			OldPosition+=4;
			bb.position(OldPosition);
    	}
		//Serializza Array Pos Normals
		for (int k=0;k<NumeroOggetti;k++)
    	{
			bb.asIntBuffer().put(PosizioneNormals[k]);
			OldPosition+=4;
			bb.position(OldPosition);
    	}
		//Serializza Array Pos Colors
		for (int k=0;k<NumeroOggetti;k++)
    	{
			bb.asIntBuffer().put(PosizioneColors[k]);
			OldPosition+=4;
			bb.position(OldPosition);
    	}
		//Serializza Array NumeroIndici
		for (int k=0;k<NumeroOggetti;k++)
    	{
			bb.asIntBuffer().put(NumeroIndici[k]);
			OldPosition+=4;
			bb.position(OldPosition);
    	}
		
		//Serializza Array Nome immagine Pos
		for (int k=0;k<NumeroOggetti;k++)
    	{			
			bb.asIntBuffer().put(PosizioneImmaginiNome[k]);
			OldPosition+=4;
			bb.position(OldPosition);
    	}
		
		
		//Serializza Array immagine Pos
		for (int k=0;k<NumeroOggetti;k++)
    	{			
			bb.asIntBuffer().put(PosizioneImmagini[k]);
			OldPosition+=4;
			bb.position(OldPosition);
    	}
		
		
		// Each section holds every object's data in turn, as the tables above describe.
		int OldNumIntermedi;
		for (int s=0;s<4;s++)
		{
			for (int k=0;k<NumeroOggetti;k++)
			{
				g = Geometrie[k];
				// s picks the section (0 vertices, 1 texture coords, 2 normals, 3 colors) in the
				// same order as the offset tables.
				FloatBuffer dati = s==0 ? g.getVertices() : s==1 ? g.getTextureCoords() : s==2 ? g.getNormals() : g.getColors();
				bb.asFloatBuffer().put(dati);
				OldNumIntermedi = dati.capacity()*4;
				OldPosition += OldNumIntermedi;
				bb.position(OldPosition);
			}
		}
		
		//Serializza Nome Immagini Textures
		for (int k=0;k<NumeroOggetti;k++)
    	{
			// The name is written with no length or terminator. Its length is recoverable only as
			// the gap between consecutive name offsets, or up to the first image offset for the
			// last name.
			bb.asCharBuffer().put(NomiImmagini[k]);
			OldNumIntermedi = NomiImmagini[k].length()*2;		
			OldPosition += OldNumIntermedi;
			bb.position(OldPosition);
			
    	}		
		
		
		
		//Serializza File Textures							
		for (int k=0;k<NumeroOggetti;k++)
    	{
			InputStream is;
			try {
				is = mContext.getAssets().open(NomiImmagini[k] + ".ktx");				
				byte[] datiImmagine = new byte[is.available()];
				is.read(datiImmagine);
				is.close();
				
				// A byte-array put writes at bb's position and advances it; the explicit position
				// call keeps it in step with OldPosition.
				bb.put(datiImmagine); //put Binary File				
				OldNumIntermedi = datiImmagine.length;
				OldPosition += OldNumIntermedi;
				bb.position(OldPosition);
				
			} catch (IOException e) {				
				e.printStackTrace();
			}					
    	}	    
						
		//Crea File .bin da bytebuffer cambiando “.obj” in “.bin”
		
		File sdcardStorage = Environment.getExternalStorageDirectory();
		// Rebuilds the external storage path from its parent directory and name.
		String sdcardPath = sdcardStorage.getParent() + File.separator + sdcardStorage.getName();
		
		File f = new File(sdcardPath + File.separator + FileName + ".bin");	
		try {			
			FileOutputStream fos = new FileOutputStream(f);
			// Writes the whole backing array, whatever the buffer's current position.
			fos.write(bb.array(), 0, bb.capacity()); 
			fos.close();
		} catch (IOException e) {			
			e.printStackTrace();
		}
		
		Log.i("IVA", "Totale file Oggetto : "+  BufferFileSize + " bytes");
	}
	
	Integer TotalArraySum(int[] array){
	    int sum = 0;
	    for(int i : array)
	        sum += i;
	    return sum;
	}
	
	public BaseObject3D AddSceneObject(BaseObject3D object, String ObjectName, String TextureName)
	{
		// Passing null makes the four-argument version use a new SimpleMaterial.
		return AddSceneObject(object, ObjectName, TextureName, null);	
	}
	
	/**
	 * Reads a SerializedObject3D from the raw resource ObjectName by Java deserialization and
	 * wraps it in a new BaseObject3D, which replaces the object passed in. Any exception is
	 * printed, not thrown. The caller then gets the passed object, or the new one if the failure
	 * came after it was built.
	 */
	public BaseObject3D AddSceneObject(BaseObject3D object, String ObjectName, String TextureName, AMaterial material)
	{
		SerializedObject3D serializedObject = null;
		
		try {
			int ResID = mContext.getResources().getIdentifier(ObjectName, "raw", mContext.getPackageName());
			
			ObjectInputStream ois = new ObjectInputStream(mContext.getResources().openRawResource(ResID));

			serializedObject = (SerializedObject3D) ois.readObject();
			ois.close();
					
			object = new BaseObject3D(serializedObject);	
			if (material == null)
			{
				object.setMaterial(new SimpleMaterial());
			} else {
				object.setMaterial(material);
			}
			
			   // The texture is optional. When given, the drawable named TextureName is decoded
			   // and registered as a diffuse texture.
			   if (TextureName != null)
				{   
				   ResID = mContext.getResources().getIdentifier(TextureName, "drawable", mContext.getPackageName());
					
					Bitmap tex = BitmapFactory.decodeResource(mContext.getResources(), ResID);					
					object.addTexture(mTextureManager.addTexture(tex, TextureManager.TextureType.DIFFUSE));	
				}			
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return object;
	}
	
	/**
	 * Replaces whatever object is passed with a 1 by 1 plane of one segment each way. The passed
	 * object comes back only if building the plane throws.
	 */
	public BaseObject3D AddSceneSingleObject(BaseObject3D object, String TextureName, boolean Transp)
	{
		try {
			object = new Plane(1f, 1f, 1, 1, 1);
			object.setMaterial(new SimpleMaterial());
			
			if (Transp)
			{
				object.setTransparent(true);
			}
			
			if (TextureName != null)
			{   
			   int ResID = mContext.getResources().getIdentifier(TextureName, "drawable", mContext.getPackageName());
				
				Bitmap tex = BitmapFactory.decodeResource(mContext.getResources(), ResID);					
				object.addTexture(mTextureManager.addTexture(tex, TextureManager.TextureType.DIFFUSE));	
			}			
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return object;
	}
	
	/**
	 * Copies Input to Output within the app's private storage in 1 KB chunks, replacing Output in
	 * private mode. Failures are logged, not thrown.
	 */
	public void CopyFile(String Input, String Output)
	{			
		   try { 	        

		    	  FileInputStream fis = mContext.openFileInput(Input);
		    	  DataInputStream in = new DataInputStream(fis);

		    	  FileOutputStream fos = mContext.openFileOutput(Output, Context.MODE_PRIVATE);		    	
		    	  		    	  
		    	  int len1 = 0;
		    	  
		    	  byte[] buffer = new byte[1024];	    	  
		    	  
		    	  // read returns -1 at end of stream, which ends the loop.
		    	  while ((len1 = in.read(buffer)) > 0) {
		    	    fos.write(buffer,0, len1);
		    	  }
		    	  in.close();

		    	  fos.close();		    	  

		       }
		       catch (Exception  e)
		       {
		        Log.d("CopyFileFromAssetsToSD", e.getMessage());
		       }
	}
	
	public void DeleteFile(String nomefile)
	{		
		this.mContext.deleteFile(nomefile);				
	}
	
	public void LogPhoneDir(){
		// Lists the app's private files, logged with numbers starting from 1.
		String[] files = mContext.fileList();
		for (int k=0;k<files.length;k++)
		{
			Log.i("IVA", "IVA PHONE FILE " + (k+1) + " = " + files[k]);
		}
	}
	
	/**
	 * Decodes an image from a content Uri in two passes: a bounds-only pass reads its size, then a
	 * subsampled decode follows. The result is stretched to 256 by 256 regardless of aspect ratio.
	 * Throws FileNotFoundException if the Uri cannot be opened.
	 */
	public Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {

	    // Decode image size
	    BitmapFactory.Options o = new BitmapFactory.Options();
	    
	    o.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    // Only outWidth and outHeight get filled; no pixels are allocated.
	    o.inJustDecodeBounds = true;

	    
	    BitmapFactory.decodeStream(mContext.getContentResolver().openInputStream(selectedImage), null, o);

	    // Find the correct scale value. It should be the power of 2.
	    int width_tmp = o.outWidth, height_tmp = o.outHeight;
	    int scale = 1;
	    // Only the width drives the scale, which doubles while half the width is still at least
	    // 512. For a width of 3000, the halves 1500 and 750 pass and 375 stops, giving scale 4.
	    while (true) {
	        if (width_tmp / 2 < 512) {
	        	break;
	        }
	        width_tmp /= 2;
	        height_tmp /= 2;
	        scale *= 2;
	    }

	    // Decode with inSampleSize
	    BitmapFactory.Options o2 = new BitmapFactory.Options();
	    o2.inSampleSize = scale;
	    Bitmap resizedBitmap =  BitmapFactory.decodeStream(mContext.getContentResolver().openInputStream(selectedImage), null, o2);
	    
	    
	    // Marks the decoded bitmap as possibly holding alpha before it is scaled.
	    resizedBitmap.setHasAlpha(true);
	    Bitmap ScaledBitmap = Bitmap.createScaledBitmap(resizedBitmap, 256, 256, false);
	    return ScaledBitmap;
	}
	
	/**
	 * Resizes each side to a power of two. Portrait images start from targets of 512 wide and 1024
	 * high, others from 1024 by 512, and each target halves until it no longer exceeds its side.
	 * For a 300 by 700 image the targets become 256 and 512, giving scales 256/300 and 512/700.
	 * Sides larger than the starting target are shrunk to it.
	 */
	public Bitmap ScaleImagePower2(Bitmap immagine)
	{
		int width_tmp = immagine.getWidth();
		int height_tmp = immagine.getHeight();
		float startx;
		float starty;
		float Scalex;
		float Scaley;
		Matrix matrix = new Matrix();
		if (width_tmp < height_tmp) 
		{
			startx = 512;
			starty = 1024;
			
			while(true) {
		        if(width_tmp >= startx)  {
		        		break;
		        	}
			        else {
			        	startx /= 2;
			        }
			}
			
			while(true) {
		        if(height_tmp >= starty)  {
		        		break;
		        	}
			        else {
			        	starty /= 2;
			        }
			}
			
			
		} else 
		{
			startx = 1024;
			starty = 512;
			
			while(true) {
		        if(width_tmp >= startx)  {
		        		break;
		        	}
			        else {
			        	startx /= 2;
			        }
			}
			
			while(true) {
		        if(height_tmp >= starty)  {
		        		break;
		        	}
			        else {
			        	starty /= 2;
			        }
			}			
		}
		
		// Float division, because startx and starty are floats.
		Scalex = startx/width_tmp;
		Scaley = starty/height_tmp;
		
		matrix.postScale(Scalex, Scaley);		
		
		// resize the bit map   
		Bitmap ScaledBitmap = Bitmap.createBitmap(immagine, 0, 0, width_tmp, height_tmp, matrix, true);
		return ScaledBitmap;
	}
	
	/**
	 * Stretches to the given size without filtering. The int casts truncate fractional sizes, so
	 * 255.9 becomes 255.
	 */
	public Bitmap ScaleImageTo(Bitmap immagine, float larghezza, float altezza)
	{
		// resize the bit map   
		Bitmap ScaledBitmap = Bitmap.createScaledBitmap(immagine, (int) larghezza, (int) altezza, false);			
		return ScaledBitmap;
	}

}
