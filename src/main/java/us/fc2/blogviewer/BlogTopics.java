/*
 * Application subclass that sets up process-wide objects in onCreate and exposes them through
 * static fields, so any component created after it can reach the feed database, the genre store
 * and the Volley request queue. It also prunes stale feeds, counts launches and lazily creates
 * analytics trackers on demand.
 */
package us.fc2.blogviewer;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import us.fc2.blogviewer.feed.FeedDao;
import us.fc2.blogviewer.feed.GenreStore;
import us.fc2.util.AppPreferences;
import us.fc2.util.DebugLog;

public class BlogTopics extends Application {

    public static int counter = 0;
	
    public static RequestQueue requestQueue;
    
    /** データベースリソース */
    public static FeedDao feedDatabase;
    
    /** フィードソースマネージャ */
    public static GenreStore feedManager;
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        Crashlytics.start(this);
        Crashlytics.setString("LANGUAGE", Locale.getDefault().getLanguage());
        Crashlytics.setString("COUNTRY", Locale.getDefault().getCountry());
        
        GoogleAnalytics.getInstance(this).d();

        feedDatabase = new FeedDao(this);
        feedManager = new GenreStore(this);
        
        // お気に入り以外の古いフィードを自動削除
        String[] args = {Long.toString(System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000L)};
        // The cutoff is now minus 604,800,000 ms (7 × 24 × 60 × 60 × 1000, computed as a long);
        // rows older than that are deleted unless favorite is 1.
        feedDatabase.database.getWritableDatabase().delete("feeds", "created< ? AND favorite != 1", args);
        
        // デバッグログの設定
        DebugLog.init();
        
        AppPreferences pref = new AppPreferences(this);
        int launchCount = pref.getInt(R.string.pref_key_launch_count, 0);
        // Reading and then writing the value increments the stored launch count by one on each
        // process start.
        pref.putInt(R.string.pref_key_launch_count, launchCount + 1);
        
        // Volley メモリキューを開始
        requestQueue = Volley.newRequestQueue(this);
    
        
    }
    
    Map<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();
    
    /**
     * Synchronized so concurrent callers share one cached instance per type; only APP_TRACKER
     * builds a tracker, while other types cache and return null.
     */
    public final synchronized Tracker getTracker(TrackerType trackerId) {
    	if (trackers.containsKey(trackerId)) {
    		return trackers.get(trackerId);
    	}
    	
    	Tracker t = null;
    	
    	GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
    	if (trackerId == TrackerType.APP_TRACKER) {
    		t = analytics.newTracker();
    	}
    	
    	trackers.put(trackerId, t);
    	return t;
    }
}
