/*
 * Holds the child views of one feed row so getView can refill a recycled row without looking them
 * up again, plus the adapter that created it.
 */
package us.fc2.blogviewer.views;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * フィードのデータホルダ
 */
final class FeedRowHolder {
	/** サムネイル */
	ImageView thumbnailView;
	/** ジャンル */
	TextView genreView;
	/** タイトル */
	TextView titleView;
	/** 作成者名 */
	TextView authorView;
	/** 成人向け等非表示 */
	TextView safetyFilterView;
	/** 既読インジケータ */
	ImageView indicatorView;
	
	/** 参照用 */
	final FeedListAdapter adapter;
	
	FeedRowHolder(FeedListAdapter adapter){
		this.adapter = adapter;
	}
}
