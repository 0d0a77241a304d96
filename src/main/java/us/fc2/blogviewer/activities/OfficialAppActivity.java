/*
 * Lists the maker's apps from the apps API, marks those installed here, and on a tap updates or
 * opens one through OfficialAppUtils. A failed request asks the secondary address once.
 */
package us.fc2.blogviewer.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import us.fc2.blog.apps.OfficialApp;
import us.fc2.blog.apps.OfficialAppList;
import us.fc2.blog.apps.OfficialAppUtils;
import us.fc2.blogviewer.BlogTopics;
import us.fc2.blogviewer.R;
import us.fc2.blogviewer.views.OfficialAppAdapter;
import us.fc2.net.CharsetStringRequest;

public class OfficialAppActivity extends SherlockListActivity
		implements Response.Listener<String>, Response.ErrorListener {

	// --------------------------------------------------------- 
	// Local Variable
	// ---------------------------------------------------------
	private OfficialAppAdapter adapter;
	/**
	 * False for the first request. The first error sets it, so requestAppList then asks the
	 * secondary API address. It is never reset, so a second failure only shows the server error
	 * toast.
	 */
	private boolean useSecondary;

	// --------------------------------------------------------- 
	// Override Method
	// ---------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list);
		setTitle(R.string.fc2_apps);

		adapter = new OfficialAppAdapter(this);
		setListAdapter(adapter);
		// The activity is both the listener and the error listener, so the reply arrives in
		// onResponse or onErrorResponse.
		requestAppList();
	}

	@Override
	public void onResponse(String response) {
		OfficialAppList appList = null;
		try {
			appList = new Gson().fromJson(response, OfficialAppList.class);
		}
		catch (JsonSyntaxException e) {
			// A malformed reply is only logged; appList stays null.
			e.printStackTrace();
		}
		// Starts empty, so a null result or a reply with no list still gives an empty list, which
		// leads to the empty-list toast below.
		List<OfficialApp> apps = new ArrayList<OfficialApp>();
		if (appList != null && appList.getAppList() != null) {
			apps = appList.getAppList();
		}

		PackageManager manager = getPackageManager();
		for (OfficialApp app : apps) {
			try {
				// getPackageInfo throws NameNotFoundException when the package is not installed on
				// this device, and the app is then marked not installed. Otherwise the installed
				// version code is recorded on it.
				PackageInfo info = manager.getPackageInfo(app.getPackageName(), 0);
				app.setInstalled(true);
				app.setLocalVersionCode(info.versionCode);
			}
			catch (PackageManager.NameNotFoundException e) {
				app.setInstalled(false);
			}
		}
		// Added even when empty; the toast below then tells the user.
		adapter.addAll(apps);

		if (apps.isEmpty()) {
			Toast.makeText(this, R.string.error_app_list_empty, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (!useSecondary) {
			useSecondary = true;
			requestAppList();
		}
		else {
			Toast.makeText(this, R.string.error_server_error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		OfficialApp app = adapter.getItem(position);
		if (app.hasUpdate()) {
			OfficialAppUtils.updateApp(this, app);
		}
		else {
			OfficialAppUtils.launchApp(this, app);
		}
	}

	// --------------------------------------------------------- 
	// Private Method
	// ---------------------------------------------------------
	private void requestAppList() {
		// Appends the language as a lang query parameter to whichever API address useSecondary
		// selects.
		String uri = OfficialAppUtils.getApiUri(useSecondary).buildUpon()
				.appendQueryParameter("lang", OfficialAppUtils.getLanguageString())
				.build().toString();
		// Queued on the static BlogTopics.requestQueue, with this activity as both callbacks.
		BlogTopics.requestQueue.add(new CharsetStringRequest(uri, this, this));
	}
}
