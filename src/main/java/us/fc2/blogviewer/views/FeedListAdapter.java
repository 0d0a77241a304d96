/*
 * Binds a list of Feed objects to list rows, reusing row views through a FeedRowHolder kept in
 * each row's tag. The constructor gathers what getView needs once: the genre list, the shared
 * request queue with a new image cache, the title regex, the hide setting and the label colors.
 * For each row getView fills title, author, a status indicator and a genre label. It then picks
 * one of three thumbnail sources: a filtered placeholder, a network image, or a random built-in
 * picture remembered on the feed. Callers change the list with addFeeds or clearFeeds and then
 * notify the adapter so the list redraws.
 */
package us.fc2.blogviewer.views;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import us.fc2.blogviewer.BlogTopics;
import us.fc2.blogviewer.R;
import us.fc2.blogviewer.feed.Feed;
import us.fc2.blogviewer.feed.Genre;
import us.fc2.util.AppPreferences;
import us.fc2.util.LruImageCache;
import us.fc2.util.ThumbnailImageListener;

/**
 * フィードをリスト表示するアダプタ
 */
public final class FeedListAdapter extends BaseAdapter {
	/** フィード一覧 */
	public List<Feed> feeds = new ArrayList<Feed>();
	/** フィードのジャンル */
	private List<Genre> genres;
	
	/** コンテクスト */
	private Context context;
	/** レイアウト生成 */
	private LayoutInflater inflater;
	/** リクエストキュー */
	private RequestQueue requestQueue;
	/** イメージローダ */
	private ImageLoader imageLoader;
	
	/** 以下はジャンルラベルの色 */
	private int adultTextColor;
	private int adultLabelColor;
	private int otherTextColor;
	private int otherLabelColor;
	
	/** デフォルトのサムネイル */
	private static int[] DEFAULT_THUMBNAILS = {
		R.drawable.default_thumbnail_1,
		R.drawable.default_thumbnail_2,
		R.drawable.default_thumbnail_3,
		R.drawable.default_thumbnail_4,
		R.drawable.default_thumbnail_5,
		R.drawable.default_thumbnail_6,
		R.drawable.default_thumbnail_7,
		R.drawable.default_thumbnail_8,
		R.drawable.default_thumbnail_9,
		R.drawable.default_thumbnail_10,
		R.drawable.default_thumbnail_11,
		R.drawable.default_thumbnail_12,
		R.drawable.default_thumbnail_13,
		R.drawable.default_thumbnail_14,
		R.drawable.default_thumbnail_15,
		R.drawable.default_thumbnail_16,
		R.drawable.default_thumbnail_17,
		R.drawable.default_thumbnail_18,
		R.drawable.default_thumbnail_19,
		R.drawable.default_thumbnail_20
	};
	/** サムネイルをランダムに選ぶためのリスト */
	private List<Integer> thumbnailPool = new ArrayList<Integer>();
	/** センサーフィルター用のpattern */
	private Pattern censorPattern;
	/** 成人向け非表示設定 */
	private boolean hideCensorialImages;
	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public FeedListAdapter(Context context){
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// デフォルトサムネイル設定
		for(int thumb : DEFAULT_THUMBNAILS){
			thumbnailPool.add(thumb);
		}
		
		// The regex is built once here; getView tests each title with find(), so a match anywhere
		// in the title is enough.
		censorPattern = Pattern.compile(context.getString(R.string.regex_censorial_image));
		
		requestQueue = BlogTopics.requestQueue;
		// Each adapter gets its own in-memory image cache over the app-wide request queue, so
		// thumbnails cached here are not shared with other adapters that build their own loader.
		imageLoader = new ImageLoader(requestQueue, new LruImageCache());
		
		BlogTopics.feedManager.loaded = true;
		
		// Genres are fetched once here; getView only looks names up in this list and never
		// refreshes it.
		genres = BlogTopics.feedManager.getAllGenres();
		
		// 成人向け画像非表示設定の読み込み
		hideCensorialImages = new AppPreferences(context).getBoolean(R.string.pref_key_hidden_censorial_image, true);
		
		// 色の設定
		Resources res = context.getResources();
		adultLabelColor = res.getColor(R.color.adult_genre_label);
		adultTextColor = res.getColor(R.color.adult_genre_text);
		otherLabelColor = res.getColor(R.color.other_genre_label);
		otherTextColor = res.getColor(R.color.other_genre_text);
	}
	
	/**
	 * フィードを追加する
	 * @param feeds 追加するFeedのリスト
	 */
	public final void addFeeds(List<Feed> feeds){
		// Appends after the existing feeds, keeping their order; the adapter is not notified here,
		// so callers call notifyDataSetChanged to redraw.
		this.feeds.addAll(feeds);
	}

	/**
	 * フィードをクリアする
	 */
	public final void clearFeeds(){
		feeds.clear();
	}
	
	@Override
	public final int getCount() {
		return (feeds == null) ? 0 : feeds.size();
	}

	@Override
	public final Object getItem(int position) {
		// Returns null instead of throwing for a position at or past the end, e.g. position 5 of a
		// 5-feed list.
		return (feeds != null && feeds.size() > position) ? feeds.get(position) : null;
	}

