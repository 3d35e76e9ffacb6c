/*
 * Shows a lock status panel that adds itself to the main_frag container when a lock state is set,
 * and removes itself on request. setLockState stores the lock target and an unlocking flag.
 * updateViews renders them once the view exists, and onActivityCreated repeats the render for
 * state set before then. A long press on the panel starts an unlock through UnlockClickListener.
 * Adding and removing each synchronize on the fragment.
 */
package com.belderex.smartwifitoggler;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

public class LockedFragment extends SherlockFragment {

	
	TextView ssidText, lockedForText;
	String lockedFor;
	android.support.v4.app.FragmentManager fragmentManager;
	/**
	 * viewReady becomes true only in onCreateView. Until then updateViews returns early, so the
	 * null text views are never touched.
	 */
	boolean viewReady, unlocking;
	
	public static LockedFragment newInstance(android.support.v4.app.FragmentManager fragmentManager) {
		LockedFragment f = new LockedFragment();
		
		f.viewReady = false;
		
		f.fragmentManager = fragmentManager;
		return f;
	}
	
	@Override
	public void onCreate(Bundle bl) {
		super.onCreate(bl);
		
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_main_locked, container, false);
		
		ssidText = (TextView) view.findViewById(R.id.main_tv_locked_for_ap);
		lockedForText = (TextView) view.findViewById(R.id.main_tv_locked_for);		
		viewReady = true;
		
		view.setOnLongClickListener(new UnlockClickListener(this));
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle sis) {
		super.onActivityCreated(sis);
		
		
		// Applies any state that setLockState stored before the view existed.
		updateViews();
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	public void removeSelf() {
		synchronized(this) {
		
				if (isAdded()) {
			
					android.support.v4.app.FragmentTransaction ft = fragmentManager.beginTransaction();
	        
					// fade transition
					ft.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.remove(this).commit();
				}
			}
		}
	
	
	public void setLockState(String lockedFor, boolean unlocking) {
		synchronized(this) {
			
			// Exceptions from building or committing the transaction are ignored, which leaves the
			// fragment unadded.
			if (!isAdded()) {
				try {
					android.support.v4.app.FragmentTransaction ft = fragmentManager.beginTransaction();
					// fade transition
					ft.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.add(R.id.main_frag, this);
					ft.commit();
					
							
				} catch (Exception ex) {
				}
				
			}
			
		}
		
		// commit only schedules the transaction, so isAdded() may still be false just below. In
		// that case the render happens in onActivityCreated.
		this.unlocking = unlocking;
		
		this.lockedFor = lockedFor;
		
		if (isAdded()) updateViews();
		
		
	}
	
	private void updateViews() {
		
		
		if (!viewReady) return;
		
		// Unlocking takes priority over lockedFor. The caption is set INVISIBLE rather than GONE,
		// so the layout keeps its space.
		if (unlocking) {
			lockedForText.setVisibility(View.INVISIBLE);
			ssidText.setText(Main2.resolveString(getActivity(), R.string.main_status_unlocking));
		}
		else if (lockedFor == null) {
			lockedForText.setVisibility(View.INVISIBLE);
			ssidText.setText(Main2.resolveString(getActivity(), R.string.main_wifi_locked));
		}
		else {
		    // When a target is set, the caption is shown and ssidText displays the lockedFor text
		    // itself.
		    lockedForText.setText(Main2.resolveString(getActivity(), R.string.main_wifi_locked_for_cap));
			
		    lockedForText.setVisibility(View.VISIBLE);
		    ssidText.setText(lockedFor);
		}
	}
	
}
