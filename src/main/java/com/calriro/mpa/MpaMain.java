/*
 * Drives the one screen of a streaming radio player: it starts and stops MpaService, shows the
 * title, counters and album art the service broadcasts, and switches between a player panel, web
 * panels and a contact form. Player state arrives through PlayerBroadcast, which calls
 * playerStarted, playerStopped, playerException, updateSong and updateCount. Of these,
 * playerStarted, playerStopped, playerException and updateCount post their view changes to the UI
 * thread, and updateSong posts its text changes through uiHandler. Each tab method calls unload
 * first, then lights one tab and shows one of three panels, while the radio flag records whether
 * the player panel is up so the back key can choose between finishing and web history. Two
 * AsyncTasks do network work off the main thread: one sends the contact form by mail, the other
 * looks up a cover image in up to three queries and passes the URL to the image loader.
 */
package com.calriro.mpa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.spoledge.aacdecoder.IcyURLStreamHandler;

import it.mediastreaming.utils.Mail;
import it.mediastreaming.utils.ParsingUtils;
import it.mediastreaming.utils.Utils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * Main Activity
 */
public class MpaMain extends Activity implements View.OnClickListener {

	private static final String TAG = "MpaMain";
	/**
	 * Delay in milliseconds before the first-run splash image is hidden.
	 */
	private static final int SPLASH_TIMEOUT = 3000;

