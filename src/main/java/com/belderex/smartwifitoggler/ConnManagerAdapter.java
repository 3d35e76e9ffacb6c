/*
 * Lists the cells in owner.owner.cellItems, where owner is a NetworkLoadTask, one row per entry.
 * getCount reports 0 while the list is null, so getItem and getView are only asked for positions
 * below the list size. Each row shows the SSID, a cell count and an auto-connect status with a
 * matching icon. Rows are reused from convertView, so every field that can differ between entries
 * is set again on each call.
 */
package com.belderex.smartwifitoggler;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ConnManagerAdapter extends BaseAdapter{
	
	final NetworkLoadTask owner;
	ConnManagerAdapter(NetworkLoadTask owner)
	{
		this.owner=owner;
	}
	@Override
	public int getCount() {
		return (owner.owner.cellItems!=null?owner.owner.cellItems.size():0);
	}

	@Override
	public Object getItem(int position) {
		return owner.owner.cellItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row=convertView;
		if (row==null)
		{
		    // The row is inflated only when there is no recycled view to reuse.
		    LayoutInflater inflater=(LayoutInflater)owner.owner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    row=inflater.inflate(R.layout.conn_manager_rec, null);
		    // The name's own colour, for rows that are reused for an ordinary network.
		    row.findViewById(R.id.text1).setTag(((TextView)row.findViewById(R.id.text1)).getTextColors());
		}

		LinearLayout spacer=(LinearLayout)row.findViewById(R.id.spacer);
		ImageView i=(ImageView)row.findViewById(R.id.img);
		TextView ssid=(TextView)row.findViewById(R.id.text1);
		TextView cell=(TextView)row.findViewById(R.id.text2);
		TextView status=(TextView)row.findViewById(R.id.text3);
		// Being selected is what lets a TextView marquee scroll, if the layout sets ellipsize to
		// marquee.
		status.setSelected(true);
		RelativeLayout l=(RelativeLayout)row.findViewById(R.id.rec);
		// Only the first row shows the spacer. A recycled row is hidden again, because it may have
		// been row 0 before.
		if (position==0)
			spacer.setVisibility(View.VISIBLE);
		else
			spacer.setVisibility(View.GONE);

		ssid.setText(owner.owner.cellItems.get(position).ssid);
		// Sleep-managed entries show their name in dark red. Other entries get back the colour
		// saved in the tag, so a reused red row is not left red.
		if (PreferenceHelper.isSleepManageEntry(owner.owner, owner.owner.cellItems.get(position).ssid))
			ssid.setTextColor(owner.owner.getResources().getColor(R.color.dark_red));
		else
			ssid.setTextColor((ColorStateList)ssid.getTag());
		// An entry whose mac is the text "Unknown" gets no cell count and is always shown with
		// auto-connect disabled.
		if (owner.owner.cellItems.get(position).mac!=null &&owner.owner.cellItems.get(position).mac.equals("Unknown"))
		{
			cell.setText(owner.owner.getResString(R.string.conn_manager_unknown));
			status.setText(owner.owner.getResString(R.string.conn_manager_auto_conn_disabled));
			i.setImageResource(R.drawable.networks_dis);
		}
		else
		{
			String cells;
			// A count of exactly 1 takes the singular word. Counts of 0 or 3 take the plural.
			if (owner.owner.cellItems.get(position).getCellCount()==1)
				cells=owner.owner.getResString(R.string.conn_manager_cell);
			else
				cells=owner.owner.getResString(R.string.conn_manager_cells);
			if (owner.owner.cellItems.get(position).auto)
			{
				status.setText(owner.owner.getResString(R.string.conn_manager_auto_conn_enabled));
				i.setImageResource(R.drawable.attempts);
			}
			else
			{
				status.setText(owner.owner.getResString(R.string.conn_manager_auto_conn_disabled));
				i.setImageResource(R.drawable.networks_dis);
			}
			// For Hebrew ("iw") the word comes before the number, as in "cells 3"; for other
			// languages it comes after, as in "3 cells".
			if (MyApplication.defaultLocale.getLanguage().equals("iw"))
                cell.setText(cells+" "+owner.owner.cellItems.get(position).getCellCount());
			else
                cell.setText(owner.owner.cellItems.get(position).getCellCount()+" "+cells);
		}

		return row;
	}

}
