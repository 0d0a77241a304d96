/*
 * Agreeing to the adult warning sets a static flag, so GenreItemClickListener skips that warning
 * afterwards for the whole process.
 */
package us.fc2.blogviewer.activities;

import android.content.DialogInterface;

final class AdultAgreeListener implements DialogInterface.OnClickListener {
	final GenreChooserActivity activity;

	AdultAgreeListener(GenreChooserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		GenreChooserActivity.adultConfirmed = true;
	}
}
