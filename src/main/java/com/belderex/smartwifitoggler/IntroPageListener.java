/*
 * Watches the intro pager and calls Introduction.openNewFeatures whenever page 5 is selected. This
 * also happens each time the user swipes back onto page 5. Scroll callbacks are ignored.
 */
package com.belderex.smartwifitoggler;

class IntroPageListener implements android.support.v4.view.ViewPager.OnPageChangeListener{
	final Introduction introduction;
	IntroPageListener(Introduction introduction){
		this.introduction=introduction;
	}
	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if (position==5)//5 is the last of the 6 intro pages
			introduction.openNewFeatures();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

}
