/*
 * Callback that receives a boolean foreground state each time it changes.
 */
package com.nu.art.infra.android.core.interfaces;

public interface AppForegroundListener {

	void onForegroundStateChanged(boolean inForeground);
}
