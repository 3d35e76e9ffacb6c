package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

/**
 * Used by the dialogs to dismiss the dialog on button-press
 */
final class DismissListener implements DialogInterface.OnClickListener {
    /**
     * Dismisses the dialog whichever button was pressed.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
