/*
 * Wraps one platform MediaPlayer for MP3 streams and reports its lifecycle through a
 * PlayerCallback. playAsync reuses or creates the player, installs the listeners, sets the source
 * and starts asynchronous preparation. Audio starts later, in the prepared listener, not inside
 * playAsync. stop releases the player and clears the field, so the next playAsync builds a fresh
 * one. The callback may be null, and every listener checks it first.
 */
package com.calriro.mpa;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.util.Log;

import com.spoledge.aacdecoder.PlayerCallback;

import java.io.IOException;

public class MpaMP3Player {

	private static final String TAG = "MpaMP3Player";
	private PlayerCallback callback;
	/**
	 * Null before the first playAsync and after stop; otherwise the one player reused by every
	 * playAsync call.
	 */
	private MediaPlayer media;
	
	public MpaMP3Player(PlayerCallback callback) {
		this.callback = callback; 
	}

	public void stop() {
		Log.i(TAG, "Radio Stop");
		if (media != null) {
			if (media.isPlaying()) {
				media.stop();
			}
			media.release();
			media = null;
		}
	}
	
	public void playAsync(String mUrl) {
		if (media == null) {
			media = new MediaPlayer();
		} else {
			try {
				// reset returns a reused player to its idle state so setDataSource can be called
				// again. If reset fails, the failure is only logged and setup carries on.
				media.reset();
			} catch (Exception e) {
				Log.i(TAG, "Reset exception: " + e.toString());
			}
		}
		media.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.i(TAG, "Prepared...");
				if (callback != null) {
					// playerStarted fires before start(), so receivers hear of playback just
					// before audio begins.
					callback.playerStarted();
				}
				media.start();
			}
		});

		media.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				String msg = "what: " + what + " extra: " + extra;
				Log.i(TAG, "Error... " + msg);
				if (callback != null) {
					callback.playerStopped(0);
				}
				if (callback != null) {
					callback.playerException(new Throwable(msg));
				}
				// Returning false makes MediaPlayer go on to its completion listener, and none is
				// set here.
				return false;
			}
		});

		media.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				Log.i(TAG, "Buffering: " + percent);
				if (callback != null) {
					// The percent fills both size and capacity, so 40 is sent as (40, 40).
					callback.playerPCMFeedBuffer(media.isPlaying(), percent, percent);
				}
			}
		});

		try {
			Log.i(TAG, "Source: " + mUrl);
			media.setAudioStreamType(AudioManager.STREAM_MUSIC);
			media.setDataSource(mUrl);
			media.prepareAsync();
		} catch (IllegalStateException e) {
			if (callback != null) {
				callback.playerException(new Throwable(e.getMessage()));
			}
			e.printStackTrace();
		} catch (IOException e) {
			if (callback != null) {
				callback.playerException(new Throwable(e.getMessage()));
			}
			e.printStackTrace();
		} catch (Exception e) {
			if (callback != null) {
				callback.playerException(new Throwable(e.getMessage()));
			}
			e.printStackTrace();
		}
	}
}
