package us.fc2.blogviewer.activities;

import android.view.View;
import android.widget.AdapterView;

/**
 * A row click in the genre chooser: checking the adult genre 23 asks first.
 */
final class GenreItemClickListener implements AdapterView.OnItemClickListener {
	final GenreChooserActivity activity;

	GenreItemClickListener(GenreChooserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (activity.genreList.isItemChecked(position)
				&& activity.genreAdapter.getItem(position).id == 23
				&& !GenreChooserActivity.adultConfirmed) {
			activity.showAdultWarningDialog(position);
		}
	}
}
