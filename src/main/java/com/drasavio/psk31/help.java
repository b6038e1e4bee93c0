/*
 * Shows a web page in a WebView filling the activity, loading the address passed in the URL string
 * extra of the starting Intent.
 */
package com.drasavio.psk31;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class help extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//we need to add these 2 lines to go through each activity
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // FULLSCREEN defaults to true, so the status bar is hidden unless the preference has been
        // set to false.
        if (settings.getBoolean("FULLSCREEN", true)) getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must come before setContentView, because requesting a window feature after content is
		// added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);
		String url = null;
		Bundle extras = getIntent().getExtras(); 
		// Without extras, url stays null and is passed on to loadUrl unchanged.
		if (extras != null) url  = extras.getString("URL");
		WebView wv;
		wv = (WebView) findViewById(R.id.help1);
		wv.getSettings().setJavaScriptEnabled(true);
		// A fixed desktop browser user agent is sent with each request this WebView makes.
		wv.getSettings().setUserAgentString("Mozilla/5.0 (X11; Linux x86_64; rv:10.0) Gecko/20100101 Firefox/10.0");
		wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		wv.loadUrl(url);
	}	
}
