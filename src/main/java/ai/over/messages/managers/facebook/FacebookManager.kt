/*
 * Wraps a Facebook app-events logger that init creates from the application; logEvent records a
 * named event and does nothing if init has not run yet.
 */
package ai.over.messages.managers.facebook

import com.facebook.appevents.AppEventsLogger
import com.nu.art.infra.android.core.infraApi.BaseManager

class FacebookManager : BaseManager() {
    private var mLogger: AppEventsLogger? = null

    override fun init() {
        mLogger = AppEventsLogger.newLogger(application)
    }

    fun logEvent(event: String) {
        mLogger?.logEvent(event)
    }

}
