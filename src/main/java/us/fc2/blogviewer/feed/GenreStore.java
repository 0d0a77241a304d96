/*
 * Reads and updates a genre list kept in a per-language SQLite database, where each row pairs a
 * genre with one sub-genre and carries a checked flag. The list is filled from a tab-separated raw
 * resource when the database is created, or again on demand through forceReload. Top-level genres
 * are listed distinct and can hide id 23. The checked genres are handed out as an id array for
 * feed requests.
 */
package us.fc2.blogviewer.feed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import us.fc2.blogviewer.R;
import us.fc2.net.LocaleCodes;

public final class GenreStore {
	public GenreDbHelper helper;
	public Context context;
	public boolean	showAdult;
	/** Set to load the shipped genre list again before the next getGenres. */
	public boolean	forceReload;
	public boolean	loaded;

	public GenreStore(Context context) {
		this.showAdult = false;
		this.context = context;
		Locale current = Locale.getDefault();
		String code;
		code = LocaleCodes.getLanguageCode(current);
		// The database file name holds the language code, so each language has its own file and
		// genre list.
		String dbname = String.format("genre_%s.db", code);
		helper = new GenreDbHelper(this, context, dbname);
	}

	public final List<Genre> getAllGenres() {
		return getGenres(-1, -1);
	}

	/**
	 * サブジャンルでないジャンルを取得
	 * @param limit 取得件数
	 * @param offset 開始位置
	 */
	public final List<Genre> getGenres(int limit, int offset) {
		// The flag is cleared first so the reload runs once per request.
		if (forceReload) {
			forceReload = false;
			loadGenres(helper.getWritableDatabase());
		}
		SQLiteDatabase db = helper.getReadableDatabase();

		List<Genre> genres = new ArrayList<Genre>();
		String limitSql = "";
		// A limit needs both a positive count and a non-negative offset: limit 10 with offset 20
		// gives "20,10", which is rows 21 to 30. Anything else, such as getAllGenres' -1, -1,
		// reads every row.
		if(limit > 0 && offset >= 0) {
			limitSql = offset + "," + limit;
		} else {
			limitSql = null;
		}
		// DISTINCT on id and name collapses the one row per sub-genre into one row per genre.
		Cursor cursor = db.query(true, "genres", new String[] {"genre_id", "genre_name"},	// columns
				null, null,	// selections
				null, null,	// group by, having
				"_id ASC", limitSql);
		if(cursor != null && cursor.moveToFirst()) {
			int j = cursor.getColumnIndex("genre_id");
			int n = cursor.getColumnIndex("genre_name");
			do {
				int id = cursor.getInt(j);
				String name = cursor.getString(n);
				// Genre id 23 is left out unless showAdult is set.
				if(id != 23 || showAdult) {
					genres.add(new Genre(id, name));
				}
			} while(cursor.moveToNext());
		}
		if(cursor != null) {
			cursor.close();
		}
		return genres;
	}

	public final String getGenreName(int genre_id) {
		// セレクションパラメータのセット
		String selArgs[] = { Integer.toString(genre_id) };

		// カラムパラメータ
		String colArgs[] = { "genre_id", "genre_name" };

		// データベースオブジェクトの取得
		SQLiteDatabase db = helper.getReadableDatabase();

		// クエリの発行
		Cursor cursor = null;
		String genre_name = "Unknown Genre";
		try {
			cursor = db.query("genres", colArgs, "genre_id = ?",
					selArgs, null, null, null, "1");

			// With no matching row the fallback name is returned; the finally block still closes
			// the cursor.
			if(cursor == null) return genre_name;
			if(!cursor.moveToFirst()) return genre_name;

			genre_name = cursor.getString(cursor.getColumnIndex("genre_name"));
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}

		return genre_name;
	}

