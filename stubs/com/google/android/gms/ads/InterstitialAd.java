// Stand-in for the ad service's interstitial ad: it never loads one, so there is none to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		// This is always false, whereas the SDK's turns true once an ad loads.
		return false;
	}

	public void show() {
	}
}
