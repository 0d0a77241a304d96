/*
 * Wraps one SharedPreferences store; most getters and setters turn a string resource id into the
 * key text through the context. The public constructor passes "", which selects the app's default
 * preferences, so a named file is reached only through the private constructor. Every put commits
 * synchronously before returning. toString lists all stored entries.
 */
package us.fc2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.Set;

import us.fc2.blogviewer.R;

public final class AppPreferences {

	/**
	 * Stays "default" when the default store is used; it is read only as a label in toString.
	 */
	private String prefsName = "default";

	public Context context;
	public SharedPreferences preferences;

	private AppPreferences(Context context, String prefsName) {
		this.context = context;
		if ( "".equals(prefsName)){
			this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
		}else{
			this.prefsName = prefsName;
			this.preferences = this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
		}
	}

	public AppPreferences(Context context) {
		this(context, "");
	}

	/**
	 * resId names a string resource, and the text of that resource is the key.
	 */
	public final boolean getBoolean(int resId, boolean defValue) {
		final String key = context.getString(resId);
		return preferences.getBoolean(key, defValue);
	}

	public final void putBoolean(int resId, boolean value) {
		final String key = context.getString(resId);
		preferences.edit().putBoolean(key, value).commit();
	}

	public final int getInt(int resId, int defValue) {
		final String key = context.getString(resId);
		return preferences.getInt(key, defValue);
	}
	
	public final void putInt(int resId, int value) {
		final String key = context.getString(resId);
		preferences.edit().putInt(key, value).commit();
	}
	
	/**
	 * The key comes from R.string.pref_key_last_update, and the value is stored as a long.
	 */
	public final void setLastUpdate(long lastUpdated) {
		String key = context.getString(R.string.pref_key_last_update);
		putLong(key, lastUpdated);
	}
	
	public final void putLong(String key, long value) {
		preferences.edit().putLong(key, value).commit();
	}
	
	/**
	 * Unlike the resource-id getters, this takes the literal key text.
	 */
	public final String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	
	@Override
	public final String toString(){
		StringBuilder builder = new StringBuilder();
		
		Map<String,?> hashmap = preferences.getAll();
		Set<String> keys = hashmap.keySet();
		final String line = System.getProperty("line.separator");
		for( String key : keys ){
			// The store name is printed again before each entry, not once at the top.
			builder.append(prefsName).append(line);
			builder.append("[").append(key).append("] : ");
			builder.append(hashmap.get(key).toString()).append(line);
		}
		return builder.toString();
	}
}
