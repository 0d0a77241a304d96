/*
 * Creates and migrates the SQLite schema for stored feed entries and for a list of excluded blogs.
 * The feeds table is keyed by feed URL and indexed by blog id, favorite and accessed time.
 * except_blog is indexed by blog id.
 */
package us.fc2.blogviewer.feed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import us.fc2.util.DebugLog;

public final class FeedDbHelper extends SQLiteOpenHelper {
	final FeedDao	store;

	public FeedDbHelper(final FeedDao dao, final Context context, final String name) {
		// Schema version 5; raising it makes existing databases run onUpgrade with their stored
		// version.
		super(context, name, null, 5);
		store = dao;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS feeds("
				+ "feed_url TEXT PRIMARY KEY, "
				+ "feed_title TEXT DEFAULT '', "
				+ "blog_id TEXT DEFAULT '', "
				+ "blog_title TEXT DEFAULT '', "
				+ "created INTEGER DEFAULT 0, "
				+ "updated INTEGER DEFAULT 0, "
				+ "accessed INTEGER DEFAULT 0, "
				+ "favorite INTEGER DEFAULT 0, "
				+ "thumbnail_72 TEXT DEFAULT '', "
				+ "thumbnail_144 TEXT DEFAULT '', "
				+ "thumbnail_300 TEXT DEFAULT '', "
				+ "thumbnail_600 TEXT DEFAULT '', "
				+ "publish_date INTEGER DEFAULT 0, "
				+ "genre_id INTEGER DEFAULT 0, "
				+ "blog_body TEXT DEFAULT '', "
				+ "blog_more TEXT DEFAULT '', "
				+ "access_count INTEGER DEFAULT 0);");
		DebugLog.log();

		db.execSQL("CREATE INDEX idx_feeds_blog_id ON feeds(blog_id);");
		DebugLog.log();
		// Descending indexes serve queries ordered by favorite and by accessed time, highest
		// first.
		db.execSQL("CREATE INDEX idx_feeds_favorite ON feeds(favorite DESC);");
		DebugLog.log();
		db.execSQL("CREATE INDEX idx_feeds_history ON feeds(accessed DESC);");
		DebugLog.log();

		db.execSQL("CREATE TABLE IF NOT EXISTS except_blog("
				+ "_id INTEGER PRIMARY KEY, "
				+ "blog_id TEXT DEFAULT '', "
				+ "blog_name TEXT DEFAULT '');");
		DebugLog.log();

		db.execSQL("CREATE INDEX idx_except_blog_id ON except_blog(blog_id);");
		DebugLog.log();
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The steps are cumulative and run in order: a version 2 database gets genre_id, the two
		// body columns and access_count, while a version 4 database gets only access_count, so
		// both end with the columns onCreate makes.
		if(oldVersion <= 2) {
			// add column "genre_id"
			db.execSQL("ALTER TABLE feeds ADD genre_id INTEGER;");
			DebugLog.log();
		}
		if(oldVersion <= 3) {
			// add blog body columns
			db.execSQL("ALTER TABLE feeds ADD blog_body TEXT DEFAULT '';");
			db.execSQL("ALTER TABLE feeds ADD blog_more TEXT DEFAULT '';");
			DebugLog.log();
			DebugLog.log();
		}
		if(oldVersion <= 4) {
			// add access count column
			db.execSQL("ALTER TABLE feeds ADD access_count INTEGER DEFAULT 0;");
			DebugLog.log();
		}
	}
}
