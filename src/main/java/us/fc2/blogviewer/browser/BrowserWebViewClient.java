/*
 * Connects the fragment's web view to its hosting activity: page start shows the progress bar,
 * page finish hides it, and each loaded resource updates the activity title, all only while the
 * fragment is visible and attached. After each finished page it turns JavaScript on to append a
 * stylesheet that limits images and iframes to the page width, then posts DisableJsRunnable to
 * restore the user's setting after one second. Links whose URLs end in an image extension open
 * ImageViewerActivity instead of loading.
 */
package us.fc2.blogviewer.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import us.fc2.blogviewer.activities.ImageViewerActivity;
import us.fc2.util.DebugLog;

final class BrowserWebViewClient extends WebViewClient {

	final BrowserFragment fragment;

	BrowserWebViewClient(BrowserFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageStarted(WebView webView, String url, Bitmap favicon) {
		DebugLog.trace();
		super.onPageStarted(webView, url, favicon);
		if (fragment.visible) {
			final Activity activity = fragment.getActivity();
			if (activity != null) {
				activity.setProgress(0);
				activity.setProgressBarVisibility(true);
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (fragment.visible) {
			Activity activity = fragment.getActivity();
			if (activity != null) {
				activity.setProgressBarVisibility(false);
				// The injected script needs JavaScript even when the user has turned it off.
				view.getSettings().setJavaScriptEnabled(true);
				// The link is appended at the end of head, so its rules come after the page's own
				// styles of equal specificity.
				view.loadUrl("javascript:(function(){var l=document.createElement('link');l.rel='stylesheet';l.href='data:text/css,body%20%7Bwidth%3A%20100%25%3B%7Dimg%20%7Bmax-width%3A%20100%25%3Bheight%3A%20auto%3B%7Diframe%20%7Bmax-width%3A%20100%25%3Bheight%3A%20auto%3B%7D';document.head.appendChild(l);})()");
				// After one second JavaScript goes back to the user's setting.
				new Handler().postDelayed(new DisableJsRunnable(this, view), 1000);
			}
		}
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
		if (fragment.visible) {
			Activity activity = fragment.getActivity();
			if (activity != null) {
				// The title can still be null before the page has declared one, in which case the
				// activity keeps its old title.
				String title = view.getTitle();
				if (title != null) {
					activity.setTitle(title);
				}
			}
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		DebugLog.trace();
		if (BrowserFragment.pngPattern.matcher(url).find() || BrowserFragment.jpegPattern.matcher(url).find() || BrowserFragment.gifPattern.matcher(url).find()) {
			Intent intent = new Intent(fragment.getActivity(), ImageViewerActivity.class);
			intent.setData(Uri.parse(url));
			fragment.startActivity(intent);
			return true;
		}
		return super.shouldOverrideUrlLoading(view, url);
	}

}
