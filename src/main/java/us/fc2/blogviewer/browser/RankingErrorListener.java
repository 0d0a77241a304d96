/*
 * Handles a failed ranking request for RankingFragment. When the fragment has no activity, the
 * error is dropped. Otherwise the error message is sent to the app tracker as a non-fatal
 * exception, a short server-error toast is shown, and the fragment switches to view state 2, which
 * hides the list and the progress bar and shows the empty text.
 */
package us.fc2.blogviewer.browser;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;

import us.fc2.blogviewer.BlogTopics;
import us.fc2.blogviewer.R;
import us.fc2.blogviewer.TrackerType;
import us.fc2.util.DebugLog;

final class RankingErrorListener implements Response.ErrorListener {
	final RankingFragment fragment;

	RankingErrorListener(RankingFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onErrorResponse(VolleyError error) {
		FragmentActivity activity = fragment.getActivity();
		if (activity == null) {
			DebugLog.trace();
			return;
		}
		BlogTopics application = (BlogTopics) activity.getApplication();
		application.getTracker(TrackerType.APP_TRACKER).send(
				new HitBuilders.ExceptionBuilder()
						.setDescription(error.getMessage())
						.setFatal(false)
						.build());
		Toast.makeText(
				activity,
				R.string.error_server_error,
				Toast.LENGTH_SHORT).show();
		fragment.setViewState(2);
	}
}
