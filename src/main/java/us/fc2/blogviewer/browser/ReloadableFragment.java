package us.fc2.blogviewer.browser;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Base for fragments whose content their host scrolls down or up.
 */
public abstract class ReloadableFragment extends SherlockFragment {
	public abstract void scrollDown();
	public abstract void scrollUp();
}
