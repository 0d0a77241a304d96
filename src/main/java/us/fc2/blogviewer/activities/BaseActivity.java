/*
 * Hosts the main screen: a navigation drawer whose eight entries either swap fragments into one
 * container or launch other activities, plus several startup prompts. Every drawer choice goes
 * through selectMenuItem, which maps the position to a title resource. For fragment entries,
 * switchFragment clears the back stack and installs the fragment under a fixed tag, remembering it
 * in currentFragment. dispatchKeyEvent uses that field to route volume keys to a reloadable
 * fragment, and onBackPressed needs two presses within two seconds to leave. onCreate also shows
 * the review, release-note and old-app removal dialogs and opens any URI the activity was started
 * with.
 */
package us.fc2.blogviewer.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.Calendar;

import us.fc2.blogviewer.R;
import us.fc2.blogviewer.browser.ExcludeBlogListFragment;
import us.fc2.blogviewer.browser.FavoriteFeedFragment;
import us.fc2.blogviewer.browser.FeedListFragment;
import us.fc2.blogviewer.browser.HistoryFragment;
import us.fc2.blogviewer.browser.RankingFragment;
import us.fc2.blogviewer.browser.ReloadableFragment;
import us.fc2.blogviewer.browser.TargetFeedFragment;
import us.fc2.blogviewer.oldapp.DeleteOldAppPrompt;
import us.fc2.blogviewer.oldapp.OldAppHelper;
import us.fc2.util.AppPreferences;
import us.fc2.util.ConfirmDialogFragment;
import us.fc2.util.DebugLog;
import us.fc2.util.IntentHelper;

public class BaseActivity extends SherlockFragmentActivity implements ListView.OnItemClickListener {

	// --------------------------------------------------------- 
	// Member Variable
	// ---------------------------------------------------------
	/** Menu icons */
	static int[] menuIcons;
	/** Menu titles */
	static int[] menuTitles;

	// --------------------------------------------------------- 
	// Local Variable
	// ---------------------------------------------------------
	private DrawerLayout drawerLayout;
	private ListView menuList;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Set only when switchFragment instantiates a new fragment. dispatchKeyEvent checks it for
	 * ReloadableFragment.
	 */
	private Fragment currentFragment;
	/** ２度押し to 終了用 */
	boolean exitPending;

	// --------------------------------------------------------- 
	// Static Initializer
	// ---------------------------------------------------------
	static {
		// Kept in the same order as menuTitles, so index i of both arrays describes the same
		// drawer entry.
		menuIcons = new int[] {
				R.drawable.ic_menu_view_as_list,
				R.drawable.ic_menu_ranking,
				R.drawable.ic_menu_favorite,
				R.drawable.ic_menu_recent_history,
				R.drawable.ic_menu_filter_list,
				R.drawable.ic_menu_info,
				R.drawable.ic_menu_fc2apps,
				R.drawable.ic_menu_settings
		};
		menuTitles = new int[] {
			R.string.entry_list,
			R.string.ranking,
			R.string.favorite,
			R.string.history,
			R.string.exclude_blogs,
			R.string.information_blog_title,
			R.string.fc2_apps,
			R.string.settings
		};
	}

	// --------------------------------------------------------- 
	// Override Method
	// ---------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.logWarning();

		// ドロワーのセットアップ
		setContentView(R.layout.drawer);
		drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		menuList = (ListView)findViewById(R.id.list_menu);

		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		menuList.setAdapter(new MenuAdapter(this));
		menuList.setOnItemClickListener(this);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// The toggle is also registered as the drawer listener so it receives open and close
		// callbacks. onPostCreate and onConfigurationChanged keep its indicator in step.
		drawerToggle = new DrawerToggle(this, this, drawerLayout);
		drawerLayout.setDrawerListener(drawerToggle);

		// On recreation the fragment manager restores the shown fragment itself, so only a fresh
		// start selects entry 0, the entry list.
		if (savedInstanceState == null) {
			selectMenuItem(0);
		}

