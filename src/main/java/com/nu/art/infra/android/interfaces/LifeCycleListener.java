/*
 * Callbacks for the four create, resume, pause and destroy steps.
 */
package com.nu.art.infra.android.interfaces;

public interface LifeCycleListener {

	void onCreate();

	void onResume();

	void onPause();

	void onDestroy();
}
