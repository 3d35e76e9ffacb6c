/*
 * Lists the stored Wi-Fi triggers and lets the user add a trigger from the menu, expand rows and
 * pick rows while an action mode is open. When the screen pauses, it asks a running
 * WifiMonitorService to refresh its triggers. The triggers list and the expanded and selected flag
 * lists are filled together in onCreate and rebuilt together in addTrigger. updateView then shows
 * or hides the empty-list text and tells the adapter to redraw. A hint bar is shown when triggers
 * exist and the timers_hint preference is not 0.
 */
package com.belderex.smartwifitoggler;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

/**
 * Trigger list screen. The expanded and selected lists hold one Boolean per trigger, at the same
 * index as in triggers.
 */
public class Triggers2
        extends SherlockFragmentActivity {
    ArrayList<WifiTrigger> triggers;

    ArrayList<Boolean> expanded;
    ArrayList<Boolean> selected;
    /**
     * Id returned by the last insert. It stays -1 from the constructor until addTrigger runs, so
     * no row matches it before that.
     */
    long newTriggerId;
    WifiDatabase store;
    BaseAdapter adapter;
    TextView noTriggersText;
    ListView listView = null;
    /**
     * Set while an action mode is open; toggleSelection does nothing when it is null.
     */
    ActionMode actionMode = null;
    RelativeLayout hintLayout = null;
    ImageView closeHintButton;
    Tracker tracker = null;
    WifiTrigger pendingTrigger;

    public Triggers2() {
        newTriggerId = -1L;
    }

    public String loadString(int stringID) {
        return getResources().getString(stringID);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.triggers2);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
        MyApplication application = (MyApplication) getApplication();
        this.tracker = application.getTracker();
        this.tracker.setScreenName("com.belderex.smartwifitoggler.Triggers2");
        this.store = new WifiDatabase(this);
        this.triggers = this.store.getTriggers(false);
        this.expanded = new ArrayList();
        this.selected = new ArrayList();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        this.hintLayout = ((RelativeLayout) findViewById(R.id.hint));
        // The hint stays hidden for an empty list or when timers_hint is 0.
        if ((this.triggers.size() == 0) || (PreferenceHelper.getIntPref(this, "timers_hint") == 0)) {
            hideHint();
        } else {
            showHint(loadString(R.string.sch_hint));
            this.closeHintButton = (ImageView) findViewById(R.id.close_hint);
            // Replaces the listener that showHint just set on the close button, so on this path
            // TimersHintClickListener3 handles the click.
            this.closeHintButton.setOnClickListener(new TimersHintClickListener3(this));
        }
        this.noTriggersText = ((TextView) findViewById(R.id.tvNoTriggers));
        this.listView = ((ListView) findViewById(R.id.list));

        this.listView.setDividerHeight(0);
        this.adapter = new TriggerAdapter(this);
        this.listView.setAdapter(this.adapter);

        this.triggers = this.store.getTriggers(false);
        // Adds one false entry per trigger to each flag list, so their indexes line up with
        // triggers.
        for (int i = 0; i < this.triggers.size(); i++) {
            this.expanded.add(Boolean.valueOf(false));
            this.selected.add(Boolean.valueOf(false));
        }
        this.listView.setOnItemLongClickListener(new TriggerLongClickListener(this));
        this.listView.setOnItemClickListener(new TriggerItemClickListener(this));
        updateView();
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
        // The trigger refresh action is sent only while the service runs, so pausing this screen
        // never starts a stopped service.
        if (WifiMonitorService.isServiceRunning(this)) {
            startService(new Intent("com.belderex.smartwifitoggler.trigger.refresh", null, this, WifiMonitorService.class));
        }
    }

    public void onStop() {
        super.onStop();
    }

    public void onStart() {
        super.onStart();
        this.tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void toggleSelection(int position) {
        boolean itemsSelected = false;
        if (this.actionMode == null) {
            return;
        }
        // Flips the flag for the touched row.
        if (this.selected.get(position)) {
            this.selected.set(position, Boolean.valueOf(false));
        } else {
            this.selected.set(position, Boolean.valueOf(true));
        }
        // Looks for any row still selected. Once the last one is cleared, the action mode is
        // closed before the redraw.
        for (int i = 0; i < this.selected.size(); i++) {
            if (this.selected.get(i)) {
                itemsSelected = true;
                break;
            }
        }
        if (!itemsSelected) {
            actionMode.finish();
        }
        updateView();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.triggers, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, PreferencesTimers.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.add:
                addTrigger();
        }
        return true;
    }

    public void updateView() {
        if (this.triggers.size() > 0) {
            // INVISIBLE, so the empty-list text keeps its space.
            this.noTriggersText.setVisibility(View.INVISIBLE);
        } else {
            this.noTriggersText.setVisibility(View.VISIBLE);
        }
        // Redraws the rows from the current triggers and flag lists.
        this.adapter.notifyDataSetChanged();
    }

    public void showHint(String message) {
        this.hintLayout.setVisibility(View.VISIBLE);
        TextView messageText = (TextView) findViewById(R.id.hint_text);
        messageText.setText(message);
        this.closeHintButton = (ImageView) findViewById(R.id.close_hint);
        // Callers may set a different listener on this button right after, which replaces this
        // one.
        this.closeHintButton.setOnClickListener(new AddTriggerClickListener(this));
    }

    public void hideHint() {
        this.hintLayout.setVisibility(View.GONE);
    }

    /**
     * Inserts a default trigger and reloads the list. The flag lists are rebuilt so that only the
     * row whose id matches the new one is expanded, and all selections are cleared.
     */
    public void addTrigger() {
        // The new trigger starts with WifiTrigger's default values, and the whole list is then
        // read back from the database.
        this.newTriggerId = this.store.insertTrigger(new WifiTrigger());
        this.triggers = this.store.getTriggers(false);
        this.expanded.clear();
        this.selected.clear();
        // For example, with ids 3, 7 and 9 and a new id of 7, expanded becomes false, true, false
        // and selected is all false.
        for (int i = 0; i < this.triggers.size(); i++) {
            if (this.newTriggerId == this.triggers.get(i).id) {
                this.expanded.add(Boolean.valueOf(true));
            } else {
                this.expanded.add(Boolean.valueOf(false));
            }
            this.selected.add(Boolean.valueOf(false));
        }
        if ((this.triggers.size() == 0) || (PreferenceHelper.getIntPref(this, "timers_hint") == 0)) {
            hideHint();
        } else {
            showHint(loadString(R.string.sch_hint));
            this.closeHintButton = (ImageView) findViewById(R.id.close_hint);
            // As in onCreate, this replaces the close-button listener that showHint set.
            this.closeHintButton.setOnClickListener(new AddTriggerHintClickListener(this));
        }
        updateView();
        // Scrolls to the last position of the reloaded list.
        this.listView.smoothScrollToPosition(this.triggers.size() - 1);
    }
}