	/** 使わないけど定義は必要 */
	@Override
	public final long getItemId(int position) {		return 0;	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		FeedRowHolder holder = null;
		// A new row is inflated and its child views are looked up once; the holder stored as the
		// tag lets a recycled row skip findViewById.
		if(convertView == null){
			holder = new FeedRowHolder(this);
			convertView = inflater.inflate(R.layout.feed_list_row, null);
			holder.thumbnailView = (ImageView)convertView.findViewById(R.id.image_thumbnail);
			holder.genreView = (TextView)convertView.findViewById(R.id.text_genre);
			holder.titleView = (TextView)convertView.findViewById(R.id.text_title);
			holder.authorView = (TextView)convertView.findViewById(R.id.text_author);
			holder.safetyFilterView = (TextView)convertView.findViewById(R.id.text_safety_filter);
			holder.indicatorView = (ImageView)convertView.findViewById(R.id.indicator);
			convertView.setTag(holder);
		}
		else{
			holder = (FeedRowHolder)convertView.getTag();
		}
		
		// An out-of-range position or a null feed returns the row as it is, without touching its
		// views.
		if(feeds.size() <= position){
			return convertView;
		}
		Feed feed = feeds.get(position);
		
		if(feed == null){
			return convertView;
		}

		// フィード名取得
		String title = feed.title;
		// A null title or author clears the recycled view's old text.
		if(title != null){
			holder.titleView.setText(title);
		}
		else{
			holder.titleView.setText("");
		}
		
		//一番目のアイコン：既読インジケータ
		if(feed.favorite == true){
			// The checks run in order, so a favorite feed shows only the favorite mark even if it
			// was also accessed.
			holder.indicatorView.setImageResource(R.drawable.indicator_favorite);
		}
		else if(0 < feed.accessed){
			holder.indicatorView.setImageResource(R.drawable.indicator_accessed);
		}
		else if(feed.updateCount == feed.readCount){
			holder.indicatorView.setImageResource(R.drawable.indicator_new);
		}
		else{
			// Resource id 0 clears the image, so a recycled row does not keep the previous feed's
			// indicator.
			holder.indicatorView.setImageResource(0);
		}
		
		/* ジャンルIDからジャンル名取得 */
		int genreId = feed.genreId;
		
		// 該当するジャンルが見つからない場合は "Unknown" にしておく
		String label = "Unknown";
		// The search stops at the first genre with a matching id, so if ids repeat the earliest
		// name wins.
		for(Genre g : genres){
			if(g.id == genreId){
				label = g.name;
				break;
			}
		}
		
		holder.genreView.setText(label);

		// Only genre id 23 gets the adult color pair; every other id, including one with no genre,
		// gets the other pair. Both branches set both colors, so a recycled row is always
		// repainted.
		if(genreId == 23){
			holder.genreView.setBackgroundColor(adultLabelColor);
			holder.genreView.setTextColor(adultTextColor);
		}
		else{
			holder.genreView.setBackgroundColor(otherLabelColor);
			holder.genreView.setTextColor(otherTextColor);
		}

		String author = feed.author;
		if(author != null){
			holder.authorView.setText(author);				
		}
		else{
			holder.authorView.setText("");
		}
		
		/*
		 * サムネイル画像を登録する。
		 */
		ImageView imageView = holder.thumbnailView;
		TextView filteredText = holder.safetyFilterView;
		
		String imageUrl = feed.thumbnailUrl;
		
		/*
		 * センサ
		 */
		if(hideCensorialImages && feed.title != null && censorPattern.matcher(feed.title).find()){
			// The title check comes first, so a matching title hides the thumbnail even when a
			// valid URL exists; it applies only while the hide setting is on and the title is
			// non-null.
			filteredText.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.color.caution_background);
			// No url is awaited now, so a late thumbnail of the row's last feed is dropped.
			imageView.setTag(null);
		}
		else if(imageUrl != null && imageUrl.matches("^(https?|ftp)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)$")){
			// Only URLs matching the pattern are fetched: http, https or ftp, then :// and at
			// least one allowed character; a URL with a space or a bare path falls to the default
			// picture.
			ThumbnailImageListener listener = new ThumbnailImageListener(context, imageView, imageUrl);
			imageLoader.get(imageUrl, listener);
			// The filter label is hidden in both unfiltered branches so a recycled row that showed
			// it is cleared.
			filteredText.setVisibility(View.INVISIBLE);
		}
		else{
			// A feed's default picture is chosen once: shuffling the 20-entry pool and taking the
			// first gives a random one, and storing it on the feed keeps the same picture whenever
			// the row is rebound; 0 means none chosen yet.
			if(feed.defaultThumbnail == 0){
				Collections.shuffle(thumbnailPool);
				feed.defaultThumbnail = thumbnailPool.get(0);
			}
			imageView.setImageResource(feed.defaultThumbnail);
			imageView.setTag(null);
			filteredText.setVisibility(View.INVISIBLE);
		}
		
		if(convertView != null
				&& ! feed.animated){
			// The animated flag limits the entry animation to the first time each feed is shown;
			// clearAnimation first stops any animation still running on a recycled row.
			convertView.clearAnimation();
			convertView.startAnimation(
				AnimationUtils.loadAnimation(this.context, R.anim.list_bottom_enter));
			feed.animated = true;
		}
		
		return convertView;
	}

}
