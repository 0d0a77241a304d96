package us.fc2.blogviewer.browser;

import android.webkit.WebView;

import us.fc2.blogviewer.R;
import us.fc2.util.AppPreferences;

/**
 * Runs on the UI thread after a page's style injection, to put JavaScript back to the user's
 * setting.
 */
final class DisableJsRunnable implements Runnable {

	final BrowserWebViewClient client;

	final WebView webView;

	DisableJsRunnable(BrowserWebViewClient client, WebView webView) {
		this.client = client;
		this.webView = webView;
	}

	@Override
	public void run() {
		webView.getSettings().setJavaScriptEnabled(new AppPreferences(webView.getContext()).getBoolean(R.string.pref_key_browser_javascript_enabled, false));
	}

}
