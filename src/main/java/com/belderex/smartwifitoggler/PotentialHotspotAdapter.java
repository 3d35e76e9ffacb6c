/*
 * Shows each potential hotspot in activity.potentialHotspots as a row. An item is an Object[]
 * holding the access point id [0], the name [1], the auto flag [2] and the stored minimum [3] and
 * maximum [4] signal. For each row it picks an icon, marks the network currently connected, judges
 * the last signal level against the stored range, and, where enabled, judges the current
 * barometric altitude through activity.database.checkAltitudeRange. The LayoutInflater is fetched
 * once and cached on first use.
 */
package com.belderex.smartwifitoggler;

import android.content.Context;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class PotentialHotspotAdapter extends BaseAdapter{
	
	final Advanced activity;
	LayoutInflater inflater;
	
	PotentialHotspotAdapter(Advanced activity){
		this.activity=activity;
	}
	@Override
	public int getCount() {
		return (activity.potentialHotspots!=null?activity.potentialHotspots.size():0);
	}

	@Override
	public Object getItem(int position) {
		return (activity.potentialHotspots!=null?activity.potentialHotspots.get(position):null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row=convertView;
		if (activity.potentialHotspots==null)
			return null;
		if (inflater==null)
			inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (row==null)
			row=inflater.inflate(R.layout.adv_potential_hotspot_rec, null);
		TextView name=(TextView)row.findViewById(R.id.name);
		TextView cell=(TextView)row.findViewById(R.id.cell);
		TextView altitude=(TextView)row.findViewById(R.id.altitude);
		TextView cellValue=(TextView)row.findViewById(R.id.cellValue);
		TextView altitudeValue=(TextView)row.findViewById(R.id.altitudeValue);
		ImageView img=(ImageView)row.findViewById(R.id.wifiImg);
		Object []h=(Object [])getItem(position);
		if (h==null)
			return row;
		// Only an auto value of exactly 1 gets the enabled icon.
		if ((Integer)h[2]==1)
			img.setImageResource(R.drawable.attempts);
		else
			img.setImageResource(R.drawable.networks_dis);
		
		WifiInfo info=activity.wifiManager.getConnectionInfo();
		// Without a connection the name is null, and no row is marked.
		if (info.getSSID() != null && info.getSSID().replace("\"","").replace("'","").equals(h[1].toString().replace("\"","").replace("'","")))
			name.setText(h[1].toString()+" \u26A1");
		else
			name.setText(h[1].toString());

		// The signal_strength preference picks the tolerance: 0 turns the check off, 1 widens the
		// range by 7 each way, 2 by 3, and 3 uses it exactly.
		int sigM=PreferenceHelper.getIntPref(activity, "signal_strength");
		if (sigM==0){
			cell.setText(activity.loadString(R.string.advanced_sigdisabled));
			cellValue.setText("");
		}
		else{
			int min=(Integer)h[3];
			int max=(Integer)h[4];
			if (sigM==1){
				min-=7;
				max+=7;
			}
			else if (sigM==2){
				min-=3;
				max+=3;
			}
			else if (sigM==3){
				altitudeValue.setText("");
				min+=0;
				max+=0;
			}

			// Example: with a stored range of 10..14 and mode 1, the range becomes 3..21, so a
			// last level of 20 counts as in range.
			if ((WifiMonitorService.lastSignalLevel<=max) && (WifiMonitorService.lastSignalLevel>=min))
				cell.setText(activity.loadString(R.string.advanced_siginrange));
			else
				cell.setText(activity.loadString(R.string.advanced_sig_outofrange));
			// Clamping to 1..31 happens after the range check and affects only the displayed text.
			// For example, stored 5..28 in mode 1 is checked as -2..35 but shown as [1:31].
			if (min<1)
				min=1;
			if (max>31)
				max=31;
			cellValue.setText("["+min+":"+max+"]");
		}

		// The altitude check needs API level 9 or higher and the barometer preference set to 1.
		if ((Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD) && (PreferenceHelper.getIntPref(activity, "barometer")==1))
		{
			float range[]={0,0};
			// Converts the last pressure reading to altitude using standard sea-level pressure.
			// checkAltitudeRange then fills range with the bounds shown.
			float a=SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, WifiMonitorService.lastPressure);
			boolean res=activity.database.checkAltitudeRange((Integer)h[0], a, range);
			if (res)
			{
				// When both bounds have magnitude 2, the row shows the "no altitude" text instead
				// of a numeric range.
				if ((Math.abs(range[0])==Math.abs(range[1])) && (Math.abs(range[0])==2))
				{
					altitudeValue.setText("");
					altitude.setText(activity.loadString(R.string.advanced_altnone));
				}
				else
				{
					altitudeValue.setText("["+(int)range[0]+":"+(int)range[1]+"]");
					altitude.setText(activity.loadString(R.string.advanced_altinrange));
				}
			}
			else
				altitude.setText(activity.loadString(R.string.advanced_alt_outofrange));
		}
		else
		{
			altitude.setText(activity.loadString(R.string.advanced_altdisabled));
			altitudeValue.setText("");
		}
		
		return row;
	}

}
