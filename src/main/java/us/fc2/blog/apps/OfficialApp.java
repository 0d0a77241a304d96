/*
 * Holds one official app entry as Gson reads it from JSON, with each annotated field bound to the
 * snake_case key in its @SerializedName, plus two unannotated fields that describe the app's state
 * on this device. OfficialAppList carries a list of these, and OfficialAppUtils reads the store,
 * download and link URLs to decide which page or intent to open. hasUpdate combines the server's
 * latest version code with the local install state, so setInstalled and setLocalVersionCode must
 * be called before it gives a meaningful answer.
 */
package us.fc2.blog.apps;

import com.google.gson.annotations.SerializedName;

/**
 * Plain mutable bean with public getters and setters; Gson fills it through reflection on the
 * fields, not through the setters.
 */
public class OfficialApp {
	/** 公式アプリID */
	@SerializedName("official_id")
	private long mAppId;
	
	/** アプリ名 */
	@SerializedName("app_name")
	private String mAppName;
	
	/** アイコンURL */
	@SerializedName("app_icon")
	private String mIconUrl;
	
	/** 「アプリの紹介」URL */
	@SerializedName("app_url")
	private String mLinkUrl;
	
	/** アプリの説明文 */
	@SerializedName("app_desc")
	private String description;
	
	/** プラットフォーム パッケージ名 */
	@SerializedName("package_name")
	private String packageName;
	
	/** 最新バージョンコード */
	@SerializedName("version_code")
	private int mVersionCode;
	
	/** 最小OSバージョン */
	@SerializedName("min_sdk_version")
	private int mMinSdkVersion;
	
	/** APKダウンロードURL */
	@SerializedName("download_path")
	private String mDownloadUrl;
	
	/** Google play パス */
	@SerializedName("google_play_path")
	private String mGooglePlayUrl;

	/** バージョン名 */
    @SerializedName("version_name")
	private String mVersionName;
    
    /** 最小バージョンコード */
    @SerializedName("min_version_code")
    private int mMinVersionCode;
    
    /** アプリがインストールされているときに設定する */
    private boolean mIsInstalled;
    
    /** インストールされている場合、バージョンコードを設定する */
    private int mLocalVersionCode;
    
	public long getAppId() {
		return mAppId;
	}

	public void setAppId(long mAppId) {
		this.mAppId = mAppId;
	}

	public String getAppName() {
		return mAppName;
	}

	public void setAppName(String mAppName) {
		this.mAppName = mAppName;
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	public void setIconUrl(String mIconUrl) {
		this.mIconUrl = mIconUrl;
	}

	public String getLinkUrl() {
		return mLinkUrl;
	}

	public void setLinkUrl(String mLinkUrl) {
		this.mLinkUrl = mLinkUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getVersionCode() {
		return mVersionCode;
	}

	public void setVersionCode(int mVersionCode) {
		this.mVersionCode = mVersionCode;
	}

	public int getMinSdkVersion() {
		return mMinSdkVersion;
	}

	public void setMinSdkVersion(int mMinSdkVersion) {
		this.mMinSdkVersion = mMinSdkVersion;
	}

	public String getDownloadUrl() {
		return mDownloadUrl;
	}

	public void setDownloadUrl(String mDownloadUrl) {
		this.mDownloadUrl = mDownloadUrl;
	}

	public String getGooglePlayUrl() {
		return mGooglePlayUrl;
	}

	public void setGooglePlayUrl(String mGooglePlayUrl) {
		this.mGooglePlayUrl = mGooglePlayUrl;
	}

	public boolean isInstalled() {
		return mIsInstalled;
	}

	/**
	 * Local state that is not bound to any JSON key; hasUpdate returns false for as long as this
	 * stays false.
	 */
	public void setInstalled(boolean mIsInstalled) {
		this.mIsInstalled = mIsInstalled;
	}

	public int getLocalVersionCode() {
		return mLocalVersionCode;
	}

	/**
	 * Meant to hold the version code installed on the device, which hasUpdate compares against the
	 * server's version code.
	 */
	public void setLocalVersionCode(int mLocalVersionCode) {
		this.mLocalVersionCode = mLocalVersionCode;
	}

	/**
	 * アップデートがあるかを返す
	 * @return インストールされていない場合や、ローカルのバージョンコードが最新バージョンコード以上の
	 *  場合、false を返す。<br />
	 *  それ以外は true
	 */
	public boolean hasUpdate() {
		// Equivalent to installed && local < latest. Example: installed with local 5 and latest 7
		// gives true; local 7 or 8 gives false; not installed gives false whatever the codes are.
		// The minimum version code plays no part here.
		return !(!mIsInstalled || mLocalVersionCode >= mVersionCode);
	}

	public void setVersionName(String mVersionName) {
		this.mVersionName = mVersionName;
	}
	
	public String getVersionName() {
		return mVersionName;
	}

	public int getMinVersionCode() {
		return mMinVersionCode;
	}

	public void setMinVersionCode(int mMinVersionCode) {
		this.mMinVersionCode = mMinVersionCode;
	}
	
	/**
	 * Lists every JSON-mapped field under its JSON key name, printing null strings as "null"; the
	 * two local-state fields are left out.
	 */
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("official_id=").append(mAppId);
		b.append(", app_name=").append(mAppName);
		b.append(", app_icon=").append(mIconUrl);
		b.append(", app_url=").append(mLinkUrl);
		b.append(", app_desc=").append(description);
		b.append(", package_name=").append(packageName);
		b.append(", version_code=").append(mVersionCode);
		b.append(", min_sdk_version=").append(mMinSdkVersion);
		b.append(", download_path=").append(mDownloadUrl);
		b.append(", google_play_path=").append(mGooglePlayUrl);
		b.append(", version_name=").append(mVersionName);
		b.append(", min_version_code=").append(mMinVersionCode);
		return b.toString();
	}
	
}