		// プリファレンス
		AppPreferences preferences = new AppPreferences(this);
		preferences.getBoolean(R.string.pref_key_no_ad, false);
		findViewById(R.id.adview).setVisibility(View.VISIBLE);

		// レビュー書かせテスト
		int launchCount = preferences.getInt(R.string.pref_key_launch_count, -1);
		boolean writeReview = preferences.getBoolean(R.string.pref_key_review_written, true);
		// A missing count reads as -1, and -1 % 5 is -1 in Java, so no prompt appears then. Counts
		// 0, 5, 10 and so on prompt while the review flag is true.
		if (launchCount % 5 == 0 && writeReview) {
			ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstanceWithResIds(this,
					R.string.info_about_market_review_title,
					R.string.info_about_market_review);
			dialog.setPositiveButton(android.R.string.ok, new ReviewListener(this));
			dialog.setNegativeButton(android.R.string.cancel);
			dialog.show(getSupportFragmentManager(), "review");
		}

		// リリースノート
		int lastVersion = preferences.getInt(R.string.pref_key_version_int, 0);
		int currentVersion = getVersionCode();
		// A missing stored version reads as 0, so any positive versionCode shows the note. The
		// note is skipped when its text is empty after spaces are removed.
		if (lastVersion < currentVersion) {
			String temp = getString(R.string.info_release_note_message).replaceAll(" ", "");
			if (!TextUtils.isEmpty(temp)) {
				ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstanceWithResIds(this,
					R.string.info_release_note_title,
					R.string.info_release_note_message);
				dialog.setPositiveButton(R.string.release_note_positive, new ReleaseNoteListener(this));
				dialog.show(getSupportFragmentManager(), "release_note");
			}
		}

		// 古いアプリはここで削除させる
		OldAppHelper oldApp = new OldAppHelper(this);
		// The whole old-app check is wrapped so that any failure is only logged and never stops
		// startup.
		try {
			long confirmTime = new AppPreferences(oldApp.activity).preferences.getLong("package_confirm_timming", -1L);
			// A missing timestamp reads as -1, so the check always runs then. scheduleConfirmTiming
			// is called before the package search begins.
			if (Calendar.getInstance().getTimeInMillis() >= confirmTime) {
				OldAppHelper.scheduleConfirmTiming(oldApp.activity);
				DebugLog.logWarning();

				// インストール済みの古いアプリを探す
				for (String packageName : OldAppHelper.packageNames) {
					try {
						oldApp.activity.getPackageManager().getApplicationInfo(packageName, 0);
						DebugLog.logWarning();
					}
					catch (PackageManager.NameNotFoundException e) {
						DebugLog.logWarning();
						continue;
					}

					oldApp.pendingPackage = packageName;
					ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance("",
							oldApp.activity.getString(R.string.found_old_package));
					dialog.cancelable = false;
					dialog.setPositiveButton(R.string.remove_old_app, new DeleteOldAppPrompt(oldApp));
					dialog.setNegativeButton(R.string.nothing_to_do_now);
					dialog.show(oldApp.activity.getSupportFragmentManager(), "delete old app");
					break;
				}
			}
			else {
				DebugLog.logWarning();
			}
		}
		catch (Exception e) {
			DebugLog.logError();
		}

