/*
 * A subclass that only supplies the drawer icon and the strings announced when the drawer opens or
 * closes; ActionBarDrawerToggle does the opening and closing itself.
 */
package us.fc2.blogviewer.activities;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;

import us.fc2.blogviewer.R;

/**
 * Ties the action bar's home button to BaseActivity's drawer.
 */
final class DrawerToggle extends ActionBarDrawerToggle {
	final BaseActivity owner;

	DrawerToggle(BaseActivity owner, Activity activity, DrawerLayout drawerLayout) {
		super(activity, drawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close);
		this.owner = owner;
	}
}
