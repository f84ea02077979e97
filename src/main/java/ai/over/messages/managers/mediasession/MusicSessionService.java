/*
 * Media browser service that hands its lifecycle to the MediaBrowserServiceManager obtained from
 * InfraApi. That manager receives creation, start commands and destruction, and is told to pause
 * when the app's task is removed, after which the service stops itself. Browsing is accepted only
 * from the app's own package, and the children result is always null.
 */
package ai.over.messages.managers.mediasession;

import ai.over.messages.R;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;

import com.nu.art.infra.android.core.infraApi.InfraApi;

import java.util.List;

public class MusicSessionService
		extends MediaBrowserServiceCompat {
	private MediaBrowserServiceManager mediaBrowserServiceManager;

	@Override
	public void onCreate() {
		super.onCreate();
		logDebug("onCreate");

		// Looked up in onCreate, which Android runs before onStartCommand and onDestroy, so those
		// methods can rely on it.
		mediaBrowserServiceManager = InfraApi.getInstance().getManager(MediaBrowserServiceManager.class);
		mediaBrowserServiceManager.onCreateService(this);
	}

	@Override
	public void onDestroy() {
		mediaBrowserServiceManager.onDestroyService();
	}

	@Override
	public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle rootHints) {
		logDebug("OnGetRoot: clientPackageName=" + clientPackageName + "; clientUid=" + clientUid +
		         " ; rootHints = " + rootHints);

		if (getApplication().getPackageName()
		                    .equals(clientPackageName)) {
			// Allows browsing by our app
			return new BrowserRoot(getString(R.string.omega), null);
		}

		// A null root refuses the connection for any client outside this app.
		return null;
	}

	@Override
	public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
		result.sendResult(null);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mediaBrowserServiceManager.onStartCommand(intent, flags, startId);

		// START_STICKY asks the system to restart the service after it is killed; the restart can
		// deliver a null intent to onStartCommand.
		return START_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// Playback is paused before stopSelf, so swiping the app away ends both playback and the
		// service.
		mediaBrowserServiceManager.pause();
		stopSelf();
	}

	private void logDebug(String message) {
		getInfraApi().logDebug(message);
	}

	private InfraApi getInfraApi() {
		return InfraApi.getInstance();
	}
}
