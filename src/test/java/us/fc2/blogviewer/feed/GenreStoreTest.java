/*
 * Checks the genre list held by BlogTopics.feedManager: the shipped list, the hidden adult genre,
 * sub-genres and checked genres, including that checks survive a forced reload.
 */
package us.fc2.blogviewer.feed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import us.fc2.blogviewer.BlogTopics;

@RunWith(RobolectricTestRunner.class)
public class GenreStoreTest {
	private final GenreStore store = BlogTopics.feedManager;

	@Test
	public void shippedListLoads() {
		List<Genre> genres = store.getAllGenres();
		assertTrue(genres.size() >= 10);
		// The adult genre stays out of getAllGenres while showAdult is unset.
		assertFalse(genres.toString().contains("Adult"));
		store.showAdult = true;
		assertEquals("Adult", store.getGenreName(23));
		assertEquals(-1, store.getSubGenres(23).get(0).id);
		// With nothing checked, the result is null rather than an empty array.
		assertNull(store.getCheckedGenreIds());
	}

	@Test
	public void reloadKeepsCheckedGenres() {
		int first = store.getAllGenres().get(0).id;
		store.setChecked(first, true);
		store.setChecked(23, true);
		// With genre 4's row gone, a forced reload must restore it from the shipped list and keep
		// the checked ids in the order they were set.
		store.helper.getWritableDatabase().delete("genres", "genre_id = 4", null);

		store.forceReload = true;
		assertEquals(10, store.getGenres(10, 0).size());
		assertEquals("Games", store.getGenreName(4));
		assertArrayEquals(new int[] { first, 23 }, store.getCheckedGenreIds());
	}
}
