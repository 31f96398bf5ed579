/*
 * Plays audio files through Android's MediaPlayer and keeps each started track in a shared static
 * list, so tracks can be queried or stopped together. play builds a Track, which sets music audio
 * attributes, opens the file, gives the path to the player and prepares it asynchronously. The
 * prepared callback starts playback, and the completion callback releases the player and marks the
 * track finished. finished becomes 1 on a setup failure or a player error, and removeFinished
 * prunes such tracks from the list.
 */
package app.util;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;

import s4.AppContext;

public abstract class AudioPlayer {

	/**
	 * Raw list of Track objects; stopAll replaces it with a new list rather than clearing it.
	 */
	protected static ArrayList tracks = new ArrayList();
	/**
	 * Incremented when a prepared player starts, decremented on completion and reset to zero by
	 * stopAll; isPlaying does not read it.
	 */
	protected static int playingCount = 0;

	public synchronized static void play(String uri) {
		// Pruning first keeps tracks whose completion or error is already recorded from piling up
		// in the list.
		removeFinished();
		// For the two store values checked here, a new sound cuts off every track already held;
		// for any other store, tracks overlap.
		if (AppContext.RateConfig.store.equals(RateUtils.RateConstants.storeSamsung)  ) {
			stopAll();
		}
		if (AppContext.RateConfig.store.equals(RateUtils.RateConstants.storeAmazon) ) {
			stopAll();
		}
		// The stop above runs before this check, so on those stores even a null or empty uri
		// silences playback.
		if(uri == null  || uri.isEmpty()){
			return;
		}
		Track t = new Track();
		t.prepare(uri);
		// A track that failed while opening, setting its source or starting preparation is never
		// added; errors reported later by the player only set finished.
		if (t.finished == 1) {
			return;
		}
		tracks.add(t);
	}

	public synchronized static boolean isPlaying() {
		boolean result = false;
		// Scans every track instead of stopping at the first hit; a player that throws, for
		// example one already released, is logged and counted as not playing.
		for (Iterator iterator = tracks.iterator(); iterator.hasNext(); ) {
			Track track = (Track) iterator.next();
			try {
				if (track.player.isPlaying()) {
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public synchronized static void stopAll() {
		// The three calls share one try, so if stop throws, release and close are skipped for that
		// track, but the loop still moves on; a null stream from a failed open is caught the same
		// way.
		for (Iterator iterator = tracks.iterator(); iterator.hasNext(); ) {
			Track track = (Track) iterator.next();
			try {
				track.player.stop();
				track.player.release();
				track.stream.close();
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		tracks = new ArrayList();
		playingCount = 0;
	}

	/**
	 * Synchronized and static because onCompletion also calls it from a player callback to drop
	 * its own track.
	 */
	public static synchronized void removeFinished() {
		Iterator iterator = tracks.iterator();
		while (iterator.hasNext()) {
			Track track = (Track) iterator.next();
			if (track.finished == 1) {
				iterator.remove();
			}
		}
	}






	/**
	 * Wraps one MediaPlayer and the FileInputStream opened on the same path; finished is 0 while
	 * live and 1 once done or failed.
	 */
	static class Track {
		public int finished = 0;
		final MediaPlayer player;
		FileInputStream stream = null;

		Track() {
			player = new MediaPlayer();
		}

		/**
		 * Called once prepareAsync finishes, so playback begins only after asynchronous
		 * preparation.
		 */
		private static void onPrepared(MediaPlayer mediaPlayer) {
			mediaPlayer.start();
			playingCount++;
		}

		/**
		 * Frees the player and the stream, then marks this track finished so removeFinished takes
		 * it out of the shared list.
		 */
		private void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.release();
			try {
				stream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			playingCount--;
			finished = 1;
			removeFinished();
		}

		/**
		 * Returning false means the error is not handled, so MediaPlayer then invokes the
		 * completion listener, which releases the player.
		 */
		private boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
			finished = 1;
			return false;
		}

		/**
		 * A failure at one step sets finished but does not skip later steps, so a missing file
		 * still reaches setDataSource and prepareAsync; the player reads through the Uri, and the
		 * stream opened here is only closed later.
		 */
		public void prepare(String fileName) {
			// API 21 and up take AudioAttributes; older versions only take a stream type.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				player.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build());
			} else {
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			}

			try {
				stream = new FileInputStream(fileName);
			} catch (Exception e) {
				e.printStackTrace();
				finished = 1;
			}

			try {
				Uri file = Uri.fromFile(new File(fileName));
				player.setDataSource(AppContext.context, file);
			} catch (Exception e) {
				finished = 1;
				e.printStackTrace();
			}

			// Listeners are set before prepareAsync so the prepared and error callbacks cannot be
			// missed.
			player.setOnPreparedListener(mediaPlayer -> onPrepared(mediaPlayer));
			player.setOnCompletionListener(mediaPlayer -> onCompletion(mediaPlayer));
			player.setOnErrorListener((mediaPlayer, what, extra) -> onError(mediaPlayer, what, extra));

			try {
				player.prepareAsync();
			} catch (Exception e) {
				finished = 1;
				e.printStackTrace();
			}

		}
	}

}
