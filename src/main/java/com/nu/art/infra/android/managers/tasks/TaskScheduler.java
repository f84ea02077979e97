package com.nu.art.infra.android.managers.tasks;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.nu.art.infra.android.core.infraApi.BaseManager;

/**
 * Schedules a Task with its data as an alarm to TasksReceiver, which hands the intent back to
 * process, where a new task instance executes with the data.
 */
public class TaskScheduler
	extends BaseManager {

	private static final String ExtraTaskType = "taskType";

	private static final String ExtraTaskData = "taskData";

	@Override
	protected void init() {}

	public final <DataType> void schedule(Class<? extends Task<DataType>> taskType, DataType data, long triggerAtMillis) {
		Intent intent = new Intent(getApplication(), TasksReceiver.class);
		intent.putExtra(ExtraTaskType, taskType.getName());
		intent.putExtra(ExtraTaskData, getGson().toJson(data));
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplication(), getNextRandomPositiveShort(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) getApplication().getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
	}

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
