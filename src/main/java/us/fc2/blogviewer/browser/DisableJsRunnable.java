package us.fc2.blogviewer.browser;

import android.webkit.WebView;

/**
 * Runs on the UI thread after a page's style injection, to turn JavaScript back off.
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
		webView.getSettings().setJavaScriptEnabled(false);
	}

}
