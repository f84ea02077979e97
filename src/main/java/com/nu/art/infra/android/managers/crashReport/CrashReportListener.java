package com.nu.art.infra.android.managers.crashReport;

import java.util.HashMap;

/**
 * Implemented by managers that add data to a crash report, or must finish work before the
 * process dies.
 */
public interface CrashReportListener {

	void onApplicationCrashed(HashMap<Object, Object> crashReportAttachments);
}
