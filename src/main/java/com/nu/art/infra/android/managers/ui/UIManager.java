/*
 * Starts activities that host a given controller and broadcasts UI-refresh events to registered
 * listeners. The controller class, floating flag and optional JSON-encoded params travel as intent
 * extras, so the receiving activity can rebuild them.
 */
package com.nu.art.infra.android.managers.ui;

import android.content.Intent;

import com.nu.art.infra.android.core.infraApi.ActivityStackAction;
import com.nu.art.infra.android.core.infraApi.BaseActivity;
import com.nu.art.infra.android.core.infraApi.BaseManager;
import com.nu.art.infra.android.core.infraApi.Controller;
import com.nu.art.infra.android.core.interfaces.UpdateUIListener;
import com.nu.art.infra.android.interfaces.Processor;

public class UIManager
		extends BaseManager {


	@Override
	protected void init() {

	}


	/**
	 * Same as the full overload, with openFloating set to false.
	 */
	public final void openControllerWithActivity(final Class<? extends BaseActivity> activityType, final Class<? extends Controller> controllerType, final Object params, boolean newActivity) {
		openControllerWithActivity(activityType, controllerType, params, newActivity, false);
	}

	public final void openControllerWithActivity(final Class<? extends BaseActivity> activityType, final Class<? extends Controller> controllerType, final Object params, boolean newActivity, boolean openFloating) {
		final Intent intent = new Intent(getApplication(), activityType);
		intent.putExtra("controller_type", controllerType.getName());
		intent.putExtra("controller-floating", openFloating);

		if (params != null) {
			// The params' class name is stored next to the JSON so the receiver knows which type
			// to decode it into.
			intent.putExtra("param_type", params.getClass().getName());
			intent.putExtra("param", getGson().toJson(params));
		}
		// A new activity is started from the application context, which Android allows only with
		// FLAG_ACTIVITY_NEW_TASK, so the method returns right after starting it.
		if (newActivity) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplication().startActivity(intent);
			return;
		}

		// Otherwise the start is deferred to an activity taken from the activity stack, keeping
		// the new screen in the same task.
		postActivityAction(new ActivityStackAction() {
			@Override
			public void execute(BaseActivity activity) {
				activity.startActivity(intent);
			}
		});
	}

	public final void dispatchUpdateUI(String message) {
		// The message is handed to dispatchEvent, and each UpdateUIListener gets onUpdateUI with
		// no arguments.
		dispatchEvent(message, UpdateUIListener.class, new Processor<UpdateUIListener>() {
			@Override
			public void process(UpdateUIListener listener) {
				listener.onUpdateUI();
			}
		});
	}
}
