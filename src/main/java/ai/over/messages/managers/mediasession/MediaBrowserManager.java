/*
 * Connects to MusicSessionService through a MediaBrowserCompat and, once connected, builds a
 * MediaControllerCompat from its session token to read playback state and send transport commands.
 * The calls must come in this order: init creates the callbacks, setControllerActivity builds the
 * browser with them, and connect starts the connection. disconnect unregisters the session
 * callback and closes the browser. The latest playback state is kept in a field that is refreshed
 * on connection and on every session update, and each change is logged as a readable label. The
 * transport helpers do nothing while transportControls is null, which is before connection and
 * after suspension.
 */
package ai.over.messages.managers.mediasession;

import android.app.Activity;
import android.content.ComponentName;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.nu.art.infra.android.core.infraApi.BaseManager;

import java.util.List;

public class MediaBrowserManager
	extends BaseManager {

	private MediaBrowserCompat.ConnectionCallback connectionCallback;

	private MediaControllerCompat.Callback mSessionCallback;

	private Activity controllerActivity;

	// Manages the connection to the media browser service
	private MediaBrowserCompat mediaBrowser;

	// Manages asynchronous commands to the media session and receives async updates from it
	private MediaControllerCompat mediaController;

	// Provides methods to perform actions on the player session
	private MediaControllerCompat.TransportControls transportControls;

	// Represents the state of the player session
	private PlaybackStateCompat playbackState;

	@Override
	protected void init() {
		// Built in init because setControllerActivity hands this callback to the browser, so init
		// must run first.
		connectionCallback = new MediaBrowserCompat.ConnectionCallback() {
			// Called upon a successful connection
			@Override
			public void onConnected() {
				logDebug("onConnected: session token = " + mediaBrowser.getSessionToken());
				// The controller needs the activity as its context; setControllerActivity sets it
				// together with the browser that triggers this callback.
				if (controllerActivity == null)
					throw new IllegalArgumentException("No Controller Activity");

				try {
					mediaController = new MediaControllerCompat(controllerActivity, mediaBrowser.getSessionToken());
				} catch (RemoteException e) {
					logError("Failed to create new MediaControllerCompat", e);
				}

				transportControls = mediaController.getTransportControls();

				// Register a callback to receive async events from the media session (e.g. metadata and state changes)
				mediaController.registerCallback(mSessionCallback);

				// Grab the media session active state from the session manager
				playbackState = mediaController.getPlaybackState();
				// Logs the initial state through the outer method, which returns early when the
				// session reports no state.
				onPlaybackStateChanged(playbackState);
			}

			// Called if the connection fails
			@Override
			public void onConnectionFailed() {
				logDebug("onConnectionFailed");
			}

			// Called if the media server crashes or exits
			@Override
			public void onConnectionSuspended() {
				logDebug("onConnectionSuspended");
				// Clearing both fields turns the transport helpers into no-ops until the next
				// onConnected.
				mediaController.unregisterCallback(mSessionCallback);
				transportControls = null;
				mediaController = null;
			}
		};

		// Callback to handle async events from the media session
		mSessionCallback = new MediaControllerCompat.Callback() {
			@Override
			public void onSessionDestroyed() {
				logDebug("Session destroyed. Need to fetch a new Media Session");
			}

			// Called when playback state changes
			@Override
			public void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
				logDebug("Received playback state change to state ", state.getState());
				// The field is updated before logging so that getPlaybackState reports the newest
				// state.
				playbackState = state;
				MediaBrowserManager.this.onPlaybackStateChanged(state);
			}

			// Called when queue changes
			@Override
			public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
				logDebug("onQueueChanged ", queue);
			}
		};
	}

	public void setControllerActivity(@NonNull Activity controllerActivity) {
		this.controllerActivity = controllerActivity;
		// The browser uses the application context, while the controller later uses the stored
		// activity.
		this.mediaBrowser = new MediaBrowserCompat(getApplication(), new ComponentName(getApplication(), MusicSessionService.class), connectionCallback, null);
	}

	public void connect() {
		// Does nothing until setControllerActivity has created the browser.
		if (this.mediaBrowser != null)
			this.mediaBrowser.connect();
	}

	public void disconnect() {
		// The controller and transport fields are left as they are here.
		if (this.mediaController != null)
			this.mediaController.unregisterCallback(mSessionCallback);
		if (this.mediaBrowser != null)
			this.mediaBrowser.disconnect();
	}

	private void onPlaybackStateChanged(PlaybackStateCompat state) {
		logDebug("onPlaybackStateChanged - " + state);

		if (state == null)
			return;

		// Maps the state constant to a label. For example, STATE_ERROR with message "x" at
		// position 5000 logs "error: x -- At position: 5000". STATE_STOPPED is logged as "ended".
		// Unlisted codes append the stored playbackState object itself.
		StringBuilder stateBuilder = new StringBuilder();
		switch (state.getState()) {
			case PlaybackStateCompat.STATE_PLAYING:
				stateBuilder.append("playing");
				break;
			case PlaybackStateCompat.STATE_SKIPPING_TO_NEXT:
				stateBuilder.append("skipping_to_next");
				break;
			case PlaybackStateCompat.STATE_BUFFERING:
				stateBuilder.append("buffering");
				break;
			case PlaybackStateCompat.STATE_CONNECTING:
				stateBuilder.append("connecting");
				break;
			case PlaybackStateCompat.STATE_FAST_FORWARDING:
				stateBuilder.append("fast_forwarding");
				break;
			case PlaybackStateCompat.STATE_REWINDING:
				stateBuilder.append("rewinding");
				break;
			case PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS:
				stateBuilder.append("skipping_to_previous");
				break;
			case PlaybackStateCompat.STATE_STOPPED:
				stateBuilder.append("ended");
				break;
			case PlaybackStateCompat.STATE_SKIPPING_TO_QUEUE_ITEM:
				stateBuilder.append("skipping_to_queue_item");
				break;
			case PlaybackStateCompat.STATE_PAUSED:
				stateBuilder.append("paused");
				break;
			case PlaybackStateCompat.STATE_NONE:
				stateBuilder.append("none");
				break;
			case PlaybackStateCompat.STATE_ERROR:
				stateBuilder.append("error: ").append(state.getErrorMessage());
				break;
			default:
				stateBuilder.append(this.playbackState);
		}
		stateBuilder.append(" -- At position: ").append(state.getPosition());
		logDebug(stateBuilder.toString());

		// Also dumps the controller's queue title, queue and metadata for the same change.
		logDebug("Queue From MediaController *** Title " + mediaController.getQueueTitle() + "\n: Queue: " + mediaController.getQueue() + "\n Metadata " + mediaController.getMetadata());
	}

	private int getPlaybackState() {
		// Reports STATE_NONE when no state has been recorded yet.
		return playbackState == null ?
			PlaybackStateCompat.STATE_NONE : playbackState.getState();
	}

	private void playMedia() {
		logDebug("Play button pressed, in state " + getPlaybackState());
		// Commands are dropped while not connected.
		if (transportControls != null) {
			transportControls.play();
		}
	}

	private void pauseMedia() {
		logDebug("Pause button pressed, in state " + getPlaybackState());
		if (transportControls != null) {
			transportControls.pause();
		}
	}

	private void skipToPrevious() {
		logDebug("Previous button pressed, in state " + getPlaybackState());
		if (transportControls != null) {
			transportControls.skipToPrevious();
		}
	}

	private void skipToNext() {
		logDebug("Next button pressed, in state " + getPlaybackState());
		if (transportControls != null) {
			transportControls.skipToNext();
		}
	}

}
