/*
 * Callback run against a BaseActivity; BaseManager hands it to InfraApi.postActivityAction.
 */
package com.nu.art.infra.android.core.infraApi;

public interface ActivityStackAction {

	void execute(BaseActivity activity);
}
