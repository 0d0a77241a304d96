package us.fc2.blog.apps;

import com.google.a.a.b;

import java.util.List;

/**
 * 公式アプリリストモデルクラス
 */
public class OfficialAppList {
	
	/**
	 * Filled from the "official_apps" key; stays null when the key is absent, so callers must
	 * check before use.
	 */
	@b(a = "official_apps")
	private List<OfficialApp> mAppList;

	public List<OfficialApp> getAppList() {
		return mAppList;
	}

	public void setAppList(List<OfficialApp> mAppList) {
		this.mAppList = mAppList;
	}
	
}
