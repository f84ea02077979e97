/*
 * Handlers for remote pause and play requests, each returning a boolean result.
 */
package ai.over.messages.managers.mediasession;

public interface RemoteMusicEventsHandler {
    boolean handlePauseMusicRequest();

    boolean handlePlayMusicRequest();
}
