/*
 * Static helpers that turn an OfficialApp into something the user can open. Which URLs the entry
 * carries decides the install or update flow, which ends in a view intent for a store page, an
 * introduction page or a fixed portal page. The class also builds the API endpoint URI from one of
 * two encoded entries and derives a language code from the default locale. The cached language
 * code is the only state kept here.
 */
package us.fc2.blog.apps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.util.Locale;

public class OfficialAppUtils {

	private static String sLanguageCode;
	
	/**
	 * Base64-encoded API base URLs; getApiUri uses index 0 as the primary and index 1 as the
	 * secondary.
	 */
	public static String[] sApiUrls = {
	    "aHR0cDovL2FwcHMuZmMyLmNvbS9hcGk=", 
	    "aHR0cDovL2ZjMmFwcHMubmV0L2FwaQ=="
	};
	
	/**
	 * 言語コードを返す
	 */
	public static String getLanguageString() {
		// Computed once and cached in the static field; later changes to the default locale are
		// not seen while the cached value is non-empty.
		if (TextUtils.isEmpty(sLanguageCode)) {
			Locale locale = Locale.getDefault();
			final String language = locale.getLanguage();
			// For Chinese and the legacy "in" code the lower-cased country is used instead, so
			// zh_TW gives "tw" and in_ID gives "id"; a locale with no country yields an empty
			// string, which is recomputed on the next call.
			if (language.equals(Locale.CHINESE.getLanguage()) ||
				language.equals("in")) {
				sLanguageCode = locale.getCountry().toLowerCase(locale);
			} else {
				sLanguageCode = language;
			}
		}
		return sLanguageCode;
	}
	
	public static Uri getApiUri(boolean useSecondary) {
		int index = useSecondary ? 1 : 0;
		return Uri.parse(new String(Base64.decode(sApiUrls[index],  android.util.Base64.DEFAULT)));
	}
	
    /**
     * 起動する
     */
    public static void launchApp(Activity activity, OfficialApp app) {
        // Priority is store URL, then download URL, then portal; the download branch opens the
        // page at getLinkUrl.
        if (!TextUtils.isEmpty(app.getGooglePlayUrl())) {
            launchGooglePlay(activity, app);
        } else if (!TextUtils.isEmpty(app.getDownloadUrl())) {
            launchFc2AppsDownload(activity, app);
        } else {
            // 先も URL もない場合ポータルにとばす
            launchFc2AppsPortal(activity, app);
        }
    }
    
    /**
     * アップデート
     */
    public static void updateApp(Activity activity, OfficialApp app) {
        if (!TextUtils.isEmpty(app.getGooglePlayUrl())) {
            // Google Play へ飛ばす 
            launchGooglePlay(activity, app);
        } else {
            // アプリランチャー経由でアップデート
            updateWithLauncher(activity, app);
        }
    }
    
    /**
     * アプリランチャー経由でアップデートを実行する。
     * 受け取れるアプリがない場合はダウンロードページかポータルを開く
     */
    private static void updateWithLauncher(Activity activity, OfficialApp app) {
        try {
            Intent intent = new Intent();
            // The extra carries the package name of the app to update.
            intent.setAction("us.fc2.app.action.UPDATE");
            intent.putExtra("packageName", app.getPackageName());
            // Only ActivityNotFoundException, which is thrown when no installed app handles this
            // action, leads to the fallback pages.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (!TextUtils.isEmpty(app.getDownloadUrl())) {
                launchFc2AppsDownload(activity, app);
            } else {
                launchFc2AppsPortal(activity, app);
            }
        }
    }
    
    /**
     * URI を開く
     */
    private static void launchUri(Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

    /**
     * Google Play を起動する
     */
    private static void launchGooglePlay(Activity activity, OfficialApp app) {
        Uri.Builder b = Uri.parse(app.getGooglePlayUrl()).buildUpon();
        // 分析用にパラメータを付加する
        b.appendQueryParameter("referrer", "utm_source=" 
            + activity.getPackageName() + "&utm_medium=referral&utm_campaign=version_" + OfficialAppUtils.getVersionName(activity));
        // appendQueryParameter encodes the whole value, so the inner & and = stay inside the
        // single referrer parameter.
        launchUri(activity, b.build());
    }
    
    /**
     * 「アプリの紹介」ページを開く
     */
    private static void launchFc2AppsDownload(Activity activity, OfficialApp app) {
        launchUri(activity, Uri.parse(app.getLinkUrl()).buildUpon().build());
    }
    
    /**
     * ポータルサイトを表示する
     */
    private static void launchFc2AppsPortal(Activity activity, OfficialApp app) {
        launchUri(activity, Uri.parse("http://apps.example/").buildUpon().build());
    }
    
    /**
     * 現在のアプリのバージョン名を取得
     */
    public static String getVersionName(Context c) {
        PackageManager pm = c.getPackageManager();
        String versionName = "unknown";
        try {
            versionName = pm.getPackageInfo(c.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            
        }
        return versionName;
    }
    
}
