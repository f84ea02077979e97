/*
 * Keeps a queue of voice messages and plays them one after another through the shared
 * CallRecording player, with a spoken received date before each message. playTracks turns each
 * Messages entry into MediaMetadataCompat, fills currentQueue and trackMap, and calls loadTrack.
 * loadTrack picks the entry at the static currentTrackIndex. If the date is announced,
 * DateToSpeech has dateLoader write workout.mp3, and playDate plays that file on a separate
 * MediaPlayer whose completion starts the message audio. musicMediaListener starts prepared
 * tracks, moves on when one completes, and arms sReplay at the last track. loadTrack sets playNext
 * and closePlayer clears it, which stops late announcement callbacks from starting a track.
 */
package ai.over.messages.managers;

import ai.over.messages.R;
import ai.over.messages.managers.contacts.ContactsManager;
import ai.over.messages.managers.mediasession.MediaTrackManagerListener;
import ai.over.messages.mediaplayer.DownloadFileFromURL;
import ai.over.messages.mediaplayer.MediaManager;
import ai.over.messages.mediaplayer.MyMediaPlayer;
import ai.over.messages.network.entities.Messages;
import ai.over.messages.ui.playermodal.Buttons;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.format.DateUtils;

import com.nu.art.infra.android.core.Tools;
import com.nu.art.infra.android.core.infraApi.BaseManager;
import com.nu.art.infra.android.core.interfaces.UpdateUIListener;
import com.nu.art.infra.android.ui.widget.VerticalSeekBar;
import com.gardavo.uinfra.device.ContactObject;

