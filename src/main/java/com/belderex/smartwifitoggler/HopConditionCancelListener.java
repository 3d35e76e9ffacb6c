/*
 * Cancel button handler for the no-traffic wait dialog. It only dismisses that dialog, so the "1"
 * that HopConditionChoiceListener already stored under hop_condition stays.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class HopConditionCancelListener  implements DialogInterface.OnClickListener
{
	final HopConditionChoiceListener parent;
	
	HopConditionCancelListener(HopConditionChoiceListener obj) {
		this.parent=obj;
	}

	@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}

			}
