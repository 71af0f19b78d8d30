/*
 * Keeps a single shared access point to the app's private settings file. Every getter and setter
 * goes through getPreferences, which opens the file with GuGuApp's context if init was not called
 * first, so init is optional. Each setter writes with commit, synchronously, on the calling
 * thread.
 */
package com.iflytek.util.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.ggread.GuGuApp;

/**
 * 应用设置，保存在私有的SharedPreferences文件中。未保存过的键：getString返回null，
 * int和float返回0。
 */
public class IflySetting {

	private static final String SETTING_NAME = "IflySetting";

	private static IflySetting instance;

	private SharedPreferences mPreferences;

	private IflySetting() {
	}

	public static synchronized IflySetting getInstance() {
		if (instance == null) {
			instance = new IflySetting();
		}
		return instance;
	}

	/**
	 * 用给定的Context打开设置文件
	 */
	public void init(Context context) {
		mPreferences = context.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 未调用init时使用应用的Context
	 */
	private SharedPreferences getPreferences() {
		// Calling init again with another context only replaces the handle; the file name is
		// fixed, so it is the same file.
		if (mPreferences == null) {
			init(GuGuApp.getContext());
		}
		return mPreferences;
	}

	public String getString(String key) {
		return getPreferences().getString(key, null);
	}

	public int getSetting(String key) {
		return getSetting(key, 0);
	}

	public int getSetting(String key, int defValue) {
		return getPreferences().getInt(key, defValue);
	}

	/**
	 * The boolean overload needs an explicit default because getSetting(key) alone already returns
	 * an int.
	 */
	public boolean getSetting(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public float getFloat(String key) {
		return getPreferences().getFloat(key, 0f);
	}

	/**
	 * value为null时删除该键
	 */
	public void setSetting(String key, String value) {
		// commit blocks until the value is written. A key stored with one type and read with
		// another typed getter throws ClassCastException.
		getPreferences().edit().putString(key, value).commit();
	}

	public void setSetting(String key, int value) {
		getPreferences().edit().putInt(key, value).commit();
	}

	public void setSetting(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}

	public void setSetting(String key, float value) {
		getPreferences().edit().putFloat(key, value).commit();
	}
}
