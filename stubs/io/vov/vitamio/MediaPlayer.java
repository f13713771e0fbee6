// Stands in for Vitamio's MediaPlayer: hands the playing on to android.media.MediaPlayer and its
// events on to the Vitamio-style listeners, with this player as argument.
package io.vov.vitamio;

import android.content.Context;
import java.io.IOException;

public class MediaPlayer {

	public static final int MEDIA_ERROR_UNKNOWN = android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN;
	public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = android.media.MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK;

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	private final android.media.MediaPlayer player = new android.media.MediaPlayer();
	private OnPreparedListener prepared;
	private int buffer;

	public MediaPlayer(Context context) {
		player.setOnPreparedListener(p -> {
			buffer = 100;
			if (prepared != null) prepared.onPrepared(this);
		});
	}

	public void setDataSource(String path) throws IOException {
		player.setDataSource(path);
	}

	public void prepare() throws IOException {
		player.prepare();
	}

	public void prepareAsync() {
		player.prepareAsync();
	}

	public void start() {
		player.start();
	}

	public void pause() {
		player.pause();
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	/**
	 * The long is narrowed to the int milliseconds Android's player takes, whereas Vitamio's
	 * seekTo takes the long as it is.
	 */
	public void seekTo(long ms) {
		player.seekTo((int) ms);
	}

	public long getDuration() {
		return player.getDuration();
	}

	public long getCurrentPosition() {
		return player.getCurrentPosition();
	}

	public void reset() {
		buffer = 0;
		player.reset();
	}

	public void release() {
		player.release();
	}

	// Android's player fills its own buffer and only tells when it is ready to play: the buffer
	// counts as empty (0) until prepared and full (100) from then on, until reset.
	public int getBufferProgress() {
		return buffer;
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		prepared = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		player.setOnCompletionListener(p -> l.onCompletion(this));
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
		player.setOnBufferingUpdateListener((p, percent) -> l.onBufferingUpdate(this, percent));
	}

	public void setOnErrorListener(OnErrorListener l) {
		player.setOnErrorListener((p, what, extra) -> l.onError(this, what, extra));
	}
}
