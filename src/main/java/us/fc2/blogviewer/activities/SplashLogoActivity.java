package us.fc2.blogviewer.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import us.fc2.blogviewer.R;

/**
 * Launcher: shows the logo for a moment, then opens the main screen.
 */
public class SplashLogoActivity extends Activity implements Runnable {

	// --------------------------------------------------------- 
	// Override Method
	// ---------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		new Handler().postDelayed(this, 1000);
	}

	@Override
	public void run() {
		startActivity(new Intent(this, BaseActivity.class));
		finish();
	}
}
