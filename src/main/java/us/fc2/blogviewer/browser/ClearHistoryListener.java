/*
 * Handles the OK button of the clear-all dialog by writing 0 into the accessed column of every
 * feeds row that holds another value. It then asks the HistoryFragment to reload.
 */
package us.fc2.blogviewer.browser;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import us.fc2.blogviewer.BlogTopics;

final class ClearHistoryListener implements DialogInterface.OnClickListener {
	final HistoryFragment fragment;
	
	ClearHistoryListener(HistoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The which argument is ignored, because this listener is attached only to the positive
		// button.
		final SQLiteDatabase db = BlogTopics.feedDatabase.database.getWritableDatabase();
		ContentValues values = new ContentValues(1);
		values.put("accessed", 0);

		try {
			db.beginTransaction();
			// Only rows with a nonzero accessed value are touched; endTransaction in finally
			// commits only after setTransactionSuccessful, so a failing update is rolled back and
			// its exception skips the reload.
			db.update("feeds", values, "accessed != 0", null);
			db.setTransactionSuccessful();
		}
		finally {
			db.endTransaction();
		}

		fragment.reloadHistory();
	}

}
