/*
 * Contract for a keyed media player covering play and pause, seeking, position and playing-state
 * queries, builder access and disposal.
 */
package ai.over.messages.mediaplayer;

public interface IMediaPlayer {

    boolean checkPlaying(Object dataKey);

    void play();

    void pause();

    boolean isPlaying();

    int getCurrentPosition();

    MyMediaPlayer.MediaBuilder getBuilder();

    void moveToPosition(int pos);

    void dispose();

}
