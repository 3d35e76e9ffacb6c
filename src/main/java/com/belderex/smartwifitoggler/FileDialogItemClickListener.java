/*
 * Item listener for FileDialog's list. It looks up the tapped row's File by position in
 * dialog.files, which showFolder keeps aligned with the adapter. It then either lists that folder
 * or returns its path and finishes.
 */
package com.belderex.smartwifitoggler;

import java.io.File;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens a tapped folder, or returns a tapped file's absolute path in "RESULT_PATH".
 */
class FileDialogItemClickListener implements AdapterView.OnItemClickListener {
	final FileDialog dialog;
	FileDialogItemClickListener(FileDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File chosen = dialog.files.get(position);
		// The ".." row holds the parent folder, so it takes this branch too. An entry that is not
		// a directory at tap time, including one deleted since the listing, goes to the result
		// branch.
		if (chosen.isDirectory()) {
			dialog.showFolder(chosen);
		} else {
			dialog.setResult(Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", chosen.getAbsolutePath()));
			dialog.finish();
		}
	}
}
