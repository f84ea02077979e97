/*
 * Application that lists the managers for the infrastructure, picks the certificate type, sets up
 * crash reporting and records a start time. buildInfraApiConfig sets MessagesCertificate as the
 * certificate type with Production as the default, then passes each class in managers to
 * addManager in array order. setupManagers runs the base setup first, then gives
 * CrashReportManager a folder and a report URL. applicationTimeStarted is set only in
 * onPostCreate.
 */
package ai.over.messages

import ai.over.messages.managers.CallLogsManager
import ai.over.messages.managers.EnvironmentsAppManager
import ai.over.messages.managers.LiveCallManager
import ai.over.messages.managers.MediaTrackManager
import ai.over.messages.managers.OAuthManager
import ai.over.messages.managers.OnBoardingManager
import ai.over.messages.managers.PhoneLogManger
import ai.over.messages.managers.RealmManager
import ai.over.messages.managers.RetrofitManager
import ai.over.messages.managers.UserDataManager
import ai.over.messages.managers.UserSearchManager
import ai.over.messages.managers.UserSettingsManager
import ai.over.messages.managers.analytics.AnalyticsManager
import ai.over.messages.managers.contacts.ContactsManager
import ai.over.messages.managers.contacts.ContactsSyncManager
import ai.over.messages.managers.facebook.FacebookManager
import ai.over.messages.managers.firebase.FirebaseAnalyticsManager
import ai.over.messages.managers.firebase.FirebasePushManager
import ai.over.messages.managers.mediasession.AlbumArtCacheManager
import ai.over.messages.managers.mediasession.MediaBrowserManager
import ai.over.messages.managers.mediasession.MediaBrowserServiceManager
import ai.over.messages.managers.mediasession.MediaNotificationManager
import ai.over.messages.managers.pubnub.PubnubManager
import ai.over.messages.managers.telephony.PhoneManager
import ai.over.messages.mediaplayer.AudioStateManager
import ai.over.messages.mediaplayer.MediaManager

import com.nu.art.infra.android.core.infraApi.BaseApplication
import com.nu.art.infra.android.core.infraApi.BaseManager
import com.nu.art.infra.android.core.infraApi.InfraApiConfig
import com.nu.art.infra.android.core.logger.LogManager
import com.nu.art.infra.android.managers.AppDetailsManager
import com.nu.art.infra.android.managers.AudioRecordManager
import com.nu.art.infra.android.managers.ClipboardModule
import com.nu.art.infra.android.managers.ExternalAppsManager
import com.nu.art.infra.android.managers.InternetConnectivityManager
import com.nu.art.infra.android.managers.NativeCallsManager
import com.nu.art.infra.android.managers.ProximityManager
import com.nu.art.infra.android.managers.RingerManager
import com.nu.art.infra.android.managers.RuntimePermissionManager
import com.nu.art.infra.android.managers.VibrationManager
import com.nu.art.infra.android.managers.WakelockManager
import com.nu.art.infra.android.managers.bluetooth.BluetoothModule
import com.nu.art.infra.android.managers.crashReport.CrashReportManager
import com.nu.art.infra.android.managers.fileCaching.FileCacheManager
import com.nu.art.infra.android.managers.http.HttpManager
import com.nu.art.infra.android.managers.notifications.NotificationsModule
import com.nu.art.infra.android.managers.preferences.PreferencesManager
import com.nu.art.infra.android.managers.tasks.TaskScheduler
import com.nu.art.infra.android.managers.threads.ThreadsManager
import com.nu.art.infra.android.managers.ui.UIManager
import com.soltatix.android.sms.SmsManager

class MessagesApplication : BaseApplication() {

    /**
     * Each class here appears once and is passed to addManager in this order. OnBoardingManager,
     * OAuthManager, MediaBrowserManager and the other managers that the main activity fetches with
     * getManager are all in this list.
     */
    internal var managers: Array<Class<out BaseManager>> = arrayOf(
            PreferencesManager::class.java,
            RealmManager::class.java,
            RuntimePermissionManager::class.java,
            WakelockManager::class.java,
            ProximityManager::class.java,
            VibrationManager::class.java,
            CrashReportManager::class.java,
            HttpManager::class.java,
            ThreadsManager::class.java,
            AudioStateManager::class.java,
            NotificationsModule::class.java,
            AppDetailsManager::class.java,
            LogManager::class.java,
            InternetConnectivityManager::class.java,
            UIManager::class.java,
            FileCacheManager::class.java,
            RingerManager::class.java,
            ClipboardModule::class.java,
            AudioRecordManager::class.java,
            TaskScheduler::class.java,
            ExternalAppsManager::class.java,
            NativeCallsManager::class.java,
            UserSettingsManager::class.java,
            OnBoardingManager::class.java,
            FirebasePushManager::class.java,
            PubnubManager::class.java,
            OAuthManager::class.java,
            RetrofitManager::class.java,
            EnvironmentsAppManager::class.java,
            CallLogsManager::class.java,
            PhoneManager::class.java,
            SmsManager::class.java,
            UserDataManager::class.java,
            AlbumArtCacheManager::class.java,
            MediaManager::class.java,
            MediaTrackManager::class.java,
            MediaBrowserManager::class.java,
            MediaNotificationManager::class.java,
            ContactsManager::class.java,
            MediaBrowserServiceManager::class.java,
            ContactsSyncManager::class.java,
            UserSearchManager::class.java,
            LiveCallManager::class.java,
            BluetoothModule::class.java,
            FirebaseAnalyticsManager::class.java,
            FacebookManager::class.java,
            AnalyticsManager::class.java,
            PhoneLogManger::class.java
    )


    /**
     * Stays zero until onPostCreate runs. Only this class can write it, because the setter is
     * private.
     */
    var applicationTimeStarted: Long = 0
        private set

    /**
     * Adds nothing to the base onCreate.
     */
    override fun onCreate() {
        super.onCreate()

    }

    override fun setupManagers() {
        // The base setup runs before CrashReportManager is configured.
        super.setupManagers()

        // Crash files are kept in the app's private internal files directory.
        getManager(CrashReportManager::class.java).setCrashFolder(filesDir)
        // Setting "crash.reportUrl" points the reports at another server; unset, they go to the app's own.
        getManager(CrashReportManager::class.java).setReportUrl(System.getProperty("crash.reportUrl", "https://api.app.example/api/app/exception"))
    }

    override fun buildInfraApiConfig(infraApiConfig: InfraApiConfig) {
        // Production is the certificate used unless another MessagesCertificate value is chosen.
        infraApiConfig.setCertificateType(MessagesCertificate::class.java)
        infraApiConfig.setDefaultCertificate(MessagesCertificate.Production)

        // Managers are registered in the array's order.
        for (manager in managers) {
            infraApiConfig.addManager(manager)
        }
    }

    override fun onPostCreate() {
        // Wall-clock milliseconds taken in onPostCreate rather than in onCreate.
        applicationTimeStarted = System.currentTimeMillis()
    }
}
