/*
 * Declining the adult warning unchecks the row that GenreItemClickListener just saw checked, which
 * undoes that click.
 */
package us.fc2.blogviewer.activities;

import android.content.DialogInterface;

/**
 * Unchecks the adult genre's row again.
 */
final class AdultDisagreeListener implements DialogInterface.OnClickListener {
	final GenreChooserActivity activity;
	/**
	 * Adapter position of the adult genre's row, taken from the click that raised the warning.
	 */
	final int position;

	AdultDisagreeListener(GenreChooserActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.genreList.setItemChecked(position, false);
	}
}
