/*
 * Names four lifecycle stages, and each constant is itself a `Processor` that calls the matching
 * `LifeCycleListener` callback. A stage value can therefore be passed to any dispatcher that takes
 * a `Processor` to notify listeners of that stage.
 */
package com.nu.art.infra.android.core.infraApi;

import com.nu.art.infra.android.interfaces.LifeCycleListener;
import com.nu.art.infra.android.interfaces.Processor;

public enum LifeCycleState
		implements Processor<LifeCycleListener> {

	OnCreate {
		@Override
		public void process(LifeCycleListener listener) {
			listener.onCreate();
		}
	},
	OnResume {
		@Override
		public void process(LifeCycleListener listener) {
			listener.onResume();
		}
	},
	OnPause {
		@Override
		public void process(LifeCycleListener listener) {
			listener.onPause();
		}
	},
	OnDestroy {
		@Override
		public void process(LifeCycleListener listener) {
			listener.onDestroy();
		}
	},
}
