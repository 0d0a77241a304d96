/*
 * Exercises the entry store shared through BlogTopics.feedDatabase. It saves raw entry maps of the
 * kind a server answer yields and reads them back as Feed objects. It also marks entries accessed
 * or favorite, filters and orders searches, pages through one blog and carries a Feed through a
 * parcelled Intent. entry takes a URL, title, blog id, genre, access count and minutes ago.
 * storeThree saves Entry a, b and c.
 */
package us.fc2.blogviewer.feed;

import static org.junit.Assert.*;
import static us.fc2.blogviewer.Fixtures.entry;
import static us.fc2.blogviewer.Fixtures.storeThree;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import us.fc2.blogviewer.BlogTopics;

@RunWith(RobolectricTestRunner.class)
public class FeedDaoTest {
	/**
	 * The same store the app uses, so rows saved here are what the code under test sees through
	 * BlogTopics.
	 */
	private final FeedDao dao = BlogTopics.feedDatabase;

	private static List<String> titles(List<Feed> feeds) {
		List<String> titles = new ArrayList<String>();
		for (Feed feed : feeds) {
			titles.add(feed.title);
		}
		return titles;
	}

	@Test
	public void savedEntryReadsBackWithItsOwnValues() {
		// Dated 60 minutes back, with genre 4 and an access count of 7.
		Map<String, String> map = entry("http://one.example/a", "Entry a", "one", 4, 7, 60);
		map.put("type_144", "http://img.example/144.png");
		// With both type_144 and type_w300 present, the stored thumbnail is the w300 one.
		map.put("type_w300", "http://img.example/300.png");
		map.put("body", "text");
		dao.saveFeeds(Collections.singletonList(map));

		Feed feed = dao.getFeedByUrl("http://one.example/a");
		// A fresh save is neither accessed nor favorite. created is stamped at save time, so it
		// falls well after the hour-old publish date, and updated starts equal to it.
		assertEquals(0L, feed.accessed);
		assertFalse(feed.favorite);
		long hourAgo = System.currentTimeMillis() - 3600000L;
		assertTrue(Math.abs(feed.publishDate - hourAgo) < 2000);
		assertTrue(feed.created >= hourAgo + 3000 && feed.created == feed.updated);
		assertEquals("one blog", feed.author);
		assertEquals(4, feed.genreId);
		assertEquals(7, feed.accessCount);
		assertEquals("text", feed.body);
		assertEquals("http://img.example/300.png", feed.thumbnailUrl);

		// Both updates report true for a stored URL; markAccessed reports false when no row has
		// the URL.
		assertTrue(dao.markAccessed(feed.url, 1234L));
		assertTrue(dao.setFavorite(feed.url, true));
		feed = dao.getFeedByUrl(feed.url);
		assertEquals(1234L, feed.accessed);
		assertTrue(feed.favorite);
		assertEquals(1, dao.getAccessedFeeds().size());
		assertFalse(dao.markAccessed("http://none.example/", 1L));
	}

	@Test
	public void searchFeedsFiltersAndOrders() {
		storeThree();
		dao.saveFeeds(Collections.singletonList(entry("http://two.example/old", "Old", "two", 4, 99, 2 * 24 * 60)));
		dao.saveFeeds(Collections.singletonList(entry("http://two.example/next", "Next", "two", 4, 99, -3 * 24 * 60)));

		// Order 0 is newest first. Next, dated three days in the future, is left out, while Old,
		// two days back, stays.
		assertEquals(List.of("Entry c", "Entry b", "Entry a", "Old"), titles(dao.searchFeeds(null, 0, null, false, 0)));
		// Order 1 gives a different order over the same three entries and leaves Old out.
		assertEquals(List.of("Entry b", "Entry c", "Entry a"), titles(dao.searchFeeds(null, 0, null, false, 1)));
		// The text filter matches "y a" anywhere inside the title "Entry a".
		assertEquals(List.of("Entry a"), titles(dao.searchFeeds("y a", 0, null, false, 0)));
		assertEquals(List.of("Entry c", "Old"), titles(dao.searchFeeds(null, 0, new int[] { 4 }, false, 0)));
		// The second argument caps the result, so 2 keeps only the two newest entries.
		assertEquals(List.of("Entry c", "Entry b"), titles(dao.searchFeeds(null, 2, null, false, 0)));

		// Adding the same excluded blog twice must not fail, and afterwards every entry of blog
		// two drops out of the search.
		dao.addExceptBlog("two", "two blog");
		dao.addExceptBlog("two", "two blog");
		assertEquals(List.of("Entry b", "Entry a"), titles(dao.searchFeeds(null, 0, null, false, 0)));

		// With true, the search keeps only entries never accessed. Once b is marked and blog two
		// is still excluded, only a is left.
		dao.markAccessed("http://one.example/b");
		assertEquals(List.of("Entry a"), titles(dao.searchFeeds(null, 0, null, true, 0)));
	}

	@Test
	public void getFeedsByBlogPagesBy20() {
		List<Map<String, String>> entries = new ArrayList<Map<String, String>>();
		for (int i = 0; i < 25; ++i) {
			// Entry i is dated i minutes ago, so newest first puts Entry 0 on top and the page at
			// offset 20 holds Entries 20 to 24.
			entries.add(entry("http://one.example/" + i, "Entry " + i, "one", 1, 0, i));
		}
		dao.saveFeeds(entries);
		assertEquals(20, dao.getFeedsByBlog("one", 0, false).size());
		List<Feed> rest = dao.getFeedsByBlog("one", 20, false);
		assertEquals(List.of("Entry 20", "Entry 21", "Entry 22", "Entry 23", "Entry 24"), titles(rest));
	}

	@Test
	public void feedListSurvivesTheIntent() {
		storeThree();
		dao.setFavorite("http://one.example/b", true);
		dao.markAccessed("http://one.example/b", 42L);
		Feed sent = dao.getFeedByUrl("http://one.example/b");
		// setThumbnail fills thumbnailUrl, which must also survive the parcel.
		sent.setThumbnail(1, "http://img.example/b.png");
		ArrayList<Feed> feeds = new ArrayList<Feed>(Collections.singletonList(sent));

		Intent intent = new Intent().putParcelableArrayListExtra("feeds", feeds);
		Parcel parcel = Parcel.obtain();
		// Writing and re-reading the whole Intent puts the Feed through its Parcelable code. The
		// class loader must be set before the extras are read so that Feed can be found.
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent received = Intent.CREATOR.createFromParcel(parcel);
		received.setExtrasClassLoader(Feed.class.getClassLoader());
		Feed feed = received.<Feed>getParcelableArrayListExtra("feeds").get(0);

		assertEquals(sent.url, feed.url);
		assertEquals(sent.title, feed.title);
		assertEquals("one", feed.blogId);
		assertEquals(sent.author, feed.author);
		assertEquals(sent.publishDate, feed.publishDate);
		assertEquals(sent.created, feed.created);
		assertEquals(sent.updated, feed.updated);
		assertEquals(42L, feed.accessed);
		assertTrue(feed.favorite);
		assertEquals(1, feed.genreId);
		// 30 is the access count that storeThree gives Entry b.
		assertEquals(30, feed.accessCount);
		assertEquals("http://img.example/b.png", feed.thumbnailUrl);
	}
}
