/*
 * File picker activity. onCreate wires the list, its item listener and the cancel button, then
 * shows the folder named by the START_PATH extra. showFolder refills the files list and the
 * adapter in step, so row N always maps to files.get(N), and FileDialogItemClickListener relies on
 * that to open a folder or return a file. When the shown folder has a parent, that parent is the
 * first row.
 */
package com.belderex.smartwifitoggler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * File picker started for a result by the restore entry. It starts in the folder given in
 * "START_PATH", opens folders on a tap and returns a tapped file's absolute path in
 * "RESULT_PATH". Cancel closes it without a result.
 */
public class FileDialog extends Activity {
	
	TextView pathText;
	/**
	 * Holds the row labels; its positions match those of files.
	 */
	ArrayAdapter<String> adapter;
	// The files behind the list rows, in the same order; ".." is the parent folder.
	ArrayList<File> files = new ArrayList<File>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_dialog);
		pathText = (TextView) findViewById(R.id.file_path);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.file_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new FileDialogItemClickListener(this));
		findViewById(R.id.file_btn_cancel).setOnClickListener(new FileDialogCloseListener(this));
		// A missing START_PATH extra gives null here, and new File(null) throws a
		// NullPointerException.
		showFolder(new File(getIntent().getStringExtra("START_PATH")));
	}
	
	/**
	 * Lists the folders and files of folder. A folder that cannot be read leaves the list as it
	 * was and shows a notice.
	 */
	void showFolder(File folder) {
		// listFiles returns null when folder is not a directory or cannot be read; this is the
		// only failure checked.
		File[] children = folder.listFiles();
		if (children == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.file_dialog_cannot_read, folder.getAbsolutePath()));
			builder.setPositiveButton(getString(R.string.file_btn_ok), new FileDialogNoOpListener(this));
			builder.show();
			return;
		}
		// File compares by path, so folders and files are mixed in path order.
		Arrays.sort(children);
		pathText.setText(folder.getAbsolutePath());
		// Both lists are cleared only after a successful listing, so a failed listing keeps the
		// old rows and their files together.
		files.clear();
		adapter.clear();
		// A root folder has no parent and gets no ".." row; for /sdcard/a, the ".." row points to
		// /sdcard.
		if (folder.getParentFile() != null) {
			files.add(folder.getParentFile());
			adapter.add("..");
		}
		for (File child : children) {
			files.add(child);
			// Folders get a trailing slash so they can be told apart from files, which show only
			// their name.
			adapter.add(child.isDirectory() ? child.getName() + "/" : child.getName());
		}
	}
	
}
