package com.belderex.smartwifitoggler;

/**
 * Receives the index given to setTarget, or -1 for a rejected time.
 */
public interface TimerTimeSelectionListener {
	void onTimeSelected(int selection);
}
