/*
 * Stores and queries blog feed entries in an SQLite database opened through FeedDbHelper on the
 * file feeds.db, using a feeds table and an except_blog table of excluded blogs. Every read method
 * runs a SELECT *, turns each row into a Feed with cursorToFeed and closes its cursor in a finally
 * block, so no match gives an empty list or null. saveFeeds inserts or updates downloaded entries
 * keyed on feed_url, while setFavorite, markAccessed and addExceptBlog change single rows.
 * searchFeeds hides every blog listed in except_blog.
 */
package us.fc2.blogviewer.feed;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import us.fc2.util.DebugLog;

/**
 * フィードデータにアクセスするデータアクセサオブジェクトクラス
 * 
 */
public final class FeedDao {
	
	/** データベースヘルパー */
	public FeedDbHelper database;
	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public FeedDao(Context context) {
		// The helper is given this DAO as well as the context, and every query below opens its
		// database through this one field.
		database = new FeedDbHelper(this, context, "feeds.db");
	}
	
	/**
	 * URLをキーにしてフィードを取得します
	 * 
	 * @param url
	 * @return Feed
	 */
	public final Feed getFeedByUrl(String url) {
		// Returns null, not an empty Feed, when no row has this URL; LIMIT 1 keeps only the first
		// match.
		Feed ret = null;
		String query = "SELECT * FROM feeds WHERE feed_url = ? LIMIT 1;";
		String[] args = { url };
		
		final SQLiteDatabase db = database.getReadableDatabase();
		Cursor cursor = null;
		
		try {
			cursor = db.rawQuery(query, args);
			if (cursor != null && cursor.moveToFirst()) {
				ret = cursorToFeed(cursor);
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return ret;
	} // #getFeedByUrl(String)
	
	/**
	 * ブログIDをキーにしてフィードを取得します
	 * 
	 * @param blog_id
	 * @param offset
	 * @return List<Feed>
	 */
	public final List<Feed> getFeedsByBlog(String blog_id, int offset, boolean accessed_only) {
		// Pages through one blog's entries newest first. The offset is joined into the SQL text
		// while blog_id is bound, so offset 40 skips 40 rows and returns rows 41 to 60, or fewer
		// near the end.
		List<Feed> ret = new ArrayList<>();
		String[] args = { blog_id };
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT * FROM feeds WHERE blog_id = ? ");
		
		if (accessed_only) {
			// 未アクセスのデータだけを抽出
			builder.append("AND accessed = 0 ");
		}
		
		// Each call returns at most 20 rows, starting at the given row offset.
		builder.append("ORDER BY publish_date DESC LIMIT 20 OFFSET " + offset + ";");
		
		DebugLog.debug();
		
		final SQLiteDatabase db = database.getReadableDatabase();
		Cursor cursor = null;
		
		try {
			cursor = db.rawQuery(builder.toString(), args);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					ret.add(cursorToFeed(cursor));
				}
				while (cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return ret;
	} // #getFeedsByBlog(String, int, boolean)
	
	/**
	 * フィードをDBから取得します
	 * 
	 * @param key_word
	 * @param row_count 取得件数を指定します。1以下が指定された場合は制限しません
	 * @param genre_ids
	 * @param accessed_only アクセスしたデータを除外する場合はtrueを設定してください
	 * @param order どういう順序で取得すべきか
	 *   0 ... 新しい順
	 *   1 ... アクセス数が多い順
	 * @return List<Feed>
	 */
	@SuppressWarnings("ConstantConditions")
	public final List<Feed> searchFeeds(String key_word,
			int row_count,
			int[] genre_ids,
			boolean accessed_only,
			int order) {
		
		// Keyword patterns go into args as bound parameters, while the time limits, genre IDs and
		// row count are numbers written straight into the SQL text.
		List<Feed> ret = new ArrayList<>();
		List<String> args = new ArrayList<>();
		
		StringBuilder builder = new StringBuilder();
		// Rows dated more than one day ahead are dropped: 1000 * 60 * 60 * 24 is 86,400,000 ms, so
		// publish_date must be below now plus that. Feeds whose blog_id appears in except_blog are
		// excluded.
		builder.append("SELECT * FROM feeds AS f WHERE NOT EXISTS " +
				"(SELECT * FROM except_blog AS e WHERE f.blog_id = e.blog_id) " +
				"AND publish_date < " + (System.currentTimeMillis() + (1000 * 60 * 60 * 24)) + " ");
		
		if (key_word != null && key_word.length() > 0) {
			// キーワードはバインド引数として渡す
			builder.append("AND (feed_title LIKE ? " +
					"OR blog_id LIKE ? " +
					"OR blog_title LIKE ?) ");
			// One pattern is bound three times, once per LIKE, so a keyword abc matches any feed
			// title, blog ID or blog title containing abc.
			String pattern = "%" + key_word + "%";
			args.add(pattern);
			args.add(pattern);
			args.add(pattern);
		}
		
		if (accessed_only) {
			// 未アクセスのデータだけを抽出
			builder.append("AND accessed = 0 ");
		}
		
		// A null or empty array adds no genre filter; {3, 7} becomes AND (genre_id = 3 OR genre_id
		// = 7 ) in the WHERE clause.
		if (genre_ids != null && genre_ids.length > 0) {
			builder.append("AND (");
			boolean isFirst = true;
			
			for (int genre_id : genre_ids) {
				if (isFirst == false) {
					builder.append("OR ");
				}
				isFirst = false;
				builder.append("genre_id = " + genre_id + " ");
			}
			
			builder.append(") ");
		}
		
		// Order 1 narrows to the past 24 hours and sorts by access_count; any other value, not
		// only 0, sorts newest first.
		if (order == 1) {
			// アクセス数の多い順
			long date_range = 1000 * 60 * 60 * 24;
			builder.append("AND publish_date > " + (System.currentTimeMillis() - date_range) + " ");
			builder.append("ORDER BY access_count DESC ");
		} else {
			// 新しい順
			builder.append("ORDER BY publish_date DESC ");
		}
		
		// Only counts of 2 or more add a LIMIT, so 1, 0 or a negative count returns every matching
		// row.
		if (1 < row_count) {
			builder.append("LIMIT " + row_count);
		}
		
		String query = builder.toString();
		
		DebugLog.debug();
		
		final SQLiteDatabase db = database.getReadableDatabase();
		Cursor cursor = null;
		
		try {
			// With no keyword there are no placeholders, so null is passed instead of an empty
			// array.
			cursor = db.rawQuery(query, args.isEmpty() ? null : args.toArray(new String[args.size()]));
			if (cursor != null && cursor.moveToFirst()) {
				do {
					ret.add(cursorToFeed(cursor));
				} 
				while (cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return ret;
	} // #searchFeeds(String, int, int[], boolean, int)
	
	/**
	 * お気に入り登録されたフィードを取得します
	 * 
	 * @return List<Feed>
	 */
	public final List<Feed> getFavoriteFeeds() {
		// Favorites come back with the largest accessed value first, so the most recently marked
		// favorite leads and rows with accessed 0 come last.
		Cursor cursor = null;
		List<Feed> ret = new ArrayList<>();
		
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT * FROM feeds " +
				"WHERE favorite = 1 " +
				"ORDER BY accessed DESC;");
		
		DebugLog.debug();
		
		// データを取得
		final SQLiteDatabase db = database.getReadableDatabase();
		
		try {
			cursor = db.rawQuery(builder.toString(), null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					ret.add(cursorToFeed(cursor));
				} 
				while (cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return ret;
	} // #getFavoriteFeeds()
	
	/**
	 * アクセス済みのフィードを取得します
	 * 
	 * @return List<Feed>
	 */
	public final List<Feed> getAccessedFeeds() {
		Cursor cursor = null;
		// accessed holds the time given to markAccessed, so a descending sort lists the latest
		// access first; rows still at 0 are left out.
		String query = "SELECT * FROM feeds WHERE accessed != 0 ORDER BY accessed DESC;";
		List<Feed> ret = new ArrayList<>();
		
		DebugLog.debug();
		
		SQLiteDatabase db = database.getReadableDatabase();
		
		try {
			cursor = db.rawQuery(query, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					ret.add(cursorToFeed(cursor));
				} 
				while (cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return ret;
	} // #getAccessedFeeds()
	
	/**
	 * フィードのリストをDBに登録します
	 * 
	 * @param entries
	 */
	public final synchronized void saveFeeds(List<Map<String, String>> entries) {
		// A null list is ignored. All entries share one transaction: if any update or insert
		// throws, endTransaction runs without setTransactionSuccessful and none of the batch is
		// kept.
		if (entries == null) {
			return;
		}
		
		SQLiteDatabase db = database.getWritableDatabase();
		
		try {
			db.beginTransaction();
			
			for (Map<String, String> entry : entries) {
				// フィードのURLを取得
				String url = entry.get("url");
				
				// Entries without a url key are skipped, since feed_url is the key that matches
				// existing rows.
				if (url != null) {
					// 現在時刻を取得
					long now = System.currentTimeMillis();
					
					// データを追加・更新
					ContentValues values = new ContentValues();
					values.put("feed_title", entry.get("title"));
					values.put("blog_id", entry.get("blog_id"));
					values.put("blog_title", entry.get("blog_title"));
					values.put("updated", now);
					values.put("thumbnail_72", entry.get("type_72"));
					values.put("thumbnail_144", entry.get("type_144"));
					values.put("thumbnail_300", entry.get("type_w300"));
					values.put("thumbnail_600", entry.get("type_w600"));
					// A date string that does not parse is stored as the current time.
					values.put("publish_date", parseDate(entry.get("date")));
					values.put("genre_id", entry.get("genre"));
					
					// フィードに本文を追記・更新
					if(entry.containsKey("body")) {
						final String body = entry.get("body");
						values.put("blog_body", body);
					}
					if(entry.containsKey("extend")) {
						final String more = entry.get("extend");
						values.put("blog_more", more);
					}
					values.put("access_count", entry.get("pv"));
					
					// フィードのURLをキーにして更新し、該当がなければ追加する
					long result = db.update(
							"feeds",
							values,
							"feed_url = ?",
							new String[]{ url });
					
					// update returns the number of matching rows; 0 means the URL is new, so the
					// same values plus feed_url, created and favorite 0 are inserted. created and
					// favorite are not written on update, so an existing row keeps its creation
					// time and favorite flag.
					if (result <= 0) {
						// データを追加
						DebugLog.debug();
						
						values.put("feed_url", url);
						values.put("created", now);
						values.put("favorite", 0);
						
						db.insert("feeds", null, values);
					} else {
						// データを更新
						DebugLog.debug();
					}
				}
			}
			
			db.setTransactionSuccessful();
			
			
		} finally {
			db.endTransaction();
		}
	} // #saveFeeds(List<Map<String, String>>)
	
	/**
	 * フィードにお気に入り登録をします
	 * 
	 * @param feed_url
	 * @param favorite
	 * @return boolean
	 */
	@SuppressWarnings("UnnecessaryLocalVariable")
	public final boolean setFavorite(String feed_url, boolean favorite) {
		// Returns false for a null URL or when no row has that URL; the transaction is committed
		// only when a row changed.
		boolean ret = false;
		
		if (feed_url != null) {
			SQLiteDatabase db = database.getWritableDatabase();
			
			try {
				db.beginTransaction();
				
				String whereClause = "feed_url = ?";
				String[] args = { feed_url };
				
				ContentValues values = new ContentValues();
				values.put("favorite", favorite ? 1 : 0);
				
				long result = db.update("feeds", values, whereClause, args);
				
				ret = result > 0;
				
				if (ret) {
					DebugLog.debug();
					db.setTransactionSuccessful();
				}
			} finally {
				db.endTransaction();
			}
		}
		
		return ret;
	} // #setFavorite(String, boolean)
	
	/**
	 * フィードをアクセス済み状態にします
	 * 
	 * 引数を省略すると現在日時を登録します
	 * 
	 * @param feed_url
	 * @return boolean
	 */
	public final boolean markAccessed(String feed_url) {
		// Uses the current time in milliseconds as the access time.
		return markAccessed(feed_url, System.currentTimeMillis());
	} // #markAccessed(String)
	
	/**
	 * フィードをアクセス済み状態にします
	 * 
	 * @param feed_url
	 * @param accessed
	 * @return boolean
	 */
	@SuppressWarnings("UnnecessaryLocalVariable")
	public final boolean markAccessed(String feed_url, long accessed) {
		// The stored value is what getAccessedFeeds and getFavoriteFeeds sort on. A null or
		// unknown URL returns false, and the transaction then ends without being marked
		// successful.
		boolean ret = false;
		
		if (feed_url != null) {
			SQLiteDatabase db = database.getWritableDatabase();
			
			try {
				db.beginTransaction();
				
				String whereClause = "feed_url = ?";
				String[] args = { feed_url };
				
				ContentValues values = new ContentValues();
				values.put("accessed", accessed);

				long result = db.update("feeds", values, whereClause, args);
				
				ret = result > 0;
				
				if (ret) {
					DebugLog.debug();
					db.setTransactionSuccessful();
				}
			} finally {
				db.endTransaction();
			}
		}
		
		return ret;
	} // #markAccessed(String, long)
	
	/**
	 * データベースの1レコードをフィードオブジェクトに変換します
	 * 
	 * @param cursor
	 * @return Feed
	 */
	private static Feed cursorToFeed(Cursor cursor) {
		// Columns are read by position from SELECT *, so these indexes follow the column order of
		// the feeds table. Only a stored favorite of exactly 1 counts as true.
		Feed feed = new Feed();
		feed.url = cursor.getString(0);
		feed.title = cursor.getString(1);
		feed.blogId = cursor.getString(2);
		feed.author = cursor.getString(3);
		feed.publishDate = cursor.getLong(12);
		feed.created = cursor.getLong(4);
		feed.updated = cursor.getLong(5);
		feed.accessed = cursor.getLong(6);
		feed.favorite = cursor.getInt(7) == 1;
		// Thumbnail slots 0 to 3 take thumbnail_72, thumbnail_144, thumbnail_300 and thumbnail_600
		// in that order.
		feed.setThumbnail(0, cursor.getString(8));   // 72
		feed.setThumbnail(1, cursor.getString(9));   // 144
		feed.setThumbnail(2, cursor.getString(10));  // 300
		feed.setThumbnail(3, cursor.getString(11));  // 600
		feed.genreId = cursor.getInt(13); 		// ジャンルID
		feed.accessCount = cursor.getInt(16); 		// アクセス数
		feed.body = cursor.getString(14); 		// blog_body
		
		return feed;
	} // #cursorToFeed(Cursor)
	
	/**
	 * 文字列の日付を数値変換します
	 * 
	 * @param string_date
	 * @return long
	 */
	@SuppressLint("SimpleDateFormat")
	@SuppressWarnings("ResourceType")
	private static long parseDate(String string_date) {
		// A new formatter is built per call because SimpleDateFormat instances are not
		// thread-safe. Text that does not match yyyy-MM-dd HH:mm:ss throws ParseException, and the
		// current time is returned, so such a feed sorts as just published.
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendar;
		
		try {
			// The string is a JST time, whatever the device's time zone.
			format.setTimeZone(TimeZone.getTimeZone("JST"));
			Date date = format.parse(string_date);
			// The calendar is set to the parsed instant, so getTimeInMillis returns the epoch
			// milliseconds of that JST time.
			calendar = Calendar.getInstance(TimeZone.getTimeZone("JST"));
			calendar.setTime(date);
		} catch (ParseException e) {
			return System.currentTimeMillis();
		}
		
		return calendar.getTimeInMillis();
	} // #parseDate(String)
	
	/**
	 * 除外するブログを登録します
	 * 
	 * @param blog_id
	 * @param blog_name 
	 */
	public final void addExceptBlog(String blog_id, String blog_name) {
		// A null blog ID is ignored, and a null name is stored as an empty string.
		if(blog_id == null) {
			return;
		}
		
		if(blog_name == null) {
			blog_name = "";
		}
		
		final SQLiteDatabase db = database.getWritableDatabase();
		final String[] args = { blog_id };
		Cursor cursor = null;
		
		try {
			// ブログ情報がすでに登録されているかを確認
			cursor = db.query(
					"except_blog",
					null,
					"blog_id = ?",
					args,
					null,
					null,
					null);
			
			// An existing blog_id is left as it is, so repeated calls add no duplicate row. Once a
			// blog is inserted, searchFeeds hides all of its feeds.
			if (cursor == null || cursor.moveToFirst() == false) {
				// 登録されていない場合は登録
				final ContentValues values = new ContentValues(1);
				values.put("blog_id", blog_id);
				values.put("blog_name", blog_name);
				db.insert("except_blog", null, values);
			}
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	} // addExceptBlog
	
} // class FeedDao
