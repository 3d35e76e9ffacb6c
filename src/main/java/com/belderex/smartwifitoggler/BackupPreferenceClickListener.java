/*
 * Asks for a backup name on click. It shows a dialog with an editable field prefilled with the
 * current date and time, a save button handled by BackupSaveListener and a cancel button handled
 * by BackupDialogCancelListener.
 */
package com.belderex.smartwifitoggler;

import android.app.AlertDialog;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class BackupPreferenceClickListener implements OnPreferenceClickListener {

	final PreferencesBackup backup;
	
	BackupPreferenceClickListener(PreferencesBackup backup) {
		this.backup = backup;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Get a date
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd_HH.mm");
    	EditText text = new EditText(this.backup);
    	// The default name uses year.month.day_hour.minute, so a time of 14:05 gives a name ending
    	// in _14.05.
    	text.setText(formatter.format(Calendar.getInstance().getTime()));
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(this.backup);
        builder.setTitle(this.backup.getResourceString(R.string.xml_pref_backup));
        builder.setMessage(this.backup.getResourceString(R.string.xml_pref_backup_msg));
        builder.setView(text);

        // The same EditText goes to the save listener, so it reads whatever the user typed or left
        // in place.
        builder.setPositiveButton(this.backup.getResourceString(R.string.sch_ch_layout_btn_save), new BackupSaveListener(this, text))
        .setNegativeButton(this.backup.getResourceString(R.string.file_layout_btn_cancel), new BackupDialogCancelListener(this))
        .show();		
		return false;
	}
	
}
