/*
 * Opens the feed for a typed blog id, passing no blog name, so the title stays unchanged.
 */
package us.fc2.blogviewer.browser;

import us.fc2.util.InputListener;

final class BlogIdInputListener implements InputListener {
	final RankingFragment fragment;

	BlogIdInputListener(RankingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onInput(String id) {
		fragment.openBlogFeed(id, null);
	}
}
