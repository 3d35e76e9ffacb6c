/*
 * Backs up and restores the saved access points and their cell records through a text file on
 * external storage, and hosts the settings screen that starts both. onCreate loads the preference
 * layout, prepares a spinner dialog that the user cannot cancel, and attaches click listeners to
 * the "backup" and "restore" entries. A chosen file path comes back through onActivityResult,
 * which asks for confirmation before anything is restored. backupToFile and restoreFromFile are
 * static and take a Context, so they can run without this activity. Both log exceptions through
 * Main2.log, and restore links records to access points through the id column that backup writes.
 */
package com.belderex.smartwifitoggler;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;

public class PreferencesBackup extends SherlockPreferenceActivity {
    SharedPreferences prefs;
    PreferenceScreen backupPreference;
    PreferenceScreen restorePreference;
    /**
     * Built once in onCreate with the restore title and body; since the user cannot dismiss it,
     * whoever shows it must also dismiss it.
     */
    ProgressDialog progressDialog;
    /**
     * Path returned by the file chooser in onActivityResult; it is kept in a field so it stays
     * available after that callback returns, while the confirmation dialog waits for an answer.
     */
    String selectedPath;
    /**
     * Only touched in onDestroy here, where it is cancelled if it has been set.
     */
    RestoreTask task;

    public String getResourceString(int id) {
        return getResources().getString(id);
    }

    /**
     * Static variant for the static backup and restore helpers, which have a Context but no
     * activity instance.
     */
    public static String getResourceString(Context context, int id) {
        return context.getResources().getString(id);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Slides this screen in from the left and fades out the previous one; the other settings
        // screens shown here use the same pair.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Must run before the findPreference lookups below, which return null until the layout is
        // loaded.
        addPreferencesFromResource(R.xml.preferences_backup);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResourceString(R.string.pref_diag_restore_title));
        progressDialog.setMessage(getResourceString(R.string.pref_diag_restore_body));
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // The up arrow is only enabled from Honeycomb on; earlier versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        // The cast assumes the "backup" key is a PreferenceScreen in preferences_backup; a missing
        // key leaves null and the listener call below throws.
        backupPreference = (PreferenceScreen) getPreferenceScreen()
                .findPreference("backup");

        backupPreference
                .setOnPreferenceClickListener(new BackupPreferenceClickListener(this));

        restorePreference = (PreferenceScreen) getPreferenceScreen()
                .findPreference("restore");

