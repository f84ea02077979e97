/*
 * Manager whose init does nothing and that declares no other behavior.
 */
package com.nu.art.infra.android.managers;

import com.nu.art.infra.android.core.infraApi.BaseManager;

public class AudioRecordManager
	extends BaseManager {

	@Override
	protected void init() {}
}
