/*
 * Creates a new Renderer each time the system asks for a wallpaper engine, and wraps it in an
 * engine that reads the "rajawalisharedprefs" file Settings also edits.
 */
package com.solvovo.christmas2012;

import android.service.wallpaper.WallpaperService;
import android.util.Log;

import rajawali.wallpaper.Wallpaper;

public class Service extends Wallpaper {
	private Renderer mRenderer;

	@Override
	public WallpaperService.Engine onCreateEngine() {
		mRenderer = new Renderer(this);
		Log.i("IVA", "IVA onCreateEngine() mRenderer = " + mRenderer.toString());

		return new WallpaperEngine(getSharedPreferences("rajawalisharedprefs", MODE_PRIVATE), getBaseContext(), mRenderer, true);
	}
}
