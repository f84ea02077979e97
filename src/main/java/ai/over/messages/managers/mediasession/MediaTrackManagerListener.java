/*
 * Callbacks through which a playback source reports a track's lifecycle, from preparation and
 * readiness with metadata to completion, error or end, plus a newly playing queue.
 */
package ai.over.messages.managers.mediasession;

import android.media.session.MediaSession;
import android.support.v4.media.MediaMetadataCompat;

import java.util.List;

public interface MediaTrackManagerListener {
    void prepareForMusicPlayback();

    void onTrackReady(MediaMetadataCompat metadata);

    void onSongPlaybackCompleted();

    void onSongPlaybackError();

    void onTrackUpdated();

    void onTrackEnded();

    void onNewCollectionPlaying(List<MediaSession.QueueItem> actions);
}
