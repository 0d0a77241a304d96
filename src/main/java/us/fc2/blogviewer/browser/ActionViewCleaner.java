/*
 * Stops the spinning refresh animation and removes it from the reload menu item; it does nothing
 * if no reload item was tapped or no view is set.
 */
package us.fc2.blogviewer.browser;

final class ActionViewCleaner implements Runnable {
	final FeedListFragment fragment;
	
	ActionViewCleaner(FeedListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		if (fragment.reloadMenuItem != null && fragment.reloadMenuItem.getActionView() != null) {
			fragment.reloadMenuItem.getActionView().clearAnimation();
			fragment.reloadMenuItem.setActionView(null);
		}
	}

}
