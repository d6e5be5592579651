/*
 * Preference screen for the wallpaper, backed by the same "rajawalisharedprefs" file the wallpaper
 * engine reads. onCreate loads the preference layout and a content view with two store-link
 * buttons, then copies the stored values into the widgets and listens for changes. Changes reach
 * the renderer through static flags on Renderer. The falling-snow switch applies at once, and a
 * full re-read is requested when the screen is destroyed. A photo-frame reload is requested after
 * a picked image has been saved as photoframe.png in app-private storage.
 */
package com.solvovo.christmas2012;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.appbrain.AppBrain;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class Settings extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	SharedPreferences mPrefs;
	SharedPreferences.Editor mPrefsEditor;
	private CheckBoxPreference mCheckBoxPreference2;
	private ListPreference mListPreference;
	MyUtils myUtils;
	private static final int SELECT_PHOTO = 100;
	float ImageWidth = 0, ImageHeight = 0;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Must come before addPreferencesFromResource, so the widgets read and write the file the
		// wallpaper uses rather than the default one.
		getPreferenceManager().setSharedPreferencesName(
				"rajawalisharedprefs");
		mPrefs = getSharedPreferences("rajawalisharedprefs",
				MODE_PRIVATE);
		mPrefsEditor = mPrefs.edit();
		addPreferencesFromResource(R.xml.settings);
		// Supplies the Btnpubblicita and btnXLWP buttons looked up below; without it findViewById
		// returns null.
		setContentView(R.xml.main);
		AppBrain.initApp(this);
		
		// create listener for button
		Preference customPref = findPreference("chooseframepicture");
		customPref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						ChooseFrameImage();
						return (true);
					}
				});
		
		Button Bpubblicita = (Button) findViewById(R.id.Btnpubblicita);
		Bpubblicita.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent IOpen = new Intent(Intent.ACTION_VIEW);
				IOpen.setData(Uri
						.parse("https://play.google.com/store/apps/developer?id=ExampleStudio"));
				startActivity(IOpen);
			}
		});
		
		Button XLWP = (Button) findViewById(R.id.btnXLWP);
		XLWP.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent IOpen = new Intent(Intent.ACTION_VIEW);
				IOpen.setData(Uri
						.parse("https://market.android.com/details?id=com.example.wallpaperapp"));
				startActivity(IOpen);
			}
		});
		
		myUtils = new MyUtils(this, null);

		// Kept registered until onDestroy, so toggles apply while the screen is open.
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		checkPreferences();
	}

	/**
	 * Pushes each stored value into its widget; checkboxes default to true and lists to "1" when
	 * the key has never been written.
	 */
	public void checkPreferences() {
		// Check for fallingsnow Checkbox preference
		boolean chk2 = mPrefs.getBoolean("showfallingsnow", true);
		mCheckBoxPreference2 = (CheckBoxPreference) getPreferenceScreen()
				.findPreference("showfallingsnow");
		mCheckBoxPreference2.setChecked(chk2);
		chk2 = mPrefs.getBoolean("showcandleflame", true);
		mCheckBoxPreference2 = (CheckBoxPreference) getPreferenceScreen()
				.findPreference("showcandleflame");
		mCheckBoxPreference2.setChecked(chk2);

		chk2 = mPrefs.getBoolean("showfireplaceflame", true);
		mCheckBoxPreference2 = (CheckBoxPreference) getPreferenceScreen()
				.findPreference("showfireplaceflame");
		mCheckBoxPreference2.setChecked(chk2);
		
		String getluci = mPrefs.getString("luceslitta", "1");
		mListPreference = (ListPreference) getPreferenceScreen()
				.findPreference("luceslitta");
		mListPreference.setValue(getluci);
		getluci = mPrefs.getString("lucealbero", "1");
		mListPreference = (ListPreference) getPreferenceScreen()
				.findPreference("lucealbero");
		mListPreference.setValue(getluci);
		getluci = mPrefs.getString("lucetende", "1");
		mListPreference = (ListPreference) getPreferenceScreen()
				.findPreference("lucetende");
		mListPreference.setValue(getluci);
		getluci = mPrefs.getString("luceghirlanda", "1");
		mListPreference = (ListPreference) getPreferenceScreen()
				.findPreference("luceghirlanda");
		mListPreference.setValue(getluci);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);

		// Only showfallingsnow is applied live, so the renderer is told to reload every setting
		// once the screen closes.
		Renderer.bPreferenceUpdateRequired = true;
		super.onDestroy();
	}

	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		// Other keys are ignored here and wait for the reload flagged in onDestroy.
		if (key.equals("showfallingsnow")) {
			Renderer.ShowFallingsnow = mPrefs
					.getBoolean(key, true);
		}
	}
	
	@Override
    public void onBackPressed() {
        // Shows an interstitial ad before leaving the screen.
        AppBrain.getAds().showInterstitial(this);
        super.onBackPressed();
    }

	public void ChooseFrameImage() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(photoPickerIntent, SELECT_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		String Estensione = "";

		switch (requestCode) {
		case SELECT_PHOTO:
			// A cancelled pick skips the whole block, so no toast is shown.
			if (resultCode == RESULT_OK && requestCode == SELECT_PHOTO) { // Selezione
																			// immagine
				Uri selectedImage = imageReturnedIntent.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				// If the cursor has no row or the path is null, Estensione stays empty and the
				// image is rejected below.
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String filePath = cursor.getString(columnIndex);
					// Example: "/pics/a.JPG" gives "JPG"; a path with no dot gives the whole path,
					// since lastIndexOf returns -1 and the substring starts at 0.
					if (filePath != null) {
						// get the extension for control
						Estensione = filePath.substring(
								filePath.lastIndexOf(".") + 1, filePath.length());
					}
					Log.i("IVA", "SdCard Image Type = " + Estensione);
				}
				cursor.close();

				if (Estensione.equals("")) {
					Toast.makeText(getApplicationContext(),
							"Image not valid, please select another.",
							Toast.LENGTH_SHORT).show();
				} else {
					// check filetype
					if (!Estensione.toLowerCase().equals("gif")) {
						try {
							Bitmap yourSelectedImage = myUtils
									.decodeUri(selectedImage);
							try {
								int larghezza = 0, altezza = 0;
								larghezza = yourSelectedImage.getWidth();
								altezza = yourSelectedImage.getHeight();
								Log.i("IVA", "IVA img H = " + altezza + " L = " + larghezza);
								// The bitmap is written to temp.png first; only then is it copied
								// to photoframe.png and the temp file removed.
								FileOutputStream fos = openFileOutput("temp.png", MODE_PRIVATE);
								yourSelectedImage.compress(
										Bitmap.CompressFormat.PNG, 100, fos);

								// Close the stream
								fos.close();

								myUtils.LogPhoneDir();
								
								String nomefile = "photoframe";
								myUtils.CopyFile("temp.png", nomefile + ".png");
								myUtils.DeleteFile("temp.png");

								myUtils.LogPhoneDir();
								// Reached only if saving, copying and deleting all finished
								// without an exception; any failure in this block is just printed.
								Renderer.RequestPhotoFrameUpdate = true;
							} catch (Exception e) {
								e.printStackTrace();
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(),
									"Image not valid, please select another.",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	}
}
