/*
 * A manager that adds no members; its init step is left empty.
 */
package com.nu.art.infra.android.managers.fileCaching;

import com.nu.art.infra.android.core.infraApi.BaseManager;

public class FileCacheManager
	extends BaseManager {

	@Override
	protected void init() {}
}
