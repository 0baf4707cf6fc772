// Stand-in for AdMob's ad size, in density-independent pixels.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);
	private final int fWidth;
	private final int fHeight;

	public AdSize(int width, int height) {
		fWidth = width;
		fHeight = height;
	}

	public int getWidthInPixels(Context context) {
		return Math.round(fWidth * context.getResources().getDisplayMetrics().density);
	}

	public int getHeightInPixels(Context context) {
		return Math.round(fHeight * context.getResources().getDisplayMetrics().density);
	}
}