import java.io.File;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class MediaTrackManager extends BaseManager {

  /**
   * Set by loadTrack and cleared by clearTracks; next() and getNextData() read its zero-based
   * track number to detect the last queue entry.
   */
  private MediaMetadataCompat currentTrack;
  /**
   * Static, so it is shared by every instance; loadTrack loads from this field, and next and
   * previous move it before calling loadTrack.
   */
  private static int currentTrackIndex;
  /**
   * Set when the last track finishes; the following play() then reloads that track from the start
   * without the date announcement instead of resuming.
   */
  private static Boolean sReplay = false;
  public Messages[] messages;

  public boolean isReplay() {
    return sReplay;
  }

  // tells you if player should be released or keep there
  public static boolean keepPlayerAlive = false;
  private MyMediaPlayer player;
  public static final String CALL_RECORDING_PLAYER = "CallRecording";
  private boolean loading;
  /**
   * While set, loadTrack loads nothing and onReady pauses instead of playing; each of them clears
   * it after use.
   */
  private boolean needToPause = false;
  /**
   * Keyed by the message id's hashCode, the same value written as the media id string, so
   * getTrackDescription can parse the id back; ids with equal hashCodes share one entry and the
   * later one wins. playTracks adds to it and never clears it.
   */
  private HashMap<Long, MediaMetadataCompat> trackMap = new HashMap<>();
  public ArrayList<MediaSessionCompat.QueueItem> currentQueue = new ArrayList<>();
  public VerticalSeekBar.ProgressChangedListener listener;
  private boolean mediaPlayingModeOn;
  private VerticalSeekBar.EndTrackListener endListener;
  private DownloadFileFromURL dateLoader;

  public String playingMessageDate = null;

  @Override protected void init() {
    player = getManager(MediaManager.class).getMediaPlayer(CALL_RECORDING_PLAYER);
    String musicDir = getApplication().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC).getPath();

    dateLoader = new DownloadFileFromURL(musicDir + "/workout.mp3");
  }

  public void next() {
    // Reruns itself on the UI thread when called from another thread, so queue and player changes
    // happen there.
    if (!Tools.isMainThread()) {
      postOnUI(this::next);
      return;
    }

    if (currentQueue == null || currentQueue.size() < 2) {
      return;
    }

    // Track numbers are the zero-based queue positions set in playTracks; with 3 tracks, number 2
    // is last and nothing happens.
    long trackNum = currentTrack.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER);

    if (trackNum == currentQueue.size() - 1) {
      return;
    }
    player.dispose();
    // The post-increment moves currentTrackIndex before loadTrack runs, and loadTrack reads that
    // field, so the following entry is loaded.
    loadTrack(currentQueue, currentTrackIndex++);
  }

  public MediaSessionCompat.QueueItem getNextData() {
    // Any exception, such as no current track yet or an index past the end, yields null, like the
    // last-track case.
    try {
      long trackNum = currentTrack.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER);

      if (trackNum == currentQueue.size() - 1) {
        return null;
      }

      if (currentQueue.size() > 0) {
        return currentQueue.get(currentTrackIndex + 1);
      }
    } catch (Exception e) {
    }
    return null;

  }

  //--------- Next / Previous -----------------------------
  public MediaSessionCompat.QueueItem getPreviousData() {
    if (currentTrackIndex <= 0) {
      return null;
    }

    return currentQueue.get(currentTrackIndex - 1);
  }

  public Messages getCurrentMsgPlayingData() {
    if (messages == null || messages.length == 0) return null;
    // A negative index is reset to 0 here, which also changes the shared static field.
    if (currentTrackIndex < 0) currentTrackIndex = 0;
    return messages[currentTrackIndex];
  }

  public void previous() {
    if (currentQueue == null || currentQueue.size() < 2) {
      return;
    }

    if (currentTrackIndex <= 0) {
      return;
    }
    player.dispose();
    loadTrack(currentQueue, currentTrackIndex--);
  }

  public void handleBtnClick(Buttons type) {
    Messages msg = getCurrentMsgPlayingData();
    // getState is a numeric string; a missing message or state counts as 0.
    int state = msg != null && msg.getState() != null ? Integer.valueOf(msg.getState()) : 0;
    switch (type) {
      case Favorite:
        // Toggles: a state that CallLogsManager maps to None becomes Favorite, and anything else
        // becomes None.
        MessagesState favState = getManager(CallLogsManager.class).getMessageState(state) == MessagesState.None ? MessagesState.Favorite : MessagesState.None;
        getManager(UserDataManager.class).updateFavoriteStateMsg(msg, favState);
        break;
      case Share:
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, msg.getAudioUrl());
        sendIntent.setType("text/plain");
        postActivityAction(activity -> activity.startActivity(sendIntent));
        break;
      case Delete:
        pause();
        // Clearing sReplay lets removeTrack rebuild the queue; while it is set, removeTrack
        // returns before calling playTracks.
        sReplay = false;
        getManager(UserDataManager.class).deleteMsg(msg);

        if (currentQueue.size() > 0) {
          removeTrack(currentTrack);
        }
        break;
    }
  }

  public MediaMetadataCompat getTrackDescription(String id) {
    // Ids are the decimal hashCode strings written by playTracks; a non-numeric id throws
    // NumberFormatException.
    return trackMap.get(Long.parseLong(id));
  }

  /**
   * Loads the queue entry at currentTrackIndex into currentTrack and notifies the UI and track
   * listeners, then starts either the date announcement or the message audio.
   */
  private void loadTrack(final ArrayList<MediaSessionCompat.QueueItem> tracks, int trackNumber, boolean shuldAnnounceDate) {
    mediaPlayingModeOn = false;
    // An announcement still playing belongs to the track being left: it stops, and its completion
    // no longer starts a track.
    if (mediaPlayer != null)
      mediaPlayer.release();

    // For index -1, which removeTrack leaves after the last message is removed, nothing is loaded,
    // so an empty queue is never indexed.
    if (currentTrackIndex < 0 || needToPause) {
      needToPause = false;
      return;
    }

    // Reopens the gate that closePlayer shut, so announcement callbacks may start this track.
    playNext = true;
    logInfo("Track Number: " + currentTrackIndex);
    currentTrack = trackMap.get(Long.parseLong(tracks.get(currentTrackIndex).getDescription().getMediaId()));

    dispatchUpdateUI();
    dispatchEvent("track updated", MediaTrackManagerListener.class, MediaTrackManagerListener::onTrackUpdated);

    if (needToPause) {
      mediaPlayingModeOn = true;
      playAndPusePlayer();
      return;
    }
    // With the announcement, the message audio starts only from playDate's completion or from the
    // loader's error callback.
    if (shuldAnnounceDate)
      DateToSpeech();
    else {
      playAndPusePlayer();
    }

  }

  private void loadTrack(final ArrayList<MediaSessionCompat.QueueItem> tracks, int trackNumber) {
    loadTrack(tracks, trackNumber, true);
  }

  private void playAndPusePlayer() {
    // musicMediaListener is attached so that its onReady decides whether the prepared track plays
    // or stays paused.
    player.getBuilder()
        .setUrl(currentTrack.getDescription().getMediaUri())
        .setTag(currentTrack.getDescription().getMediaId())
        .setListener(musicMediaListener)
        .prepare();
  }

  /**
   * Compares whole dates, as the inbox titles do. A message from the day before today gets the
   * "yesterday " prefix. Any other day uses the format that includes month and day.
   */
  public String getFormattedDate(Date date) {
    Calendar messageCal = Calendar.getInstance();
    messageCal.setTime(date);

    String timeString = "";

    if (DateUtils.isToday(date.getTime())) {
      // The pattern h mm a renders 3:05 PM as 3 05 PM, with a space where a colon would be.
      timeString = getApplication().getString(R.string.Received, "") + new SimpleDateFormat("h mm a").format(messageCal.getTime());
    } else if (DateUtils.isToday(date.getTime() + DateUtils.DAY_IN_MILLIS)) {
      timeString = getApplication().getString(R.string.Received, "yesterday ") + new SimpleDateFormat("h mm a").format(messageCal.getTime());
    } else {
      // For example, Jan 7 at 3:05 PM gives 3 05PM Jan 07.
      timeString = getApplication().getString(R.string.Received, "") + new SimpleDateFormat("h mma MMM dd").format(messageCal.getTime());
    }

    return timeString;
  }

  private void DateToSpeech() {
    Bundle b = getTrackDescription(currentTrack.getDescription().getMediaId()).getBundle();
    String rawDate = b.getString(MediaMetadataCompat.METADATA_KEY_DATE);
    // playTracks stored the date as MMM dd, yyyy HH:mm with a trailing space; parsing with a
    // ParsePosition stops after the last matched field, so the space is ignored, and a mismatch
    // returns null instead of throwing.
    Date parsedDate = new SimpleDateFormat("MMM dd, yyyy HH:mm").parse(rawDate, new ParsePosition(0));
    // The spoken text is the omega_voice string followed by the formatted date.
    String textTobeRead = getApplication().getString(R.string.omega_voice);
    StringBuilder sb = new StringBuilder(textTobeRead);
    sb.append(getFormattedDate(parsedDate));

    // The listener is replaced on each call, so only the latest request's callbacks run;
    // closePlayer clears it.
    dateLoader.setOnCompletionListener(new DownloadFileFromURL.OnCompletionListener() {
      @Override public void onCompletion() {
        playDate();
      }

      @Override public void onEror() {
        logInfo("date file error");
        // If the file fails, the message audio starts without the announcement unless closePlayer
        // has cleared playNext; the check runs again after the hop to the UI thread.
        if (playNext) {
          if (!Tools.isMainThread()) {
            postOnUI(this::onEror);
            return;
          }

          playAndPusePlayer();
        }
      }

    });
    // The loader writes to musicDir/workout.mp3, the path that playDate reads.
    dateLoader.download(sb.toString());
  }

  /**
   * A separate platform player used only for the announcement; the message audio uses player.
   */
  private MediaPlayer mediaPlayer;

  private void playDate() {
    // A download started before a skip may finish too; its announcement replaces the one playing.
    if (mediaPlayer != null)
      mediaPlayer.release();
    mediaPlayer = new MediaPlayer();

    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      // The announcement file is deleted once played; the message audio then starts unless
      // closePlayer cleared playNext.
      @Override public void onCompletion(MediaPlayer mp) {
        mp.stop();
        mp.release();
        new File(getApplication().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC).getPath() + "/workout.mp3").delete();

        if (playNext){
          playAndPusePlayer();
        }
      }
    });

    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override public void onPrepared(MediaPlayer mediaPlayer) {
        // Starts the field, not the parameter of the same name; both are the player created above
        // unless a later playDate has replaced it.
        MediaTrackManager.this.mediaPlayer.start();
      }
    });

    try {
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      String musicDir = getApplication().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC).getPath();

      mediaPlayer.setDataSource(musicDir + "/workout.mp3");
      // prepare() blocks until the file is ready; on IOException the trace is printed, no
      // completion fires, and nothing here starts the message audio.
      mediaPlayer.prepare();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public MediaMetadataCompat getCurrentTrack() {
    return currentTrack;
  }

  public boolean isMediaPlaying() {
    // Counts loading as playing, so a track that is still preparing reports true.
    return player.isPlaying() || player.isLoading();
  }

  public boolean isLoading() {
    return loading;
  }

  public boolean isMediaPlayingModeOn() {
    return mediaPlayingModeOn;
  }

  public boolean isPlayerIdle() {
    return !player.isLoading() && !player.isPlaying();
  }

  public boolean isPlayerLoaded() {
    return player.isLoaded();
  }

  public long getCurrentSeekPosition() {
    return player.getCurrentPosition();
  }

  public void moveToPosition(int i) {
    player.moveToPosition(i);
  }


  public void closePlayer() {
    // A one-shot skip: a set flag spares the player once and is cleared.
    if (keepPlayerAlive) {
      keepPlayerAlive = false;
      return;
    }
    postOnUI(() -> {
      try {
        // Clearing playNext stops late announcement and loader callbacks from starting a track.
        playNext = false;
        if (dateLoader != null)
          dateLoader.setOnCompletionListener(null);
        if (mediaPlayer != null) {
          mediaPlayer.pause();
          mediaPlayer.release();
        }
      } catch (IllegalStateException e) {
      }
      player.pause();
      player.dispose();
    });
  }

  public void pause() {
    player.pause();
  }

  public void play() {
    if (sReplay) {
      sReplay = false;
      player.dispose();
      loadTrack(currentQueue, currentTrackIndex, false);
      return;
    }
    player.play();
  }

  public MediaMetadataCompat getTrack(long id) {
    return trackMap.get(id);
  }

  //--------- QUEUE -------------------
  public List<MediaSessionCompat.QueueItem> getCurrentCollection() {
    return currentQueue;
  }

  public int getCurrentTrackIndex() {
    return currentTrackIndex;
  }


  //------------ Replace a collection of tracks -----------------
  public void playTracks(Messages[] messages, int currentTrackNum) {
    // Set before the rebuild, since loadTrack reads this field to choose the starting entry.
    currentTrackIndex = currentTrackNum;
    playTracks(messages);
  }

  public void playTracks(Messages[] messages) {
    this.messages = messages;

    ArrayList<Messages> list = new ArrayList<>(Arrays.asList(messages));
    // Disposing stops any current audio before the queue is rebuilt; trackMap keeps its old
    // entries.
    player.dispose();
    currentQueue.clear();

    for (Messages msg : list) {
      SimpleDateFormat sdf = new SimpleDateFormat("HH:mm ");
      // The title shows only the time, such as 14:05 followed by a space.
      String title = sdf.format(Tools.getDateNoZone(msg.getDate()));
      sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm ");
      // The same text goes into METADATA_KEY_DATE for DateToSpeech to parse; after the loop the
      // field holds the last message's date.
      playingMessageDate = sdf.format(Long.valueOf(Tools.getDateNoZone(msg.getDate()).getTime()));

      String thumb = "";
      String from = msg.getFrom();
      ContactObject contact = getManager(ContactsManager.class).getContactByNumber(getApplication(), from);
      if (contact != null) {
        // Without a contact the thumbnail is an empty string; a contact without a photo gets a
        // single space.
        thumb = contact.getThumbPhotoUri() == null ? " " : contact.getThumbPhotoUri().toString();
        from = contact.getContactName();
      }

      // The track number is the queue size before this entry is added, so 3 messages get numbers
      // 0, 1 and 2, each with NUM_TRACKS 3.
      MediaMetadataCompat track = new MediaMetadataCompat.Builder()
          .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "" + msg.getId().hashCode())
          .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, null)
          .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, thumb)
          .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, from)
          .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, msg.getDuration().intValue())
          .putString(MediaMetadataCompat.METADATA_KEY_GENRE, null)
          .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, msg.getAudioUrl())
          .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
          .putString(MediaMetadataCompat.METADATA_KEY_DATE, playingMessageDate)
          .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, msg.getTranscription())

          .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, currentQueue.size())
          .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, list.size())
          .build();

      currentQueue.add(new MediaSessionCompat.QueueItem(track.getDescription(), msg.getId().hashCode()));

      trackMap.put((long) msg.getId().hashCode(), track);

    }
    loadTrack(currentQueue, currentTrackIndex);
  }

  private void dispatchUpdateUI() {
    dispatchEvent("update ui", UpdateUIListener.class, UpdateUIListener::onUpdateUI);
  }

  //--IMPLEMENTATION DETAILS-----------------------------------------------------------------------------------
  private MyMediaPlayer.MediaManagerListener musicMediaListener = new MyMediaPlayer.MediaManagerListener() {

    @Override
    public void onReady() {
      super.onReady();

      logInfo("onReady_start");

      setLoading(false);

      // needToPause leaves the prepared track paused and is cleared after use.
      if (needToPause) {
        logInfo("onReady_pause");
        pause();
        needToPause = false;

      } else {
        logInfo("onReady_play");
        play();

      }
    }

    @Override
    public void onPlaying() {
      mediaPlayingModeOn = true;
      dispatchUpdateUI();
    }

    @Override
    public void onMediaProgress(int progress) {
      super.onMediaProgress(progress);

      if (listener != null) {
        listener.onProgressChanged(progress, false);
      }
    }

    @Override
    public void onMediaCompleted() {
      super.onMediaCompleted();

      dispatchUpdateUI();

      if (listener != null) {
        // Reports the end with progress 1000 and the end flag before the bar is reset to 0.
        listener.onProgressChanged(1000, true);
      }

      if (endListener != null) {
        logInfo("this_is_the_end_of_the_list");
        endListener.onEndTrack();
      }

      // On the last entry the position is rewound and sReplay is armed instead of advancing; if
      // sReplay was already armed, the track is reloaded without the announcement.
      if (currentQueue.size() - 1 == currentTrackIndex) {
        if (listener != null) {
          listener.onProgressChanged(0, false);
        }
        player.getBuilder().setSeekPosition(0);
        if (!sReplay) {
          sReplay = true;
        } else {
          sReplay = false;
          player.dispose();
          loadTrack(currentQueue, currentTrackIndex, false);
        }

        return;

      }
      if (listener != null) {
        listener.onProgressChanged(0, false);
      }
      // Other entries advance through next(), which announces the following message's date.
      next();
    }

    @Override
    public void onPaused() {
      super.onPaused();
      dispatchUpdateUI();
    }

    @Override
    public void onError() {
      super.onError();
      dispatchUpdateUI();
    }
  };


  private boolean playNext = true;

  private void setLoading(boolean loading) {
    this.loading = loading;
  }

  public int getCurrentTrackDuration() {
    return player != null ? player.getDuration() : 0;
  }

  public void setProgressListener(VerticalSeekBar.ProgressChangedListener listener) {
    this.listener = listener;
  }

  public void setEndTrackListener(VerticalSeekBar.EndTrackListener listener) {
    this.endListener = listener;
  }

  public void clearTracks() {
    // Only the queue and the position are reset; messages and trackMap keep their contents.
    pause();
    currentQueue.clear();
    currentTrack = null;
    currentTrackIndex = 0;
  }

  public void removeTrack(@Nullable MediaMetadataCompat track) {
    player.pause();

    // Drops the message at currentTrackIndex and clamps the index: with 3 messages and index 2,
    // two remain and the index becomes 1; removing the only message leaves -1, which loadTrack
    // treats as nothing to load.
    List<Messages> remainingMessages = new ArrayList<>(Arrays.asList(messages));
    remainingMessages.remove(currentTrackIndex);

    if (currentTrackIndex > remainingMessages.size() - 1) {
      currentTrackIndex = remainingMessages.size() - 1;
    }

    // While sReplay is set, the queue is left as it is.
    if (sReplay) {
      return;
    }
    playTracks(remainingMessages.toArray(new Messages[remainingMessages.size()]));
  }

}
