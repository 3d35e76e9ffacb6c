/*
 * Shows a one-button screen whose title and body come from static fields. Callers set these fields
 * before starting it, and they keep their last values for later launches.
 */
package com.belderex.smartwifitoggler;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

public class Popup extends Activity  {
	static String title="Oops!";
	static String body="Nothing here.";
	static Class targetActivity=null;

    //called when the activity starts
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.popup);
		Button b=(Button)findViewById(R.id.popup_button);
		TextView bodyText=(TextView)findViewById(R.id.popup_body);
		bodyText.setText(body);
		
		// From Honeycomb onward the title goes into the window title; older versions fill the
		// popup_title view in the layout.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			setTitle(title);
		}else{
			TextView titleText=(TextView)findViewById(R.id.popup_title);
			titleText.setText(title);
		}
		b.setOnClickListener(new PopupClickListener(this));
  
    }
        
}