        restorePreference.setOnPreferenceClickListener(new BackupFileBrowserListener(this));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // When a restore task has been stored, it is cancelled as the activity is destroyed.
        if(task!=null){
            task.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item navigates: it goes to PreferencesMain with FLAG_ACTIVITY_CLEAR_TOP,
        // so an existing instance in the task is brought forward and the screens above it are
        // cleared. Every item, handled or not, returns true.
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, PreferencesMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 0 carries the chosen path in the RESULT_PATH extra; the result code is
            // not checked, only whether data and the extra are present.
            case 0:
                if (data != null) {
                    selectedPath = data.getStringExtra("RESULT_PATH");
                    if (selectedPath != null) {
                        File f = new File(selectedPath);
                        // A path that no longer exists only shows a toast; otherwise the user must
                        // confirm in a dialog before the restore listeners run.
                        if(!f.exists())
                        {
                            Toast.makeText(PreferencesBackup.this, getResourceString(R.string.pref_file_not_found),
                                    Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(getResourceString(R.string.pref_diag_restore_title2));
                            builder.setMessage(getResourceString(R.string.pref_diag_restore_body2));
                            builder.setPositiveButton(getResourceString(R.string.pref_diag_yes), new RestoreConfirmListener(this));
                            builder.setNegativeButton(getResourceString(R.string.pref_diag_no), new RestoreCancelListener(this));
                            builder.show();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Writes the file as two sections split by a "---" line. Each access point line is
     * id;ssid;bssid;enabled, e.g. "3;MyWifi;00:11:22:33:44:55;1". Each record line is
     * operatorId;lac;cid;accessPointId;maxSignal;minSignal. Returns false and shows a toast on any
     * failure.
     */
    static boolean backupToFile(Context context, String backupFileName) {
        // Read before the try so the success toast below can print the same directory.
        File basePath = Environment.getExternalStorageDirectory();
        try {
            // create the database handle and the export file path
            WifiDatabase database = new WifiDatabase(context);
            // Both lists are loaded before the file is opened; a database error here is caught by
            // the outer handler and shows the failure toast.
            ArrayList<NodeCell> nodes = database.getAllNodes();
            ArrayList<AccessPoint> accessPoints = database.getAccessPoints();

            // If the folder cannot be created, opening the stream below fails and the inner
            // handler reports the failure.
            File path = new File(basePath.getAbsolutePath() + "/SmartWiFiToggler/");
            path.mkdirs();
            File exportFile = new File(path, backupFileName);

            StringBuilder builder = new StringBuilder();
            String line = "";
            try {
                // get access point list
                for (int a = 0; a < accessPoints.size(); a++) {
                    // The id written here is the value restoreFromFile matches against the fourth
                    // column of each record line, so the two sections must use the same ids.
                    line = Integer.toString(accessPoints.get(a).id) +
                            ";" + accessPoints.get(a).ssid +
                            ";" + accessPoints.get(a).mac +
                            ";" + (accessPoints.get(a).auto ? "1" : "0") + "\r\n";
                    builder.append(line);
                }
                // add separator
                builder.append("---\r\n");
                // get node list
                for (int b = 0; b < nodes.size(); b++) {
                    line = nodes.get(b).operatorId +
                            ";" + Integer.toString(nodes.get(b).lac) +
                            ";" + Integer.toString(nodes.get(b).cid) +
                            ";" + Integer.toString(nodes.get(b).accessPointId) +
                            ";" + Integer.toString(nodes.get(b).maxSignal) +
                            ";" + Integer.toString(nodes.get(b).minSignal) + "\r\n";
                    builder.append(line);
                }
                // backup the file
                FileOutputStream stream = null;
                try {
                    // Passing false truncates any existing file with the same name. getBytes uses
                    // the platform default charset, and FileReader reads the file back with that
                    // same default.
                    stream = new FileOutputStream(exportFile, false);
                    stream.write(builder.toString().getBytes());
                    stream.close();
                } catch (Exception ex) {
                    if(stream != null)
                        try {stream.close();} catch(Exception ex2) {}
                    Toast.makeText(context, getResourceString(context,R.string.pref_backup_failed),
                            Toast.LENGTH_SHORT).show();
                    return false;
                }
            } catch (Exception e) {
                Main2.log("Backup failed: " + e.getMessage());
                Toast.makeText(context, getResourceString(context,R.string.pref_backup_failed),
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (Exception e) {
            Main2.log("Backup failed: " + e.getMessage());
            Toast.makeText(context, getResourceString(context,R.string.pref_backup_failed),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        // Reached only when every step above succeeded; the toast shows the full path that was
        // written.
        Toast.makeText(context, getResourceString(context,R.string.pref_backup_saved_at) + " " +
                basePath.getAbsolutePath() + "/SmartWiFiToggler/" + backupFileName,
                Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Parses the whole file into two lists first. When replaceExisting is true it then clears both
     * tables, and then it inserts. Each access point gets a fresh id from insertAccessPoint, and
     * records whose fourth column equals that access point's id in the file are inserted under the
     * new id. For example, if file line "3;..." is restored as row 12, every record with 3 in
     * column four is stored under 12. Records matching no access point line are dropped. A missing
     * file shows a toast and returns false.
     */
    static boolean restoreFromFile(Context context, String path, boolean replaceExisting) {
        boolean success = false;
        BufferedReader reader = null;
        try {
            File backupFile = new File(path);
            // create the database handle
            WifiDatabase database = new WifiDatabase(context);
            if (backupFile.exists()) {
                ArrayList<AccessPoint> accessPoints = new ArrayList<AccessPoint>();
                ArrayList<NodeCell> nodes = new ArrayList<NodeCell>();
                String[] rec;
                boolean readingAccessPoints = true;
                String rawRecord;
                reader = new BufferedReader(new FileReader(backupFile));
                while ((rawRecord = reader.readLine()) != null) {
                    // The separator must match exactly; a trailing space or stray character makes
                    // the line fail the field-count check below.
                    if (rawRecord.equals("---")) readingAccessPoints = false;
                    else {
                        rec = rawRecord.split(";");
                        // Four fields mark an access point line and six a record line. Any other
                        // count, including a blank line, aborts the restore before the database is
                        // touched.
                        if (rec.length != 6 && rec.length != 4)
                            throw new Exception("Invalid data file");
                        if (!readingAccessPoints) {
                            // Reads the file columns by position: rec[4] is maxSignal and rec[5]
                            // is minSignal.
                            NodeCell node = new NodeCell(rec[0], Integer.parseInt(rec[1]),
                                    Integer.parseInt(rec[2]), Integer.parseInt(rec[3]),
                                    Integer.parseInt(rec[5]), Integer.parseInt(rec[4]));
                            nodes.add(node);
                        } else {
                            AccessPoint accessPoint = new AccessPoint(Integer.parseInt(rec[0]), rec[2], rec[1],
                                    (Integer.parseInt(rec[3]) == 1), 0, 0.0F, 0, 0, 0);
                            accessPoints.add(accessPoint);
                        }
                    }
                }
                // Reading finishes before any delete, so a malformed file leaves the existing data
                // as it was.
                reader.close();
                // With replaceExisting false, nothing is cleared and the restored entries are added to
                // the existing ones.
                if(replaceExisting) {
                    database.deleteAllAccessPoints();
                    database.deleteAllNodes();
                }
                for (int a = 0; a < accessPoints.size(); a++) {
                    AccessPoint current = accessPoints.get(a);
                    long accessPointId = database.insertAccessPoint(current.ssid, current.mac,
                            current.auto ? 1 : 0);
                    // A negative id ends the restore with false; any deletions and inserts made up
                    // to this point remain.
                    if(accessPointId < 0)
                    {
                        reader.close();
                        return false;
                    }
                    for (int b = 0; b < nodes.size(); b++)
                        if (nodes.get(b).accessPointId == current.id) {
                            database.insertNodeB(accessPointId, nodes.get(b).operatorId,
                                    nodes.get(b).lac, nodes.get(b).cid,
                                    nodes.get(b).minSignal, nodes.get(b).maxSignal);
                        }
                }
                // Set only after both loops finish; the insertNodeB results are not checked.
                success = true;
            } else {
                Toast.makeText(context, getResourceString(context,R.string.pref_toast_file_not_found),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // On a parse or database failure the reader is closed if it was opened, and the method
            // returns the false still held in success.
            try {
                if(reader != null) reader.close();
            } catch(Exception ex) {}
            Main2.log("Backup failed: " + e.getMessage());
        }
        return success;
    }
}
