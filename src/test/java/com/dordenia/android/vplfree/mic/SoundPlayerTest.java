/*
 * Tests SoundPlayer, which loads raw sounds into one MediaPlayer each in an AsyncTask and plays
 * them only while the ringer mode is normal. The task runs at once, but its result reaches the
 * player only when the main looper is idled. Until then hasSounds is false and a play request is
 * dropped. The second test releases the player partway through loading and checks that no media
 * player ends up prepared.
 */
package com.dordenia.android.vplfree.mic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import com.dordenia.android.vplfree.Device;
import com.dordenia.android.vplfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SoundPlayerTest {

	// the sounds the start screen loads
	private static final Integer[] SOUNDS = { R.raw.show_results, R.raw.disambig, R.raw.dialing,
			R.raw.error1, R.raw.error2, R.raw.cancel };

	private Context context;
	private AudioManager audio;

	@Before
	public void setUp() {
		context = Device.prepare();
		audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Every data source reports a 300 ms duration and no preparation delay, so prepare
		// finishes at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		// the task loads at once; its result reaches the player when the main looper runs
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Reads the package-visible players map, keyed by resource id.
	 */
	private static boolean playing(SoundPlayer player, int id) {
		return ((MediaPlayer) player.players.get(id)).isPlaying();
	}

	@Test
	public void playsOnlyLoadedSoundsWhileRingerIsNormal() {
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		SoundPlayer player = new SoundPlayer(context);
		player.loadSounds(SOUNDS);
		// The loading result has not yet been delivered, so the player has no sounds and the
		// request at the next line is ignored.
		assertFalse(player.hasSounds());
		player.playSound(R.raw.error2);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(playing(player, R.raw.error2));
		assertTrue(player.hasSounds());
		// There is one player per loaded sound, six in all.
		assertEquals(6, player.players.size());

		player.playSound(R.raw.error2);
		assertTrue(playing(player, R.raw.error2));
		assertFalse(playing(player, R.raw.error1));
		// Id 0 was never loaded; the call must not throw.
		player.playSound(0);

		// In vibrate mode a loaded sound stays silent.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		player.playSound(R.raw.cancel);
		assertFalse(playing(player, R.raw.cancel));

		player.release();
		assertFalse(player.hasSounds());
	}

	@Test
	public void releasedWhileLoadingLeavesNoPlayer() {
		SoundPlayer player = new SoundPlayer(context);
		List<MediaPlayer> created = new ArrayList<MediaPlayer>();
		// Counts every MediaPlayer built during loading. The third creation releases the player,
		// and from the fourth on the provider returns no media info, so the remaining sources
		// fail.
		ShadowMediaPlayer.setCreateListener((media, shadow) -> {
			created.add(media);
			if (created.size() == 3)
				player.release();	// the screen closes while its sounds load
			if (created.size() == 4)
				ShadowMediaPlayer.setMediaInfoProvider(source -> null);	// and the last ones fail to load
		});
		player.loadSounds(SOUNDS);
		shadowOf(Looper.getMainLooper()).idle();
		// All six are still created, so the release does not stop the loading loop; none of them
		// reaches PREPARED, though.
		assertEquals(6, created.size());
		for (MediaPlayer media : created)
			assertNotEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(media).getState());
		assertFalse(player.hasSounds());
	}
}
