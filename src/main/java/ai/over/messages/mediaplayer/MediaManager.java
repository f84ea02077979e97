/*
 * Keeps one MyMediaPlayer per string key and creates each one lazily through the base manager's
 * initItem. It can pause every player, or every player but one. As a proximity listener it routes
 * audio to the earpiece when near and away from it when far, but only for players that allow it.
 * It also stores a maximum volume for package code to read.
 */
package ai.over.messages.mediaplayer;

import com.nu.art.infra.android.core.Tools;
import com.nu.art.infra.android.core.infraApi.BaseManager;
import com.nu.art.infra.android.managers.ProximityManager;

import java.util.HashMap;

public class MediaManager
        extends BaseManager
        implements ProximityManager.ProximityListener {


    private HashMap<String, MyMediaPlayer> players = new HashMap<>();
    private int maxVolume;

    /**
     * The first call with a key creates and caches the player, and later calls with the same key
     * return that same instance.
     */
    public MyMediaPlayer getMediaPlayer(String key) {
        MyMediaPlayer myMediaPlayer = players.get(key);
        if (myMediaPlayer == null) {
            players.put(key, myMediaPlayer = createMediaPlayer(key));
        }
        return myMediaPlayer;
    }

    @Override
    protected void init() {
    }

    public void pauseAll() {
        pauseAll(null);
    }

    /**
     * Players are compared by identity, so passing null matches none of them and pauses every
     * player.
     */
    final void pauseAll(MyMediaPlayer myMediaPlayer) {
        for (String key : Tools.toArray(players.keySet(), String.class)) {
            MyMediaPlayer player = players.get(key);
            if (myMediaPlayer == player) {
                continue;
            }

            player.pause();
        }
    }

    public final MyMediaPlayer createMediaPlayer(String key) {
        MyMediaPlayer myMediaPlayer = initItem(MyMediaPlayer.class);
        return myMediaPlayer.setKey(key);
    }

    @Override
    public void onFar() {
        logInfo("onFar");
        for (String key : Tools.toArray(players.keySet(), String.class)) {
            MyMediaPlayer player = players.get(key);
            // Players whose canManageProximity returns false keep their current audio route.
            if (player.canManageProximity()) {
                player.setAudioThroughEarpiece(false);
            }
        }
    }

    @Override
    public void onNear() {
        logInfo("onNear");
        for (String key : Tools.toArray(players.keySet(), String.class)) {
            MyMediaPlayer player = players.get(key);
            if (player.canManageProximity()) {
                player.setAudioThroughEarpiece(true);
            }
        }
    }

    final int getMaxVolume() {
        return maxVolume;
    }

    public void setMaxVolume(int maxVolume) {
        this.maxVolume = maxVolume;
    }
}
