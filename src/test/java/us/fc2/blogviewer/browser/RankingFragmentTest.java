/*
 * Drives the ranking screen of the main activity against the stub server. Each test opens the
 * ranking from the side menu and waits for the list of blogs to load. It then works the genre
 * spinners, the entry grid, the adult-genre warning or an error answer. openRanking starts the
 * server and stopServer shuts it down after each test. Every test therefore has to call
 * openRanking first. The activity and server fields are the state the helpers share.
 */
package us.fc2.blogviewer.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static us.fc2.blogviewer.Fixtures.*;
import static us.fc2.blogviewer.browser.FeedListFragmentTest.contextItem;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import us.fc2.blogviewer.BlogTopics;
import us.fc2.blogviewer.R;
import us.fc2.blogviewer.activities.BaseActivity;
import us.fc2.blogviewer.feed.Feed;
import us.fc2.blogviewer.feed.Genre;
import us.fc2.stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RankingFragmentTest {
	/**
	 * Set by openRanking; stopServer calls stop on it after every test, so it must be set before a
	 * test ends.
	 */
	private StubServer server;
	private BaseActivity activity;

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Starts the stub server on the given data folder and builds the main activity without its
	 * first fetch. It then clicks side-menu row 1, which opens the ranking, and returns the blog
	 * list that row shows.
	 */
	private ListView openRanking(String data) throws Exception {
		server = server(data);
		activity = mainWithoutFetch();
		((ListView) activity.findViewById(R.id.list_menu)).performItemClick(null, 1, 1);
		return (ListView) activity.findViewById(R.id.list_all_blog);
	}

	private static List<String> blogs(ListView list) {
		List<String> names = new ArrayList<String>();
		// The adapter is still null until the ranking's first answer arrives, so the check runs on
		// every pass and yields an empty list instead of throwing. Each row is a map, and only its
		// blogname key is read.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); ++i) {
			names.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("blogname").toString());
		}
		return names;
	}

	/**
	 * Scans the whole spinner for the row whose Genre id matches. If no row matches, the selection
	 * stays as it was. idle() then runs the work the selection queued.
	 */
	private void select(int spinner, int genreId) {
		Spinner genres = (Spinner) activity.findViewById(spinner);
		for (int i = 0; i < genres.getCount(); ++i) {
			if (((Genre) genres.getItemAtPosition(i)).id == genreId) {
				genres.setSelection(i);
			}
		}
		idle();
	}

	/** Waits for the ranking of the entry list to show, then for its entries. */
	private GridView awaitEntries(int count) throws Exception {
		// Both parts are needed: the grid only exists once the entry list has replaced the
		// ranking, and it must then hold exactly count entries.
		await(() -> activity.findViewById(R.id.list_feed) != null
				&& ((GridView) activity.findViewById(R.id.list_feed)).getCount() == count);
		return (GridView) activity.findViewById(R.id.list_feed);
	}

	@Test
	@Config(qualifiers = "ja")
	public void genreRankingInRankOrderWithJapaneseSubGenres() throws Exception {
		ListView list = openRanking(null);
		// The stub server sorts blogs by their rank column, which is why Gamma comes before Beta
		// here.
		await(() -> blogs(list).size() == 4);
		assertEquals(List.of("Alpha Blog", "Gamma Blog", "Beta Blog", "Delta Blog"), blogs(list));

		// Paused and resumed without being stopped, as under a dialog-style activity.
		Instrumentation instrumentation = ReflectionHelpers.getField(activity, "mInstrumentation");
		// The genre selection just after must still reach the fragment once it has been paused and
		// resumed this way.
		instrumentation.callActivityOnPause(activity);
		instrumentation.callActivityOnResume(activity);
		// Genre 4 keeps three of the four blogs. The stub matches a blog when either its genre
		// column or its sub-genre column equals the request's.
		select(R.id.spinner_genre, 4);
		await(() -> blogs(list).size() == 3);
		assertEquals(List.of("Gamma Blog", "Beta Blog", "Delta Blog"), blogs(list));
		Spinner subGenres = (Spinner) activity.findViewById(R.id.spinner_sub_genre);
		assertTrue(subGenres.isShown());
		// The ja qualifier makes the sub-genre names come out in Japanese.
		assertEquals("ゲーム", subGenres.getItemAtPosition(1).toString());

		// The sub-genre spinner's first selection asks for the whole genre again; let that answer come.
		for (int i = 0; i < 50; ++i) {
			idle();
			Thread.sleep(20);
		}
		select(R.id.spinner_sub_genre, 401);
		// Sub-genre 401 holds only Gamma Blog, and the activity title switches to the sub-genre's
		// name.
		await(() -> blogs(list).equals(List.of("Gamma Blog")));
		assertEquals("ゲーム", activity.getTitle().toString());
	}

	@Test
	public void rankedBlogOrTypedIdShowsItsEntriesTwentyAtATime() throws Exception {
		ListView list = openRanking(null);
		await(() -> blogs(list).size() == 4);
		// Clicking rank 1 opens that blog's entries. The stub returns them newest first, 20 per
		// request unless num says otherwise.
		list.performItemClick(null, 0, 0);
		GridView grid = awaitEntries(20);
		assertEquals("Alpha Blog", activity.getTitle().toString());
		// Selecting the last of the 20 rows makes the grid fetch the next page, which brings the
		// total to 25.
		grid.setSelection(19);
		awaitEntries(25);

		// Back returns from the entry grid to the ranking, whose options menu offers typing a blog
		// id.
		activity.onBackPressed();
		idle();
		menuItem(activity, R.id.menu_input_fc2_id);
		input(activity, "manual", "beta");
		GridView beta = awaitEntries(4);

		Feed first = (Feed) beta.getItemAtPosition(0);
		// Marked as favorite first so that the delete below can be seen clearing the flag.
		BlogTopics.feedDatabase.setFavorite(first.url, true);
		contextItem(beta, 0, R.id.menu_share);
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(first.title + " " + first.url, send.getStringExtra(Intent.EXTRA_TEXT));
		// Delete keeps the entry's row in the store, since getFeedByUrl still finds it, but clears
		// its favorite flag.
		contextItem(beta, 0, R.id.menu_delete);
		assertFalse(BlogTopics.feedDatabase.getFeedByUrl(first.url).favorite);
	}

	@Test
	public void informationEntryShowsThatBlog() throws Exception {
		openRanking(null);
		((ListView) activity.findViewById(R.id.list_menu)).performItemClick(null, 5, 5);
		awaitEntries(1);
		assertEquals(activity.getString(R.string.information_blog_title), activity.getTitle().toString());
	}

	@Test
	public void adultGenreAsksFirstAndDisagreeingGoesBackToAll() throws Exception {
		ListView list = openRanking(null);
		await(() -> blogs(list).size() == 4);
		// Genre 23 needs consent: the warning shows, and the ranking keeps its four blogs until
		// the warning is answered.
		select(R.id.spinner_genre, 23);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warning.isShowing());
		assertEquals(4, blogs(list).size());
		warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Declining puts the spinner back on position 0, the total ranking, and the title goes
		// back with it.
		assertEquals(0, ((Spinner) activity.findViewById(R.id.spinner_genre)).getSelectedItemPosition());
		assertEquals(activity.getString(R.string.genre_name_total_ranking), activity.getTitle().toString());
	}

	@Test
	public void serverErrorShowsTheErrorAndTheEmptyView() throws Exception {
		// StubServer answers 500 when a data file it reads cannot be opened. The fragment must
		// turn that answer into the server-error toast and show the empty view.
		openRanking("src/test/none");
		await(() -> activity.getString(R.string.error_server_error).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(activity.findViewById(R.id.text_empty).isShown());
	}
}
