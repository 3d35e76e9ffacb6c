/*
 * Contextual action bar for the trigger list, started by a long press with the pressed row's
 * position. It offers Delete and either Activate or Deactivate. A click applies to every position
 * flagged in selected, persists through store, redraws and ends the mode. Ending the mode clears
 * every selection flag and the activity's actionMode reference.
 */
package com.belderex.smartwifitoggler;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

final class TriggerActionModeCallback implements ActionMode.Callback {
	final Triggers2 triggers;
    boolean deleted;
    int position;
    
    public TriggerActionModeCallback(final Triggers2 t, final int pos) {
    	triggers = t;
    	deleted = false;
    	position = pos;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuItem delMenuItem = menu.add(triggers.loadString(R.string.delete));
        delMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        // Which label appears depends only on the row pressed to start the mode, not on the other
        // selected rows.
        MenuItem actDeactMenuItem = menu.add(triggers.triggers.get(position).active ? triggers.loadString(R.string.deactivate) : triggers.loadString(R.string.activate));
        actDeactMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The menu is left as it was built in onCreateActionMode.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    	// Items are matched by title text, so the delete, activate and deactivate strings must all
    	// differ.
    	if(item.getTitle().equals(triggers.loadString(R.string.delete))) {
    		for(int i = 0; i < triggers.selected.size(); i++) {
    			if(triggers.selected.get(i)) {
    				triggers.store.deleteTrigger(triggers.triggers.get(i).id);
    				
    				// triggers, expanded and selected are removed at the same index to stay
    				// aligned, and i-- revisits that index, which now holds the next row. With
    				// selected [true, true, false], index 0 is removed twice and one row remains.
    				triggers.triggers.remove(i);
    				triggers.expanded.remove(i);
    				triggers.selected.remove(i);
    				
    				i--;
    			}
    		}
    		
    		deleted = true;
    	} else if(item.getTitle().equals(triggers.loadString(R.string.activate))) {
    		for(int i = 0; i < triggers.selected.size(); i++) {
    			if(triggers.selected.get(i)) {
    				triggers.triggers.get(i).active = true;
    				triggers.store.updateTrigger(triggers.triggers.get(i));
    			}
    		}
    	} else if(item.getTitle().equals(triggers.loadString(R.string.deactivate))) {
    		for(int i = 0; i < triggers.selected.size(); i++) {
    			if(triggers.selected.get(i)) {
    				triggers.triggers.get(i).active = false;
    				triggers.store.updateTrigger(triggers.triggers.get(i));
    			}
    		}
    	}
    	
    	triggers.updateView();
    	// finish leads to onDestroyActionMode, which clears the selection and redraws again.
    	mode.finish();
    	return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        for(int i = 0; i < triggers.selected.size(); i++) {
        	triggers.selected.set(i, false);
        }
    	
    	triggers.actionMode = null;
    	
    	triggers.updateView();
    }
}
