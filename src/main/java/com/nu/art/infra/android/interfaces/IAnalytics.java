/*
 * Reporting contract for screen views, exceptions marked fatal or not, and categorized events.
 */
package com.nu.art.infra.android.interfaces;

public interface IAnalytics {

	void sendView(String viewName);

	void sendException(String description, Throwable e, boolean fatal);

	void sendEvent(String category, String action, String label, long value);
}
