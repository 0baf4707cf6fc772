/*
 * Wraps the Vungle SDK's shared VunglePub for LuaLoader: the constructor initialises it with an
 * app id on the UI thread, and the static finited flag gates the other calls until that has
 * happened. Playback is posted to the UI thread, while cache status, pause and resume query the
 * SDK directly. SDK callbacks in vungleListener become ayadevent events through
 * LuaLoader.dispatch_ad_event().
 */
package plugin.ayext;

import android.os.Handler;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class VungleAd {
	final static VunglePub vunglePub = VunglePub.getInstance();
	/**
	 * Set only inside the posted runnable, so between construction and that runnable running
	 * is_inited() is false and ad_rewardedvideo_loaded() returns false; it is never reset.
	 */
	private static boolean finited = false;
	private static VungleAd _ins = null;
	
	private Handler fHandler;

	VungleAd(final String appId){
		fHandler = new Handler(Looper.getMainLooper());
		final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LuaLoader.log("VungleAd run begin" + appId);
				vunglePub.init(activity, appId);
				vunglePub.setEventListener(vungleListener);    
				finited = true;
	        }
	    });
		_ins = this;
	}
	
	static boolean is_inited(){
		return finited;
	}

	public void ad_rewardedvideo_show(){
		if(!finited) return;
		LuaLoader.log("Vungle _  ad_rewardedvideo_show called");
		CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
					LuaLoader.log("Vungle _  ad_rewardedvideo_show   in run ");
					vunglePub.playAd();

	        }
	    });
	}

	public void ad_rewardedvideo_cache(){
		if(!finited) return;
	}

	public boolean ad_rewardedvideo_loaded(){
		LuaLoader.log("Vungle ad_rewardedvideo_loaded called");
		if(!finited) return false;
		return vunglePub.isCachedAdAvailable();
	}
	
	/**
	 * Forwarded to the SDK only once initialised and while a Corona activity exists; pause()
	 * follows the same rule.
	 */
	static public void resume(){
		if(!finited) return;
	    final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if (activity != null) {
			vunglePub.onResume();
		}
	}

	static public void pause(){
		if(!finited) return;
        final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if (activity != null) {
			vunglePub.onPause();
		}
	}	

	
	static public boolean onActivitybackButtonPressed() {
		if(!finited) return false;
        return false;
	}
	private final EventListener vungleListener = new EventListener() {
		@Override
		public void onAdEnd(boolean wasCallToActionClicked) {
		}

		@Override
		public void onAdStart() {
			// Reports a successful start, complementing the error event LuaLoader sends when no
			// network could show.
			LuaLoader.dispatch_ad_event("rewardedvideo_show", false);
		}

		@Override
		public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
			// Reports an error to Lua unless the video was watched to the end.
			LuaLoader._ins.rewardedvideo_complete = isCompletedView;
			LuaLoader.dispatch_ad_event("rewardedvideo_hide", !LuaLoader._ins.rewardedvideo_complete);
			// Cleared right after the dispatch so the next video starts from false.
			LuaLoader._ins.rewardedvideo_complete = false;
		}

		@Override
		public void onCachedAdAvailable() {
			LuaLoader.dispatch_ad_event("rewardedvideo_loaded", false);
		}

		@Override
		public void onAdUnavailable(String reason) {
			// Loaded-state changes go to Lua as rewardedvideo_loaded, with isError true when no ad
			// is available.
			LuaLoader.dispatch_ad_event("rewardedvideo_loaded", true);
		}
	};
	
}
