/*
 * Answers a click in one dialog by opening a second dialog that explains the barometer feature;
 * its negative button just dismisses, and its positive button goes to ConfirmBarometerListener,
 * which reaches Main2 through this listener's owner field.
 */
package com.belderex.smartwifitoggler;

import android.app.AlertDialog;
import android.content.DialogInterface;

class BarometerDiagListener implements DialogInterface.OnClickListener {
	final Main2 owner;
	
	BarometerDiagListener(Main2 owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AlertDialog.Builder builder = new AlertDialog.Builder(owner);
		builder.setTitle(owner.getResString(R.string.main_barometer_diag_title));
		builder.setMessage(owner.getResString(R.string.main_barometer_diag_explain));
		builder.setNegativeButton(owner.getResString(R.string.ads_clickme_button_dis), new DismissBarometerDiagListener(this));
		builder.setPositiveButton(owner.getResString(R.string.main_barometer_diag_enable), new ConfirmBarometerListener(this));                   
		builder.show(); 
	}
}
