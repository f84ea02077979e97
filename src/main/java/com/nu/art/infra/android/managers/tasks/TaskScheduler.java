package com.nu.art.infra.android.managers.tasks;

import android.content.Intent;

import com.nu.art.infra.android.core.infraApi.BaseManager;

/**
 * TasksReceiver hands each intent to process, where a new instance of the named task executes
 * with the data.
 */
public class TaskScheduler
	extends BaseManager {

	private static final String ExtraTaskType = "taskType";

	private static final String ExtraTaskData = "taskData";

	@Override
	protected void init() {}

	@SuppressWarnings("unchecked")
	public final void process(Intent intent) {
		String taskTypeName = intent.getStringExtra(ExtraTaskType);
		Class<Task<Object>> taskType;
		try {
			taskType = (Class<Task<Object>>) Class.forName(taskTypeName);
		} catch (ClassNotFoundException e) {
			logError("No such task type: " + taskTypeName, e);
			return;
		}

		Task<Object> task = initItem(taskType);
		task.execute(getGson().fromJson(intent.getStringExtra(ExtraTaskData), task.dataType));
	}
}
