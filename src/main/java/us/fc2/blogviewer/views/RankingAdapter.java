/*
 * Shows a ranking list in which each entry is a string map holding rank, yesterday_rank and
 * blogname. The row number comes from the list position, and a trend icon comes from comparing the
 * two ranks. Rows reuse a RankingRowHolder kept in the view tag.
 */
package us.fc2.blogviewer.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import us.fc2.blogviewer.R;

public final class RankingAdapter extends BaseAdapter{
	/** コンテクスト */
	private Context context;
	/** レイアウト生成 */
	private LayoutInflater inflater;	
	/** ランキングデータ */
	private List<Map<String,String>> rankings;
	
	/** ランクアップアイコン */
	private Drawable upIcon;
	/** ランク維持アイコン */
	private Drawable stayIcon;
	/** ランクダウンアイコン */
	private Drawable downIcon;
	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param rankings ランキングのリスト
	 */
	public RankingAdapter(final Context context, final List<Map<String, String>> rankings){
		this.rankings = rankings;
		this.context = context;
		if(this.context != null){
			inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		Resources r = context.getResources();
		
		upIcon = r.getDrawable(R.drawable.rank_up);
		stayIcon = r.getDrawable(R.drawable.rank_stay);
		downIcon = r.getDrawable(R.drawable.rank_down);
	}
	
	@Override
	public final int getCount() {
		// The list passed to the constructor is stored as given and must not be null.
		return rankings.size();
	}

	@Override
	public final Object getItem(int pos) {
		return rankings.get(pos);
	}

	// not use this method.
	@Override
	public final long getItemId(int pos) {
		return 0;
	}

	@Override
	public final View getView(int pos, View row, ViewGroup parent) {
		RankingRowHolder holder = null;
		if(row == null){
			row = inflater.inflate(
					R.layout.ranking_row, null);
			holder = new RankingRowHolder();
			holder.rankView = (TextView)row.findViewById(R.id.text_rank);
			holder.blogNameView = (TextView)row.findViewById(R.id.text_blog_name);
			row.setTag(holder);
		}
		else{
			holder = (RankingRowHolder)row.getTag();
		}
		Map<String, String> rankingData = rankings.get(pos);
		// The shown number is the position plus one, not the rank field, so it matches the rank
		// only when the list is sorted by rank.
		int rank = pos + 1;
		holder.rankView.setVisibility(View.VISIBLE);
		holder.rankView.setText(Integer.toString(rank));
		
		/* 昨日のランキングとの差分を計算し、上昇・維持・
		 * 下降(第二位以下)でアイコンを変える
		 */
		int yesterdayRank = 0;
		int todayRank = 0;
		// If a value is missing or not a number, parseInt throws and any rank not yet parsed stays
		// 0; e.g. rank 5 with no yesterday_rank gives diff 0 - 5 = -5, the down icon.
		try{
			todayRank = Integer.parseInt(rankingData.get("rank"));
			yesterdayRank = Integer.parseInt(rankingData.get("yesterday_rank"));
		}
		catch(NumberFormatException e){
			e.printStackTrace();
		}
		// A positive diff means a better rank today: yesterday 5 and today 3 give 2 and the up
		// icon.
		int diff = yesterdayRank - todayRank;
		Drawable icon = null;
		if(diff > 0){
			// ランクアップ
			icon = upIcon;
		}
		else if(diff < 0 && rank != 1){
			// ランクダウン(第一位以外)
			icon = downIcon;
		}
		else{
			// ステイ
			icon = stayIcon;
		}
		// The icon is set on every bind, so a recycled row never keeps the previous entry's trend.
		holder.blogNameView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		holder.blogNameView.setText(rankingData.get("blogname"));
		return row;
	}

}
