package com.belderex.smartwifitoggler;

class IntroPageListener implements android.support.v4.view.cl{
	final Introduction introduction;
	IntroPageListener(Introduction introduction){
		this.introduction=introduction;
	}
	@Override
	public void a(int position, float offset, int offsetPixels) {
	}

	@Override
	public void a(int position) {
		if (position==5)//5 is the last of the 6 intro pages
			introduction.onLastPageReached();
	}

	@Override
	public void b(int state) {
	}

}
