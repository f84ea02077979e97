/*
 * Connects a media session to the track manager and to a music service. The service forwards its
 * lifecycle here: onCreateService builds the MediaSessionCompat and its callback, onStartCommand
 * handles play and pause command intents, and onDestroyService releases the session. The public
 * play, pause, next and previous methods go through the session's transport controls, so they land
 * in MediaSessionCallback, which checks audio focus and call state before calling the track
 * manager. When no service is running, play sends a start intent that returns through
 * onStartCommand. Track-manager and phone-call callbacks refresh the playback state, metadata and
 * notification, and toggle isInCall.
 */
package ai.over.messages.managers.mediasession;

import ai.over.messages.managers.MediaTrackManager;
import ai.over.messages.mediaplayer.AudioStateManager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.Toast;

import com.nu.art.infra.android.core.Tools;
import com.nu.art.infra.android.core.infraApi.BaseManager;
import com.nu.art.infra.android.core.infraApi.InfraApi;
import com.nu.art.infra.android.core.interfaces.UpdateUIListener;
import com.nu.art.infra.android.managers.NativeCallsManager;

import java.util.Date;
import java.util.List;

public class MediaBrowserServiceManager
		extends BaseManager
		implements
		UpdateUIListener,
		MediaTrackManagerListener,
		NativeCallsManager.NativeCallsListener {

	/**
	 * Listeners receive a skip or previous event through dispatchEvent just before the track
	 * manager moves to another track.
	 */
	public interface MediaBrowserServiceEventsListener {

		void onHandlePlayRequest();

		void onHandlePauseRequest();

		void onHandleSkipRequest();

		void onHandlePreviousRequest();

	}

	private MediaNotificationManager mediaNotificationManager;

	/**
	 * Null before onCreateService and after onDestroyService, which is why the public transport
	 * methods check it first.
	 */
	private       MediaSessionCompat       session;
	private       android.app.Service      musicService;
	private       RemoteMusicEventsHandler remoteHandler;
	/**
	 * Indicates whether the service was started.
	 */
	private       boolean                  serviceStarted;
	/**
	 * Set by init from requestAudioFocus, refreshed by onPlay while in the foreground, and
	 * overwritten by setInAudioFocus. Skip and previous requests are dropped while it is false.
	 */
	private       boolean                  isInAudioFocus;
	private       MediaTrackManager        mediaTracksManager;
	/**
	 * Set and cleared by the phone-call callbacks. While it is true, play() becomes a pause and
	 * handlePlayRequest does not start the track.
	 */
	boolean                                isInCall;

	/**
	 * The intent action and extras built by startServiceAndPlay, which onStartCommand matches on
	 * the way back.
	 */
	private static final String ACTION_CMD = "com.example.android.mediabrowserservice.ACTION_CMD";
	private static final String CMD_NAME   = "CMD_NAME";
	private static final String CMD_PAUSE  = "CMD_PAUSE";
	private static final String CMD_PLAY   = "CMD_PLAY";

	@Override
	protected void init() {
		// Audio focus is requested once here. Later requests happen only in onPlay and play().
		mediaNotificationManager = getManager(MediaNotificationManager.class);
		mediaTracksManager = getManager(MediaTrackManager.class);
		AudioStateManager audioStateManager = getManager(AudioStateManager.class);
		isInAudioFocus = audioStateManager.requestAudioFocus();
	}

	/**
	 * Order matters: the session must exist before its token goes to the service, and before
	 * updatePlaybackState and setQueue publish anything to it.
	 */
	void onCreateService(MusicSessionService musicService) {
		serviceStarted = true;
		this.musicService = musicService;
		// Create a new MediaSession.
		session = new MediaSessionCompat(getApplication(), "MusicSessionService");
		musicService.setSessionToken(session.getSessionToken());
		session.setCallback(new MediaSessionCallback());
		session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

		mediaNotificationManager.setMusicService(musicService);

		updatePlaybackState();
		session.setQueue(getPlayingQueue());

		// Before Lollipop, hardware media buttons reach the session only through this broadcast
		// PendingIntent to MediaButtonReceiver.
		if (!Tools.hasLollipop()) {
			Intent    mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			Context   context           = getApplication();
			mediaButtonIntent.setClass(context, MediaButtonReceiver.class);
			PendingIntent  pendingIntent   = PendingIntent.getBroadcast(context, 0, mediaButtonIntent, 0);
			session.setMediaButtonReceiver(pendingIntent);
		}
	}

	/**
	 * A null intent only marks the service as started.
	 */
	void onStartCommand(Intent startIntent, int flags, int startId) {
		logInfo("onStartCommand(startIntent = " + startIntent + ")");

		serviceStarted = true;
		if (startIntent != null) {
			String action  = startIntent.getAction();
			String command = startIntent.getStringExtra(CMD_NAME);
			if (ACTION_CMD.equals(action)) {
				// Each command acts only if it changes the state. For example, CMD_PLAY while
				// media is already playing does nothing, and CMD_PAUSE while paused does nothing.
				if (CMD_PAUSE.equals(command) && mediaTracksManager.isMediaPlaying()) { handlePauseRequest(); }
				if (CMD_PLAY.equals(command) && !mediaTracksManager.isMediaPlaying()) { handlePlayRequest(); }
			}
			else if (!Tools.hasLollipop())
				MediaButtonReceiver.handleIntent(session, startIntent);
		}
	}

	public void setRemoteHandler(RemoteMusicEventsHandler remoteHandler) {
		this.remoteHandler = remoteHandler;
	}

	/**
	 * Called when the service is about to be shut down. Stops playback and releases the session.
	 */
	void onDestroyService() {
		logDebug("onDestroy");
		// Runs while the session still exists, so the final state, with the player already closed,
		// still reaches it before release.
		handleStopRequest(null);

		if (session != null)
			session.release();
		// A released session takes no commands; without it, play starts a new service.
		session = null;

		serviceStarted = false;
	}

	private final class MediaSessionCallback
			extends MediaSessionCompat.Callback {

		@Override
		public void onPlay() {
			logDebug("play");
			// The remote handler gets the first chance at the request; a true result consumes it.
			if (remoteHandler != null && remoteHandler.handlePlayMusicRequest())
				return;

			// Without focus, a play request is honored only while the app is in the foreground,
			// where focus is requested again. In the background without focus, the request is
			// dropped.
			if (isInAudioFocus)
				handlePlayRequest();
			else if (InfraApi.getInstance().isAppInForeground()) {
				isInAudioFocus = getManager(AudioStateManager.class).requestAudioFocus();
				handlePlayRequest();
			}
		}

		@Override
		public void onPause() {
			logDebug("pause");
			if (remoteHandler != null && remoteHandler.handlePauseMusicRequest())
				return;

			// Pause is allowed either with focus or in the foreground, so the user can still pause
			// after losing focus.
			if (isInAudioFocus || InfraApi.getInstance().isAppInForeground())
				handlePauseRequest();
		}

		@Override
		public void onStop() {
			logDebug("stop");
		}

		@Override
		public void onSkipToNext() {
			logDebug("skipToNext");
			if (isInAudioFocus)
				handleNextRequest();
		}

		@Override
		public void onSkipToPrevious() {
			logDebug("skipToPrevious");
			if (isInAudioFocus)
				handlePreviousRequest();
		}

		@Override
		public void onCustomAction(String action, Bundle extras) {
			// A custom action is only shown as a toast.
			toast(Toast.LENGTH_SHORT, action);
		}

		@Override
		public void onPlayFromMediaId(String mediaId, Bundle extras) {
			logDebug("playFromMediaId mediaId:", mediaId, "  extras=", extras);
			// The media id is ignored; this plays whatever the current queue holds.
			onPlay();
		}

		@Override
		public void onSkipToQueueItem(long id) {
			logDebug("OnSkipToQueueItem:" + id);
		}

		@Override
		public void onSeekTo(long position) {
			logDebug("onSeekTo:", position);
		}

		@Override
		public void onPlayFromSearch(String query, Bundle extras) {
			logDebug("playFromSearch  query=", query);
		}

	}

	public void playNewPlaylist() {
		handleNewQueuePlayRequest();
	}

	public void play() {
		// A play request during a call becomes a pause.
		if (isInCall) {
			pause();
			return;
		}
		// No session means the service was never created or has been destroyed, so the current
		// queue is started through a new service.
		if (session != null)
			session.getController().getTransportControls().play();
		else
			handleNewQueuePlayRequest();
		if (isInAudioFocus == false)
			getManager(AudioStateManager.class).requestAudioFocus();
	}

	public void pause() {
		if (session != null)
			session.getController().getTransportControls().pause();
	}

	public void next() {
		if (session != null)
			session.getController().getTransportControls().skipToNext();
	}

	public void previous() {
		if (session != null)
			session.getController().getTransportControls().skipToPrevious();
	}

	private void handlePlayRequest() {
		logDebug("handlePlayMusicRequest");
		// With a live session, this activates it if needed and plays unless a call is in progress.
		// Otherwise it starts the service, whose CMD_PLAY intent calls this method again once
		// onCreateService has set the session.
		if (serviceStarted && session != null) {
			if (!session.isActive())
				session.setActive(true);

			if (!isInCall)
				mediaTracksManager.play();
			return;
		}

		logVerbose("Starting service");
		startServiceAndPlay();
	}

	/**
	 * Needs musicService, so it works only after onCreateService. stopForeground(false) drops
	 * foreground status but keeps the notification, so playback can resume from it.
	 */
	private void handlePauseRequest() {
		logDebug("handlePauseMusicRequest");
		mediaTracksManager.pause();
		musicService.stopForeground(false);
	}

	private void handleStopRequest(String withError) {
		logDebug("handleStopRequest");

		// The player is closed before the state is published, so the published state reflects the
		// closed player.
		mediaTracksManager.closePlayer();
		updatePlaybackState(withError);
		musicService.stopSelf();
		serviceStarted = false;
	}

	private void handleNextRequest() {
		dispatchMediaBrowserSkipEvent();

		logDebug("handleNextRequest");
		mediaTracksManager.next();
	}

	private void handlePreviousRequest() {
		dispatchMediaBrowserPrevEvent();

		logDebug("handlePreviousRequest");
		mediaTracksManager.previous();
	}

	private void updateMetadata() {
		// The current track's media id must parse as a long; it is used to fetch the full metadata
		// from the track manager.
		MediaMetadataCompat currentTrackMetadata = getTrackById(Long.parseLong(mediaTracksManager.getCurrentTrack().getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)));
		final String       trackId               = currentTrackMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);

		session.setMetadata(currentTrackMetadata);
		// The metadata is published at once without art. When it has an icon URI but no bitmap,
		// the art is fetched in the background.
		if (currentTrackMetadata.getDescription().getIconBitmap() == null && currentTrackMetadata.getDescription().getIconUri() != null) {
			String albumUri = currentTrackMetadata.getDescription().getIconUri().toString();
			getManager(AlbumArtCacheManager.class).fetch(albumUri, new AlbumArtCacheManager.FetchListener() {

				@Override
				public void onFetched(String artUrl, Bitmap albumArt, Bitmap displayIcon) {
					MediaMetadataCompat track = getTrackById(Long.parseLong(trackId));

					MediaMetadataCompat updatedTrack = new MediaMetadataCompat.Builder(track)
							.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt)
							.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, displayIcon)
							.build();

					// If the user skipped from track 5 to track 6 before the art for 5 arrived,
					// the ids differ and the art for 5 is discarded.
					String currentTrackId = mediaTracksManager.getCurrentTrack().getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);

					// Only apply the art if the track is still the current one
					if (trackId.equals(currentTrackId))
						session.setMetadata(updatedTrack);
				}
			});
		}

	}

	private MediaMetadataCompat getTrackById(long id) {
		return mediaTracksManager.getTrack(id);
	}

	private void updatePlaybackState() {
		updatePlaybackState(null);
	}
	private void updatePlaybackState(String withError) {
		logDebug("Updating PlaybackState");
		PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder().setActions(getAvailableActions());

		setCustomAction(stateBuilder);

		int state = getPlaybackState();

		// If there is an error message, send it to the playback state:
		if (withError != null) {
			// Error states are really only supposed to be used for errors that cause playback to
			// stop unexpectedly and persist until the user takes action to fix it.
			stateBuilder.setErrorMessage(withError);
			state = PlaybackStateCompat.STATE_ERROR;
		}
		// The position is reported only when playing mode is on. Speed 1 plus the elapsedRealtime
		// timestamp lets controllers extrapolate the position without further updates.
		stateBuilder.setState(
				state,
				mediaTracksManager.isMediaPlayingModeOn() ? mediaTracksManager.getCurrentSeekPosition() : PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN,
				1, // Speed
				SystemClock.elapsedRealtime()
		);

		if (session != null) {
			session.setPlaybackState(stateBuilder.build());
		}

		// Whether to update the notification
		switch (state) {
			case PlaybackStateCompat.STATE_PLAYING:
			case PlaybackStateCompat.STATE_PAUSED:
			case PlaybackStateCompat.STATE_BUFFERING:
				mediaNotificationManager.startNotification();
				break;
			default:
				mediaNotificationManager.stopNotification();
		}
	}

	private List<MediaSessionCompat.QueueItem> getPlayingQueue() {
		return mediaTracksManager.getCurrentCollection();
	}

	private void setCustomAction(PlaybackStateCompat.Builder stateBuilder) {
	}

	/**
	 * Order matters. Playing wins over loading. With playing mode off the state is STOPPED even if
	 * the player is idle. With the mode on, an idle player with nothing loaded counts as ERROR, and
	 * anything else is PAUSED.
	 */
	private int getPlaybackState() {
		if (mediaTracksManager.isMediaPlaying())
			return PlaybackState.STATE_PLAYING;
		else if (mediaTracksManager.isLoading())
			return PlaybackState.STATE_BUFFERING;
		else if (!mediaTracksManager.isMediaPlayingModeOn())
			return PlaybackState.STATE_STOPPED;
		else if (mediaTracksManager.isPlayerIdle() && !mediaTracksManager.isPlayerLoaded())
			return PlaybackState.STATE_ERROR;
		else
			return PlaybackState.STATE_PAUSED;
	}

	/**
	 * Play, previous and next are always offered, and pause only while playing. A paused player
	 * therefore reports PLAY, SKIP_TO_PREVIOUS and SKIP_TO_NEXT.
	 */
	private long getAvailableActions() {
		long actions =
				(mediaTracksManager.isMediaPlaying()
						? PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
						: PlaybackStateCompat.ACTION_PLAY
				);
		return actions |
				PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
				PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
	}

	private void handleNewQueuePlayRequest() {
		// A running service is stopped and restarted so the new queue starts from a fresh service.
		// Otherwise handlePlayRequest, seeing serviceStarted false, starts the service itself.
		if (serviceStarted) {
			//Service is already running, we clear it
			mediaNotificationManager.stopNotification();
			musicService.stopSelf();
			serviceStarted = false;
			//Now we restart it
			startServiceAndPlay();
		}
		else
			handlePlayRequest();
	}

	private void startServiceAndPlay() {
		Intent    i       = new Intent(getApplication(), MusicSessionService.class);
		i.setAction(ACTION_CMD);
		i.putExtra(CMD_NAME, CMD_PLAY);
		getApplication().startService(i);
	}

	@Override
	public void onUpdateUI() {
		// Before the service starts there is no session or service to update.
		if (!serviceStarted)
			return;
		// Calls from other threads are posted, so the state is always built on the main thread.
		if (Tools.isMainThread())
			updatePlaybackState();
		else
			postOnUI(this::updatePlaybackState);
	}

	@Override
	public void onNewCollectionPlaying(List<MediaSession.QueueItem> queue) {

	}

	@Override
	public void onTrackReady(MediaMetadataCompat track) {

	}

	@Override
	public void onUpdateFailure() {

	}

	@Override
	public void onTrackUpdated() {
		if (session != null)
			updateMetadata();
	}

	@Override
	public void onSongPlaybackCompleted() {
		// The final state of the finished song is published before advancing to the next track.
		updatePlaybackState();
		mediaTracksManager.next();
	}

	@Override
	public void onSongPlaybackError() {
		// The non-null argument forces STATE_ERROR, which also stops the notification.
		updatePlaybackState("");
	}

	@Override
	public void prepareForMusicPlayback() {
		// Calls updateMetadata without the session check that onTrackUpdated makes, so it relies
		// on the session already existing.
		updateMetadata();
	}

	@Override
	public void onTrackEnded() {
		updatePlaybackState();
	}

	public void setInAudioFocus(boolean value) {
		this.isInAudioFocus = value;
	}

	/**
	 * Any failure, such as a null session or no metadata yet, yields null.
	 */
	public String getCurrentPlayingSongTitle() {
		try {
			return session.getController().getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE);
		} catch (Exception e) {
			return null;
		}
	}

	public String getCurrentPlayingArtistTitle() {
		try {
			return session.getController().getMetadata().getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void onNativeIncomingCallReceived(String phoneNumber, Date startDate) {
		// A ringing call only blocks new play requests. Answering pauses, and ending or missing a
		// call clears the flag without resuming.
		isInCall = true;
	}

	@Override
	public void onNativeIncomingCallAnswered(String phoneNumber, Date callAnsweredDate) {
		isInCall = true;
		pause();
	}

	@Override
	public void onNativeIncomingCallEnded(String phoneNumber, Date startDate, Date endDate) {
		isInCall = false;
	}

	@Override
	public void onMissedNativeCall(String phoneNumber, Date startDate) {
		isInCall = false;
	}

	@Override
	public void onNativeOutgoingCallStarted(String phoneNumber, Date startDate) {
		isInCall = true;
		pause();
	}

	@Override
	public void onNativeOutgoingCallEnded(String phoneNumber, Date startDate, Date endDate) {
		isInCall = false;
	}

	void dispatchMediaBrowserSkipEvent() {
		dispatchEvent("handle Skip request", MediaBrowserServiceEventsListener.class, MediaBrowserServiceEventsListener::onHandleSkipRequest);
	}

	void dispatchMediaBrowserPrevEvent() {
		// Uses the same log label as the skip event but notifies onHandlePreviousRequest.
		dispatchEvent("handle Skip request", MediaBrowserServiceEventsListener.class, MediaBrowserServiceEventsListener::onHandlePreviousRequest);
	}
}
