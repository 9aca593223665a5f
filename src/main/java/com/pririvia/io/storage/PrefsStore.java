/*
 * Wraps one private SharedPreferences file with typed getters, which return the caller's default
 * for an absent key, and setters that each commit a single change synchronously.
 */
package com.pririvia.io.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.pririvia.ResourceIds.StringIds;

public class PrefsStore {
	private SharedPreferences prefs;
	
	public PrefsStore(Context context) {
		String prefsName = context.getString(StringIds.default_prefs_name);
		// A null or empty resource string falls back to a fixed file name, so every instance in
		// the app opens the same preferences file.
		prefs = context.getSharedPreferences(prefsName == null || prefsName.length() == 0 ? "default_smooth_prefs" : prefsName, Context.MODE_PRIVATE);
	}
	
	public int getInt(String name, int def) {
		return prefs.getInt(name, def);
	}
	
	public long getLong(String name, long def) {
		return prefs.getLong(name, def);
	}
	
	public boolean getBoolean(String name, boolean def) {
		return prefs.getBoolean(name, def);
	}
	
	/**
	 * Returns null when the key is absent.
	 */
	public String getString(String name) {
		return getString(name, null);
	}
	
	public String getString(String name, String def) {
		return prefs.getString(name, def);
	}
	
	public void putInt(String name, int value) {
		// commit writes to disk before returning, so a read straight after sees the value; each
		// put or remove makes its own separate write.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(name, value);
		editor.commit();
	}
	
	public void putLong(String name, long value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(name, value);
		editor.commit();
	}
	
	public void putBoolean(String name, boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(name, value);
		editor.commit();
	}
	
	public void putString(String name, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(name, value);
		editor.commit();
	}
	
	public void remove(String name) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(name);
		editor.commit();
	}
}
