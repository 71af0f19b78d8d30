/*
 * Wraps one private SharedPreferences file named gugu_read behind a lazily created instance bound
 * to the application context. The getters return fixed sentinels instead of throwing. A null key
 * gives false, -999 or "null_key", and an absent key gives false, -1000 or "no_key". Setters write
 * through commit and return false for a null key.
 */
package com.iflytek.ggread.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.ggread.GuGuApp;

public class PreferenceUtils {

	public static final String THREE_DAY = "three_day";

	private SharedPreferences sharedPreferences;
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static PreferenceUtils preferenceUtils = null;

	/**
	 * Public; every instance opened on the same file name sees the same stored data.
	 */
	public PreferenceUtils(Context context) {
		sharedPreferences = context.getSharedPreferences("gugu_read", Context.MODE_PRIVATE);
	}

	public static PreferenceUtils getInstance() {

		// GuGuApp.getContext() must already be available on the first call.
		if (preferenceUtils == null) {
			preferenceUtils = new PreferenceUtils(GuGuApp.getContext());
		}
		return preferenceUtils;

	}

	/**
	 * 取得boolean
	 */
	public boolean getBoolean(String key) {
		if (key != null) {
			return sharedPreferences.getBoolean(key, false);
		} else {
			return false;
		}
	}

	/**
	 * 取得int
	 */
	public int getInt(String key) {
		if (key != null) {
			// Callers can tell -1000 (absent key) from -999 (null key). A stored -1000 reads the
			// same as an absent key.
			return sharedPreferences.getInt(key, -1000);
		} else {
			return -999;
		}
	}

	/**
	 * 取得long
	 */
	public long getLong(String key) {
		if (key != null) {
			return sharedPreferences.getLong(key, -1000);
		} else {
			return -999;
		}
	}

	/**
	 * 取得String
	 *
	 */
	public String getString(String key) {
		if (key != null) {
			// A missing key yields "no_key", not "" or null, so a caller comparing with "" treats
			// a missing key as a real value.
			return sharedPreferences.getString(key, "no_key");
		} else {
			return "null_key";
		}
	}

	/**
	 * 添加boolean
	 */
	public boolean putBoolean(String key, boolean value) {
		if (key != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean(key, value);
			// commit writes synchronously and returns whether the write succeeded.
			return editor.commit();
		} else {
			return false;
		}
	}

	/**
	 * 添加int
	 */
	public boolean putInt(String key, int value) {
		if (key != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt(key, value);
			return editor.commit();
		} else {
			return false;
		}
	}

	/**
	 * 添加long
	 */
	public boolean putLong(String key, long value) {
		if (key != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong(key, value);
			return editor.commit();
		} else {
			return false;
		}
	}

	/**
	 * 添加String
	 */
	public boolean putString(String key, String value) {
		if (key != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(key, value);
			return editor.commit();
		} else {
			return false;
		}
	}
}
