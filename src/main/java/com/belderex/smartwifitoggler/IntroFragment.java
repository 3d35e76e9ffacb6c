/*
 * Builds one page of a six-page introduction, picked by pageIndex, and wires its controls to
 * listener classes that write settings to preferences. The disconnect and timeout pages load
 * stored timeouts, set each slider to value/15 and label it, then attach DisconTimeoutListener or
 * TimeoutSeekListener, which read and write the same fields and preferences. The boot page shares
 * one BootOptionCheckListener across four radio buttons. The static lastPage flag tracks whether
 * the most recently resumed page is the final one.
 */
package com.belderex.smartwifitoggler;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

public class IntroFragment extends SherlockFragment {

	/**
	 * Selects the layout in onCreateView; 0 to 5 map to intro1 through intro6, and any other value
	 * also shows intro6.
	 */
	int pageIndex;
	/**
	 * Used for preference and string lookups by this fragment and its listeners; onCreate replaces
	 * it with the attaching activity.
	 */
	Context context;

	SeekBar disconSeekBar;
	SeekBar trialSeekBar;
	SeekBar userSeekBar;

	TextView disconLabel;
	TextView trialLabel;
	TextView userLabel;

	/**
	 * Kept in seconds, while slider progress counts 15-second steps.
	 */
	int disconTimeout;
	int trialTimeout;
	int userTimeout;

	/**
	 * Null until bindBootPage runs; BootOptionCheckListener compares its callbacks against these
	 * references.
	 */
	RadioButton autoYesButton;
	RadioButton autoNoButton;
	RadioButton foregroundYesButton;
	RadioButton foregroundNoButton;
	Button whyForegroundButton;

	/**
	 * Static, so it is shared by all pages: onResume sets it false for index 4 or lower and true
	 * for 5, and a larger index leaves it unchanged.
	 */
	static boolean lastPage = false;

	/**
	 * Index and context are set on the new instance through plain fields. The index is kept in the
	 * arguments too, so a page that the system recreates gets it back in onCreate, with its
	 * activity as the context.
	 */
	static IntroFragment newInstance(Context context, int ind)
	{
		IntroFragment f = new IntroFragment();
		f.setup(context, ind);
		Bundle args = new Bundle();
		args.putInt("index", ind);
		f.setArguments(args);
		return f;
	}