		// URL Scheme起動
		Uri uri = getIntent().getData();
		// A URI in the launching intent is handed to the browser helper after the normal setup, so
		// the drawer screen is still created underneath it.
		if (uri != null) {
			IntentHelper.openInBrowser(this, uri.toString());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// MenuItemをラップしとく
		if (drawerToggle.onOptionsItemSelected(new MenuItemWrapper(this, item))) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectMenuItem(position);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		DebugLog.logWarning();
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		DebugLog.logWarning();
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled;
		int action = event.getAction();
		int keyCode = event.getKeyCode();

		// ドロワーのみMenuキーを無視しない
		if (action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MENU) {
			if (drawerLayout.isDrawerOpen(menuList)) {
				drawerLayout.closeDrawer(menuList);
			}
			else {
				drawerLayout.openDrawer(menuList);
			}
			handled = true;
		}
		else if (currentFragment instanceof ReloadableFragment && action == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				((ReloadableFragment)currentFragment).scrollDown();
				handled = true;
			}
			else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				((ReloadableFragment)currentFragment).scrollUp();
				handled = true;
			} 
			else {
				handled = super.dispatchKeyEvent(event);
			}
		}
		else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	@Override
	public void onBackPressed() {
		FragmentManager manager = getSupportFragmentManager();
		// Fragment戻る
		if (manager.getBackStackEntryCount() > 0) {
			manager.popBackStack();
		}
		// 終了
		else {
			if (exitPending) {
				finish();
			}
			else {
				Toast.makeText(this, R.string.info_exit_application, Toast.LENGTH_SHORT).show();
				exitPending = true;
				// BackExitTask is posted to run 2000 ms later. A second press before then finds
				// exitPending set and finishes the activity.
				new Handler().postDelayed(new BackExitTask(this), 2000);
			}
		}
	}

	// --------------------------------------------------------- 
	// Private Method
	// ---------------------------------------------------------
	private void selectMenuItem(int position) {
		// position comes from the drawer list, or is 0 on first launch, and must lie within
		// menuTitles. The switch is on the resource id, so which screen opens follows the order of
		// menuTitles.
		int titleResId = menuTitles[position];
		switch (titleResId) {
			case R.string.entry_list:
				switchFragment("feed", FeedListFragment.class, null);
				break;

			case R.string.exclude_blogs:
				switchFragment("except", ExcludeBlogListFragment.class, null);
				break;

			case R.string.favorite:
				switchFragment("favorite", FavoriteFeedFragment.class, null);
				break;

			case R.string.fc2_apps:
				startActivity(new Intent(this, OfficialAppActivity.class));
				break;

			case R.string.history:
				switchFragment("history", HistoryFragment.class, null);
				break;

			case R.string.information_blog_title:
				// The information entry reuses TargetFeedFragment, passing the blog id and name as
				// arguments.
				Bundle args = new Bundle(2);
				args.putString("blog_id", getString(R.string.information_blog_id));
				args.putString("blog_name", getString(R.string.information_blog_title));
				switchFragment("information", TargetFeedFragment.class, args);
				break;

			case R.string.ranking:
				switchFragment("ranking", RankingFragment.class, null);
				break;

			case R.string.settings:
				startActivity(new Intent(this, SettingsActivity.class));
				break;
		}
		// Even entries that start another activity mark their row checked and close the drawer.
		menuList.setItemChecked(position, true);
		drawerLayout.closeDrawer(menuList);
		ActionBar actionBar = getSupportActionBar();
		// The entry list uses the action bar's list navigation instead of a title. Settings leaves
		// both the title and the navigation mode unchanged.
		if (titleResId == R.string.entry_list) {
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		}
		else if (titleResId != R.string.settings) {
			setTitle(getString(titleResId));
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}
	}

	private void switchFragment(String tag, Class<?> klass, Bundle args) {
		FragmentManager manager = getSupportFragmentManager();

		// 元に戻す
		int stackCount = manager.getBackStackEntryCount();
		for (int i = 0; i < stackCount; ++i) {
			manager.popBackStack();
		}

		// ２回も読み込む必要は無い
		if (manager.findFragmentByTag(tag) == null) {
			FragmentTransaction transaction = manager.beginTransaction();

			currentFragment = Fragment.instantiate(this, klass.getName(), args);

			transaction.setCustomAnimations(0, R.anim.fragment_rotate_right_exit);
			transaction.replace(R.id.fragment_container, currentFragment, tag);
			transaction.commit();

			// Runs the queued pops and the replace immediately, so the new fragment is attached
			// when this method returns.
			manager.executePendingTransactions();
		}
	}

	/**
	 * Returns 0 when the package cannot be found. 0 never exceeds a stored version, so the
	 * release-note check in onCreate stays silent in that case.
	 */
	final int getVersionCode() {
		String packageName = getPackageName();
		int versionCode = 0;

		try {
			PackageInfo info = getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
			versionCode = info.versionCode;
		} 
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}
}