	private TextView mTvHeader;
	private ProgressBar mProgressBar;
	private TextView mTvArtist;
	private TextView mTvSong;
	private TextView mTvVolume;
	private TextView mTvInfo;
	private TextView mTvTime;
	private TextView mTvData;
	private TextView mTvWebsite;
	private WebView mWebView;
	private String mUrlAd = "";
	private ImageView mAlbumArt;
	/**
	 * Inverted meaning: checked means stopped and unchecked means playing, as kept by
	 * playerStarted, playerStopped and the play click handler.
	 */
	private CheckBox mBtnPlay;
	private CheckBox mBtRadio;
	private CheckBox mBtEmail;
	private CheckBox mBtFacebook;
	private CheckBox mBtTwitter;
	private CheckBox mBtWebsite;
	private Handler uiHandler = new Handler();
	private PlayerBroadcast mPlayerBroadcast;
	/**
	 * True while the player panel is shown; loadRadio sets it, loadEmail and a started page load
	 * clear it, and onKeyDown reads it.
	 */
	private boolean radio = true;
	/**
	 * Blocks a second send while an EmailTask is running; reset when the task finishes or its wait
	 * dialog is canceled.
	 */
	private boolean emailing = false;
	private LinearLayout topLayout;
	private LinearLayout middleLayout;
	private LinearLayout bottomLayout;
	private LinearLayout webLayout;
	private LinearLayout senderLayout;
	private LinearLayout dataLayout;
	private AdView webAdView;
	private AdView senderAdView;
	private AdView radioAdView;
	private SeekBar mVolume;
	private TextView mTvRadio;
	private TextView mTvEmail;
	private TextView mTvFacebook;
	private TextView mTvTwitter;
	private TextView mTvWebsiteTitle;
	private LinearLayout mLyRadio;
	private LinearLayout mLyEmail;
	private LinearLayout mLyFacebook;
	private LinearLayout mLyTwitter;
	private LinearLayout mLyWebsite;
	private EditText contactName;
	private EditText contactEmail;
	private EditText contactMessage;
	private Button contactButton;
	private TextView contactTitle;
	private LinearLayout mLayoutRadio;
	private LinearLayout mLayoutWeb;
	private LinearLayout mLayoutEmail;
	/**
	 * ARGB colors for the selected and unselected tab labels.
	 */
	private int onColor = 0xffffffff;
	private int offColor = 0xff777777;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Last counter values from the metadata broadcast, kept so setDataCount can redraw them at any
	 * time.
	 */
	private long streamTime = 0;
	private long streamBytes = 0;
	private String streamType = "";
	private String streamRate = "";
	@SuppressWarnings("unused")
	private String streamGenre = "";
	private int dataIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.main);
		
		try {
			// The JVM allows this factory to be installed only once per process, so a recreated
			// activity gets an Error here; catching Throwable logs it and keeps the handler
			// installed earlier. Only the icy scheme is handled; returning null lets every other
			// protocol use its default handler.
			URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
				@Override
				public URLStreamHandler createURLStreamHandler(String protocol) {
					Log.d("MARLOWE", "Asking for stream handler for protocol: '" + protocol + "'");
					if ("icy".equals(protocol))
						return new IcyURLStreamHandler();
					return null;
				}
			});
		} catch (Throwable t) {
			Log.w("MARLOWE","Cannot set the ICY URLStreamHandler - maybe already set ? - " + t);
		}
		
		final View vSplash = findViewById(R.id.imageSplash);
		ParsingUtils.clearSavedAlbumArtData(this);
		// The splash is shown only until the saved flag is set, so later launches skip it; the
		// stream title is cleared so the updateSong call at the end of onCreate does nothing.
		if(!ParsingUtils.hasShowSplash(this)) {
			vSplash.setVisibility(View.VISIBLE);
			MpaService.streamTitle = null;
			// Posted before mAlbumArt is looked up, but it runs three seconds later when the field
			// is already set; it records the flag, resets the art to the logo and hides the
			// splash.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// This method will be executed once the timer is over
					ParsingUtils.setHasShowSplash(MpaMain.this);
					if(mAlbumArt != null) {
						mAlbumArt.setImageResource(R.drawable.logo);
					}
					vSplash.setVisibility(View.GONE);
	            }
			}, SPLASH_TIMEOUT);
		} else {
			vSplash.setVisibility(View.GONE);
		}
		mAlbumArt  = (ImageView) findViewById(R.id.imgAlbumArt);
		if(mAlbumArt != null) {
			mAlbumArt.setImageResource(R.drawable.logo);
		}
		// The receiver registered here is unregistered in onDestroy.
		registerBroadcastReceiver();
		MpaService.setMain(this);
	    // Must run before showAlbumArt, since imageLoader is the same singleton and is only usable
	    // after init.
	    initImageLoader(this);
		dataLayout = (LinearLayout) findViewById(R.id.data_layout);
		topLayout = (LinearLayout) findViewById(R.id.top_ad);
		middleLayout = (LinearLayout) findViewById(R.id.middle_ad);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_ad);
		webLayout = (LinearLayout) findViewById(R.id.web_ad);
		senderLayout = (LinearLayout) findViewById(R.id.sender_ad);
		
		if(Mpa.ANIMATION_ENABLE) {
			dataLayout.setVisibility(View.VISIBLE);
		} else {
			dataLayout.setVisibility(View.GONE);
		}
		
		// With ads on, the web and contact panels each get a banner, and the player banner goes
		// into whichever of the top, middle or bottom containers Mpa.getAdPosition names; with ads
		// off all five containers are hidden.
		if(Mpa.ADMOB_ENABLE) {
			
			webAdView = new AdView(this, AdSize.BANNER, Mpa.appAdmobId);
			webLayout.addView(webAdView);
			webAdView.loadAd(new AdRequest());
			
			senderAdView = new AdView(this, AdSize.BANNER, Mpa.appAdmobId);
			senderLayout.addView(senderAdView);
			senderAdView.loadAd(new AdRequest());
			
			radioAdView = new AdView(this, AdSize.BANNER, Mpa.appAdmobId);
			int pos = Mpa.getAdPosition();
			if(pos == Mpa.AD_POSITION_TOP) {
				topLayout.addView(radioAdView);
			} else if(pos == Mpa.AD_POSITION_MIDDLE) {
				middleLayout.addView(radioAdView);
			}
			
			if(pos == Mpa.AD_POSITION_BOTTOM) {
				bottomLayout.addView(radioAdView);
			}
			
			radioAdView.loadAd(new AdRequest());
			
		} else {
			topLayout.setVisibility(View.GONE);
			middleLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			webLayout.setVisibility(View.GONE);
			senderLayout.setVisibility(View.GONE);
		}
		
		mBtnPlay = (CheckBox) findViewById(R.id.play);
		mBtRadio = (CheckBox) findViewById(R.id.radio);
		mBtEmail = (CheckBox) findViewById(R.id.email);
		mBtFacebook = (CheckBox) findViewById(R.id.facebook);
		mBtWebsite = (CheckBox) findViewById(R.id.cBwebsite);
		mBtTwitter = (CheckBox) findViewById(R.id.twitter);
		
		mTvTime = (TextView) findViewById(R.id.time);
		mTvInfo = (TextView) findViewById(R.id.info);
		mTvData = (TextView) findViewById(R.id.data);
		
		mTvRadio = (TextView) findViewById(R.id.radio_title);
		mTvEmail = (TextView) findViewById(R.id.email_title);
		mTvFacebook = (TextView) findViewById(R.id.facebook_title);
		mTvTwitter = (TextView) findViewById(R.id.twitter_title);
		mTvWebsiteTitle = (TextView) findViewById(R.id.tVwebsite_title);
		
		mLyRadio = (LinearLayout) findViewById(R.id.radio_layout);
		mLyEmail = (LinearLayout) findViewById(R.id.email_layout);
		mLyFacebook = (LinearLayout) findViewById(R.id.facebook_layout);
		mLyTwitter = (LinearLayout) findViewById(R.id.twitter_layout);
		mLyWebsite = (LinearLayout) findViewById(R.id.l_website_layout);

		contactTitle = (TextView) findViewById(R.id.contact_title);
		contactName = (EditText) findViewById(R.id.contact_name);
		contactEmail = (EditText) findViewById(R.id.contact_email);
		contactMessage = (EditText) findViewById(R.id.contact_message);
		contactButton = (Button) findViewById(R.id.contact_button);
		
		mVolume = (SeekBar) findViewById(R.id.volume);
		mTvArtist = (TextView) findViewById(R.id.artist);
		mTvSong = (TextView) findViewById(R.id.song);
		mTvVolume = (TextView) findViewById(R.id.volume_text);
		mTvWebsite = (TextView) findViewById(R.id.website);
		mWebView = (WebView) findViewById(R.id.show_ad_webview);
		mTvHeader = (TextView) findViewById(R.id.txt_header_ad);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		
		mLayoutRadio = (LinearLayout) findViewById(R.id.music_layout);
		mLayoutWeb = (LinearLayout) findViewById(R.id.web_layout);
		mLayoutEmail = (LinearLayout) findViewById(R.id.sender_layout);
		mBtnPlay.setOnClickListener(this);
		mBtRadio.setOnClickListener(this);
		mBtEmail.setOnClickListener(this);
		mBtTwitter.setOnClickListener(this);
		mBtFacebook.setOnClickListener(this);
		mBtWebsite.setOnClickListener(this);
		mTvWebsite.setOnClickListener(this);
		contactButton.setOnClickListener(this);
		// Checked means stopped, so the button starts stopped until the service state is checked
		// at the end of onCreate.
		mBtnPlay.setChecked(true);
		mVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				setAppVolume(progress);
				mTvVolume.setText(String.valueOf(progress) + "%");
			}

			public void onStartTrackingTouch(SeekBar seekBar) { }
			public void onStopTrackingTouch(SeekBar seekBar) { }
		});

		// setProgress fires onProgressChanged only when the value changes, so setAppVolume is
		// called again to apply the saved level even when it equals the bar's current progress.
		int vol = MpaSettings.getVolume(this);
		mTvVolume.setText(String.valueOf(vol) + "%");
		mVolume.setProgress(vol);
		setAppVolume(vol);

		// Opens on the player panel, shows any title the service already holds, and marks the
		// button as playing if the service reports it has started.
		loadRadio();
		updateSong(MpaService.streamTitle);
		if(MpaService.isStartedPlay) {
			mBtnPlay.setChecked(false);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mLayoutRadio.setBackgroundResource(R.drawable.bg2);
			mLayoutEmail.setBackgroundResource(R.drawable.bg2);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mLayoutRadio.setBackgroundResource(R.drawable.bg);
			mLayoutEmail.setBackgroundResource(R.drawable.bg);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Releases the WebView and the banners and unregisters the receiver; the receiver field is
		// nulled so it cannot be unregistered twice.
		if(mWebView != null) {
			mWebView.destroyDrawingCache();
			mWebView.destroy();
		}
		if(Mpa.ADMOB_ENABLE) {
			if(webAdView != null) {
				webAdView.destroy();
			}
			if(senderAdView != null) {
				senderAdView.destroy();
			}
			if(radioAdView != null) {
				radioAdView.destroy();
			}
		}
		if(mPlayerBroadcast != null) {
			unregisterReceiver(mPlayerBroadcast);
			mPlayerBroadcast = null;
		}
		super.onDestroy();
	}

	/** Registers the receiver for the player broadcasts. */
	public void registerBroadcastReceiver() {
		mPlayerBroadcast = new PlayerBroadcast();
		// Listens for the service's exception, play, stop, buffering and metadata actions;
		// PlayerBroadcast dispatches them.
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(Mpa.INTENT_EXCEPTION);
		mIntentFilter.addAction(Mpa.INTENT_PLAY);
		mIntentFilter.addAction(Mpa.INTENT_STOP);
		mIntentFilter.addAction(Mpa.INTENT_BUFFERING);
		mIntentFilter.addAction(Mpa.INTENT_UPDATE_METADATA);
		registerReceiver(mPlayerBroadcast, mIntentFilter);
	}

	/** When player starts. */
	public void playerStarted() {
		// Called from the receiver; the work is posted to the UI thread, and it also refreshes the
		// counter texts.
		runOnUiThread(new Runnable() {
			public void run() {
				mBtnPlay.setChecked(false);
				MpaService.isStartedPlay = true;
				setDataCount();
			}
		});
	}

	/** When player stops. */
	public void playerStopped() {
		// Clears artist and song text and returns the button to the stopped state.
		runOnUiThread(new Runnable() {
			public void run() {
				mTvArtist.setText("");
				mTvSong.setText("");
				mBtnPlay.setChecked(true);
				MpaService.isStartedPlay = false;
			}
		});
	}

	/** When player encounters an exception. */
	public void playerException(final String msg) {
		// Shows the service's message, or a generic text when none was sent, in a dialog and then
		// resets the UI through playerStopped.
		runOnUiThread(new Runnable() {
			public void run() {
				String text = "An error occured!";
				if (msg != null) {
					text = msg;
				}
				new AlertDialog.Builder(MpaMain.this)
				.setTitle(R.string.text_exception)
				.setMessage(text)
				.setNeutralButton(R.string.button_close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();
				playerStopped();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the player panel back finishes the activity; otherwise it first steps back through
		// the WebView history and finishes only when there is none. Returning true stops the
		// default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(radio){
				finish();
			} else {
				if(mWebView.canGoBack()){
					mWebView.goBack();
				} else {
					finish();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.website:
				loadAbout();
				break;
			case R.id.play:
				// The click has already toggled the checkbox, so each branch sets it to the state
				// that matches the outcome: offline leaves it stopped and shows the
				// lost-connection dialog, stopped starts MpaService, playing stops it.
				boolean isStarted = MpaService.isStartedPlay;
				if (!Utils.isOnline(this)) {
					showDialog(Mpa.DIALOG_LOSE_CONNECTION);
					mBtnPlay.setChecked(true);
				} else if (!isStarted) {
					mBtnPlay.setChecked(false);
					Intent mIntent = new Intent(this, MpaService.class);
					startService(mIntent);
				} else {
					mBtnPlay.setChecked(true);
					Intent mIntent = new Intent(this, MpaService.class);
					stopService(mIntent);
				}
				break;
			case R.id.contact_button:
				sendMessage();
				break;
			case R.id.radio:
				loadRadio();
				break;
			case R.id.cBwebsite:
				loadWebSite();
				break;
			case R.id.facebook:
				loadFacebook();
				break;
			case R.id.twitter:
				loadTwitter();
				break;
			case R.id.email:
				loadEmail();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Log.e(TAG, "exc", e);
			e.printStackTrace();
		}
	}
	
	/** Update and show the informations in the user interface */
	public void setDataCount() {
		// Builds the info line from bitrate and type, e.g. rate "128" gives "128kbps | " followed
		// by Utils.getStreamType(streamType); a null or empty rate leaves only the type text with
		// no separator.
		String data = "";
		if(streamRate != null && streamRate.length() != 0) {
			data += streamRate + "kbps";
		}
		data += ((data.length() != 0) ? " | " : "") + Utils.getStreamType(streamType);
		mTvInfo.setText(data);
		mTvTime.setText(Utils.getDurationFormat(streamTime));
		mTvData.setText(Utils.getByteFormat(streamBytes));
	}
	
	/** Updates the counters with the values broadcast by the player. */
	public void updateCount(long time, long bytes, String type, String bitrate, String genre) {
		// Stores the values first and then redraws on the UI thread, so setDataCount reads the
		// latest set.
		streamTime = time;
		streamBytes = bytes;
		streamType = type;
		streamRate = bitrate;
		streamGenre = genre;
		runOnUiThread(new Runnable() {
			public void run() {
				setDataCount();
			}
		});
	}
	
	/** Shows artist and song of the current stream title. */
	public void updateSong(String mCurrentSong) {
		// Null or empty titles are ignored, which leaves the previous artist and song on screen.
		if(mCurrentSong == null || mCurrentSong.equals("")) {
			return;
		}
		
		// " - " is turned into a pipe and runs of pipes are split, e.g. "Artist - Album - Track"
		// gives three parts and "Artist - Track" gives two.
		String s = mCurrentSong.replace(" - ", "|");
		final String[] mSong = s.split("[|]+");
		if (mSong != null) {
			uiHandler.post(new Runnable() {
				public void run() {
					String artist = "";
					String album = "";
					String title = "";
					if(mSong.length > 0 && mSong[0] != null) {
						artist = mSong[0].trim();
					}
					if(mSong.length > 1 && mSong[1] != null) {
						album = mSong[1].trim();
					}
					if(mSong.length > 2 && mSong[2] != null) {
						title = mSong[2].trim();
					}
					Log.i(TAG, "------->Artist="+artist);
					Log.i(TAG, "------->Album="+album);
					Log.i(TAG, "------->Song="+title);

					// With three parts only the third is shown as the song, so "Artist - Album -
					// Track" shows ARTIST and Track; with two parts the second is shown, so
					// "Artist - Track" also shows ARTIST and Track.
					if(title.length() != 0) {
						album = "";
					}
					
					mTvArtist.setText(artist.toUpperCase());
					mTvSong.setText(album + ((title.length() == 0) ? "" : ((album.length() == 0) ? "" : " - ") + title));
				}
			});

			/* Query Album Art */
			if(Mpa.ITUNE_COVER_ENABLE) {
				boolean albumArtLoaded = ParsingUtils.isOldSongAlbumArt(this, s);
				if(!albumArtLoaded) {
					new GetAlbumArt().execute(s);
				} else if(!ParsingUtils.hasShowImageArt(this)){
					String albumArtUrl = ParsingUtils.getSavedAlbumArt(this);
					showAlbumArt(albumArtUrl);
				}
			}
		}
	}

	public void setAppVolume(int volume) {
		// Maps a 0 to 100 percent setting onto the device's music stream scale and truncates, e.g.
		// 50 percent of a maximum of 15 gives 7.5, set as 7. The percentage, not the stream index,
		// is what MpaSettings saves.
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        int mMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        double factor = ((double)volume)/100;
        double mSettingVolume =  factor*mMaxVolume;

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)mSettingVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		MpaSettings.saveVolume(this, volume);
	}

	/**
	 * Builds an alert that cannot be dismissed with back; the OK button has no listener and just
	 * closes it.
	 */
	private Dialog createDialog(int titleId, int messageId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(messageId)
		.setCancelable(false)
		.setPositiveButton(android.R.string.ok, null);
		return builder.create();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case Mpa.DIALOG_LOSE_CONNECTION:
			dialog = createDialog(R.string.warning,R.string.lose_connection);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.my_option_menu_en, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		// Close sets the stopped state, clears saved song data, stops MpaService and finishes, so
		// playback ends together with the screen.
		case R.id.close:
			mBtnPlay.setChecked(true);
			ParsingUtils.clearSavedSongData(this);
			Intent mIntent = new Intent(MpaMain.this, MpaService.class);
			stopService(mIntent);
			finish();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	/**
	 * Resets all five tab labels, checkboxes and highlight backgrounds; each load method calls it
	 * first so only the tab it selects stays lit.
	 */
	private void unload(){
		mTvRadio.setTextColor(offColor);
		mTvFacebook.setTextColor(offColor);
		mTvTwitter.setTextColor(offColor);
		mTvEmail.setTextColor(offColor);
		mTvWebsiteTitle.setTextColor(offColor);

		mBtRadio.setChecked(false);
		mBtFacebook.setChecked(false);
		mBtTwitter.setChecked(false);
		mBtEmail.setChecked(false);
		mBtWebsite.setChecked(false);

		mLyRadio.setBackgroundResource(0);
		mLyFacebook.setBackgroundResource(0);
		mLyTwitter.setBackgroundResource(0);
		mLyEmail.setBackgroundResource(0);
		mLyWebsite.setBackgroundResource(0);
	}

	/**
	 * Shows the player panel and hides the web and contact panels.
	 */
	private void loadRadio(){
		unload();

		mBtRadio.setChecked(true);
		mTvRadio.setTextColor(onColor);
		mLyRadio.setBackgroundResource(R.drawable.selectbutton);

		mLayoutRadio.setVisibility(View.VISIBLE);
		mLayoutWeb.setVisibility(View.INVISIBLE);
		mLayoutEmail.setVisibility(View.INVISIBLE);
		
		radio = true;
	}

	/**
	 * Shows the contact form; radio is cleared, so back takes onKeyDown's WebView branch.
	 */
	public void loadEmail(){
		unload();

		mBtEmail.setChecked(true);
		mTvEmail.setTextColor(onColor);
		mLyEmail.setBackgroundResource(R.drawable.selectbutton);

		mLayoutEmail.setVisibility(View.VISIBLE);
		mLayoutRadio.setVisibility(View.INVISIBLE);
		mLayoutWeb.setVisibility(View.INVISIBLE);

		radio = false;
	}

	public void loadFacebook(){
		unload();

		mBtFacebook.setChecked(true);
		mTvFacebook.setTextColor(onColor);
		mLyFacebook.setBackgroundResource(R.drawable.selectbutton);

		loadWeb(Mpa.appFacebook,Mpa.appFacebookUrl);
	}

	public void loadWebSite(){
		unload();

		mBtWebsite.setChecked(true);
		mTvWebsiteTitle.setTextColor(onColor);
		mLyWebsite.setBackgroundResource(R.drawable.selectbutton);

		loadWeb(Mpa.appWebsite,Mpa.appWebsiteUrl);
	}

	public void loadTwitter(){
		unload();

		mBtTwitter.setChecked(true);
		mTvTwitter.setTextColor(onColor);
		mLyTwitter.setBackgroundResource(R.drawable.selectbutton);

		loadWeb(Mpa.appTwitter,Mpa.appTwitterUrl);
	}

	/**
	 * Lights the radio tab's label and background but leaves its checkbox unchecked, then loads
	 * the about page.
	 */
	public void loadAbout(){
		unload();

		mTvRadio.setTextColor(onColor);
		mLyRadio.setBackgroundResource(R.drawable.selectbutton);

		loadWeb(Mpa.appAbout,Mpa.appAboutUrl);
	}

	/**
	 * Shows the web panel and stores the URL; offline, the spinner is hidden, the lost-connection
	 * dialog shown and radio left unchanged, otherwise the WebView is configured and the page
	 * loaded.
	 */
	protected void loadWeb(String header, String url) {
		mLayoutRadio.setVisibility(View.INVISIBLE);
		mLayoutWeb.setVisibility(View.VISIBLE);
		mLayoutEmail.setVisibility(View.INVISIBLE);

		mUrlAd = url;
		mTvHeader.setText(header);
		mProgressBar.setVisibility(View.VISIBLE);

		if(!Utils.isOnline(this)){
			mProgressBar.setVisibility(View.INVISIBLE);
			showDialog(Mpa.DIALOG_LOSE_CONNECTION);
		} else {
			mWebView.getSettings().setDomStorageEnabled(true);
			mWebView.getSettings().setLoadsImagesAutomatically(true);
			mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setAllowFileAccess(true);
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");
			mWebView.setVerticalScrollBarEnabled(true);
			mWebView.setHorizontalScrollBarEnabled(true);
			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.getSettings().setUseWideViewPort(true);
			mWebView.setInitialScale(1);
			mWebView.requestFocus(View.FOCUS_DOWN);
			mWebView.getSettings().setJavaScriptEnabled(true);
			// The spinner is hidden when a page finishes, and every link is loaded in this same
			// WebView instead of being handed to another app.
			mWebView.setWebViewClient(new WebViewClient()
			{
				@Override
				public void onPageFinished(WebView view, String url)
				{
					super.onPageFinished(view, url);
					mProgressBar.setVisibility(View.INVISIBLE);
				}
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Log.i(TAG, "Overiding " + url);
					view.loadUrl(url);
					return true;
				}
			});

			// The old page is cleared before the new load so its content is not shown while the
			// new one arrives.
			mWebView.clearView();
			mProgressBar.setVisibility(View.VISIBLE);
			Log.i(TAG, "Loading " + mUrlAd);
			mWebView.loadUrl(mUrlAd);
			radio = false;
		}
	}

	private void sendMessage() {
		// The toast starts empty and gets its text per case; while a send is in progress only a
		// wait notice is shown.
		Toast toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		if (emailing) {
			toast.setText("Sending an email...\nPlease wait...");
			toast.show();
		} else {
			String name, email, message;
			name = contactName.getText().toString();
			email = contactEmail.getText().toString();
			message = contactMessage.getText().toString();
			// Fields are checked in the order name, email, message, and the first empty one gets
			// focus and a prompt; only when all three are filled is emailing set and the task
			// started.
			if (name.length() == 0) {
				contactName.requestFocus();
				toast.setText(R.string.your_name);
				toast.show();
			} else if (email.length() == 0) {
				contactEmail.requestFocus();
				toast.setText(R.string.your_email);
				toast.show();
			} else if (message.length() == 0) {
				contactMessage.requestFocus();
				toast.setText(R.string.your_message);
				toast.show();
			} else {
				EmailMessage msg = new EmailMessage(name, email, message);
				emailing = true;
				new EmailTask().execute(msg);
			}
		}
	}

	/**
	 * Holds the three form values passed to EmailTask.
	 */
	private class EmailMessage
	{
		String name;
		String email;
		String message;
		public EmailMessage(String name, String email, String message) {
			this.name = name;
			this.email = email;
			this.message = message;
		}
	}

	private class EmailTask extends AsyncTask<EmailMessage, String, Boolean>
	{
		ProgressDialog waitDlg;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The wait dialog can be canceled, which clears emailing so a new send is allowed; the
			// running task is not stopped and its onPostExecute still runs.
			this.waitDlg = new ProgressDialog(MpaMain.this);
			this.waitDlg.setCancelable(true);
			this.waitDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.waitDlg.setMessage(getResources().getString(R.string.message_sending));
			this.waitDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface d) {
					emailing = false;
				}
			});
			this.waitDlg.show();
			// The status title is cleared while sending and set to the outcome afterwards.
			contactTitle.setText("");
		}

		@Override
		protected void onProgressUpdate(String... msg)
		{
			// Shows the first non-null progress text in the wait dialog; any error here is
			// ignored.
			try
			{
				if (msg[0] != null) {
					this.waitDlg.setMessage(msg[0]);
				}
			} catch (Exception ex) {
			}
		}

		@Override
		protected Boolean
		doInBackground(EmailMessage... params) {
			// A null message yields null, which onPostExecute treats as failure.
			if(params[0] == null){
				return null;
			}
			return sendEmail(params[0]);
		}

		@Override
		protected void
		onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			waitDlg.dismiss();
			waitDlg = null;

			int status;
			// Only a true result counts as sent and clears the form; false or null keeps the text
			// so the user can try again.
			if (result != null && result) {
				status = R.string.message_sent;
				contactName.setText("");
				contactEmail.setText("");
				contactMessage.setText("");
			} else {
				status = R.string.message_unsent;
			}
			Toast.makeText(MpaMain.this, status, Toast.LENGTH_LONG).show();
			contactTitle.setText(status);
			emailing = false;
		}

		public boolean sendEmail(EmailMessage msg)
		{
			// The mail goes from the configured mailer account to the single app address, with the
			// user's address as sender and their name in the subject; any exception from send is
			// logged and reported as false.
			Mail m = new Mail(Mpa.getAppMailerAddress(), Mpa.getAppMailerPassword());
			String from = msg.email;
			String title = "Message from " + msg.name + " (Mpa Android App)";
			String message = msg.message;
			String[] toArr = { Mpa.getAppEmail() }; 
			m.setTo(toArr);
			m.setFrom(from);
			m.setSubject(title);
			m.setBody(message);
			boolean ret = false;
			try {
				ret = m.send();
			} catch (Exception ex) {
				Log.e("MailApp", "Could not send email", ex);
			}
			return ret;
		}
	}

	/**
	 * Looks up a cover image URL for a title off the main thread and shows it on success.
	 */
	public class GetAlbumArt extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Shows the logo and clears saved art before the lookup, so an older cover is not left
			// up for a new title.
			mAlbumArt.setImageResource(R.drawable.logo);
			ParsingUtils.clearSavedAlbumArtData(MpaMain.this);
		}

		protected String doInBackground(String... params) {
			String mCurrentSong = params[0];
			// The title is saved before querying, so a later updateSong for the same title can
			// find it already handled.
			ParsingUtils.saveSong(MpaMain.this, mCurrentSong);
			String strAlbumArt = "";
			// Query 1
			String query = ParsingUtils.buildAlbumArtQuery(mCurrentSong, 1);
			Log.d(TAG, "Execute query1 @url="+ query);
			try {
				String response = HttpRequest.get(query).body();
				strAlbumArt = ParsingUtils.parseToGetAlbumArt(response);
			} catch (HttpRequest.HttpRequestException exception) {
				exception.printStackTrace();
			}

			// Each query's result is checked with a HEAD request: if the first has no reachable
			// image, query 2 runs, and query 3 runs when query 2's result is also not reachable.
			if (!isImageExist(strAlbumArt)) {
				Log.d(TAG, "Query1 NOT EXIST @img=" + strAlbumArt);
				// Query 2
				strAlbumArt = "";
				if(strAlbumArt == null || strAlbumArt.length() < 5) {
					query = ParsingUtils.buildAlbumArtQuery(mCurrentSong, 2);
					Log.d(TAG, "Execute query2 @url="+ query);
					try {
						String response2 = HttpRequest.get(query).body();
						strAlbumArt = ParsingUtils.parseToGetAlbumArt(response2);
					} catch (HttpRequest.HttpRequestException exception) {
						exception.printStackTrace();
					}
				} else {
					if (isImageExist(strAlbumArt)) {
						return strAlbumArt;
					}
					Log.d(TAG, "Query2 NOT EXIST @img=" + strAlbumArt);
					strAlbumArt = "";
				}
				// Query 3
				if(!isImageExist(strAlbumArt)) {
					query = ParsingUtils.buildAlbumArtQuery(mCurrentSong, 3);
					Log.d(TAG, "Execute query3 @url="+ query);
					try {
						String response3 = HttpRequest.get(query).body();
						strAlbumArt = ParsingUtils.parseToGetAlbumArt(response3);
					} catch (HttpRequest.HttpRequestException exception) {
						exception.printStackTrace();
					}
				} else {
					if (isImageExist(strAlbumArt)) {
						return strAlbumArt;
					}
					Log.d(TAG, "Query3 NOT EXIST @img=" + strAlbumArt);
					strAlbumArt = "";
				}
				// An unreachable result from the last query becomes an empty string, which
				// onPostExecute ignores.
				strAlbumArt = isImageExist(strAlbumArt) ? strAlbumArt : "";
			}
			return strAlbumArt;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Log.d(TAG, "AlbumArt = " + result);
			// A null or empty result leaves the logo set in onPreExecute; a URL is saved and then
			// shown.
			if (result != null && result.length() != 0) {
				ParsingUtils.saveAlbumArtUrl(MpaMain.this, result);
				showAlbumArt(result);
			}
		}
	}

	/**
	 * Returns true only for a 200 answer to a HEAD request; strings shorter than five characters
	 * are rejected without a request, and any connection error counts as missing.
	 */
	private boolean isImageExist(String url) {
		boolean exists = false;
		if(url == null || url.length() < 5) {
			return false;
		}
		try {
			// setFollowRedirects is a static switch for every HttpURLConnection in the process, so
			// a redirect here reports as not found instead of being followed.
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection con =  
					(HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("HEAD");
			if(con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				exists = true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return exists;
	}

	private void showAlbumArt(String url) {
		// Only a completed load sets the shown-art flag; a failure leaves the logo from the
		// display options.
		imageLoader.displayImage(url, mAlbumArt, getDisplayImageOptions(), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				ParsingUtils.setHasShowAlbumArt(MpaMain.this);
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void initImageLoader(Context context) {
		// Gives the memory cache an eighth of the maximum heap, e.g. 8 MB when the heap limit is
		// 64 MB; devices below Gingerbread get the other LRU cache class.
		int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		MemoryCacheAware<String, Bitmap> memoryCache;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			memoryCache = new LruMemoryCache(memoryCacheSize);
		} else {
			memoryCache = new LRULimitedMemoryCache(memoryCacheSize);
		}

		// Only one decoded size per image is kept in memory, and the configuration is applied to
		// the shared ImageLoader that showAlbumArt uses.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.memoryCache(memoryCache)
		.denyCacheImageMultipleSizesInMemory()
		.build();
		ImageLoader.getInstance().init(config);
	}

	private DisplayImageOptions getDisplayImageOptions() {
		// Built once and reused: the logo stands in for an empty URI or a failed load, images are
		// cached on disk, scaled down by an integer sample size, decoded in RGB_565 at two bytes
		// per pixel and faded in over 300 ms.
		if(options == null) {
			options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.logo)
			.showImageOnFail(R.drawable.logo)
			.cacheOnDisc()
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new FadeInBitmapDisplayer(300))
			.build();
		}
		return options;
	}

	/** This class gets broadcasts from the player service (MpaService). */
	private class PlayerBroadcast extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// Dispatches each action to the matching method; a metadata broadcast updates the
			// title before the counters, and missing time or byte extras read as 0. Any exception,
			// such as from a missing action, is printed and dropped.
			if (intent != null) {
				try {
					String action = intent.getAction();
					if (action.equals(Mpa.INTENT_PLAY)) {
						playerStarted();
					} else if (action.equals(Mpa.INTENT_STOP)) {
						playerStopped();
					} else if (action.equals(Mpa.INTENT_EXCEPTION)) {
						String msg = intent.getStringExtra(Mpa.KEY_MESSAGE);
						playerException(msg);
					} else if (action.equals(Mpa.INTENT_UPDATE_METADATA)) {
						long time = intent.getLongExtra(Mpa.KEY_TIME, 0);
						long bytes = intent.getLongExtra(Mpa.KEY_BYTES, 0);
						String title = intent.getStringExtra(Mpa.KEY_TITLE);
						String type = intent.getStringExtra(Mpa.KEY_TYPE);
						String bitrate = intent.getStringExtra(Mpa.KEY_BITRATE);
						String genre = intent.getStringExtra(Mpa.KEY_GENRE);
						updateSong(title);
						updateCount(time, bytes, type, bitrate, genre);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
