package com.nu.art.infra.android.core.infraApi;

import android.os.Handler;

import com.nu.art.infra.android.interfaces.Processor;

import java.util.ArrayList;

/**
 * Tracks the foreground BaseActivity. Actions wait in a pool until an activity is set and then
 * run, in arrival order, on the UI handler.
 */
final class ActivityStack {

	private final Handler uiHandler;

	private final ArrayList<ActivityStackAction> pool = new ArrayList<>();

	private BaseActivity activity;

	private final Runnable executePool = new Runnable() {
		@Override
		public void run() {
			BaseActivity activity;
			ActivityStackAction[] actions;
			synchronized (ActivityStack.this) {
				activity = ActivityStack.this.activity;
				if (activity == null)
					return;

				actions = pool.toArray(new ActivityStackAction[0]);
				pool.clear();
			}

			for (ActivityStackAction action : actions) {
				action.execute(activity);
			}
		}
	};

	ActivityStack(Handler uiHandler) {
		this.uiHandler = uiHandler;
	}

	final BaseActivity getActivity() {
		return activity;
	}

	final synchronized void setActivity(BaseActivity activity) {
		this.activity = activity;
		if (activity != null && !pool.isEmpty())
			uiHandler.post(executePool);
	}

	final synchronized void addItem(ActivityStackAction action) {
		pool.add(action);
		if (activity != null)
			uiHandler.post(executePool);
	}

	final synchronized void clearPoolQueue() {
		pool.clear();
	}

	/**
	 * Reaches the foreground activity and its listeners; dropped when no activity is in front.
	 */
	final <ListenerType> void dispatchEvent(String message, Class<ListenerType> listenerType, Processor<ListenerType> processor) {
		BaseActivity activity = this.activity;
		if (activity == null)
			return;

		activity.dispatchEventImpl(message, listenerType, processor);
	}
}
