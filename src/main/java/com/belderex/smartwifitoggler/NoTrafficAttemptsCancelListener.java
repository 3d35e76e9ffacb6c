/*
 * Cancel handler for the attempts-and-interval dialog. It only closes the dialog, so the wait
 * period saved one step earlier stays stored.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class NoTrafficAttemptsCancelListener implements DialogInterface.OnClickListener{

		final NoTrafficWaitSaveListener parent;
	
	NoTrafficAttemptsCancelListener(NoTrafficWaitSaveListener obj) {
		this.parent=obj;
	}

	@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				}
