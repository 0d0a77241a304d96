package us.fc2.blogviewer.activities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import us.fc2.blogviewer.BlogTopics;
import us.fc2.blogviewer.R;
import us.fc2.blogviewer.TrackerType;

public class AboutActivity extends SherlockActivity {

	// --------------------------------------------------------- 
	// Override Method
	// ---------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		Context context = getApplicationContext();

		View view = findViewById(R.id.image_logo);
		Animation logoAnimation = AnimationUtils.loadAnimation(context, R.anim.logo_scroll);
		view.startAnimation(logoAnimation);

		String aboutString = getString(R.string.copyright);
		// getVersionString never returns null. If the package lookup fails, the text shows
		// "unknown(?)".
		aboutString = String.format(aboutString, getVersionString());
		TextView aboutHtml = (TextView)findViewById(R.id.text_copy_right);
		aboutHtml.setText(Html.fromHtml(aboutString));

		view = findViewById(R.id.container_version_text);
		// A separate Animation instance is needed so the 500 ms start offset delays only the
		// version container and not the logo.
		Animation copyrightAnimation = AnimationUtils.loadAnimation(context, R.anim.logo_scroll);
		copyrightAnimation.setStartOffset(500L);
		view.startAnimation(copyrightAnimation);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The cast assumes the application object is BlogTopics, which supplies the tracker for
		// the app-level tracker type.
		BlogTopics app = (BlogTopics) getApplication();
		Tracker tracker = app.getTracker(TrackerType.APP_TRACKER);
		tracker.setScreenName("AboutActivity");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	// --------------------------------------------------------- 
	// Private Method
	// ---------------------------------------------------------
	private String getVersionString() {
		String versionString = "unknown(?)";
		try {
			String packageName = getPackageName();
			PackageInfo info = getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
			// For example, versionName "1.2" with versionCode 12 gives "1.2(12)".
			versionString = info.versionName + "(" + info.versionCode + ")";
		}
		catch (PackageManager.NameNotFoundException e) {
		}

		return versionString;
	}
}
