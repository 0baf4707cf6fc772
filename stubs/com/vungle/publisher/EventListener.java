// Stand-in for Vungle's event listener: what the SDK reports of its ads. No network.
package com.vungle.publisher;

public interface EventListener {
	void onAdEnd(boolean wasCallToActionClicked);

	void onAdStart();

	void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);

	void onCachedAdAvailable();

	void onAdUnavailable(String reason);
}
