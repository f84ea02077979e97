package com.nu.art.infra.android.core.utils;

import com.nu.art.infra.android.core.infraApi.BaseService;

/**
 * Generic bound service that InfraApi starts in the foreground with a managers' notification.
 */
public class ApplicationService
	extends BaseService {

	@Override
	protected BaseBinder createBinder() {
		return new BaseBinder<ApplicationService>() {
			@Override
			public ApplicationService getService() {
				return ApplicationService.this;
			}
		};
	}
}
