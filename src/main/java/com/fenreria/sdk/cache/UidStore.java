/*
 * Keeps the app user id in memory and in shared preferences. getUid reads the preferences only
 * while the cache is empty, so a stored empty id is read again on every call.
 */
package com.fenreria.sdk.cache;

import android.content.Context;
import android.text.TextUtils;

public class UidStore {
	private static String cachedUid="";
	public static String getUid(Context cxt){
		if(TextUtils.isEmpty(cachedUid)){
			cachedUid = cxt.getSharedPreferences("com.fenreria.sdk_preferences",
					Context.MODE_PRIVATE).getString("uid","");
		}
		return cachedUid;
	}
	static synchronized void saveUid(Context cxt,String uid){
		cachedUid=uid;
		cxt.getSharedPreferences("com.fenreria.sdk_preferences", Context.MODE_PRIVATE)
				.edit().putString("uid", uid).apply();
	}
}
