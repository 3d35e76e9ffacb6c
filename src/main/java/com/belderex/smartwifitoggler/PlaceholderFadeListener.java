/*
 * Swaps the loading text for the history list during HistoryFragment.fadeInList: the text is
 * removed as the fade starts, and the list is made visible when it ends.
 */
package com.belderex.smartwifitoggler;

import android.view.View;
import android.view.animation.Animation;

class PlaceholderFadeListener implements Animation.AnimationListener {

	
	final HistoryFragment fragment;
	
	PlaceholderFadeListener(HistoryFragment fragment) {
		this.fragment = fragment;
	}
	
	
	@Override
	public void onAnimationEnd(Animation arg0) {

		
		
		
		fragment.historyList.setVisibility(View.VISIBLE);
		

		
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
		
	}

	@Override
	public void onAnimationStart(Animation arg0) {
		fragment.loadingText.setVisibility(View.GONE);
	}

}
