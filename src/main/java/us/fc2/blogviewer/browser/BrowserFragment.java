/*
 * Shows one page in the fragment's web view, with JavaScript, plugins and text size taken from
 * preferences, and loads it either directly or through a translation service. The options menu
 * acts on pageUrl, which always holds the untranslated address: share, bookmark, navigate, exclude
 * the blog or open the page elsewhere. A long press on an image stores its URL in imageUrl and
 * adds a save item. SaveImageClickListener then queues an image request with this fragment as
 * listener, and onResponse writes the bitmap to the Download folder. BrowserWebViewClient reads
 * visible to decide whether page events may touch the activity.
 */
package us.fc2.blogviewer.browser;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Pattern;

import us.fc2.blogviewer.BlogTopics;
import us.fc2.blogviewer.R;
import us.fc2.blogviewer.TrackerType;
import us.fc2.blogviewer.activities.SettingsActivity;
import us.fc2.blogviewer.feed.Feed;
import us.fc2.blogviewer.views.RahulDoleWebView;
import us.fc2.util.AppPreferences;
import us.fc2.util.DebugLog;
import us.fc2.util.IntentHelper;

public final class BrowserFragment extends SherlockFragment implements View.OnClickListener, Response.ErrorListener, Response.Listener<Bitmap> {

	/**
	 * Null until onCreateView runs, so the lifecycle and menu methods assume the view has been
	 * created.
	 */
	public RahulDoleWebView webView;

	/**
	 * Set true at the end of onCreateView and false again in onDestroyView.
	 */
	public boolean viewReady;

	/**
	 * Holds the last value passed to setUserVisibleHint; while it is false, BrowserWebViewClient
	 * leaves the activity's progress bar and title alone.
	 */
	boolean visible;

	/**
	 * URL of the last long-pressed image; it outlives the context menu so that onResponse can name
	 * the saved file after the download.
	 */
	String imageUrl;

	/**
	 * Comes from the "url" argument, or R.string.url_fc2 when that is absent; it stays the
	 * untranslated address even when a translated page is shown.
	 */
	private String pageUrl;

	private boolean useTranslation;

	static final Pattern jpegPattern = Pattern.compile("https?:\\/\\/.+[Jj][Pp][Ee]?[Gg]$");

	static final Pattern pngPattern = Pattern.compile("https?:\\/\\/.+[Pp][Nn][Gg]$");

	static final Pattern gifPattern = Pattern.compile("https?:\\/\\/.+[Gg][Ii][Ff]$");
	
	/**
	 * Each id here must exist in the inflated layout, or findViewById returns null and the
	 * setOnClickListener call throws.
	 */
	private static int[] clickIds = new int[] {
		R.id.image_page_down
	};

