/*
 * Lists OfficialApp entries, each row showing name with version, a description and an icon loaded
 * through its own image cache over the shared request queue. Rows are recycled, but child views
 * are looked up again on each bind.
 */
package us.fc2.blogviewer.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.util.Collection;

import us.fc2.blog.apps.OfficialApp;
import us.fc2.blogviewer.BlogTopics;
import us.fc2.blogviewer.R;
import us.fc2.util.DebugLog;
import us.fc2.util.LruImageCache;
import us.fc2.util.ThumbnailImageListener;

/**
 * 公式アプリをリスト表示するアダプタ
 */
public final class OfficialAppAdapter extends ArrayAdapter<OfficialApp> {
	
	/** コンテクスト */
	private Context context;
	/** レイアウト生成 */
	private LayoutInflater inflater;
	/** リクエストキュー */
	private RequestQueue requestQueue;
	/** イメージローダ */
	private ImageLoader imageLoader;
	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public OfficialAppAdapter(Context context){
		// Resource 0 is never inflated by the base class, because getView is overridden and
		// inflates app_list_row itself.
		super(context, 0);
		this.context = context;
		requestQueue = BlogTopics.requestQueue;
		imageLoader = new ImageLoader(requestQueue, new LruImageCache());
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	
	@Override
	public final void addAll(Collection<? extends OfficialApp> values) {
		// Adds items one at a time through add, which by default notifies the list after each
		// item, so callers need no separate notify call.
		for(OfficialApp value : values){
			super.add(value);
		}
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.app_list_row, null);
		}
		
		OfficialApp app = getItem(position);
		if(app != null){
			TextView title  = (TextView)convertView.findViewById(R.id.title);
			// The title reads as name, " Ver." and version, e.g. Viewer Ver.1.2; a null name or
			// version is appended as the text null.
			StringBuffer sb = new StringBuffer();
			sb.append(app.getAppName());
			sb.append(" Ver.");
			sb.append(app.getVersionName());
			title.setText(sb.toString());
			
			TextView description = (TextView)convertView.findViewById(R.id.description);
			description.setText(app.getDescription());

			String imageUrl = app.getIconUrl();
			DebugLog.trace();
			ImageView imageView = (ImageView)convertView.findViewById(R.id.icon);
			// The URL is stored as the view's tag, which ThumbnailImageListener can check against for a
			// recycled row.
			imageView.setTag(imageUrl);
			ThumbnailImageListener listener = new ThumbnailImageListener(context, imageView, imageUrl);
			imageLoader.get(imageUrl, listener);
		}
		return convertView;
	}

}
