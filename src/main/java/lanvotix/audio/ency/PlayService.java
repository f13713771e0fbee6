/*
 * Streams one audio link with Vitamio's MediaPlayer. Each start command resets the player and
 * prepares the link asynchronously. onPrepared then starts playback if the last command asked for
 * play, and it begins a position broadcast every 100 ms. The buffering broadcast carries "1" while
 * preparing, "0" when ready, and "2" on the end, on an error or on a missing link. The callbacks
 * and the command receiver share the flags prepared, ended and play.
 */
package lanvotix.audio.ency;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import io.vov.vitamio.MediaPlayer;

/**
 * Plays IntroActivity's item in the background. It takes commands on
 * IntroActivity.BROADCAST_SEEKBAR and reports the position and the buffering state by broadcasts.
 */
public class PlayService extends Service implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

	private MediaPlayer mp;
	private final Handler handler = new Handler();
	// prepared: the player takes commands; ended: the audio reached its end; play: what the user
	// last asked for, applied when the preparation ends
	private boolean prepared = false;
	private boolean ended = false;
	private boolean play = true;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mp = new MediaPlayer(this);
		mp.setOnCompletionListener(this);
		mp.setOnErrorListener(this);
		mp.setOnPreparedListener(this);
		registerReceiver(seekReceiver, new IntentFilter(IntroActivity.BROADCAST_SEEKBAR));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is treated like a missing link.
		String link = intent == null ? null : intent.getStringExtra("sentAudioLink");
		if (link == null || link.equals("")) {
			// nothing to play: the play button flips back
			sendBuffer("2");
			stopSelf();
			return START_NOT_STICKY;
		}
		try {
			// reset lets the same player take a new link after an earlier one. prepareAsync
			// returns at once, and onPrepared or onError follows.
			mp.reset();
			mp.setDataSource(link);
			sendBuffer("1");
			mp.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// A failure while setting the source is reported the same way as a player error.
			onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
		return START_NOT_STICKY;
	}

	public void onPrepared(MediaPlayer arg0) {
		prepared = true;
		sendBuffer("0");
		if (play) mp.start();
		// Removing the callback first keeps a second preparation from running two loops.
		handler.removeCallbacks(sendUpdates);
		handler.post(sendUpdates);
	}

	public void onCompletion(MediaPlayer arg0) {
		ended = true;
		sendProgress("1");
		sendBuffer("2");
	}

	public boolean onError(MediaPlayer arg0, int what, int extra) {
		prepared = false;
		sendBuffer("0");
		sendBuffer("2");
		return true;
	}

	// Sends the position every 100 ms, as PlayerActivity refreshes its own, until the audio ends
	private Runnable sendUpdates = new Runnable() {
		public void run() {
			if (prepared && !ended) sendProgress("0");
			// The loop keeps posting itself after the end or an error and runs until onDestroy
			// removes it. Only the broadcasts stop.
			handler.postDelayed(this, 100);
		}
	};

	private void sendProgress(String songEnded) {
		Intent i = new Intent("lanvotix.audio.ency.seekprogress");
		i.putExtra("counter", String.valueOf(mp.getCurrentPosition()));
		i.putExtra("mediamax", String.valueOf(mp.getDuration()));
		i.putExtra("song_ended", songEnded);
		sendBroadcast(i);
	}

	private void sendBuffer(String buffering) {
		Intent i = new Intent("lanvotix.audio.ency.broadcastbuffer");
		i.putExtra("buffering", buffering);
		sendBroadcast(i);
	}

	// stat 1 pauses, 2 plays, 3 only sets the position; seekbol true seeks to seekpos first
	private BroadcastReceiver seekReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int stat = intent.getIntExtra("stat", 0);
			// Play or pause is recorded before the prepared check, so a tap during preparation
			// decides whether onPrepared starts playback.
			if (stat == 1) play = false;
			else if (stat == 2) play = true;
			if (!prepared) return;
			try {
				if (stat == 1) {
					mp.pause();
					return;
				}
				if (intent.getBooleanExtra("seekbol", false)) mp.seekTo(intent.getIntExtra("seekpos", 0));
				if (stat == 2) {
					// Playing again after the end clears ended, so position broadcasts resume.
					ended = false;
					mp.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onDestroy() {
		handler.removeCallbacks(sendUpdates);
		unregisterReceiver(seekReceiver);
		prepared = false;
		mp.release();
		// closes IntroActivity's buffering dialog if the audio was still preparing
		sendBuffer("0");
		super.onDestroy();
	}
}