	/**
	 * Created lazily by SaveImageClickListener on the first save request.
	 */
	RequestQueue requestQueue;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.web_browser, null);
		setHasOptionsMenu(true);

		webView = (RahulDoleWebView) view.findViewById(R.id.web_view);
		webView.setWebViewClient(new BrowserWebViewClient(this));
		registerForContextMenu(webView);
		final WebSettings settings = webView.getSettings();

		final AppPreferences appPrefs = new AppPreferences(getActivity());
		// JavaScript defaults to off; BrowserWebViewClient turns it on briefly after each page to
		// inject styles.
		settings.setJavaScriptEnabled(appPrefs.getBoolean(R.string.pref_key_browser_javascript_enabled, false));
		if (appPrefs.getBoolean(R.string.pref_key_browser_plugin_enabled, false)) {
			settings.setPluginState(WebSettings.PluginState.ON);
		} else {
			settings.setPluginState(WebSettings.PluginState.OFF);
		}

		// The stored value is compared with the TextSize enum names; any other string, including
		// the "NORMAL" default, falls through to NORMAL.
		String fontSize = appPrefs.getString(appPrefs.context.getString(R.string.pref_key_browser_font_size), "NORMAL");
		if (fontSize.equals(WebSettings.TextSize.LARGEST.toString())) {
			settings.setTextSize(WebSettings.TextSize.LARGEST);
		} else if (fontSize.equals(WebSettings.TextSize.LARGER.toString())) {
			settings.setTextSize(WebSettings.TextSize.LARGER);
		} else if (fontSize.equals(WebSettings.TextSize.SMALLER.toString())) {
			settings.setTextSize(WebSettings.TextSize.SMALLER);
		} else if (fontSize.equals(WebSettings.TextSize.SMALLEST.toString())) {
			settings.setTextSize(WebSettings.TextSize.SMALLEST);
		} else {
			settings.setTextSize(WebSettings.TextSize.NORMAL);
		}
		useTranslation = appPrefs.getBoolean(R.string.pref_key_use_translation, false);
		// Writes back the value just read, so the key holds it explicitly afterwards.
		appPrefs.putBoolean(R.string.pref_key_use_translation, useTranslation);

		String ua = settings.getUserAgentString();
		ua += " (";
		ua += "Android/FC2 Blog Topics";
		ua += ")";
		// contains is case-sensitive, so only a lowercase "mobile" in the agent string stops "
		// Mobile" from being appended.
		if (ua != null && !ua.contains("mobile")) {
			settings.setUserAgentString(ua + " Mobile");
		}
		settings.setAppCacheEnabled(true);
		// 8 * 1024 * 1024 = 8,388,608 bytes.
		settings.setAppCacheMaxSize(8 * 1024 * 1024); // 8MiB
		for (int id : clickIds) {
			view.findViewById(id).setOnClickListener(this);
		}
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setVerticalScrollbarOverlay(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(true);
		// The fragment must be created with an arguments bundle; a null bundle throws here.
		Bundle arguments = getArguments();
		pageUrl = arguments.getString("url");

		if (pageUrl == null) {
			pageUrl = getString(R.string.url_fc2);
		}
		DebugLog.trace();
		// A local asset page cannot be fetched by the remote translator, so the licences page
		// always loads directly.
		if (useTranslation && !pageUrl.equals("file:///android_asset/licences.html")) {
			String lang = Locale.getDefault().getLanguage();
			// Example: with a Japanese locale lang is "ja", so %1$s fills both hl and tl with "ja"
			// and %2$s the page URL, encoded so that its own query stays in the one parameter.
			webView.loadUrl(String.format("http://translate.google.com/translate?hl=%1$s&sl=auto&tl=%1$s&u=%2$s", lang, Uri.encode(pageUrl)));
		} else {
			webView.loadUrl(pageUrl);
		}

		// Covers the case where setUserVisibleHint(true) ran before the view existed, when pageUrl
		// was still null and no access was recorded.
		if (visible && pageUrl != null) {
				BlogTopics.feedDatabase.markAccessed(pageUrl);
		}

		viewReady = true;

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		Tracker tracker = ((BlogTopics) getActivity().getApplication()).getTracker(TrackerType.APP_TRACKER);
		tracker.setScreenName("InternalBrowserFragment");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onResume() {
		// The web view is paused and resumed together with the fragment so that it stops its work
		// while the fragment is off screen.
		webView.onResume();
		super.onResume();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onPause() {
		webView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		viewReady = false;
		super.onDestroyView();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (webView != null) {
			// Clearing history means a later menu_back finds nothing to go back to and finishes
			// the activity.
			webView.clearCache(true);
			webView.clearFormData();
			webView.clearHistory();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// By onDestroy the view has normally been torn down already, so the WebView is taken out of
		// its own parent.
		ViewGroup view = webView == null ? null : (ViewGroup) webView.getParent();
		// When the web view no longer has a parent, it is neither removed nor destroyed here.
		if (view != null && webView != null) {
			view.removeView(webView);
			webView.removeAllViews();
			webView.destroy();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		DebugLog.trace();
		inflater.inflate(R.menu.web_browser, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every case falls through to the superclass call, whose result is returned.
		switch (item.getItemId()) {
			case R.id.menu_share:
				// Shares pageUrl, not the translation address that may be loaded.
				IntentHelper.shareText(getActivity(), webView.getTitle(), pageUrl);
				break;
			case R.id.menu_reload:
				webView.reload();
				break;
			case R.id.menu_add_favorite:
				int msgId = R.string.error_add_bookmark;
				// The toast text depends on whether setFavorite reports success.
				if (BlogTopics.feedDatabase.setFavorite(pageUrl, true)) {
					msgId = R.string.info_add_bookmark;
				}
				Toast.makeText(getActivity(), msgId, Toast.LENGTH_SHORT).show();
				break;
			case R.id.menu_back:
				// With no history to go back to, Back closes the hosting activity instead.
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					if (getActivity() != null) {
						getActivity().finish();
					}
				}
				break;
			case R.id.menu_forward:
				if (webView.canGoForward()) {
					webView.goForward();
				}
				break;
			case R.id.menu_page_top:
				webView.pageUp(true);
				break;
			case R.id.menu_page_bottom:
				webView.pageDown(true);
				break;
			case R.id.menu_add_exclude_blog_list:
				// The blog is excluded only when pageUrl matches a known feed entry; the activity
				// finishes in either case.
				Feed feed = BlogTopics.feedDatabase.getFeedByUrl(pageUrl);
				if (feed != null) {
					BlogTopics.feedDatabase.addExceptBlog(feed.blogId, feed.author);
				}
				getActivity().finish();
				break;
			case R.id.menu_show_browser:
				Context activity = getActivity();
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl));
				try {
					// If no app can view the URL, IntentHelper handles the failure rather than
					// letting the exception escape.
					activity.startActivity(i);
				} catch (ActivityNotFoundException e) {
					IntentHelper.onBrowserNotFound(activity, pageUrl);
				}
				break;
			case R.id.menu_browser_settings:
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		WebView.HitTestResult result = webView.getHitTestResult();
		SaveImageClickListener saveListener = new SaveImageClickListener(this);
		// Only images and image links get the save item; for any other hit no item is added and
		// imageUrl keeps its old value.
		if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
			imageUrl = result.getExtra();
			menu.setHeaderTitle(imageUrl);
			menu.add(ContextMenu.NONE, ContextMenu.NONE, ContextMenu.NONE, getString(R.string.save_image)).setOnMenuItemClickListener(saveListener);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image_page_down:
				webView.pageDown(false);
				break;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// pageUrl is non-null only once onCreateView has run, so the check below also keeps
		// webView from being used before it exists.
		super.setUserVisibleHint(isVisibleToUser);
		DebugLog.trace();
		DebugLog.trace();
		visible = isVisibleToUser;

		if (visible && pageUrl != null) {
				BlogTopics.feedDatabase.markAccessed(pageUrl);
				Feed f = BlogTopics.feedDatabase.getFeedByUrl(pageUrl);
				// The feed title is shown only when the page is a known feed entry.
				if (f != null) {
					Toast t = Toast.makeText(getActivity(), f.title, Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
			webView.notifyScrollChanged();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Toast.makeText(getActivity(), R.string.error_image_load, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResponse(Bitmap bitmap) {

		// With no bitmap or no image URL, nothing is saved and no message is shown.
		if (bitmap == null || imageUrl == null) return;

		String fileName = imageUrl.substring(imageUrl.lastIndexOf("/"), imageUrl.length());

		// The Download directory under external storage is not created here; if it is missing,
		// opening the file fails and the error toast is shown.
		File dir = new File(Environment.getExternalStorageDirectory().toString() + "/Download");

		File saveFile = new File(dir, fileName);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(saveFile);
			Bitmap.CompressFormat format;
			DebugLog.trace();
			// The format follows the extension: .jpg or .jpeg gives JPEG, .png and .gif give PNG,
			// and anything else gives JPEG; "a.GIF" is therefore written as PNG data under a .GIF
			// name.
			Pattern jp = Pattern.compile("\\.[Jj][Pp][Ee]?[Gg]$");
			if (jp.matcher(fileName).find()) {
				DebugLog.trace();
				format = Bitmap.CompressFormat.JPEG;
			} else {
				Pattern pp = Pattern.compile("\\.[Pp][Nn][Gg]$");
				if (pp.matcher(fileName).find()) {
					DebugLog.trace();
					format = Bitmap.CompressFormat.PNG;
				} else {
					Pattern gp = Pattern.compile("\\.[Gg][Ii][Ff]$");
					if (gp.matcher(fileName).find()) {
						DebugLog.trace();
						format = Bitmap.CompressFormat.PNG;
					} else {
						DebugLog.trace();
						format = Bitmap.CompressFormat.JPEG;
					}
				}
			}
			// Quality 100 is the maximum for JPEG; PNG is lossless and ignores it.
			bitmap.compress(format, 100, fos);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), R.string.error_image_save, Toast.LENGTH_LONG).show();
			return;
		} finally {
			// The stream is closed whether or not compress succeeded.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Shown only when the file could be opened; a failure shows the error instead.
		Toast.makeText(getActivity(), saveFile.getPath(), Toast.LENGTH_LONG).show();

	}
}
