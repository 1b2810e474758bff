/*
 * Screen behaviour of MpaMain without a station. The volume bar sets the music volume and is
 * remembered. Each web tab loads its page under its header, and back goes through the web view's
 * history before finishing. Back on the radio tab finishes, and having no network warns and starts
 * nothing. Orientation changes swap backgrounds without a new activity. The close menu item stops
 * the service, clears the saved song and finishes.
 */
package com.calriro.mpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import it.mediastreaming.utils.ParsingUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

public class ScreenTest extends MpaTestCase {

	private static boolean back(MpaMain main) {
		// Sends a back key-down to the activity and returns whether it was handled.
		return main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void theVolumeBarSetsTheMusicVolumeAndComesBackAtTheNextLaunch() {
		MpaMain main = launch();
		((SeekBar) main.findViewById(R.id.volume)).setProgress(40);
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		// Progress 40 sets 40% of the stream's maximum, cut to an int; a maximum of 15 gives 6.
		assertEquals((int) (0.4 * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("40%", text(main, R.id.volume_text));

		// The second launch must read back the saved progress.
		MpaMain next = launch();
		assertEquals("40%", text(next, R.id.volume_text));
		assertEquals(40, ((SeekBar) next.findViewById(R.id.volume)).getProgress());
	}

	@Test
	public void eachWebTabLoadsItsPageUnderItsHeaderAndBackGoesBackInTheWebView() {
		MpaMain main = launch();
		// Each row holds the tab's view, its title view, the header text expected and the URL
		// expected in the web view.
		Object[][] tabs = { { R.id.cBwebsite, R.id.tVwebsite_title, Mpa.appWebsite, "https://www.example.com/" },
				{ R.id.facebook, R.id.facebook_title, Mpa.appFacebook, "https://www.facebook.com/" },
				{ R.id.twitter, R.id.twitter_title, Mpa.appTwitter, "https://twitter.com/" },
				{ R.id.website, R.id.radio_title, Mpa.appAbout, "https://www.example.com/about" } };
		ShadowWebView web = shadowOf((WebView) main.findViewById(R.id.show_ad_webview));
		for (Object[] tab : tabs) {
			main.findViewById((Integer) tab[0]).performClick();
			assertEquals(View.VISIBLE, main.findViewById(R.id.web_layout).getVisibility());
			assertEquals(View.INVISIBLE, main.findViewById(R.id.music_layout).getVisibility());
			assertEquals(tab[2], text(main, R.id.txt_header_ad));
			assertEquals(tab[3], web.getLastLoadedUrl());
			// The chosen tab's title turns opaque white.
			assertEquals(0xffffffff, ((TextView) main.findViewById((Integer) tab[1])).getCurrentTextColor());
			View box = main.findViewById((Integer) tab[0]);
			// Only a tab that is a check box must be checked.
			assertTrue(!(box instanceof CheckBox) || ((CheckBox) box).isChecked());
		}

		// With history, back goes back in the web view and is consumed, so the activity stays;
		// without history, back finishes it.
		web.setCanGoBack(true);
		assertTrue(back(main));
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(main.isFinishing());
		web.setCanGoBack(false);
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void backOnTheRadioTabFinishes() {
		MpaMain main = launch();
		main.findViewById(R.id.facebook).performClick();
		// Going back to the radio tab shows the music layout again.
		main.findViewById(R.id.radio).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.music_layout).getVisibility());
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void offlinePlayAndWebTabsWarnAndStartNothing() {
		MpaMain main = launch();
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is the no-connection case.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		main.findViewById(R.id.play).performClick();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warning.isShowing());
		assertEquals(main.getString(R.string.lose_connection), shadowOf(warning).getMessage().toString());
		// Play stays checked, the not-playing state, and no service is started.
		assertTrue(((CheckBox) main.findViewById(R.id.play)).isChecked());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		warning.dismiss();

		main.findViewById(R.id.cBwebsite).performClick();
		// A web tab also warns while offline and loads no page.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf((WebView) main.findViewById(R.id.show_ad_webview)).getLastLoadedUrl());
	}

	@Test
	public void landscapePutsBg2BehindTheRadioAndContactAreasAndPortraitPutsBgBack() {
		MpaMain main = launch();
		int[] expected = { R.drawable.bg2, R.drawable.bg };
		String[] qualifiers = { "+land", "+port" };
		for (int i = 0; i < qualifiers.length; i++) {
			RuntimeEnvironment.setQualifiers(qualifiers[i]);
			// The new qualifiers reach the activity through a configuration change.
			controller.configurationChange();
			assertEquals(expected[i], shadowOf(main.findViewById(R.id.music_layout).getBackground()).getCreatedFromResId());
			assertEquals(expected[i], shadowOf(main.findViewById(R.id.sender_layout).getBackground()).getCreatedFromResId());
		}
		// The same activity instance after both changes shows it handled them without being
		// recreated.
		assertEquals(main, controller.get());
	}

	@Test
	public void menuCloseStopsTheServiceClearsTheSongAndFinishes() {
		MpaMain main = launch();
		// A song is saved so that its clearing can be checked.
		ParsingUtils.saveSong(main, "The Band|Big Song");
		shadowOf(main).clickMenuItem(R.id.close);
		assertEquals(MpaService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		// After close, the saved song no longer counts as the old one.
		assertFalse(ParsingUtils.isOldSongAlbumArt(main, "The Band|Big Song"));
		assertTrue(main.isFinishing());
	}
}
