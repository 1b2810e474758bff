package com.calriro.mpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubs.ShoutcastServer;

/** The app as its start makes it, with the static state that one test leaves reset for the next. */
@RunWith(RobolectricTestRunner.class)
public abstract class MpaTestCase {
	protected ShoutcastServer station;
	protected ActivityController<MpaMain> controller;
	protected MpaMain main;
	protected ServiceController<MpaService> service;

	@Before
	public void resetStatics() {
		MpaService.isStartedPlay = false;
		MpaService.streamTitle = "";
		MpaService.mOldSong = "";
		Mpa.ADMOB_ENABLE = false;
		Mpa.ITUNE_COVER_ENABLE = false;
		Mpa.appAdPosition = Mpa.AD_POSITION_BOTTOM;
	}

	@After
	public void stopServiceAndStation() throws Exception {
		if (service != null) {
			service.destroy();
		}
		if (station != null) {
			station.close();
		}
	}

	protected void startStation(String contentType) throws Exception {
		station = new ShoutcastServer(8000, contentType, 128, "Pop", "Artist - First Song", new byte[4096]);
	}

	protected MpaMain launch() {
		controller = Robolectric.buildActivity(MpaMain.class).setup();
		return main = controller.get();
	}

	protected CheckBox playBox() {
		return (CheckBox) main.findViewById(R.id.play);
	}

	/**
	 * Launches MpaMain and presses Play; then the host's part: the MediaPlayer shadow takes the
	 * station's URL, and the service is made from the intent that Play recorded.
	 */
	protected MpaMultiPlayer play() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Mpa.getStreamUrl()), new ShadowMediaPlayer.MediaInfo(3600000, 100));
		launch();
		playBox().performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MpaService.class.getName(), intent.getComponent().getClassName());
		service = Robolectric.buildService(MpaService.class, intent).create().startCommand(0, 1);
		waitFor(() -> !playBox().isChecked() && MpaService.isStartedPlay);
		return ReflectionHelpers.getField(service.get(), "player");
	}

	protected static String text(MpaMain main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Runs the main looper, its clock in step with the real one, until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}
}
