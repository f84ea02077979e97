/*
 * Wraps one MediaPlayer named by a key. MediaBuilder collects the url, tag, listener and start
 * position, and its prepare() releases any old player and prepares a new one asynchronously.
 * loading stays true until the prepared callback sets loaded, and most calls do nothing while
 * loaded is false. play() asks MediaManager to pause players before starting, then reports
 * progress every 200 ms until playback stops. Errors release the player through dispose() and then
 * reach the listener's onError.
 */
package ai.over.messages.mediaplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.nu.art.infra.android.core.infraApi.ManagerItem;
import com.nu.art.infra.android.core.interfaces._SystemServices;

/**
 * One android MediaPlayer, created by MediaManager per key. The builder prepares a stream
 * asynchronously; the listener hears about readiness, playback, progress (position in ms) and
 * errors.
 */
public class MyMediaPlayer
        extends ManagerItem
        implements IMediaPlayer {

    /**
     * Delay in ms between progress reports while playing.
     */
    private static final int ProgressInterval = 200;

    private String key;
    private final MediaBuilder builder = new MediaBuilder();
    private MediaPlayer mediaPlayer;
    /**
     * loading means prepare() has begun and the prepared callback has not run yet. loaded means
     * the current player is prepared; the getters and controls check it before touching
     * mediaPlayer.
     */
    private boolean loading;
    private boolean loaded;

    /**
     * Reports the position and reposts itself, and stops as soon as isPlaying is false, for
     * example after a pause, a completion or dispose.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (!isPlaying())
                return;

            builder.listener.onMediaProgress(getCurrentPosition());
            postOnUI(ProgressInterval, this);
        }
    };

    @Override
    protected void init() {
    }

    public MyMediaPlayer setKey(String key) {
        this.key = key;
        return this;
    }

    public boolean canManageProximity() {
        return isPlaying();
    }

    /**
     * Routes the sound to the earpiece (phone held to the ear) or back to the speaker.
     */
    public void setAudioThroughEarpiece(boolean earpiece) {
        AudioManager audioManager = getSystemService(_SystemServices.AudioService);
        // MODE_IN_COMMUNICATION with the speakerphone off sends sound to the earpiece; MODE_NORMAL
        // with it on sends it to the speaker. Both settings apply to the device's AudioManager,
        // not only to this player.
        audioManager.setMode(earpiece ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(!earpiece);
    }

    @Override
    public boolean checkPlaying(Object dataKey) {
        // True only while playing the item whose tag equals dataKey. A null key is never playing.
        return isPlaying() && dataKey != null && dataKey.equals(builder.tag);
    }

    @Override
    public void play() {
        // Ignored until the player is prepared or while it is already playing, so onPlaying is
        // reported once per start.
        if (!loaded || mediaPlayer.isPlaying())
            return;

        getManager(MediaManager.class).pauseAll(this);
        mediaPlayer.start();
        logInfo("Playing " + key + ": " + builder.tag);
        builder.listener.onPlaying();
        // Removing any pending updater before running it keeps a single update chain, even when
        // play quickly follows pause.
        removeAction(progressUpdater);
        progressUpdater.run();
    }

    @Override
    public void pause() {
        if (!loaded)
            return;

        // onPaused is reported even when nothing was playing.
        if (mediaPlayer.isPlaying())
            mediaPlayer.pause();
        removeAction(progressUpdater);
        builder.listener.onPaused();
    }

    @Override
    public void dispose() {
        // The flags are cleared before release, so getters return 0 and play and pause do nothing
        // until the next prepare.
        removeAction(progressUpdater);
        loading = false;
        loaded = false;
        if (mediaPlayer == null)
            return;

        mediaPlayer.release();
        mediaPlayer = null;
    }

    @Override
    public boolean isPlaying() {
        return loaded && mediaPlayer.isPlaying();
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public int getCurrentPosition() {
        return loaded ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return loaded ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void moveToPosition(int pos) {
        if (loaded)
            mediaPlayer.seekTo(pos);
    }

    @Override
    public MediaBuilder getBuilder() {
        return builder;
    }

    /**
     * The player is released before the listener hears onError.
     */
    private void onError(String message, Exception e) {
        logError("Player " + key + ": " + message, e);
        dispose();
        builder.listener.onError();
    }

    /**
     * Inner class whose setters and prepare act on this player's fields.
     */
    public class MediaBuilder {

        private Uri url;
        private String tag;
        /**
         * Defaults to a listener with empty callbacks, so callbacks need no null check unless null
         * is set.
         */
        private MediaManagerListener listener = new MediaManagerListener();
        /**
         * Start position in ms for the next prepare; 0 starts at the beginning.
         */
        private int seekPosition;

        public MediaBuilder setUrl(Uri url) {
            this.url = url;
            return this;
        }

        public MediaBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public MediaBuilder setListener(MediaManagerListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Where the next prepared stream starts; a loaded stream moves there at once.
         */
        public MediaBuilder setSeekPosition(int seekPosition) {
            this.seekPosition = seekPosition;
            moveToPosition(seekPosition);
            return this;
        }

        /**
         * Releases the current stream and prepares url asynchronously; onReady follows.
         */
        public void prepare() {
            dispose();
            loading = true;
            // player is captured so that callbacks can tell a replaced player from the current
            // one.
            final MediaPlayer player = mediaPlayer = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(mp -> {
                // A player replaced by a later prepare(), or left behind by dispose, is ignored
                // here.
                if (player != mediaPlayer)
                    return;

                loading = false;
                loaded = true;
                // A value of 0 or below leaves the stream at its start.
                if (seekPosition > 0)
                    mp.seekTo(seekPosition);
                listener.onReady();
            });
            player.setOnCompletionListener(mp -> {
                // Completion stops progress reports. loaded stays true, so play() starts the
                // stream again.
                removeAction(progressUpdater);
                listener.onMediaCompleted();
            });
            player.setOnErrorListener((mp, what, extra) -> {
                onError("error " + what + "/" + extra, null);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            });

            try {
                player.setDataSource(getApplication(), url);
                player.prepareAsync();
            } catch (Exception e) {
                onError("Cannot prepare " + url, e);
            }
        }
    }

    /**
     * Player callbacks; override the ones needed.
     */
    public static class MediaManagerListener {

        public void onReady() {}

        public void onPlaying() {}

        public void onMediaProgress(int progress) {}

        public void onMediaCompleted() {}

        public void onPaused() {}

        public void onError() {}
    }
}
