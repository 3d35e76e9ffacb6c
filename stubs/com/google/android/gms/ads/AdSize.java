// Stand-in for Google Mobile Ads: the banner size constant, unused by the stand-in AdView.
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}
