/*
 * Checks that ConfirmDialogFragment honours its cancelable flag. A non-cancelable dialog survives
 * back and a touch outside, while a cancelable one closes on back. show builds a fresh activity
 * for each call, so the two dialogs share nothing.
 */
package us.fc2.util;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import us.fc2.blogviewer.Fixtures;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogFragmentTest {
	private static Dialog show(boolean cancelable) {
		SherlockFragmentActivity activity = Robolectric.setupActivity(SherlockFragmentActivity.class);
		ConfirmDialogFragment fragment = ConfirmDialogFragment.newInstance("", "Remove?");
		// Set before show so that the dialog is built with it.
		fragment.cancelable = cancelable;
		fragment.setPositiveButton(android.R.string.ok, null);
		fragment.show(activity.getSupportFragmentManager(), "confirm");
		return Fixtures.dialog(activity, "confirm");
	}

	private static void touchOutside(Dialog dialog) {
		long now = SystemClock.uptimeMillis();
		// A down event at (-50, -50) falls outside the dialog window, which is where a touch would
		// cancel a cancelable dialog.
		dialog.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, -50, -50, 0));
	}

	@Test
	public void backAndTouchOutsideLeaveANonCancelableDialogOpen() {
		Dialog dialog = show(false);
		dialog.onBackPressed();
		touchOutside(dialog);
		assertTrue(dialog.isShowing());

		dialog = show(true);
		dialog.onBackPressed();
		assertFalse(dialog.isShowing());
	}
}
