/*
 * Keeps a map from sound resource id to MediaPlayer, filled once by a background load task. It
 * plays an entry only when the ringer is in normal mode. release cancels the load and frees
 * whatever players the map holds.
 */
package com.dordenia.android.vplfree.mic;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Plays sounds.
 */
public final class SoundPlayer {

  final Context context;

  /**
   * Replaced as a whole when the load task finishes; values may be null.
   */
  Map players = new HashMap();

  float volume = 0.5f;

  private final AudioManager audioManager;
  
  /**
   * An AsyncTask runs only once, so only the first loadSounds call, made while this task is
   * pending, starts loading.
   */
  private AsyncTask loadTask = new LoadSoundsTask(this);

  public SoundPlayer(Context context) {
      
    this.context = context;
    this.audioManager = (AudioManager) context.getSystemService(
        Context.AUDIO_SERVICE);
  }
  
  /**
   * Null entries are skipped, and the map is emptied afterwards.
   */
  static void releasePlayers(Map players) { 
    Set keys = players.keySet();  
    for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
      Integer id = (Integer) iterator.next();
      MediaPlayer player = (MediaPlayer) players.get(id);
      if (player != null) {
        player.release();
      }
    }
    
    players.clear();
  }

  public final void playSound(int id) {
    MediaPlayer player = (MediaPlayer) players.get(id);
    if (!players.isEmpty())
        Log.e("Sound", " " + player);
    // Missing or failed sounds are skipped silently.
    if (player == null) return;

    // Silent and vibrate modes suppress playback.
    if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) return;

    player.start();
  }


  public final void loadSounds(Integer[] sounds) {
    if (loadTask.getStatus() == AsyncTask.Status.PENDING) {
      loadTask.execute((Object[]) sounds);
    }
  }

  
  public final boolean hasSounds() {
    return !players.isEmpty();
  }

  public final void release() {
    loadTask.cancel(false);
    releasePlayers(players);
  }

}
