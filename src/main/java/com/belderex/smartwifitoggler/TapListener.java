/*
 * Callback that ViewTapListener fires when a touch is released near its watched view.
 */
package com.belderex.smartwifitoggler;

public interface TapListener {
	public void onTap();
}
