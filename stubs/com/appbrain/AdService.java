// Stand-in for the AppBrain ad service's interstitials: it counts the requests and shows nothing.
package com.appbrain;

import android.content.Context;

public class AdService {
	private int mInterstitialRequests;

	public boolean showInterstitial(Context context) {
		mInterstitialRequests++;
		return false;
	}

	public int getInterstitialRequests() {
		return mInterstitialRequests;
	}
}
