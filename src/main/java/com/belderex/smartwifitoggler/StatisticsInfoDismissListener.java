/*
 * Positive button handler for the statistics explanation dialog built by
 * StatisticsInfoClickListener. Clicking it simply closes that dialog.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;

class StatisticsInfoDismissListener  implements DialogInterface.OnClickListener
{
	final StatisticsInfoClickListener parent;

	StatisticsInfoDismissListener(StatisticsInfoClickListener statsInfoClick) {

		this.parent = statsInfoClick;
	}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
		
	}
