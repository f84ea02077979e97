/*
 * Every get and set goes through getPreferences, so preference objects cache nothing and always
 * see the file's current contents. Writes use apply, which updates memory at once and saves to
 * disk in the background. Being inner classes, preferences can only be created from a
 * PreferencesManager instance.
 */
package com.nu.art.infra.android.managers.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.nu.art.infra.android.core.infraApi.BaseManager;

/**
 * Typed values kept in one SharedPreferences file; each preference is an inner object bound to
 * this manager.
 */
public class PreferencesManager
	extends BaseManager {

	/**
	 * All preference types share this one file, so two preferences with the same key overwrite
	 * each other.
	 */
	private static final String PreferencesName = "infra_preferences";

	@Override
	protected void init() {}

	private SharedPreferences getPreferences() {
		return getSharedPreferences(PreferencesName, Context.MODE_PRIVATE);
	}

	public class BooleanPreference {

		private final String key;

		private final boolean defaultValue;

		public BooleanPreference(String key, boolean defaultValue) {
			this.key = key;
			this.defaultValue = defaultValue;
		}

		public boolean get() {
			// The default is returned when the key is absent; a key stored as another type makes
			// SharedPreferences throw ClassCastException.
			return getPreferences().getBoolean(key, defaultValue);
		}

		public void set(boolean value) {
			getPreferences().edit().putBoolean(key, value).apply();
		}
	}

	public class StringPreference {

		private final String key;

		private final String defaultValue;

		public StringPreference(String key, String defaultValue) {
			this.key = key;
			this.defaultValue = defaultValue;
		}

		public String get() {
			return getPreferences().getString(key, defaultValue);
		}

		public void set(String value) {
			getPreferences().edit().putString(key, value).apply();
		}
	}

	public class PreferenceEnum<E extends Enum<E>> {

		private final String key;

		private final Class<E> enumType;

		private final E defaultValue;

		public PreferenceEnum(String key, Class<E> enumType, E defaultValue) {
			this.key = key;
			this.enumType = enumType;
			this.defaultValue = defaultValue;
		}

		public E get() {
			String name = getPreferences().getString(key, null);
			// A stored name that matches no constant of enumType makes Enum.valueOf throw
			// IllegalArgumentException.
			return name == null ? defaultValue : Enum.valueOf(enumType, name);
		}

		public void set(E value) {
			// Storing null is treated as removing the key, so a later get returns defaultValue.
			getPreferences().edit().putString(key, value == null ? null : value.name()).apply();
		}
	}
}
