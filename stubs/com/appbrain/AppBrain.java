// Stand-in for the AppBrain ad service's SDK: it takes the calls and shows no ads.
package com.appbrain;

import android.content.Context;

public class AppBrain {
	private static final AdService sAds = new AdService();

	public static void initApp(Context context) {
	}

	public static AdService getAds() {
		return sAds;
	}
}
