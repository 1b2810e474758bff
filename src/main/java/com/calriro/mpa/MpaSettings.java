/*
 * Stores string settings in one private SharedPreferences file and layers an int volume on top.
 * Writes go through commit, which writes synchronously. getVolume returns 50 when no volume has
 * been saved. The volume is stored as its decimal string and parsed back on each read.
 */
package com.calriro.mpa;

import android.content.Context;
import android.content.SharedPreferences;

public class MpaSettings {
	
	public static final String TAG = MpaSettings.class.getSimpleName();
	private static final String STREAM_SHARPREFS = "stream_prefs";
	private static final String KEY_VOLUME = "key_volumne";
	
	public static void saveSetting(Context mContext, String mKey, String mValue) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(STREAM_SHARPREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(mKey, mValue);
		editor.commit();
	}
	
	public static String getSetting(Context mContext, String mKey, String mDefValue) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(STREAM_SHARPREFS, Context.MODE_PRIVATE);
		return mSharedPreferences.getString(mKey, mDefValue);
	}
	
	public static void saveVolume(Context mContext, int mValue) {
		saveSetting(mContext, KEY_VOLUME, String.valueOf(mValue));
	}
	
	public static int getVolume(Context mContext) {
		return Integer.parseInt(getSetting(mContext, KEY_VOLUME, "50"));
	}
}
