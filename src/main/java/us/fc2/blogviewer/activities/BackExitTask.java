package us.fc2.blogviewer.activities;

/**
 * Ends the two-second window in which a second back press leaves the app.
 */
final class BackExitTask implements Runnable {
	final BaseActivity activity;

	BackExitTask(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.exitPending = false;
	}
}
