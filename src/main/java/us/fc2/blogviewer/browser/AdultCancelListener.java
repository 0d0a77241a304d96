/*
 * Handles the warning dialog's negative button: moves the genre spinner back to position 0 and
 * closes the dialog without loading anything.
 */
package us.fc2.blogviewer.browser;

import android.content.DialogInterface;

final class AdultCancelListener implements DialogInterface.OnClickListener {
	final RankingFragment fragment;

	AdultCancelListener(RankingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		fragment.genreSpinner.setSelection(0);
		dialog.dismiss();
	}
}
