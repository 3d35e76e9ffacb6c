/*
 * Opens a dialog with a number field for typing a new check interval for the tapped row.
 */
package com.belderex.smartwifitoggler;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

class IntervalClickListener implements View.OnClickListener {
	final ScheduleAdapter adapter;
	IntervalClickListener(ScheduleAdapter adapter){
		this.adapter=adapter;
	}
  @Override
  public void onClick(View v) {
  	
  	//launch the capture diag
  	int pos = (Integer)v.getTag();
  	// pos comes from the tag set in getView and is fixed into IntervalConfirmListener when the
  	// dialog is built.
  	AlertDialog.Builder capDiag = new AlertDialog.Builder(adapter.activity);
  	capDiag.setTitle(adapter.activity.getResourceString(R.string.sch_ch_diag_interval_title));
  	capDiag.setMessage(adapter.activity.getResourceString(R.string.sch_ch_diag_interval_body));
  	
  	// The field is kept on the activity so that IntervalConfirmListener can read it when OK is
  	// pressed. Each tap replaces it with a fresh, empty field.
  	adapter.activity.editText = new EditText(adapter.activity);
  	adapter.activity.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
  	capDiag.setView(adapter.activity.editText);
  	
  	//set the buttons
  	capDiag.setPositiveButton(adapter.activity.getResourceString(R.string.sch_ch_diag_interval_ok), new IntervalConfirmListener(this, pos));
  	// The confirm listener does the parsing and saving, while the cancel listener only closes the
  	// dialog.
  	capDiag.setNegativeButton(adapter.activity.getResourceString(R.string.sch_ch_diag_interval_cancel), new IntervalCancelListener(this));
  	capDiag.show();
  	
  }
}
