package com.belderex.smartwifitoggler;

import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class LoginManager extends com.actionbarsherlock.app.SherlockActivity {

	WebView webView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_manager);
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
		// An IOException from exec or reading is ignored, leaving only the layout.
		Process process;
		try {
			// -d dumps the log and exits, so the read below ends. The filter keeps ActivityManager
			// at Info and above and silences every other tag.
			process = Runtime.getRuntime().exec("logcat -d ActivityManager:I *:S");

		    BufferedReader bufferedReader = new BufferedReader(
		            new InputStreamReader(process.getInputStream()));

		    final StringBuilder stringBuilder = new StringBuilder();
		    
		    String line;
		    while ((line = bufferedReader.readLine()) != null) 
		    {
		        stringBuilder.append(line);
		    }   
		    bufferedReader.close();
		    process.destroy();
		    
		} catch (IOException e) {
		}
	}
}
