// Stand-in for the Chartboost SDK: no network. Caching a rewarded video succeeds unless the app
// signature is empty; a shown ad stays on screen until onBackPressed closes it.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {
	private static final String TAG = "Chartboost";
	private static String fAppSignature;
	private static ChartboostDelegate fDelegate;
	private static boolean fRewardedVideoCached = false;
	// The location of the rewarded video on screen, "" for more apps, null for nothing
	private static String fOnScreen;

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		Log.i(TAG, "startWithAppId " + appId);
		fAppSignature = appSignature;
		fRewardedVideoCached = false;
		fOnScreen = null;
	}

	public static void setDelegate(ChartboostDelegate delegate) {
		fDelegate = delegate;
	}

	public static void onCreate(Activity activity) {
		Log.i(TAG, "onCreate");
	}

	public static void onStart(Activity activity) {
		Log.i(TAG, "onStart");
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public static void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	public static void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
	}

	/**
	 * Reports at once here, from the signature alone, while the SDK caches over the network and
	 * calls the delegate later.
	 */
	public static void cacheRewardedVideo(String location) {
		fRewardedVideoCached = !fAppSignature.isEmpty();
		if (fRewardedVideoCached) {
			fDelegate.didCacheRewardedVideo(location);
		} else {
			fDelegate.didFailToLoadRewardedVideo(location);
		}
	}

	public static boolean hasRewardedVideo(String location) {
		return fRewardedVideoCached;
	}

	/**
	 * The video is displayed and watched to the end; it closes on the back press.
	 */
	public static void showRewardedVideo(String location) {
		// Every video completes the moment it is shown here, where the SDK reports completion only
		// after the user has watched it.
		if (fRewardedVideoCached && fOnScreen == null) {
			fRewardedVideoCached = false;
			fOnScreen = location;
			fDelegate.didDisplayRewardedVideo(location);
			fDelegate.didCompleteRewardedVideo(location, 1);
		}
	}

	public static void showMoreApps(String location) {
		if (fOnScreen == null) {
			Log.i(TAG, "showMoreApps " + location);
			fOnScreen = "";
		}
	}

	/**
	 * Closes the ad on screen and answers true; false with none.
	 */
	public static boolean onBackPressed() {
		String closed = fOnScreen;
		fOnScreen = null;
		if (closed != null && !closed.isEmpty()) {
			fDelegate.didDismissRewardedVideo(closed);
		}
		return closed != null;
	}
}
