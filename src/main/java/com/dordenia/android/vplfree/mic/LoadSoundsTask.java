/*
 * Builds one MediaPlayer per sound resource id in the background and sets each to the owner's
 * volume. When it finishes, the filled map becomes the owner's players; if the task was cancelled,
 * the map is released instead.
 */
package com.dordenia.android.vplfree.mic;

import android.media.MediaPlayer;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

final class LoadSoundsTask extends AsyncTask {
	private SoundPlayer owner;
	private Map players = new HashMap();
	
	LoadSoundsTask(SoundPlayer owner) {
		
		this.owner = owner;
	}
	
	@Override
	protected final Object doInBackground(Object... sounds) {
		// The cast works only because loadSounds passes its Integer[] as the varargs array itself.
		Integer[] soundArray = (Integer[])sounds;
		
		for (Integer soundId : soundArray) {
			MediaPlayer player = MediaPlayer.create(owner.context, soundId);

			// SoundPlayer may have been released

			if (isCancelled() && player != null) {

				player.release();
				player = null;
			}

			if (player != null) {

				player.setVolume(owner.volume, owner.volume);
			}

			// A null entry is stored when creation failed or the player was dropped, and playSound
			// treats it as nothing to play.
			players.put(soundId, player);
		}
		return null;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		if (isCancelled())
			SoundPlayer.releasePlayers(players);
		else {
			owner.players = players;
		}
		super.onPostExecute(result);
	}

	// a cancelled task never reaches onPostExecute: what it loaded is released here
	@Override
	protected final void onCancelled(Object result) {
		SoundPlayer.releasePlayers(players);
	}
}
