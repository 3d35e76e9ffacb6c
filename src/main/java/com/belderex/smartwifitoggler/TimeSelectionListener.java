/*
 * Callback that TimePickerFragment calls with the target index on an accepted time, or with -1 on
 * a rejected one.
 */
package com.belderex.smartwifitoggler;

public interface TimeSelectionListener {
	void onTimeSelected(int selection);
}
