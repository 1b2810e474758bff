/*
 * Holds app-wide settings in static fields and the constants that the player service and the UI
 * share. onCreate fills the fields once from string and integer resources when the process starts.
 * Until onCreate has run, the resource-backed fields and their getters return null. The INTENT_
 * actions and KEY_ names form the broadcast contract between the service and its receivers: an
 * action names the event, and the keys name its extras.
 */
package com.calriro.mpa;

import android.app.Application;
import android.util.Log;

public class Mpa extends Application {	
	/* USER SETTING */
	public static boolean ANIMATION_ENABLE = true;
	public static boolean ADMOB_ENABLE = false;
	public static boolean ITUNE_COVER_ENABLE = false;
	
	/* STREAM URL */
	public static String appStreamUrl;
	/**
	 * Chooses which stream URL onCreate loads. A value of 1 selects the v1 resource and any other
	 * value selects v2. MpaMultiPlayer and MpaService read the same value to decide how to fetch
	 * stream metadata.
	 */
	public static int appStreamVersion;
	
	/* APP SETTING */
	public static String appName;
	public static String appEmail;
	public static String appMailerAddress;
	public static String appMailerPassword;
	public static String appTitle;

	/* GRAPHIC SETTING */
	public static int appAdPosition = Mpa.AD_POSITION_BOTTOM;
	
	/* SOCIAL SETTING */
	public static String appTwitter;
	public static String appTwitterUrl;
	public static String appFacebook;
	public static String appFacebookUrl;
	public static String appWebsite;
	public static String appWebsiteUrl;
	public static String appAbout;
	public static String appAboutUrl;
	public static String appAdmobId;
	

	/* INTENT ACTIONS */
	public static final String INTENT_PLAY = "com.calriro.mpa.intent.play";
	public static final String INTENT_STOP = "com.calriro.mpa.intent.stop";
	public static final String INTENT_EXCEPTION = "com.calriro.mpa.intent.exception";
	public static final String INTENT_BUFFERING = "com.calriro.mpa.intent.buffering";
	public static final String INTENT_UPDATE_METADATA = "com.calriro.mpa.intent.update.metadata";
	
	/* UPDATE METADATA */
	public static final String KEY_MESSAGE = "KEY_MESSAGE";
	public static final String KEY_TYPE = "KEY_TYPE";
	public static final String KEY_BITRATE = "KEY_BITRATE";
	public static final String KEY_GENRE = "KEY_GENRE";
	public static final String KEY_TIME = "KEY_TIME";
	public static final String KEY_BYTES = "KEY_BYTES";
	public static final String KEY_TITLE = "KEY_TITLE";
	
	
	/* AUDIO PLAY BUFFER */
	public static final String KEY_AUDIO_BUFFER_SIZE = "audioBufferSizeMs";
	/**
	 * Extra keys on the buffering broadcast. On the MP3 path both carry the same buffering
	 * percentage, not milliseconds.
	 */
	public static final String KEY_AUDIO_BUFFER_CAPACITY = "audioBufferCapacityMs";
	
	/* DIALOG */
	public static final int DIALOG_LOSE_CONNECTION = 1;
	
	/* NOTIFICATION ID */
	public static final int NOTIFICATION_ID = 1;
	/**
	 * Milliseconds MpaService waits after each metadata fetch before starting the next, so
	 * refreshes come about ten seconds apart plus the fetch time.
	 */
	public static final int UPDATE_DELAY = 10000;
	
	/* AD POSITION */
	public static final int AD_POSITION_TOP = 0;
	public static final int AD_POSITION_MIDDLE = 1;
	public static final int AD_POSITION_BOTTOM = 2;

	/* KEY URL FORMAT */
	public static final int KEY_URL_FORMAT_MP3 = 1;
	/**
	 * MpaMultiPlayer sends MP3 to the platform player and any other value, including -1, to the
	 * AAC decoder.
	 */
	public static final int KEY_URL_FORMAT_AAC = 2;
	public static final int ACTION_MAIN = 1;

	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("app_title", "Starting...");
		
		appTitle = getResources().getString(R.string.app_title);
		
		appStreamVersion = getResources().getInteger(R.integer.stream_server_version);
		// Any version other than 1, such as 0 or 2, falls through to the v2 URL.
		if (appStreamVersion == 1) {
			appStreamUrl = getResources().getString(R.string.stream_server_url_v1);
		} else {
			appStreamUrl = getResources().getString(R.string.stream_server_url_v2);
		}
		appName = getResources().getString(R.string.app_name);
		appEmail = getResources().getString(R.string.app_email);
		appMailerAddress = getResources().getString(R.string.app_mailer_address);
		appMailerPassword = getResources().getString(R.string.app_mailer_password);
		
		appTwitter = getResources().getString(R.string.app_twitter_title);
		appTwitterUrl = getResources().getString(R.string.app_twitter_url);
		appFacebook = getResources().getString(R.string.app_facebook_title);
		appFacebookUrl = getResources().getString(R.string.app_facebook_url);
		appWebsite = getResources().getString(R.string.app_website_title);
		appWebsiteUrl = getResources().getString(R.string.app_website_url);
		appAbout = getResources().getString(R.string.app_about_title);
		appAboutUrl = getResources().getString(R.string.app_about_url);
		appAdmobId = getResources().getString(R.string.app_admob_id);
		
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.d("app_title", "Terminating...");
	}

	/**
	 * These getters return the raw static fields, so they give null if called before onCreate.
	 */
	public static String getAppName() {
		return appName;
	}
	
	public static String getAppEmail() {
		return appEmail;
	}
	
	public static String getAppMailerAddress() {
		return appMailerAddress;
	}
	
	public static String getAppMailerPassword() {
		return appMailerPassword;
	}
	
	/**
	 * onCreate never assigns appAdPosition, so this returns AD_POSITION_BOTTOM unless other code
	 * has changed the field.
	 */
	public static int getAdPosition() {
		return appAdPosition;
	}
	
	public static String getStreamUrl() {
		return appStreamUrl;
	}
	
	public static int getStreamVersion() {
		return appStreamVersion;
	}

}
