/*
 * Runs stream playback as a started service and broadcasts its state to the UI. onStartCommand
 * calls start, which drops any current player and builds and starts a new MpaMultiPlayer on a
 * fresh thread. The player's callback broadcasts play, stop, error and buffering events. It also
 * starts a one-second timer that reports elapsed time and estimated bytes, and begins a loop that
 * fetches metadata in an AsyncTask while isStartedPlay is true. The current title also drives an
 * ongoing notification. playThread, player and isStartedPlay are written under the instance lock
 * in start, playAsync and stopPlayer.
 */
package com.calriro.mpa;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.priroria.scraper.ShoutCastScraper;
import com.priroria.streamscraper.ScrapeException;
import com.priroria.streamscraper.Scraper;
import com.priroria.streamscraper.Stream;
import com.spoledge.aacdecoder.PlayerCallback;

import it.mediastreaming.utils.Utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MpaService extends Service{
	private static final String TAG = "MpaService";
	
	/**
	 * Set through setMain and read only by stopMain.
	 */
	private static MpaMain main;
	private GravyFMPlayerCallback callback;
	private MpaMultiPlayer player;
	private Thread playThread;
	/**
	 * True from a successful playAsync until stopPlayer. The metadata loop checks it before each
	 * fetch.
	 */
	public static boolean isStartedPlay = false;
	/**
	 * Title last put in the notification, so a repeated title does not re-post it. Being static,
	 * it outlives a single service instance.
	 */
	public static String mOldSong = "";
	public static String streamTitle = "";
	
	private String streamUrl = "";
	private int streamVersion = 1;
	
	/**
	 * Milliseconds counted by the play timer; each start resets it to zero.
	 */
	private long streamTime = 0;
	private long streamBytes = 0;
	private String streamType = "";
	private String streamRate = "";
	private String streamGenre = "";

	private StreamTask task;
	private Runnable updateSongRunnable;
	private Handler mHandler = new Handler();
	
	public static final long TIMER_DELAY = 1000;
	private Timer timer;

	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public void onCreate() {
		super.onCreate();
		
	}

	public void onDestroy() {
		stop();
		// A cancelled AsyncTask skips onPostExecute, so it cannot schedule another update once the
		// service is gone.
		if (task != null) {
			task.cancel(true);
			task = null;
		}
		if (updateSongRunnable != null) {
			mHandler.removeCallbacks(updateSongRunnable);
			updateSongRunnable = null;
		}
		super.onDestroy();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "Service command...");
		start();
		// The system may recreate the service after killing it and call onStartCommand again.
		// Since start ignores the intent, that restarts playback.
		return START_STICKY;
	}
	
	private synchronized void start() {
		 createNotificationPlay("Started...");
		 stopPlayTimer();
		 streamTime = 0;
		 streamBytes = 0;
		 
		if (player != null) {
			player.stop();
			player = null;
		}
		
		callback = new GravyFMPlayerCallback();
		
		streamUrl = Mpa.getStreamUrl();
		streamVersion = Mpa.getStreamVersion();
		
		// The player is built off the caller's thread because its constructor probes the stream.
		// Storing the thread lets playAsync tell whether this start is still the latest one.
		playThread = new Thread(new Runnable(){
	         @Override
	         public void run() {
	        	 playAsync();
	         }
	    });
	    playThread.start();
	}
	
	/**
	 * Runs on the thread created by start. Any failure while building or starting the player
	 * becomes one generic error broadcast instead of propagating.
	 */
	public void playAsync() {
		try {
			MpaMultiPlayer newPlayer = new MpaMultiPlayer(streamUrl, streamVersion, callback);
			synchronized (this) {
				// A stop or a newer start since this thread began leaves the new player unstarted.
				if (playThread != Thread.currentThread()) {
					return;
				}
				// Publishing the player under the lock means a stopPlayer that runs afterwards
				// always finds it and stops it.
				player = newPlayer;
				player.playAsync();
				isStartedPlay = true;
			}
		} catch (Exception e) {
			callback.playerException(new Throwable("Unable to play stream!"));
		}
	}
	
	private void stop() {
		stopPlayer();
		stopPlayTimer();
		cancelNotification(this);
		stopSelf();
	}
	
	/**
	 * Fetches metadata into the service's fields off the main thread. Back on the main thread it
	 * broadcasts the values and schedules the next fetch. The context argument is ignored.
	 */
	private class StreamTask extends AsyncTask<Void, Void, Void> {
		
        public StreamTask(Context mContext) {
        }
 
		protected Void doInBackground(Void... params) {
			if (streamVersion == 1) {
				Scraper scraper = new ShoutCastScraper();
				try {
					List<Stream> streams = scraper.scrape(new URI(streamUrl));
					for (Stream stream : streams) {
						// With several streams, each one overwrites these fields, so the last
						// stream's values remain.
						streamType = stream.getContentType();
						streamRate = stream.getBitRate();
						streamGenre = stream.getGenre();
						streamTitle = stream.getCurrentSong();
						Log.i(TAG, "Song Title: " + streamTitle);
						Log.i(TAG, "Stream Type: " + streamType);
						Log.i(TAG, "Stream Rate: " + streamRate);
						Log.i(TAG, "Stream Genre: " + streamGenre);
					}
				} catch (ScrapeException e) {
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} 
			} else {
				MpaMetaData meta = Utils.getMetaData(streamUrl);
				if (meta != null) {
					streamType = meta.getType();
					streamRate =  meta.getBitRate();
					streamGenre = meta.getGenre();
					streamTitle = meta.getSong();
					Log.i(TAG, "Song Title: " + streamTitle);
					Log.i(TAG, "Stream Type: " + streamType);
					Log.i(TAG, "Stream Rate: " + streamRate);
					Log.i(TAG, "Stream Genre: " + streamGenre);
				}
			}
			return null;
		}

        @Override
        protected void onPostExecute(Void result) {
        	// A null or repeated title skips the notification update, but metadata is still
        	// broadcast and the next fetch still scheduled.
        	if (streamTitle != null && !streamTitle.equals(mOldSong)) {
        		mOldSong = streamTitle;
        		createNotificationPlay(streamTitle);
        	}
        	sendMetaData();
        	// This reschedule is what keeps the fetch repeating; the posted runnable ends the loop
        	// once isStartedPlay is false.
        	scheduleUpdateSong(Mpa.UPDATE_DELAY);
        }
    }
	
	private synchronized void stopPlayer() {
		// Clearing playThread first makes a player thread still probing the stream discard its
		// player instead of starting it.
		playThread = null;
		try {
			if (player != null) {
				player.stop();
				player = null;
			}
		} catch (Exception e) {}
		isStartedPlay = false;
	}
	
	public class GravyFMPlayerCallback implements PlayerCallback {

		@Override
		public void playerStarted() {
			Log.i(TAG, "playerStarted()");
			sendMessageToUI(Mpa.INTENT_PLAY, "");
			startPlayTimer();
			// A 50 ms delay makes the first fetch nearly immediate; later fetches wait
			// Mpa.UPDATE_DELAY.
			scheduleUpdateSong(50);
		}

		@Override
		public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs) {
			Intent mIntent = new Intent(Mpa.INTENT_BUFFERING);
			mIntent.putExtra(Mpa.KEY_AUDIO_BUFFER_SIZE, audioBufferSizeMs);
			mIntent.putExtra(Mpa.KEY_AUDIO_BUFFER_CAPACITY, audioBufferCapacityMs);
			sendBroadcast(mIntent);
		}

		@Override
		public void playerStopped(int perf) {
			Log.i(TAG, "playerStopped()");
			sendMessageToUI(Mpa.INTENT_STOP, "");
			stopPlayTimer();
		}

		@Override
		public void playerException(Throwable t) {
			String msg = t.getMessage();
			// If the Throwable has no message, null is sent as the extra.
			sendMessageToUI(Mpa.INTENT_EXCEPTION, msg);
		}

		@Override
		public void playerMetadata(String key, String value) {}

		@Override
		public void playerAudioTrackCreated(AudioTrack audioTrack) {}
	}

	public static void setMain(MpaMain m) {
		Log.i(TAG, "setMain()");
		main = m;
	}

	public static void stopMain() {
		Log.i(TAG, "stopMain()");
		if (main != null) {
			main.finish();
		}
	}
	
	/* TIMER */
	
	public void startPlayTimer() {
		stopPlayTimer();
		timer = new Timer();
		// Runs on the Timer's own thread: first after one second, then once a second.
		timer.schedule(new TimerTask() {
			public void run() {
				// Treats the rate as kbit/s, that is rate × 1024 / 8 bytes per second. For
				// example, rate 128 and streamTime 10000 give 0.125 × 128 × 10000 × 1024 / 1000 =
				// 163840 bytes. The estimate uses the time before this tick's increment, so it
				// lags KEY_TIME by one second. A non-positive rate leaves streamBytes unchanged.
				long rate = Utils.getLong(streamRate);
				if (rate > 0) {
					float bytes = (0.125f * rate * streamTime * 1024) / 1000;
					streamBytes = (long) bytes;
				}
				streamTime += TIMER_DELAY;
				sendCountToUI();
			}
		}, TIMER_DELAY, TIMER_DELAY);
	}
	
	public void stopPlayTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void sendMessageToUI(String intentAction, String msg) {
		Intent mIntent = new Intent(intentAction);
		mIntent.putExtra(Mpa.KEY_MESSAGE, msg);
		sendBroadcast(mIntent);
	}


	public void sendCountToUI() {
		Intent mIntent = new Intent(Mpa.INTENT_UPDATE_METADATA);
		// Uses the same action as sendMetaData but carries no KEY_TITLE extra.
		mIntent.putExtra(Mpa.KEY_TIME, streamTime);
		mIntent.putExtra(Mpa.KEY_BYTES, streamBytes);
		mIntent.putExtra(Mpa.KEY_BITRATE, streamRate);
		mIntent.putExtra(Mpa.KEY_TYPE, streamType);
		mIntent.putExtra(Mpa.KEY_GENRE, streamGenre);
		sendBroadcast(mIntent);
	}

	/* NOTIFICATION */
	
	public void createNotificationPlay(String mCurrentSong) {
		NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence contentText = Mpa.getAppName();
		
		// The song becomes the title line and the app name the text. FLAG_ONGOING_EVENT and
		// FLAG_NO_CLEAR stop the user from dismissing it.
		Notification notification = new Notification(R.drawable.icon_nitification, contentText, System.currentTimeMillis());
		notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		
        Context context = getApplicationContext();
        
        Intent notificationIntent = new Intent(this, MpaMain.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // FLAG_UPDATE_CURRENT reuses any matching PendingIntent and updates its extras instead of
        // creating another.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, mCurrentSong, contentText, contentIntent);
        
        // Reusing NOTIFICATION_ID replaces the previous notification rather than adding a second
        // one; cancelNotification removes it by the same id.
        mNotificationManager.notify(Mpa.NOTIFICATION_ID, notification);
	}
	
	public static void cancelNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(Mpa.NOTIFICATION_ID);
	}
	
	/* SEND METADATA */
	
	public void sendMetaData() {
		Intent mIntent = new Intent(Mpa.INTENT_UPDATE_METADATA);
		mIntent.putExtra(Mpa.KEY_TITLE, streamTitle);
		mIntent.putExtra(Mpa.KEY_TYPE, streamType);
		mIntent.putExtra(Mpa.KEY_BITRATE, streamRate);
		mIntent.putExtra(Mpa.KEY_BYTES, streamBytes);
		mIntent.putExtra(Mpa.KEY_TIME, streamTime);
		mIntent.putExtra(Mpa.KEY_GENRE, streamGenre);
		sendBroadcast(mIntent);
	}
	
	/* UPDATE SONG */

	public void onLoadTitleSong() {
		Log.i(TAG, "onLoadTitleSong");
		// Each call creates a new task, and task holds only the latest one, which is the one
		// onDestroy cancels.
		task = new StreamTask(this);
		task.execute();
	}

	public void scheduleUpdateSong(int delay) {
		updateSongRunnable = new Runnable() {
			public void run() {
				// The flag is checked when the runnable fires, so stopping the player ends the
				// loop at the next tick. updateSongRunnable holds only the latest posted runnable, and
				// that is the one onDestroy removes.
				if (isStartedPlay) {
					onLoadTitleSong();
				}
			}
		};
		mHandler.postDelayed(updateSongRunnable, delay);
	}
	
}
