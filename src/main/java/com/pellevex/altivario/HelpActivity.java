/*
 * Shows the help table of contents in an embedded WebView. It picks the French pages when the
 * device locale's three-letter language code is "fra" and the English pages otherwise. Back walks
 * the WebView's page history before leaving the screen, while the action bar's home button closes
 * it at once.
 */
package com.pellevex.altivario;

import android.app.ActionBar;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pellevex.util.AnalyticsActivity;

public class HelpActivity extends AnalyticsActivity {
	private WebView webView;

	@Override
	public void onBackPressed() {
		// Each back press undoes one page load, and the activity finishes only when the WebView
		// has no history left.
		if (webView.canGoBack()) webView.goBack();
		else finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);

		webView = (WebView) findViewById(R.id.help_activity_webview);
		// A plain WebViewClient keeps followed links inside this view instead of handing them to a
		// browser app.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setBuiltInZoomControls(false);		

		Resources res = this.getResources();
		String lang = res.getConfiguration().locale.getISO3Language();
    	// getISO3Language gives three-letter codes, so French matches "fra" rather than "fr";
    	// every other language gets the English pages.
    	if (lang.equals("fra")) {
    		webView.loadUrl("http://www.help-pages.example/apps/altivario/help/fr/toc.html");
    	} else {
    		webView.loadUrl("http://www.help-pages.example/apps/altivario/help/en/toc.html");
    	}

		// set up the action bar
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
