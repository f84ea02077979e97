/*
 * Turns the notification's button broadcasts into transport-control calls on the media session.
 * The controls are fetched from MediaNotificationManager on every broadcast, so a controller
 * rebuilt after a session change is used. The loading action becomes a custom action sent to the
 * session.
 */
package ai.over.messages.managers.mediasession;

import android.content.Intent;
import android.support.v4.media.session.MediaControllerCompat;

import com.nu.art.infra.android.core.infraApi.BaseReceiver;

public
class MediaNotificationReceiver
        extends BaseReceiver {

    @Override
    protected void onReceive(Intent intent) {

        final String action = intent.getAction();
        logDebug("Received intent with action " + action);

        final MediaControllerCompat.TransportControls transportControls = this
                .getManager(MediaNotificationManager.class).getTransportControls();
        switch (action) {
            case MediaNotificationManager.ACTION_PAUSE:
                transportControls.pause();
                break;
            case MediaNotificationManager.ACTION_PLAY:
                transportControls.play();
                break;
            case MediaNotificationManager.ACTION_NEXT:
                transportControls.skipToNext();
                break;
            case MediaNotificationManager.ACTION_PREV:
                transportControls.skipToPrevious();
                break;
            case MediaNotificationManager.ACTION_STOP:
                transportControls.stop();
                break;
            case MediaNotificationManager.ACTION_LOADING:
                // Sent as a custom action named "Loading..." with no extras, for the session to
                // handle.
                transportControls.sendCustomAction("Loading...", null);
                break;
            default:
                logWarning("Unknown intent ignored. Action = " + action);
        }
    }
}
