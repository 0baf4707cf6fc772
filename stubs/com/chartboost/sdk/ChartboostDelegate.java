// Stand-in for Chartboost's delegate: what the SDK reports of its ads. No network.
package com.chartboost.sdk;

public abstract class ChartboostDelegate {
	public void didCacheRewardedVideo(String location) {
	}

	public void didFailToLoadRewardedVideo(String location) {
	}

	public void didDisplayRewardedVideo(String location) {
	}

	public void didCompleteRewardedVideo(String location, int reward) {
	}

	public void didDismissRewardedVideo(String location) {
	}
}
