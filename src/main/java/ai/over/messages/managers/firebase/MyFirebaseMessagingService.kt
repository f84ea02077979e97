/*
 * Receives Firebase Cloud Messaging callbacks and hands each incoming message and each token
 * change to the FirebasePushManager fetched from the InfraApi singleton.
 */
package ai.over.messages.managers.firebase

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.nu.art.infra.android.core.infraApi.InfraApi

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        InfraApi.getInstance().getManager(FirebasePushManager::class.java).handleMessage(remoteMessage)
    }

    override fun onNewToken(token: String?) {
        // The new token string is not passed on. The manager is only told that a refresh happened.
        InfraApi.getInstance().getManager(FirebasePushManager::class.java).onTokenRefreshed()
    }
}
