/*
 * Builds the drawer's rows from BaseActivity's static arrays. The count comes from menuTitles, so
 * menuIcons needs at least as many entries, and each item is its title's string resource id.
 */
package us.fc2.blogviewer.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import us.fc2.blogviewer.R;

/**
 * ドロワーのメニュー: one row per entry of BaseActivity's menuIcons and menuTitles.
 */
final class MenuAdapter extends BaseAdapter {
	final LayoutInflater inflater;

	MenuAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public final int getCount() {
		return BaseActivity.menuTitles.length;
	}

	@Override
	public final Object getItem(int position) {
		return BaseActivity.menuTitles[position];
	}

	@Override
	public final long getItemId(int position) {
		// The row position doubles as the id.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when the list has none to recycle. The icon and title are set on
		// every call because a recycled row still shows another position's entry.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.menu_row, parent, false);
		}
		((ImageView)convertView.findViewById(R.id.icon)).setImageResource(BaseActivity.menuIcons[position]);
		((TextView)convertView.findViewById(R.id.title)).setText(BaseActivity.menuTitles[position]);
		return convertView;
	}
}
