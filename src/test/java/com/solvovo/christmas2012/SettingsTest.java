/*
 * Tests the Settings preference screen under Robolectric. It shows and stores values in the
 * wallpaper's shared preferences, and falling snow switches at once while the other options reach
 * a running Renderer only when the wallpaper is shown again. A frame picture comes through a fake
 * gallery provider, and the store buttons and the back button are checked too. A WallpaperTest
 * instance starts the wallpaper service and drives frames; the ActivityController, built anew for
 * each test, runs the screen's lifecycle.
 */
package com.solvovo.christmas2012;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import com.appbrain.AppBrain;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Used only as a helper here; its engine field stays set after start(), so visibility and
	 * surface events can be sent later.
	 */
	WallpaperTest wallpaper = new WallpaperTest();
	ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class);

	/** Plays the host's gallery: the picked file's path, and a 300x200 PNG as its content. */
	public static class Gallery extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The row below has one value, so a query must ask for exactly one column or
			// MatrixCursor.addRow throws.
			MatrixCursor cursor = new MatrixCursor(projection);
			String name = uri.getLastPathSegment();
			// A file name of nopath gives a null path, which leads to the screen's invalid-image
			// toast.
			cursor.addRow(new Object[] { name.equals("nopath") ? null : "/sdcard/DCIM/" + name });
			return cursor;
		}

		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// The same cache file is rewritten on each open, so repeated picks in one test read
			// fresh content.
			File file = new File(getContext().getCacheDir(), "picked");
			try {
				FileOutputStream fos = new FileOutputStream(file);
				Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	Settings open() {
		return controller.setup().get();
	}

	CheckBoxPreference box(Settings settings, String key) {
		return (CheckBoxPreference) settings.findPreference(key);
	}

	ListPreference list(Settings settings, String key) {
		return (ListPreference) settings.findPreference(key);
	}

	/** Clicks "Choose frame picture" and answers the gallery pick with the file name given. */
	Settings pick(String name) {
		// Registers the provider under the gallery authority that the content URIs below point to.
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		Settings settings = open();
		// Row 7 of the list is taken to be the frame-picture entry; reordering the preferences
		// breaks this click.
		settings.getListView().performItemClick(null, 7, 0);
		Intent pickIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
		// receiveResult hands the answer to onActivityResult with the request code the screen used
		// for the pick.
		shadowOf(settings).receiveResult(pickIntent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery/" + name)));
		return settings;
	}

	@Test
	public void opensWithTheStoredValues() {
		// Stored before the screen opens; keys left unset show their defaults, checked for
		// showfallingsnow and 1 for luceghirlanda.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("rajawalisharedprefs", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("showcandleflame", false).putString("lucealbero", "2").commit();
		Settings settings = open();
		assertFalse(box(settings, "showcandleflame").isChecked());
		assertTrue(box(settings, "showfallingsnow").isChecked());
		assertEquals("2", list(settings, "lucealbero").getValue());
		assertEquals("1", list(settings, "luceghirlanda").getValue());
	}

	@Test
	public void fallingSnowSwitchesWhileTheWallpaperRuns() {
		Renderer r = wallpaper.start();
		Settings settings = open();
		box(settings, "showfallingsnow").setChecked(false);
		WallpaperTest.frames(1);
		assertFalse(r.leavesParticleSystem2.isVisible());
		box(settings, "showfallingsnow").setChecked(true);
		WallpaperTest.frames(1);
		assertTrue(r.leavesParticleSystem2.isVisible());
	}

	@Test
	public void otherSettingsApplyWhenTheScreenClosesAndTheWallpaperShows() {
		Renderer r = wallpaper.start();
		// Hidden first, so the changes below stay pending until the wallpaper is shown again.
		wallpaper.engine.onVisibilityChanged(false);
		Settings settings = open();
		box(settings, "showfireplaceflame").setChecked(false);
		box(settings, "showcandleflame").setChecked(false);
		list(settings, "luceslitta").setValue("0");
		list(settings, "lucealbero").setValue("2");
		list(settings, "lucetende").setValue("0");
		list(settings, "luceghirlanda").setValue("2");
		controller.pause().stop().destroy();
		// Still lit after the screen closes, because nothing is applied while the wallpaper is
		// hidden.
		assertTrue(r.Fuoco.isVisible());

		wallpaper.engine.onVisibilityChanged(true);
		WallpaperTest.frames(5);
		assertFalse(r.Fuoco.isVisible());
		assertEquals(0f, r.LuceFuoco.getPower(), 0f);
		assertFalse(r.FiammaCandela.isVisible());
		// Once the light options are applied, 0 pins a material's time at 0 and 2 pins it at 0.5,
		// instead of following the frame ramp.
		assertEquals(0f, r.slittalucimaterial.Time, 0f);
		assertEquals(0.5f, r.alberoluciblumaterial.Time, 0f);
		assertEquals(0f, r.Tendelucirossematerial.Time, 0f);
		assertEquals(0.5f, r.ghilucirossematerial.Time, 0f);
	}

	@Test
	public void aPickedPictureIsSavedAndShowsOnTheFrame() {
		Renderer r = wallpaper.start();
		Settings settings = pick("foto.png");
		Bitmap saved = BitmapFactory.decodeFile(new File(settings.getFilesDir(), "photoframe.png").getPath());
		// The 300x200 pick is saved as a 256x256 PNG and the temporary file is removed.
		assertEquals(256, saved.getWidth());
		assertEquals(256, saved.getHeight());
		assertFalse(new File(settings.getFilesDir(), "temp.png").exists());
		// The frame keeps its old 32-pixel texture until the next surface change reloads it.
		assertEquals(32, r.PhotoFrame.getTextureInfoList().get(0).getWidth());

		wallpaper.engine.onSurfaceChanged(null, 0, 480, 800);
		assertEquals(256, r.PhotoFrame.getTextureInfoList().get(0).getWidth());
	}

	@Test
	public void aPickWithNoPathToastsAndAGifIsLeftAlone() {
		pick("nopath");
		assertEquals("Image not valid, please select another.", ShadowToast.getTextOfLatestToast());
		// An upper-case .GIF extension is turned away too: no photoframe.png is written.
		Settings settings = pick("animazione.GIF");
		assertFalse(new File(settings.getFilesDir(), "photoframe.png").exists());
	}

	@Test
	public void theButtonsOpenTheStorePages() {
		Settings settings = open();
		settings.findViewById(R.id.Btnpubblicita).performClick();
		// Each click starts a view intent on a store page, checked against the exact URL.
		Intent developer = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, developer.getAction());
		assertEquals("https://play.google.com/store/apps/developer?id=ExampleStudio", developer.getDataString());
		settings.findViewById(R.id.btnXLWP).performClick();
		Intent app = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, app.getAction());
		assertEquals("https://market.android.com/details?id=com.example.wallpaperapp", app.getDataString());
	}

	@Test
	public void backAsksForAnInterstitialAndCloses() {
		Settings settings = open();
		// Read first because the count lives in a static AdService and carries over between tests
		// in the same run.
		int requests = AppBrain.getAds().getInterstitialRequests();
		settings.onBackPressed();
		assertEquals(requests + 1, AppBrain.getAds().getInterstitialRequests());
		assertTrue(settings.isFinishing());
	}
}
