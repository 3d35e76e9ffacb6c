/*
 * Shows the activity's features strings as a list. Each line is drawn either as a title or as a
 * bullet item, depending on its first character.
 */
package com.belderex.smartwifitoggler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
* Adapter used to display the list of new features
* 
* @see NewFeatures
*
*/
public class NewFeaturesAdapter extends BaseAdapter
{
	final NewFeatures activity;
	LayoutInflater inflater=null;
	
	
	public NewFeaturesAdapter(NewFeatures nfs, Context ctx) 
	{
		activity = nfs;
		inflater = ( LayoutInflater ) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() 
	{
		// A null features array gives an empty list instead of failing.
		return activity.features != null ? activity.features.length : 0;
	}

	public Object getItem(int position) 
	{
		return activity.features != null ? activity.features[position] : null;
	}

	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// Each call inflates a new row; convertView is never reused.
		View mView;
		//lines starting with "-" are items, the others are titles
		if (activity.features[position].length() > 0 && !activity.features[position].subSequence(0,1).equals("-"))
		{
			// Example: "Fixes" uses the title layout with its full text, while "-Faster start"
			// uses the item layout and shows "Faster start".
			mView = inflater.inflate(R.layout.new_features_rec_title, null);
			TextView ta = (TextView)mView.findViewById(R.id.nf_rec_text);
			ta.setText(activity.features[position]);
		}
		else
		{
			// An empty line also takes the item layout, but no text is set on it.
			mView = inflater.inflate(R.layout.new_features_rec_item, null);
			TextView ta = (TextView)mView.findViewById(R.id.nf_rec_text);
			if (activity.features[position].length() > 0)
				ta.setText(activity.features[position].substring(1));
			
		}
		return mView;
	}
}
