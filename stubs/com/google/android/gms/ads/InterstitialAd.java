// Stand-in for AdMob's interstitial: no network. It loads on the main looper unless its unit id
// is empty; shown, it opens and the user closes it at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
	private String fAdUnitId;
	private AdListener fAdListener;
	private boolean fLoaded = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		fAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		fAdListener = adListener;
	}

	public void loadAd(AdRequest request) {
		if (fAdUnitId.isEmpty()) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				fLoaded = true;
				fAdListener.onAdLoaded();
			}
		});
	}

	public boolean isLoaded() {
		return fLoaded;
	}

	/**
	 * Opens and closes at once here, whereas AdMob's interstitial stays until the user closes it.
	 */
	public void show() {
		if (fLoaded) {
			fLoaded = false;
			fAdListener.onAdOpened();
			fAdListener.onAdClosed();
		}
	}
}
