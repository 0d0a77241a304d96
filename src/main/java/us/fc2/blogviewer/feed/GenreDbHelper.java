/*
 * Creates the per-language genres table at version 2 and fills it from the shipped list through
 * GenreStore.
 */
package us.fc2.blogviewer.feed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class GenreDbHelper extends SQLiteOpenHelper {
	final GenreStore	store;

	public GenreDbHelper(final GenreStore store, final Context context, final String name) {
		super(context, name, null, 2);
		this.store = store;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS genres("
				+ "_id INTEGER PRIMARY KEY, "
				+ "sub_genre_id INTEGER DEFAULT 0, "
				+ "sub_genre_name TEXT DEFAULT '', "
				+ "genre_id INTEGER DEFAULT 0, "
				+ "genre_name TEXT DEFAULT '', "
				+ "checked INTEGER DEFAULT 0"
				+ ");");
		db.execSQL("CREATE INDEX idx_genre_id ON genres(genre_id);");
		db.execSQL("CREATE INDEX idx_sub_genre_id ON genres(sub_genre_id);");
		// The open database is passed in because loadGenres must not reopen it while it is still
		// being created.
		store.loadGenres(db);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// とりあえず既存のテーブルを全消しする。
		db.execSQL("DROP TABLE genres;");
		onCreate(db);
	}
}
