/*
 * Shows the history list together with a placeholder text that fades in and out as records are
 * cleared, loading or present. The records list is created in newInstance and shared by reference
 * with HistoryAdapter. clearRecords and setRecords change what the adapter shows once updateView
 * calls notifyDataSetChanged. HistoryLoader clears the list and shows the loading text first, then
 * appends the loaded records.
 */
package com.belderex.smartwifitoggler;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;

public class HistoryFragment extends SherlockFragment {

	ListView historyList;
	TextView loadingText;
	HistoryAdapter adapter;
	ArrayList records;	
	
	
	public static HistoryFragment newInstance() {
		HistoryFragment f = new HistoryFragment();
		
		// The list exists only when the fragment is made through newInstance; clearRecords and
		// setRecords rely on it.
		f.records = new ArrayList();
		
		return f;
	}
	
	@Override
	public void onCreate(Bundle bl) {
		super.onCreate(bl);
		// The adapter gets this same list object, so later add and clear calls on records are what
		// it reads.
		adapter = new HistoryAdapter(getActivity(), records);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_main_history, container, false);
		
		loadingText = (TextView) view.findViewById(R.id.main_tv_loading);
		historyList = (ListView) view.findViewById(R.id.main_lv_history);
		historyList.setDividerHeight(0);
		historyList.setAdapter(adapter);
		return view;
	}
	

	public void updateView() {
		// Does nothing while the fragment has no view.
		if (getView() == null) return;
		
		if (adapter != null) adapter.notifyDataSetChanged();
		
		// If the list is still null or empty after the refresh, the no-data message is shown.
		if (records == null || records.size() == 0) {
			showPlaceholder(true);
		}
	}
	
	public void clearRecords() {
		records.clear();
		updateView();
	}
	
	public void setRecords(ArrayList r) {
		
		// The animation is chosen from the incoming list before copying. An empty list shows the
		// no-data placeholder; a null or non-empty one fades the list in.
		if (r != null && r.size() == 0) {
			showPlaceholder(true);
		}
		else {
			fadeInList();
		}
		
		// Appends to whatever is already held, so callers clear first to replace the contents.
		for (int i = 0; r != null && i < r.size(); i++) {
			records.add(r.get(i));
		}
		
		updateView();
	}
	
	
	public void showPlaceholder(boolean showNoDataMsg) {
		if (getView() == null) return;
		
		// true gives the no-data message and false the loading message. Either way the list fades
		// out over 250 ms, and HistoryFadeOutListener handles the end.
		if (showNoDataMsg) loadingText.setText(Main2.resolveString(getActivity(), R.string.main_no_history_data));
		else loadingText.setText(Main2.resolveString(getActivity(), R.string.main_loading_data));
		
		Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
				
		a.setAnimationListener(new HistoryFadeOutListener(this));
		a.setDuration(250);
		historyList.startAnimation(a);
	}
	
	public void fadeInList() {
		if (getView() == null) return;
		
		Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
		a.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator));			
		// PlaceholderFadeListener hides the loading text as the fade starts and shows the list
		// when it ends.
		a.setAnimationListener(new PlaceholderFadeListener(this));
		a.setDuration(250);
		historyList.startAnimation(a);
		
		// Below Honeycomb the list is made visible right away instead of waiting for that
		// listener.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			historyList.setVisibility(View.VISIBLE);
		}
	}
	
	
	
	
}
