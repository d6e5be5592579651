/*
 * Runs ObjParser's parse and then appends mObjectTextures to the public TextureNames list, so the
 * list is only filled once parse has returned.
 */
package com.solvovo.christmas2012;

import android.content.res.Resources;

import java.util.ArrayList;

import rajawali.materials.TextureManager;
import rajawali.parser.ObjParser;

/**
 * ObjParser that also gives each object's texture file name (its material's map_Kd, e.g.
 * "legno.png"), in object order, for SerializzaBIN.
 */
public class MyParser extends ObjParser {
	public ArrayList<String> TextureNames = new ArrayList<String>();

	public MyParser(Resources resources, TextureManager textureManager, int resourceId) {
		super(resources, textureManager, resourceId);
	}

	@Override
	public void parse() {
		super.parse();
		// Appends rather than replaces, so parsing twice repeats every name.
		TextureNames.addAll(mObjectTextures);
	}
}
