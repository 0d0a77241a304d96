package us.fc2.blogviewer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import us.fc2.blogviewer.activities.BaseActivity;
import us.fc2.util.AppPreferences;
import us.fc2.stubs.StubServer;

/** Shared steps of the tests. */
public final class Fixtures {

	/** The stand-in server on the tests' data (src/test/data unless named), used as the proxy. */
	public static StubServer server(String data) throws IOException {
		StubServer server = new StubServer(new File(data == null ? "src/test/data" : data), 0);
		server.useAsProxy();
		return server;
	}

	/** Runs the main looper and its clock until the condition holds, for 10 s at the most. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); ++i) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The main screen, with the stored entries counted as fresh so that none is fetched. */
	public static BaseActivity mainWithoutFetch() {
		new AppPreferences(RuntimeEnvironment.getApplication()).setLastUpdate(System.currentTimeMillis());
		return Robolectric.buildActivity(BaseActivity.class).setup().visible().get();
	}

	/** Picks an item of the activity's options menu, as its shortcut would. */
	public static void menuItem(Activity activity, int id) {
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
		idle();
	}

	/** Presses OK on the dialog fragment shown under the tag. */
	public static void clickPositive(FragmentActivity activity, String tag) {
		((AlertDialog) dialog(activity, tag)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Types into the input dialog shown under the tag and presses OK. */
	public static void input(FragmentActivity activity, String tag, String text) {
		Dialog dialog = dialog(activity, tag);
		((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(text);
		clickPositive(activity, tag);
	}

	public static Dialog dialog(FragmentActivity activity, String tag) {
		idle();
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	/** An entry as the blog API gives it, dated minutesAgo before now. */
	public static Map<String, String> entry(String url, String title, String blogId, int genre, int pv, int minutesAgo) {
		Map<String, String> entry = new HashMap<String, String>();
		entry.put("url", url);
		entry.put("title", title);
		entry.put("blog_id", blogId);
		entry.put("blog_title", blogId + " blog");
		entry.put("genre", Integer.toString(genre));
		entry.put("pv", Integer.toString(pv));
		java.text.SimpleDateFormat jst = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		jst.setTimeZone(java.util.TimeZone.getTimeZone("JST"));
		entry.put("date", jst.format(new java.util.Date(System.currentTimeMillis() - minutesAgo * 60000L)));
		return entry;
	}

	/** Stores entries a, b and c of blogs "one", "one" and "two". */
	public static void storeThree() {
		List<Map<String, String>> entries = new ArrayList<Map<String, String>>();
		entries.add(entry("http://one.example/a", "Entry a", "one", 1, 10, 30));
		entries.add(entry("http://one.example/b", "Entry b", "one", 1, 30, 20));
		entries.add(entry("http://two.example/c", "Entry c", "two", 4, 20, 10));
		BlogTopics.feedDatabase.saveFeeds(entries);
	}
}