	public void setup(Context context, int index)
	{
		this.pageIndex = index;
		this.context = context;
	}	 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);								
		// Runs before onCreateView, so pageIndex comes from the arguments; getArguments must be
		// non-null, which holds for instances made by newInstance.
		setup(getActivity(), getArguments().getInt("index"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout layout;
		switch (pageIndex) {
		case 0:
			layout = (RelativeLayout) inflater.inflate(R.layout.intro1, container, false);
			bindWelcomePage(layout);
			break;
		case 1:
			layout = (RelativeLayout) inflater.inflate(R.layout.intro2, container, false);
			bindDisconPage(layout);
			break;
		case 2:
			layout = (RelativeLayout) inflater.inflate(R.layout.intro3, container, false);
			bindTimeoutPage(layout);
			break;
		case 3:
			layout = (RelativeLayout) inflater.inflate(R.layout.intro4, container, false);
			bindBootPage(layout);
			break;
		case 4:
			layout = (RelativeLayout) inflater.inflate(R.layout.intro5, container, false);
			bindLearningPage(layout);
			break;
		case 5:
			layout = (RelativeLayout) inflater.inflate(R.layout.intro6, container, false);
			bindLastPage(layout);
			break;
		default:
			layout = (RelativeLayout) inflater.inflate(R.layout.intro6, container, false);
			bindLastPage(layout);
			break;
		}
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
	}

	@Override
	public void onResume() {
		super.onResume();
		if (pageIndex <= 4)
			lastPage = false;
		else if (pageIndex == 5)
			lastPage = true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	public void bindWelcomePage(RelativeLayout layout)
	{

	}

	public void bindDisconPage(RelativeLayout layout)
	{
		disconSeekBar = (SeekBar)layout.findViewById(R.id.skDisconTO);  
		disconLabel = (TextView)layout.findViewById(R.id.tvIntro_DT);

		// Runs before the listener is attached, so the initial setProgress does not reach
		// DisconTimeoutListener.
		updateDisconLabel();

		DisconTimeoutListener listener = new DisconTimeoutListener(this);
		disconSeekBar.setOnSeekBarChangeListener(listener);  
	}

	/**
	 * Loads discon_timeout in seconds and shows it in 15-second steps, so a stored 65 sets
	 * progress 4 while the label still says 65 seconds; a value of 0 appends the
	 * awesome_keep_wifi_on text.
	 */
	private void updateDisconLabel() {
		String dis = "";
		disconTimeout = PreferenceHelper.getIntPref(context, "discon_timeout");
		disconSeekBar.setProgress(disconTimeout / 15);
		if (disconTimeout == 0)
		{
			dis = " (" + Introduction.getStringResource(context, R.string.awesome_keep_wifi_on) + ")";
		}
		disconLabel.setText(Introduction.getStringResource(context, R.string.xml_pref_disc) + ": " + disconTimeout + " " + Introduction.getStringResource(context, R.string.awesome_seconds ) + dis);
	}

	/**
	 * Both sliders share one TimeoutSeekListener, which tells them apart by comparing against
	 * trialSeekBar.
	 */
	public void bindTimeoutPage(RelativeLayout layout)
	{		
		trialSeekBar = (SeekBar)layout.findViewById(R.id.skTrialTO);  
		trialLabel = (TextView)layout.findViewById(R.id.tvIntro_TT);

		userSeekBar = (SeekBar)layout.findViewById(R.id.skUserTO);  
		userLabel = (TextView)layout.findViewById(R.id.tvIntro_UT);

		updateTrialLabel();
		updateUserLabel();

		TimeoutSeekListener listener = new TimeoutSeekListener(this);
		trialSeekBar.setOnSeekBarChangeListener(listener);  
		userSeekBar.setOnSeekBarChangeListener(listener);
	}

	/**
	 * Same scheme as updateDisconLabel for trial_timeout, but a zero value appends the
	 * awesome_keep_wifi_off text instead.
	 */
	private void updateTrialLabel()
	{
		String d;
		trialTimeout = PreferenceHelper.getIntPref(context, "trial_timeout");
		trialSeekBar.setProgress(trialTimeout / 15);
		if (trialTimeout == 0)
		{
			d = " (" + Introduction.getStringResource(context, R.string.awesome_keep_wifi_off) + ")";					
		}
		else
		{
			d = "";
		}
		trialLabel.setText(Introduction.getStringResource(context, R.string.xml_pref_trial) + ": " + trialTimeout + " " + Introduction.getStringResource(context, R.string.awesome_seconds) + d);
	}
	/**
	 * Same scheme for user_timeout, where zero appends the awesome_keep_wifi_on text; a stored 95
	 * sets progress 6 while the label keeps 95.
	 */
	private void updateUserLabel()
	{
		String d;
		userTimeout = PreferenceHelper.getIntPref(context, "user_timeout");
		userSeekBar.setProgress(userTimeout / 15);
		if (userTimeout == 0)
		{
			d = " (" + Introduction.getStringResource(context, R.string.awesome_keep_wifi_on) + ")";
		}
		else
		{
			d = "";
		}
		userLabel.setText(Introduction.getStringResource(context, R.string.xml_pref_user) + ": " + userTimeout + " " + Introduction.getStringResource(context, R.string.awesome_seconds) + d);
	}

	/**
	 * One BootOptionCheckListener serves all four radio buttons, and the help button opens a popup
	 * through WhyForegroundClickListener.
	 */
	public void bindBootPage(RelativeLayout layout)
	{
		autoYesButton = (RadioButton)layout.findViewById(R.id.rbAuto_Yes);  
		autoNoButton = (RadioButton)layout.findViewById(R.id.rbAuto_No);		
		foregroundYesButton = (RadioButton)layout.findViewById(R.id.rbForeground_Yes);  
		foregroundNoButton = (RadioButton)layout.findViewById(R.id.rbForeground_No);
		whyForegroundButton = (Button)layout.findViewById(R.id.btn_whyforeground);

		whyForegroundButton.setOnClickListener(new WhyForegroundClickListener(this));

		BootOptionCheckListener listener = new BootOptionCheckListener(this);
		autoYesButton.setOnCheckedChangeListener(listener);
		autoNoButton.setOnCheckedChangeListener(listener);
		foregroundYesButton.setOnCheckedChangeListener(listener);
		foregroundNoButton.setOnCheckedChangeListener(listener);
	}

	public void bindLearningPage(RelativeLayout layout)
	{
	}

	public void bindLastPage(RelativeLayout layout)
	{
	}



}
