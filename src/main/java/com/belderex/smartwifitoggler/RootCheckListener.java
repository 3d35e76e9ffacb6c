package com.belderex.smartwifitoggler;

import android.os.Build;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.widget.Toast;

import java.io.DataOutputStream;

class RootCheckListener implements OnPreferenceClickListener {

	final PreferencesMisc misc;
	
	RootCheckListener(PreferencesMisc misc) {
		this.misc = misc;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {

		// Root is probed only on Lollipop and later; older versions get the no_need_root toast
		// instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			try {
				// Preform su to get root privilege
				Process p = Runtime.getRuntime().exec("su");

				// Leave the root shell right away
				DataOutputStream os = new DataOutputStream(p.getOutputStream());
				// Sends exit so the su shell ends and waitFor can return.
				os.writeBytes("exit\n");  
				os.flush();
				// Runs on the click thread and waits until su exits before showing a toast.
				int exitStatus = p.waitFor();
				p.destroy();
				
				// If su does not fail, assume we have root; a refused request exits nonzero
				Toast.makeText(this.misc, this.misc.getText(exitStatus == 0 ? R.string.have_root : R.string.no_root), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				// su failed, no root
				Toast.makeText(this.misc, this.misc.getText(R.string.no_root), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this.misc, this.misc.getText(R.string.no_need_root), Toast.LENGTH_SHORT).show();
		}		
		return false;
	}
	
}
