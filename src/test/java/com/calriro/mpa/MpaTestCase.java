package com.calriro.mpa;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.ShoutcastServer;

/** The app as its start makes it, with the static state that one test leaves reset for the next. */
@RunWith(RobolectricTestRunner.class)
public abstract class MpaTestCase {
	protected ShoutcastServer station;
	protected ActivityController<MpaMain> controller;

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
	public void closeStation() throws Exception {
		if (station != null) {
			station.close();
		}
	}

	protected void startStation(String contentType) throws Exception {
		station = new ShoutcastServer(8000, contentType, 128, "Pop", "Artist - First Song", new byte[4096]);
	}

	protected MpaMain launch() {
		controller = Robolectric.buildActivity(MpaMain.class).setup();
		return controller.get();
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
