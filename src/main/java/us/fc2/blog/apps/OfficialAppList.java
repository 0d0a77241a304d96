/*
 * Gson wrapper that maps the "official_apps" JSON array to a list of OfficialApp; the list stays
 * null when that key is absent.
 */
package us.fc2.blog.apps;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 公式アプリリストモデルクラス
 */
public class OfficialAppList {
	
	@SerializedName("official_apps")
	private List<OfficialApp> mAppList;

	public List<OfficialApp> getAppList() {
		return mAppList;
	}

	public void setAppList(List<OfficialApp> mAppList) {
		this.mAppList = mAppList;
	}
	
}
