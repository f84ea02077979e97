package com.nu.art.infra.android.core.implementors;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Every callback is an empty default, so a subclass overrides only the activity events it needs.
 */
public abstract class ActivityLifeCycleImpl
	implements Application.ActivityLifecycleCallbacks {

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

	@Override
	public void onActivityStarted(Activity activity) {}

	@Override
	public void onActivityResumed(Activity activity) {}

	@Override
	public void onActivityPaused(Activity activity) {}

	@Override
	public void onActivityStopped(Activity activity) {}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

	@Override
	public void onActivityDestroyed(Activity activity) {}
}
