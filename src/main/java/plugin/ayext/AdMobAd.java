/*
 * Wraps one AdMob banner and an optional interstitial, and turns the interstitial's callbacks into
 * ad events for Lua. The constructor only posts the creation of both ads to the UI thread, so the
 * fields stay null until that task has run. banner_show adds the banner to the activity's content
 * on its first call and later only moves it. interstitial_show, interstitial_hide and the listener
 * share fShowWhenLoaded: a show asked for before loading waits for the next onAdLoaded unless a
 * hide clears it first. pause, resume and destroy call the banner directly on the calling thread.
 */
package plugin.ayext;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Wraps the AdMob banner and the optional interstitial. Both are made and used on the UI thread.
 */
public class AdMobAd {
	/**
	 * The banner's height over the screen's height, kept by LuaLoader.ad_banner_show.
	 */
	public static double fBannerHeightRatio = 0;

	/**
	 * Assigned in the constructor's UI task; banner_show, banner_hide and the life-cycle methods
	 * all dereference it.
	 */
	private AdView fAdView;
	/**
	 * Stays null when no interstitial id was given, which interstitial_show turns into an error
	 * event instead of a show.
	 */
	private InterstitialAd fInterstitialAd;
	// Set when interstitial_show comes before the interstitial has loaded
	private boolean fShowWhenLoaded = false;

	/**
	 * An interstitial is made only when interstitialId is non-empty.
	 */
	AdMobAd(final String bannerId, final String interstitialId){
		final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		// Construction returns before the views exist. The banner starts loading at once but
		// appears only when banner_show adds it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LuaLoader.log("AdMobAd run begin" + bannerId);
				fAdView = new AdView(activity);
				fAdView.setAdUnitId(bannerId);
				fAdView.setAdSize(AdSize.BANNER);
				fAdView.loadAd(new AdRequest.Builder().build());
				// A null or empty id skips the whole interstitial, so its listener is never set
				// and fInterstitialAd stays null.
				if(interstitialId != null && !interstitialId.isEmpty()){
					fInterstitialAd = new InterstitialAd(activity);
					fInterstitialAd.setAdUnitId(interstitialId);
					fInterstitialAd.setAdListener(interstitialListener);
					fInterstitialAd.loadAd(new AdRequest.Builder().build());
				}
			}
		});
	}

	/**
	 * Places the banner at the top when yalign is 0, else at the bottom, yoffset pixels in from
	 * that edge, and shows it. Returns the banner's height over the screen's height.
	 */
	public double banner_show(final int yalign, final int yoffset){
		final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any nonzero yalign counts as bottom. For example, yalign 0 with yoffset 10 gives
				// gravity TOP|CENTER_HORIZONTAL and a top margin of 10, while yalign 1 gives
				// BOTTOM and a bottom margin of 10.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | (yalign == 0 ? Gravity.TOP : Gravity.BOTTOM));
				params.setMargins(0, yalign == 0 ? yoffset : 0, 0, yalign == 0 ? 0 : yoffset);
				// Only the first call adds the view, so repeated shows never add the banner twice.
				// Later calls just replace its layout params.
				if(fAdView.getParent() == null)
					activity.addContentView(fAdView, params);
				else
					fAdView.setLayoutParams(params);
				fAdView.setVisibility(View.VISIBLE);
			}
		});
		// Computed at once on the calling thread, whether or not the posted task has run yet. For
		// example, a 50 dp banner at density 1.5 is 75 px, and over a 1280 px tall screen that
		// gives about 0.0586.
		return AdSize.BANNER.getHeightInPixels(activity) / (double)activity.getResources().getDisplayMetrics().heightPixels;
	}

	public void banner_hide(){
		CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// GONE, not INVISIBLE, so the hidden banner takes no layout space; banner_show
				// sets it visible again.
				fAdView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Shows the interstitial if loaded, else as soon as it loads. Without an interstitial, Lua gets
	 * interstitial_show with isError true.
	 */
	public void interstitial_show(){
		CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Three cases: no interstitial gives an error event, a loaded one shows now, and
				// otherwise the show is deferred to onAdLoaded.
				if(fInterstitialAd == null)
					LuaLoader.dispatch_ad_event("interstitial_show", true);
				else if(fInterstitialAd.isLoaded())
					fInterstitialAd.show();
				else
					fShowWhenLoaded = true;
			}
		});
	}

	/**
	 * Cancels a show that waits for the interstitial to load.
	 */
	public void interstitial_hide(){
		CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only drops a pending show; an interstitial already on screen is not closed.
				fShowWhenLoaded = false;
			}
		});
	}

	/**
	 * Like resume and destroy, this runs without posting to the UI thread and needs the banner
	 * made by the constructor's task.
	 */
	public void pause(){
		fAdView.pause();
	}

	public void resume(){
		fAdView.resume();
	}

	public void destroy(){
		fAdView.destroy();
	}

	/**
	 * Opening becomes a show event and closing a hide event; the next interstitial loads at once.
	 */
	private final AdListener interstitialListener = new AdListener() {
		@Override
		public void onAdLoaded() {
			// The flag is cleared before showing, so one deferred request gives at most one show.
			if(fShowWhenLoaded){
				fShowWhenLoaded = false;
				fInterstitialAd.show();
			}
		}

		@Override
		public void onAdOpened() {
			LuaLoader.dispatch_ad_event("interstitial_show", false);
		}

		@Override
		public void onAdClosed() {
			LuaLoader.dispatch_ad_event("interstitial_hide", false);
			// Loading the next ad on close means a later show either finds it loaded or waits for
			// it. For example, two shows in a row give two show/hide pairs, the second after the
			// reload.
			fInterstitialAd.loadAd(new AdRequest.Builder().build());
		}
	};
}
