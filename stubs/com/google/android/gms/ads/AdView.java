// Stand-in for Google Mobile Ads: a plain empty view that loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	// No ad is fetched: the listener hears a failure to load (3, no fill).
	public void loadAd(AdRequest adRequest) {
		// Unset size or unit id passes here; the real AdView throws.
		if (adListener != null)
			adListener.onAdFailedToLoad(3);
	}

	public void pause() {
	}

	public void destroy() {
	}
}
