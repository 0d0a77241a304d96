package us.fc2.blogviewer.browser;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Base for fragments whose content can be refreshed or cleared by their host.
 */
public abstract class ReloadableFragment extends SherlockFragment {
	public abstract void refreshContent();
	public abstract void clearContent();
}
