package com.nu.art.infra.android.managers;

import com.nu.art.infra.android.core.infraApi.BaseManager;

import java.io.File;

public class AppDetailsManager
	extends BaseManager {

	@Override
	protected void init() {}

	/**
	 * The app's own folder on external storage; null while that storage is unavailable.
	 */
	public File getExternalAppDirectory() {
		return getApplication().getExternalFilesDir(null);
	}
}
