/*
 * Turns a touch release near a watched view into a TapListener.onTap call.
 */
package com.belderex.smartwifitoggler;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class ViewTapListener implements View.OnTouchListener {

	final Main2 activity;
	View view;
	TapListener listener;
	
	
	public ViewTapListener(Main2 activity, View view, TapListener listener) {
		this.activity = activity;
		this.view = view;
		this.listener = listener;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		int valueInDP = 50;

		Resources r = activity.getResources();
		
		
		// Converts 50 dp to pixels on every event; at a density of 2.0 this gives 100 px.
		int threshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDP, r.getDisplayMetrics());
		
		switch(ev.getAction()) {
		case MotionEvent.ACTION_UP:
			// Only the left edge bounds x, while y may fall up to the threshold above the top or
			// below the bottom. Event coordinates are relative to the touched view v, whereas
			// getLeft and getTop are in the watched view's parent.
			if (ev.getX() >= view.getLeft()) {
				if (ev.getY() >= view.getTop() - threshold) {
					if (ev.getY() <= view.getTop() + view.getHeight() + threshold) {
						if (listener != null) {
							listener.onTap();
						}
					}
				}
			}
			break;
				
		}
		// Consuming every event, ACTION_DOWN included, is what makes the view receive the later
		// ACTION_UP.
		return true;
	}

}
