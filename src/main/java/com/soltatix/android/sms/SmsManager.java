/*
 * Takes merged SMS beans from the broadcast receiver, logs each one as JSON, and posts an
 * activity-stack action. When that action runs, it dispatches the bean through the activity under
 * the event name "Received Sms" to OnSmsReceivedListener implementations.
 */
package com.soltatix.android.sms;

import com.nu.art.infra.android.core.infraApi.ActivityStackAction;
import com.nu.art.infra.android.core.infraApi.BaseActivity;
import com.nu.art.infra.android.core.infraApi.BaseManager;
import com.nu.art.infra.android.interfaces.Processor;

public class SmsManager
		extends BaseManager {

	@Override
	protected void init() {

	}

	/**
	 * Package-private, so only classes in this package, such as the receiver, can call it.
	 */
	final void onSmsReceived(final SmsBean smsBean) {

		logInfo("Received SMS: " + getGson().toJson(smsBean));
		postActivityAction(new ActivityStackAction() {
			@Override
			public void execute(final BaseActivity activity) {
				activity.dispatchEvent("Received Sms", OnSmsReceivedListener.class, new Processor<OnSmsReceivedListener>() {
					@Override
					public void process(OnSmsReceivedListener listener) {
						listener.onSmsReceived(smsBean);
					}
				});
			}
		});
	}

}
