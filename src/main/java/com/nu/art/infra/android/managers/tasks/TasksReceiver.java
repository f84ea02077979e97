/*
 * Receives task broadcasts and posts each intent to the "secondary" handler from ThreadsManager,
 * where TaskScheduler processes it, so onReceive does none of the work itself.
 */
package com.nu.art.infra.android.managers.tasks;

import android.content.Intent;

import com.nu.art.infra.android.core.infraApi.BaseReceiver;
import com.nu.art.infra.android.managers.threads.ThreadsManager;

public final class TasksReceiver
		extends BaseReceiver {


	@Override
	public void onReceive(final Intent intent) {
		getManager(ThreadsManager.class).getDefaultHandler("secondary").post(new Runnable() {
			@Override
			public void run() {
				getManager(TaskScheduler.class).process(intent);
			}
		});
	}
}
