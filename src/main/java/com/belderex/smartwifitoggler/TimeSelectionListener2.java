/*
 * Notified with the request code after a picked time is stored.
 */
package com.belderex.smartwifitoggler;

public interface TimeSelectionListener2 {
    public void onTimeSelected(int requestCode);
}
