package us.fc2.blogviewer.views;

import android.widget.TextView;

/** ランキングのための行データ保持クラス */
final class RankingRowHolder {
	/** ブログタイトルテキストビューの参照 */
	TextView blogNameView;
	/** 順位テキストビューの参照 */
	TextView rankView;
}
