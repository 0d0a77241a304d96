/*
 * Serves one BrowserFragment per feed to a ViewPager, passing the feed's url under the argument
 * key "url". FragmentPagerAdapter keeps created fragments in the FragmentManager under tags built
 * like makeFragmentName, so getItem runs only when no fragment exists for a page yet. The
 * lifecycle overrides only log a trace and delegate to the base class unchanged.
 */
package us.fc2.blogviewer.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import us.fc2.blogviewer.browser.BrowserFragment;
import us.fc2.blogviewer.feed.Feed;
import us.fc2.util.DebugLog;

/**
 * フィードのページャのアダプターだわよ
 */
public final class FeedPagerAdapter extends FragmentPagerAdapter {
	/** フィードのリスト */
	public List<Feed> feeds = new ArrayList<Feed>();
	
	public FragmentManager fragmentManager;
	
    public FeedPagerAdapter(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
    }
	
	@Override
	public final Fragment getItem(int position) {
		DebugLog.trace();
		DebugLog.trace();
		
        Bundle args = new Bundle(1);
        // A position past the end gives a fragment with a null url instead of throwing.
        args.putString("url", position < feeds.size() ? feeds.get(position).url : null);
        Fragment fragment = new BrowserFragment();
        fragment.setArguments(args);
        return fragment;
    }

	@Override
	public final int getCount() {
		return feeds.size();
	}
	
	/**
	 * フィードを登録する
	 * @param feed 登録するフィード
	 */
	public final void addFeed(Feed feed){
		// The pager is not notified here; after adding, callers call notifyDataSetChanged, since
		// ViewPager rejects a count change it was not told about.
		feeds.add(feed);
	}
	
    /*
     * Log点き調査用オーバーライド
     */
    
    @Override
    public final void destroyItem(ViewGroup viewPager, int position, Object object) {
        super.destroyItem(viewPager, position, object);
		DebugLog.trace();
		DebugLog.trace();
	}
    
    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
		DebugLog.trace();
		DebugLog.trace();
    }
    
    @Override
    public final void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
		DebugLog.trace();
    }
    
    @Override
    public final void startUpdate(ViewGroup container) {
        DebugLog.trace();
        super.startUpdate(container);
    }
    
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
		DebugLog.trace();
		DebugLog.trace();
        return super.instantiateItem(container, position);
    }
    
    @Override
    public final boolean isViewFromObject(View view, Object object) {
		DebugLog.trace();
		return super.isViewFromObject(view, object);
    }
    
    @Override
    public final int getItemPosition(Object object) {
		DebugLog.trace();
		// The base class reports every page as unchanged, so after notifyDataSetChanged existing
		// fragments stay in place and only new positions are added.
		return super.getItemPosition(object);
    }
    
    @Override
    public final long getItemId(int position) {
		DebugLog.trace();
		DebugLog.trace();
		return super.getItemId(position);
    }
     
    @Override
    public final CharSequence getPageTitle(int position) {
		DebugLog.trace();
		DebugLog.trace();
		return super.getPageTitle(position);
    }
    
    @Override
    public final float getPageWidth(int position) {
		DebugLog.trace();
		DebugLog.trace();
        return super.getPageWidth(position);
    }

	/**
	 * FragmentPagerAdapter がフラグメントに付けるタグ名を組み立てる
	 * @param viewId ページャのビューID
	 * @param index ページ番号
	 * @return タグ名
	 */
	public static String makeFragmentName(int viewId, int index) {
		// Matches the tag the base class gives a page fragment when getItemId is the position, as
		// here; e.g. makeFragmentName(pagerId, 2) with fragmentManager.findFragmentByTag finds the
		// fragment for page 2.
		return "android:switcher:" + viewId + ":" + index;
	}
	
}
