/*
 * Holds one blog entry and implements Parcelable for it. setThumbnail is the only writer of the
 * four size slots and recomputes thumbnailUrl on each call, so the Parcel constructor reads the
 * thumbnails through it to keep that field current.
 */
package us.fc2.blogviewer.feed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 1件のエントリー
 *
 * Stored values travel through a Parcel; the grid's display state (defaultThumbnail, animated,
 * updateCount, readCount) does not.
 */
public final class Feed implements Parcelable {

	/**
	 * Android looks up this static CREATOR field to rebuild Feed objects from a Parcel.
	 */
	public static final FeedCreator CREATOR = new FeedCreator();

	public String url;
	public String title;
	public String blogId;
	/** ブログのタイトル */
	public String author;
	public String body;
	public long publishDate;
	public long created;
	public long updated;
	/** アクセス日時、未アクセスなら0 */
	public long accessed;
	public boolean favorite;
	public int genreId;
	public int accessCount;
	/** 72, 144, 300, 600 のサムネイルURL */
	private String[] thumbnails = new String[4];
	/** The largest non-empty thumbnail URL, or null. */
	public String thumbnailUrl;

	public int defaultThumbnail;
	public boolean animated;
	public int updateCount;
	public int readCount;

	public Feed() {
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them. Adding or moving a field in
	 * one method without the other shifts every later value.
	 */
	public Feed(Parcel source) {
		url = source.readString();
		title = source.readString();
		blogId = source.readString();
		author = source.readString();
		body = source.readString();
		publishDate = source.readLong();
		created = source.readLong();
		updated = source.readLong();
		accessed = source.readLong();
		// The boolean travels as an int, 1 for true and 0 for false.
		favorite = source.readInt() == 1;
		genreId = source.readInt();
		accessCount = source.readInt();
		for (int i = 0; i < thumbnails.length; ++i) {
			setThumbnail(i, source.readString());
		}
	}

	/**
	 * @param index 0: 72, 1: 144, 2: 300, 3: 600
	 */
	public final void setThumbnail(int index, String thumbnail) {
		thumbnails[index] = thumbnail;
		thumbnailUrl = null;
		// The scan runs from the smallest slot to the largest and keeps the last non-empty one.
		// Slots {"s72", "s144", "", null} give "s144", and all-empty or null slots leave null.
		for (String t : thumbnails) {
			if (t != null && t.length() > 0) {
				thumbnailUrl = t;
			}
		}
	}

	@Override
	public int describeContents() {
		// 0: no special objects such as file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeString(title);
		dest.writeString(blogId);
		dest.writeString(author);
		dest.writeString(body);
		dest.writeLong(publishDate);
		dest.writeLong(created);
		dest.writeLong(updated);
		dest.writeLong(accessed);
		dest.writeInt(favorite ? 1 : 0);
		dest.writeInt(genreId);
		dest.writeInt(accessCount);
		for (String t : thumbnails) {
			dest.writeString(t);
		}
	}
}
