/*
 * Click listener that calls finish on the FileDialog it was built with, whatever view was clicked.
 */
package com.belderex.smartwifitoggler;

import android.view.View;

class FileDialogCloseListener implements View.OnClickListener{
	
	final FileDialog dialog;
	
	FileDialogCloseListener(FileDialog dialog){
		this.dialog=dialog;
	}

	@Override
	public void onClick(View v) {
	    dialog.finish();
	}

}
