/*
 * Handles the warning dialog's positive button: loads the pending ranking, sets the static flag so
 * later picks skip the dialog, and closes it.
 */
package us.fc2.blogviewer.browser;

import android.content.DialogInterface;

final class AdultConfirmListener implements DialogInterface.OnClickListener {
	final RankingFragment fragment;

	AdultConfirmListener(RankingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		fragment.loadRanking();
		RankingFragment.adultWarningAccepted = true;
		dialog.dismiss();
	}
}
