/*
 * Keeps a media-style foreground notification in step with the media session of a
 * MusicSessionService. setMusicService must run before startNotification: it builds the media
 * controller through updateSessionToken and creates the broadcast PendingIntents that the
 * notification buttons fire. startNotification reads the current metadata and playback state,
 * posts the notification, and registers both the controller callback and the button receiver. From
 * then on, the callback rebuilds and reposts the notification on every change, and tears it down
 * when playback becomes stopped or none. Button presses reach MediaNotificationReceiver, which
 * drives the session through getTransportControls.
 */
package ai.over.messages.managers.mediasession;

import ai.over.messages.R;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.nu.art.infra.android.core.infraApi.BaseManager;

import java.util.ArrayList;

public class MediaNotificationManager
        extends BaseManager {
    /**
     * Serves both as the notification channel id and as the channel passed to the builder, so the
     * two must stay equal.
     */
    public static final String MEDIA_NOTIFICATION_ID = "notification_media_music";
    private static final int REQUEST_CODE = 100;
    /**
     * One id is used for startForeground, notify and cancel, so each repost replaces the same
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1234;
    /**
     * Each action string must appear in three places: the IntentFilter in startNotification, its
     * PendingIntent in setMusicService, and the switch in MediaNotificationReceiver.
     */
    static final String ACTION_PAUSE = "com.example.android.mediabrowserservice.pause";
    static final String ACTION_PLAY = "com.example.android.mediabrowserservice.play";
    static final String ACTION_PREV = "com.example.android.mediabrowserservice.prev";
    static final String ACTION_NEXT = "com.example.android.mediabrowserservice.next";
    static final String ACTION_STOP = "com.example.android.mediabrowserservice.stop";
    static final String ACTION_LOADING = "com.example.android.mediabrowserservice.loading";

    private MusicSessionService musicService;
    private PlaybackStateCompat playbackState;
    private MediaMetadataCompat metadata;
    private MediaControllerCompat mediaController;
    private MediaControllerCompat.TransportControls transportControls;

    /**
     * True only between a successful startNotification and stopNotification. It stops the callback
     * and receiver from being registered twice, decides whether updateSessionToken re-registers
     * the callback, and gates late album-art reposts.
     */
    private boolean mStarted = false;

    private PendingIntent mPauseIntent;
    private PendingIntent mPlayIntent;
    private PendingIntent mPreviousIntent;
    private PendingIntent mNextIntent;
    private PendingIntent mStopIntent;
    private PendingIntent mLoadingIntent;

    /**
     * The token the current mediaController was built from; updateSessionToken compares against it
     * to decide whether to rebuild.
     */
    private MediaSessionCompat.Token sessionToken;
    private MediaNotificationReceiver mediaNotificationReceiver;
    private NotificationManager notificationManager;

    @Override
    protected void init() {
        mediaNotificationReceiver = new MediaNotificationReceiver();

        notificationManager = getSystemService(NotificationService);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            CharSequence      name           = "Media player notification";
            NotificationChannel mChannel;
            int               importance     = NotificationManager.IMPORTANCE_LOW;
            // Low importance lets the channel post without sound, and the badge is disabled
            // because this is a playback control rather than an unread item.
            mChannel = new NotificationChannel(MEDIA_NOTIFICATION_ID, name, importance);
            mChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    void setMusicService(MusicSessionService musicService) {
        this.musicService = musicService;
        updateSessionToken();
        String pkg = musicService.getPackageName();
        // All six intents share REQUEST_CODE but differ in action, so each is a separate
        // PendingIntent. FLAG_CANCEL_CURRENT replaces any intent left from an earlier service
        // instance, and setPackage keeps the broadcast inside this app.
        mPauseIntent = PendingIntent.getBroadcast(musicService, REQUEST_CODE, new Intent(ACTION_PAUSE).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        mPlayIntent = PendingIntent.getBroadcast(musicService, REQUEST_CODE, new Intent(ACTION_PLAY).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        mPreviousIntent = PendingIntent.getBroadcast(musicService, REQUEST_CODE, new Intent(ACTION_PREV).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        mNextIntent = PendingIntent.getBroadcast(musicService, REQUEST_CODE, new Intent(ACTION_NEXT).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        mStopIntent = PendingIntent.getBroadcast(musicService, REQUEST_CODE, new Intent(ACTION_STOP).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        mLoadingIntent = PendingIntent.getBroadcast(musicService, REQUEST_CODE, new Intent(ACTION_LOADING).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        // Clears any notification still shown under this id before a new start.
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Posts the notification and starts tracking the session to keep it
     * updated.
     */
    void startNotification() {
        // Guard so repeated calls do not register the callback or the receiver a second time.
        if (!mStarted) {
            metadata = mediaController.getMetadata();
            playbackState = mediaController.getPlaybackState();
            Notification notification = createNotification();
            // A null notification means metadata or playback state is not yet known. In that case
            // nothing is registered and mStarted stays false, so a later call can try again.
            if (notification != null) {
                mediaController.registerCallback(mCb);
                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_NEXT);
                filter.addAction(ACTION_PAUSE);
                filter.addAction(ACTION_PLAY);
                filter.addAction(ACTION_PREV);
                filter.addAction(ACTION_STOP);
                filter.addAction(ACTION_LOADING);
                musicService.registerReceiver(mediaNotificationReceiver, filter);
                // Posts the notification and promotes the service to the foreground in one step;
                // mStarted is set only after this succeeds.
                musicService.startForeground(NOTIFICATION_ID, notification);
                mStarted = true;
            }
        }
    }

    /**
     * Removes the notification and stops tracking the session. Does nothing
     * if the notification was not started.
     */
    void stopNotification() {
        if (mStarted) {
            // Cleared first, so that album art arriving from a pending fetch is no longer
            // reposted.
            mStarted = false;
            mediaController.unregisterCallback(mCb);
            try {
                notificationManager.cancel(NOTIFICATION_ID);
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; catching it lets stopForeground still run.
                musicService.unregisterReceiver(mediaNotificationReceiver);
            } catch (IllegalArgumentException ex) {
                // ignore if the receiver is not registered.
            }
            // Passing true also removes the foreground notification.
            musicService.stopForeground(true);
        }
    }

    /**
     * Registered only while the notification is started, either by startNotification or by
     * updateSessionToken after a token change.
     */
    private final MediaControllerCompat.Callback mCb = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            playbackState = state;
            logDebug("Received new playback state - " + state.getState());
            // Both stopped and none end the notification; every other state rebuilds it so the
            // buttons and the chronometer match the new state.
            if (state.getState() == PlaybackStateCompat.STATE_STOPPED ||
                state.getState() == PlaybackStateCompat.STATE_NONE) {
                stopNotification();
            } else {
                Notification notification = createNotification();
                if (notification != null) {
                    notificationManager.notify(NOTIFICATION_ID, notification);
                }
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            MediaNotificationManager.this.metadata = metadata;
            logDebug("Received new metadata - " + metadata);
            Notification notification = createNotification();
            if (notification != null) {
                notificationManager.notify(NOTIFICATION_ID, notification);
            }
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            logDebug("Session was destroyed, resetting to the new session token");
            // Picks up the token the service now reports and rebuilds the controller, so the
            // notification follows the replacement session.
            updateSessionToken();
        }
    };

    private void updateSessionToken() {
        MediaSessionCompat.Token freshToken = musicService.getSessionToken();
        // Rebuilds only when there is no token yet or the service reports a different one; an
        // equal token keeps the existing controller and callback.
        if (sessionToken == null || !sessionToken.equals(freshToken)) {
            if (mediaController != null) {
                // Detaches from the old controller first so the old session stops driving this
                // notification.
                mediaController.unregisterCallback(mCb);
            }
            sessionToken = freshToken;
            try {
                mediaController = new MediaControllerCompat(musicService, sessionToken);
            } catch (RemoteException e) {
                logError("Failed to init MediaControllerCompat", e);
            }
            transportControls = mediaController.getTransportControls();
            // Re-registers only when started, which matches where startNotification registers;
            // before start, startNotification does the registration itself.
            if (mStarted) {
                mediaController.registerCallback(mCb);
            }
        }
    }

    private PendingIntent createContentIntent() {
        Application app      = musicService.getApplication();
        String      pkg       = app.getPackageName();
        // The launcher intent for the app's own package, so tapping the notification opens the
        // app's entry activity.
        Intent      openUI    = app.getPackageManager().getLaunchIntentForPackage(pkg);
        return PendingIntent.getActivity(musicService, REQUEST_CODE, openUI, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private Notification createNotification() {
        logDebug("updateNotificationMetadata. metadata = " + metadata);
        // Null until both values are known, which callers treat as "post nothing".
        if (metadata == null || playbackState == null) {
            return null;
        }

        ArrayList<NotificationCompat.Action> actions = new ArrayList<>();
        // Button order is previous, play/pause, next, each added only when allowed. For example,
        // while playing with both skips allowed, the actions are [prev, pause, next].
        if ((playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
            actions.add(new NotificationCompat.Action(R.drawable.ic_prev, null, mPreviousIntent));
        }

        // Add default play or pause button depending on the current status
        addPlayPauseAction(actions);

        if ((playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
            actions.add(new NotificationCompat.Action(R.drawable.ic_next, null,
                                                      mNextIntent));
        }

        MediaDescriptionCompat description  = metadata.getDescription();

        String      fetchArtUrl = null;
        Bitmap      art = null;
        // On a cache hit the cached bitmap is used directly. On a miss the placeholder is shown
        // and the URL is kept for an async fetch. With no icon URI, art stays null and no large
        // icon is set.
        if (description.getIconUri() != null) {
            // async fetch the album art icon
            String artUrl = description.getIconUri().toString();
            art = getManager(AlbumArtCacheManager.class).getBigImage(artUrl);
            if (art == null) {
                fetchArtUrl = artUrl;
                // use a placeholder art while the remote art is being downloaded
                art = BitmapFactory.decodeResource(musicService.getResources(), R.drawable.icv1_music__play);
            }
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(musicService, MEDIA_NOTIFICATION_ID);
        // Every action index goes into the compact view. For [prev, pause, next] this gives
        // {0,1,2}; at most three actions can be built here.
        int[] actionsToShow = new int[actions.size()];
        for (int i = 0; i < actionsToShow.length; i++) {
            actionsToShow[i] = i;
            notificationBuilder.addAction(actions.get(i));
        }
        notificationBuilder.setStyle(new android.support.v4.media.app.NotificationCompat.DecoratedMediaCustomViewStyle()
                                             .setShowActionsInCompactView(actionsToShow)
                                             .setMediaSession(sessionToken)
                                             .setShowCancelButton(true)
                                             .setCancelButtonIntent(mStopIntent)
                                             )
                              .setSmallIcon(R.drawable.icv1_music__play)
                              .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                              .setContentIntent(createContentIntent())
                              .setContentTitle(description.getTitle())
                              .setContentText(description.getSubtitle())
                              .setChannelId(MEDIA_NOTIFICATION_ID)
                              .setLargeIcon(art)
                              .setDeleteIntent(mStopIntent);

        setNotificationPlaybackState(notificationBuilder);

        if (fetchArtUrl != null) {
            // Started only after the builder is complete, because the fetch callback reposts this
            // same builder.
            fetchBitmapFromURLAsync(fetchArtUrl, notificationBuilder);
        }
        return notificationBuilder.build();
    }

    private void addPlayPauseAction(ArrayList<NotificationCompat.Action> actions) {
        logDebug("updatePlayPauseAction");
        int         icon;
        PendingIntent  intent;
        // Buffering and error show the play icon but fire the loading intent. Any other state adds
        // no play/pause button, which also shortens the compact view.
        if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            icon = R.drawable.ic_pause;
            intent = mPauseIntent;
        } else if (playbackState.getState() == PlaybackStateCompat.STATE_PAUSED) {
            icon = R.drawable.icv1_music__play;
            intent = mPlayIntent;
        } else if (playbackState.getState() == PlaybackStateCompat.STATE_BUFFERING ||
                   playbackState.getState() == PlaybackStateCompat.STATE_ERROR) {
            icon = R.drawable.icv1_music__play;
            intent = mLoadingIntent;
        } else {
            icon = 0;
            intent = null;
        }
        if (intent != null) {
            actions.add(new NotificationCompat.Action(icon, null, intent));
        }
    }

    private void setNotificationPlaybackState(NotificationCompat.Builder builder) {
        logDebug("updateNotificationPlaybackState. playbackState = " + playbackState);
        // A negative position is treated as unknown and hides the timer.
        if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING  && playbackState.getPosition() >= 0) {
            logDebug("updateNotificationPlaybackState. updating playback position to " +
                     (System.currentTimeMillis() - playbackState.getPosition()) / 1000, " seconds");
            builder
                    .setWhen(System.currentTimeMillis() - playbackState.getPosition())
                    .setShowWhen(true)
                    .setUsesChronometer(true);
        } else {
            logDebug("updateNotificationPlaybackState. hiding playback position");
            builder
                    .setWhen(0)
                    .setShowWhen(false)
                    .setUsesChronometer(false);
        }

        // Make sure that the notification can be dismissed by the user when we are not playing:
        builder.setOngoing(playbackState.getState() == PlaybackStateCompat.STATE_PLAYING);
    }

    /**
     * Reposts only while the notification is started and the current metadata still points at the
     * same art URL, so art arriving after stop or late for an earlier track is dropped. The reposted
     * builder keeps the buttons and state it was built with.
     */
    private void fetchBitmapFromURLAsync(final String artUrl, final NotificationCompat.Builder builder) {
        getManager(AlbumArtCacheManager.class).fetch(artUrl, new AlbumArtCacheManager.FetchListener() {
            @Override
            public void onFetched(String artUrl, Bitmap bitmap, Bitmap icon) {
                if (mStarted && metadata != null && metadata.getDescription() != null && metadata.getDescription().getIconUri() != null && artUrl.equals(metadata.getDescription().getIconUri().toString())) {
                    // If the media is still the same, update the notification:
                    logDebug("fetchBitmapFromURLAsync: set bitmap to " + artUrl);
                    builder.setLargeIcon(bitmap);
                    notificationManager.notify(NOTIFICATION_ID, builder.build());
                }
            }
        });
    }

    /**
     * Returns the controls of the most recently built controller, so callers should fetch them for
     * each use instead of keeping them.
     */
    MediaControllerCompat.TransportControls getTransportControls() {
        return transportControls;
    }
}
