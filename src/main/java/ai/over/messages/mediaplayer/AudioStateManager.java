/*
 * Holds the AudioManager fetched in init and asks it for lasting focus on the music stream. On
 * each focus change it tells MediaBrowserServiceManager whether focus is held, and pauses
 * MediaTrackManager when it is not.
 */
package ai.over.messages.mediaplayer;

import ai.over.messages.managers.MediaTrackManager;
import ai.over.messages.managers.mediasession.MediaBrowserServiceManager;

import android.media.AudioManager;

import com.nu.art.infra.android.core.infraApi.BaseManager;

/**
 * Requests audio focus for message playback and tracks it: losing focus pauses playback.
 */
public class AudioStateManager
        extends BaseManager
        implements AudioManager.OnAudioFocusChangeListener {

    private AudioManager audioManager;

    @Override
    protected void init() {
        audioManager = getSystemService(AudioService);
    }

    /**
     * True only when the request is granted at once.
     */
    public boolean requestAudioFocus() {
        return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only a full gain counts as in focus, so transient and duckable losses also pause
        // playback.
        boolean inFocus = focusChange == AudioManager.AUDIOFOCUS_GAIN;
        logInfo("Audio focus changed: " + focusChange);
        getManager(MediaBrowserServiceManager.class).setInAudioFocus(inFocus);
        if (!inFocus)
            getManager(MediaTrackManager.class).pause();
    }
}