	public final String getSubGenreName(int sub_genre_id) {
		// セレクションパラメータのセット
		String selArgs[] = { Integer.toString(sub_genre_id) };

		// カラムパラメータ
		String colArgs[] = { "sub_genre_id", "sub_genre_name" };

		// データベースオブジェクトの取得
		SQLiteDatabase db = helper.getReadableDatabase();

		// クエリの発行
		Cursor cursor = null;
		String sub_genre_name = "Unknown Sub-genre";
		try {
			cursor = db.query("genres", colArgs, "sub_genre_id = ?",
					selArgs, null, null, null, "1");

			if(cursor == null) return sub_genre_name;
			if(!cursor.moveToFirst()) return sub_genre_name;

			sub_genre_name = cursor.getString(cursor.getColumnIndex("sub_genre_name"));
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}

		return sub_genre_name;
	}

	public final List<Genre> getSubGenres(int genre_id) {
		List<Genre> genres = new ArrayList<Genre>();
		String[] columns = { "sub_genre_id", "sub_genre_name" };
		String where = "genre_id = ?";
		String[] whereArgs = { Integer.toString(genre_id) };
		String groupby = null;
		String having = null;
		String orderby = null;
		String limit = null;
		SQLiteDatabase	db = helper.getReadableDatabase();
		Cursor	cursor = null;
		try {
			// No sub_genre_id filter is applied, so every distinct sub-genre pair for the genre is
			// returned, in no set order.
			cursor = db.query(true, "genres", columns, where, whereArgs, groupby, having, orderby, limit);

			if(cursor != null && cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(0);
					String name = cursor.getString(1);
					genres.add(new Genre(id, name));
				} while(cursor.moveToNext());
			}
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return genres;
	}

	public final void setChecked(int genre_id, boolean checked) {
		SQLiteDatabase	db;
		ContentValues values;
		db = helper.getWritableDatabase();
		values = new ContentValues();
		values.put("checked", checked ? 1 : 0);
		String[] args = {Integer.toString(genre_id)};
		// Matches every row with this genre id, the genre's own row and each sub-genre row alike.
		db.update("genres", values, "genre_id = ?", args);
	}

	public final int[] getCheckedGenreIds() {
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor cursor = null;
		int ids[] = null;
		try {
			// Only rows with sub_genre_id -1 are read, so sub-genre rows do not add ids.
			cursor = db.rawQuery("SELECT * FROM genres WHERE checked = 1 AND sub_genre_id = -1;", null);

			if(cursor != null && cursor.moveToFirst()) {
				ids = new int[cursor.getCount()];
				final int n = cursor.getColumnIndex("genre_id");
				int i = 0;
				do {
					ids[i++] = cursor.getInt(n);
				} while(cursor.moveToNext());
			}
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		// Returns null, not an empty array, when nothing is checked; FeedFetcher then sends no
		// genre parameter.
		return ids;
	}

	/**
	 * Fills the genres table from the list shipped in res/raw, keeping which genres are checked.
	 * Each row: genre_id, genre_name, sub_genre_id (-1 for the genre's own row), sub_genre_name.
	 */
	final void loadGenres(SQLiteDatabase db) {
		// Checked ids are saved before the delete so the reload can restore them.
		Set<String> checked = new HashSet<String>();
		Cursor cursor = db.rawQuery("SELECT genre_id FROM genres WHERE checked = 1;", null);
		while (cursor.moveToNext()) {
			checked.add(cursor.getString(0));
		}
		cursor.close();

		// Everything runs in one transaction: on an IOException, setTransactionSuccessful is
		// skipped, so endTransaction rolls back and the earlier rows stay.
		db.beginTransaction();
		try {
			db.delete("genres", null, null);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(R.raw.genres), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line must have at least four tab-separated fields.
				String[] row = line.split("\t");
				ContentValues values = new ContentValues();
				values.put("genre_id", row[0]);
				values.put("genre_name", row[1]);
				values.put("sub_genre_id", row[2]);
				values.put("sub_genre_name", row[3]);
				values.put("checked", checked.contains(row[0]) ? 1 : 0);
				db.insert("genres", null, values);
			}
			reader.close();
			db.setTransactionSuccessful();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
}
