/*
 * Checks launching. The station is version 1 at the v1 URL, and the saved volume shows. The splash
 * stays until the looper has run three seconds. A later launch skips the splash and shows the song
 * already playing, with the artist upper-cased and the title taken after " - ".
 */
package com.calriro.mpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class LaunchTest extends MpaTestCase {

	@Test
	public void launchLoadsTheStationShowsTheSplashOnTheFirstLaunchOnlyAndTheSongPlaying() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(1, Mpa.getStreamVersion());
		assertEquals(app.getString(R.string.stream_server_url_v1), Mpa.getStreamUrl());
		MpaSettings.saveVolume(app, 30);

		MpaMain first = launch();
		assertEquals(View.VISIBLE, first.findViewById(R.id.imageSplash).getVisibility());
		assertEquals("30%", text(first, R.id.volume_text));
		assertEquals(View.VISIBLE, first.findViewById(R.id.music_layout).getVisibility());
		// Moving the looper clock three seconds runs the delayed hiding of the splash.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(View.GONE, first.findViewById(R.id.imageSplash).getVisibility());

		// These statics say a song is already playing, as the service leaves them.
		MpaService.streamTitle = "Artist - Playing Song";
		MpaService.isStartedPlay = true;
		MpaMain next = launch();
		assertEquals(View.GONE, next.findViewById(R.id.imageSplash).getVisibility());
		ShadowLooper.idleMainLooper();
		assertEquals("ARTIST", text(next, R.id.artist));
		assertEquals("Playing Song", text(next, R.id.song));
		// The play box is unchecked while playing.
		assertFalse(playBox().isChecked());
	}
}
