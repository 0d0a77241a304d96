/*
 * Checks every row of the genre list in one loop over the adapter's count, using setItemChecked,
 * which does not go through onItemClick.
 */
package us.fc2.blogviewer.activities;

import android.view.View;

/**
 * The "all genres" footer: checks every row.
 */
final class GenreClickListener implements View.OnClickListener {
	final GenreChooserActivity activity;

	GenreClickListener(GenreChooserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		int count = activity.genreAdapter.getCount();
		for (int i = 0; i < count; ++i) {
			activity.genreList.setItemChecked(i, true);
		}
	}
}
