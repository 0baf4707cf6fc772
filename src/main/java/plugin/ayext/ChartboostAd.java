/*
 * Drives the static Chartboost SDK for more-apps screens and rewarded videos, and turns its
 * callbacks into ad events for Lua. The constructor splits the ids and posts the SDK's start to
 * the UI thread; the static finited flag turns true only once that has run. The static resume,
 * pause and back-press calls return early until then, while the show and cache methods post to the
 * UI thread without looking at the flag. The delegate records video completion in LuaLoader._ins
 * and, on dismissal, reports the error flag from it and caches the next video.
 */
package plugin.ayext;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

/**
 * Wraps the static Chartboost SDK. The init flag is static, so every instance shares it.
 */
public class ChartboostAd {
	private static final String LOCATION = "Default";
	/**
	 * Static and package-visible, so LuaLoaderTest can reset it between tests. It is written on
	 * the UI thread and read by whichever thread calls in.
	 */
	static boolean finited = false;

	/**
	 * ids is "appId,appSignature". Init runs on the UI thread, and finited stays false until it
	 * has run.
	 */
	ChartboostAd(String ids){
		final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		// For example, "a,b" gives app id a and signature b, "a,b,c" gives signature "b,c", and
		// "a" with no comma gives an empty signature.
		int comma = ids.indexOf(',');
		final String appId = comma < 0 ? ids : ids.substring(0, comma);
		final String appSignature = comma < 0 ? "" : ids.substring(comma + 1);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LuaLoader.log("ChartboostAd run begin" + appId);
				Chartboost.startWithAppId(activity, appId, appSignature);
				Chartboost.setDelegate(chartboostDelegate);
				Chartboost.onCreate(activity);
				Chartboost.onStart(activity);
				// Set last, so is_inited and the guards see true only after every SDK call above
				// has returned.
				finited = true;
			}
		});
	}

	static boolean is_inited(){
		return finited;
	}

	public void ad_moreapps_show(){
		CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Chartboost.showMoreApps(LOCATION);
			}
		});
	}

	public void ad_rewardedvideo_cache(){
		CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Chartboost.cacheRewardedVideo(LOCATION);
			}
		});
	}

	public boolean ad_rewardedvideo_loaded(){
		// Answers false before init rather than asking the SDK.
		if(!finited) return false;
		return Chartboost.hasRewardedVideo(LOCATION);
	}

	public void ad_rewardedvideo_show(){
		CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Chartboost.showRewardedVideo(LOCATION);
			}
		});
	}

	static public void resume(){
		if(!finited) return;
		Chartboost.onResume(CoronaEnvironment.getCoronaActivity());
	}

	static public void pause(){
		if(!finited) return;
		Chartboost.onPause(CoronaEnvironment.getCoronaActivity());
	}

	/**
	 * True when Chartboost closed an ad on the back press.
	 */
	static public boolean onActivitybackButtonPressed() {
		// Before init a back press is never consumed here, so the caller keeps handling it.
		if(!finited) return false;
		return Chartboost.onBackPressed();
	}

	/**
	 * A display becomes a show event, a dismissal a hide event (an error unless the video was
	 * completed), and caching a loaded event, with an error when it failed.
	 */
	private static final ChartboostDelegate chartboostDelegate = new ChartboostDelegate() {
		@Override
		public void didCacheRewardedVideo(String location) {
			LuaLoader.dispatch_ad_event("rewardedvideo_loaded", false);
		}

		@Override
		public void didFailToLoadRewardedVideo(String location) {
			LuaLoader.dispatch_ad_event("rewardedvideo_loaded", true);
		}

		@Override
		public void didDisplayRewardedVideo(String location) {
			LuaLoader.dispatch_ad_event("rewardedvideo_show", false);
		}

		@Override
		public void didCompleteRewardedVideo(String location, int reward) {
			// Only records completion; the hide event on dismissal reads it.
			LuaLoader._ins.rewardedvideo_complete = true;
		}

		@Override
		public void didDismissRewardedVideo(String location) {
			// The error flag is the negation of completion: a completed video gives
			// rewardedvideo_hide with false, and one closed early gives true.
			LuaLoader.dispatch_ad_event("rewardedvideo_hide", !LuaLoader._ins.rewardedvideo_complete);
			// Cleared after dispatch, so the next video starts with no completion recorded.
			LuaLoader._ins.rewardedvideo_complete = false;
			// Caching again right away means a hide event is followed by a loaded event once
			// caching finishes.
			Chartboost.cacheRewardedVideo(location);
		}
	};
}
