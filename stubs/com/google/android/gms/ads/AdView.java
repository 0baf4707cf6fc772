// Stand-in for AdMob's banner view: no network; a view as large as its ad size.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	private static final String TAG = "AdView";
	private AdSize fAdSize;
	private String fAdUnitId;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		fAdSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		fAdUnitId = adUnitId;
	}

	/**
	 * Only logs here, with no request, while AdMob's view fetches and shows an ad.
	 */
	public void loadAd(AdRequest request) {
		Log.i(TAG, "loadAd " + fAdUnitId);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(fAdSize.getWidthInPixels(getContext()), fAdSize.getHeightInPixels(getContext()));
	}

	public void pause() {
		Log.i(TAG, "pause");
	}

	public void resume() {
		Log.i(TAG, "resume");
	}

	public void destroy() {
		Log.i(TAG, "destroy");
	}
}
