// Stand-in for the Vungle SDK: no network. An ad is cached after init and after each play, on the
// main looper; a played ad is watched to the end.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class VunglePub {
	private static final String TAG = "VunglePub";
	private static final int VIDEO_MILLIS = 15000;
	private static final VunglePub instance = new VunglePub();
	private EventListener fListener;
	private boolean fCached = false;

	public static VunglePub getInstance() {
		return instance;
	}

	public void init(Context context, String appId) {
		Log.i(TAG, "init " + appId);
		cacheNext();
	}

	public void setEventListener(EventListener listener) {
		fListener = listener;
	}

	private void cacheNext() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				fCached = true;
				fListener.onCachedAdAvailable();
			}
		});
	}

	public boolean isCachedAdAvailable() {
		return fCached;
	}

	public void playAd() {
		if (!fCached) {
			fListener.onAdUnavailable("no ad cached");
			return;
		}
		fCached = false;
		// No video plays: the listener hears a full 15000 ms view and an end without a click at
		// once, unlike the real SDK.
		fListener.onAdStart();
		fListener.onVideoView(true, VIDEO_MILLIS, VIDEO_MILLIS);
		fListener.onAdEnd(false);
		cacheNext();
	}

	public void onResume() {
		Log.i(TAG, "onResume");
	}

	public void onPause() {
		Log.i(TAG, "onPause");
	}
}
