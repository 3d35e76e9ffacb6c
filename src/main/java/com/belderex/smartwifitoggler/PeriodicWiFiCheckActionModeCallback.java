/*
 * Drives the contextual action bar for the timer list of PeriodicWiFiCheck. It offers a delete
 * item and an activate or deactivate item, applies the chosen action to every timer whose selected
 * flag is set, saving each change through the check's database, and then refreshes the views. It
 * relies on check.timers, check.expanded and check.selected being parallel lists of equal length.
 * Ending the mode clears all selection flags and sets check.actionMode to null.
 */
package com.belderex.smartwifitoggler;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

final class PeriodicWiFiCheckActionModeCallback implements ActionMode.Callback {
	final PeriodicWiFiCheck check;

	/**
	 * Set to true here only after a delete.
	 */
	boolean dataChanged;
	/**
	 * Index of the timer whose active flag decides the label of the second menu item.
	 */
	int position;

	public PeriodicWiFiCheckActionModeCallback(PeriodicWiFiCheck check, int position) {
		this.check = check;

		dataChanged = false;
		this.position = position;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		menu.add(this.check.getResourceString(R.string.delete)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		// The label follows only the timer at position: if that timer is active the item reads
		// deactivate, and the action then applies to every selected timer.
		menu.add(this.check.timers.get(this.position).active ?
				this.check.getResourceString(R.string.deactivate):
					this.check.getResourceString(R.string.activate)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	/**
	 * Returning false tells the action mode the menu was not changed.
	 */
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Nothing to update
		return false;
	}
	
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Items are told apart by comparing titles with the resource strings, so each of the three
		// strings must differ from the others.
		if (item.getTitle().equals(this.check.getResourceString(R.string.delete))) {
			for(int i = 0; i < this.check.selected.size(); i++) {
				if (this.check.selected.get(i)) {
					this.check.database.deleteTimer(this.check.timers.get(i));
					this.check.timers.remove(i);
					this.check.expanded.remove(i);
					this.check.selected.remove(i);
					// timers, expanded and selected must stay index-aligned; stepping back keeps
					// the entry that shifted into index i from being skipped.
					i--;
				}
			}
			dataChanged = true;	
		} else if (item.getTitle().equals(this.check.getResourceString(R.string.activate))) {
			for(int i = 0; i < this.check.selected.size(); i++) {
				if (this.check.selected.get(i)) {
					this.check.timers.get(i).active = true;
					this.check.database.updateTimer(this.check.timers.get(i));
				}
			}
		} else if (item.getTitle().equals(this.check.getResourceString(R.string.deactivate))) {
			for(int i = 0; i < this.check.selected.size(); i++) {
				if (this.check.selected.get(i)) {
					this.check.timers.get(i).active = false;
					this.check.database.updateTimer(this.check.timers.get(i));
				}
			}		
		}
			
		// Refreshing before finish shows the changes; onDestroyActionMode then clears the
		// selection and refreshes again.
		this.check.updateViews();
		mode.finish();
		return true;	
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Each flag is reset rather than the list being cleared, so selected keeps one entry per
		// timer.
		for(int i = 0; i < this.check.selected.size(); i++) {
			this.check.selected.set(i, false);
		}
		this.check.actionMode = null;
		this.check.updateViews();
	}
}
