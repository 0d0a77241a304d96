/*
 * Holds the activity and the package name that DeleteOldAppPrompt and DeleteOldAppListener read
 * through their owner fields, and stores when the next old-app check is due.
 */
package us.fc2.blogviewer.oldapp;

import android.content.Context;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.Calendar;

import us.fc2.util.AppPreferences;
import us.fc2.util.DebugLog;

/**
 * 旧ビューワアプリ削除のためのサブ処理クラス
 */
public final class OldAppHelper {
	
	public static final String[] packageNames = { "com.fc2.fc2blog.viewer" };
	
	/** 削除対象のパッケージ名 */
	public String pendingPackage = null;
	
	/** アクティビティ */
	public SherlockFragmentActivity activity = null;
	
	
	/**
	 * コンストラクタ
	 * @param activity アクティビティ
	 */
	public OldAppHelper(SherlockFragmentActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * 次回確認対象日時をプリファレンスにセットします
	 */
	public static void scheduleConfirmTiming(Context context) 
	{
		final AppPreferences pref = new AppPreferences(context);
		final Calendar calendar = Calendar.getInstance();
		// The next check is one calendar day from now in the device time zone, stored in
		// milliseconds under package_confirm_timming.
		calendar.add(Calendar.DATE, 1);
		
		DebugLog.info();
		
		pref.putLong("package_confirm_timming",
				calendar.getTimeInMillis());
	} // #scheduleConfirmTiming()
	
}
