/*
 * Animation listener for HistoryFragment's list fade-out. When the fade ends, it swaps historyList
 * for loadingText; start and repeat do nothing.
 */
package com.belderex.smartwifitoggler;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the list when the fade-out ends and shows the placeholder text in its place.
 */
class HistoryFadeOutListener implements Animation.AnimationListener {

	
	final HistoryFragment fragment;
	
	HistoryFadeOutListener(HistoryFragment fragment) {
		this.fragment = fragment;
	}
	
	
	@Override
	public void onAnimationEnd(Animation arg0) {
		// INVISIBLE rather than GONE keeps the list's space in the layout while the text shows.
		fragment.historyList.setVisibility(View.INVISIBLE);
		fragment.loadingText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
		
	}

	@Override
	public void onAnimationStart(Animation arg0) {
		
	}

}
