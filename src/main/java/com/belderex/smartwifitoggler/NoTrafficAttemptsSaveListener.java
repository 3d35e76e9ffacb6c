/*
 * Save handler for the last dialog of the no-traffic hop setup. It reaches the
 * PreferencesWiFiHopper screen through three parent links: the wait listener, the choice listener
 * and the click listener. It reads the attempt count and retry interval from the hopLayout view
 * that NoTrafficWaitSaveListener inflated and stored on the screen.
 */
package com.belderex.smartwifitoggler;

import android.content.DialogInterface;
import android.widget.EditText;

class NoTrafficAttemptsSaveListener implements DialogInterface.OnClickListener
{
	final NoTrafficWaitSaveListener parent;
	
		
		NoTrafficAttemptsSaveListener(NoTrafficWaitSaveListener obj) {
			this.parent=obj;
		}

		@Override
						public void onClick(DialogInterface dialog, int which) {
							int attempts=0;
							int interval=0;
							// The wifihopper_x field supplies the attempt count and wifihopper_y
							// the interval. Both are looked up in the layout kept on the screen
							// when this click happens.
							EditText editText=(EditText)parent.parent.parent.preferences.hopLayout.findViewById(R.id.wifihopper_x);
							if (!editText.getText().toString().equals(""))
							{
								attempts=Integer.parseInt(editText.getText().toString());
							}
							else {
								// An empty attempts field ends the handler before the interval is
								// even read, and nothing is stored.
								return;
							}
							editText=(EditText)parent.parent.parent.preferences.hopLayout.findViewById(R.id.wifihopper_y);
							if (!editText.getText().toString().equals(""))
							{
								interval=Integer.parseInt(editText.getText().toString());
							}
							else {
								return;
							}
							
							// Both values must be at least 1 and are saved together. For example,
							// attempts 3 with interval 0 stores neither value.
							if (attempts >= 1 && interval >=1)	{
								PreferenceHelper.putIntPref(parent.parent.parent.preferences,"wifihopper_traffic_no_of_attempts",attempts);
								PreferenceHelper.putIntPref(parent.parent.parent.preferences,"wifihopper_traffic_next_attempt_interval",interval);
								// The summary is rebuilt from the stored prefs, combining the
								// earlier wait period with the new attempts and interval.
								parent.parent.parent.preferences.hopConditionPref.setSummary(parent.parent.parent.preferences.getResourceString(R.string.xml_pref_wifihopper_hopcondition_summ_no_traffic,PreferenceHelper.getIntPref(parent.parent.parent.preferences,"wifihopper_traffic_wait_period"),PreferenceHelper.getIntPref(parent.parent.parent.preferences,"wifihopper_traffic_no_of_attempts"),PreferenceHelper.getIntPref(parent.parent.parent.preferences,"wifihopper_traffic_next_attempt_interval")));
							}	
						}

					}
