// Stand-in for Google Play services analytics: sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	public static GoogleAnalytics getInstance(Context context) {
		// Each call gives a new instance, unlike the real singleton.
		return new GoogleAnalytics();
	}

	// The configuration resource is not read.
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}

	public void setAppOptOut(boolean optOut) {
	}
}
