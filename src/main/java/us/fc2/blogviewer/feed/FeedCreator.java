/*
 * Rebuilds Feed objects from a Parcel through Feed's Parcel constructor, and makes Feed arrays of
 * the requested size.
 */
package us.fc2.blogviewer.feed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * パーセル作成クラス
 * 指定された Parcel から Feed オブジェクトを作成し返します
 * 
 */
final class FeedCreator implements Parcelable.Creator {
	
	@Override
	public Feed createFromParcel(Parcel source) {
		return new Feed(source);
	}

	@Override
	public Feed[] newArray(int size) {
		return new Feed[size];
	}
	
} // FeedCreator
