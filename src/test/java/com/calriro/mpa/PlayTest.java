/*
 * Plays against the local station through play(). Covers MP3 and AAC stations, the ongoing
 * notification that opens MpaMain, and the song update after an admin change. Also checks the
 * time, bitrate and data counters, stopping by pressing Play again, the alert when no station
 * answers, and a service destroyed while its player is being built.
 */
package com.calriro.mpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotification;
import org.robolectric.util.ReflectionHelpers;

public class PlayTest extends MpaTestCase {

	/**
	 * Reads the notification posted under the app's id, or null once it is cancelled.
	 */
	private static Notification notification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(Mpa.NOTIFICATION_ID);
	}

	@Test
	public void playShowsTheStationsSongInTheNotificationAndOnScreen() throws Exception {
		startStation("audio/mpeg");
		MpaMultiPlayer player = play();
		assertNotNull(player.mp3player);
		waitFor(() -> text(main, R.id.artist).length() > 0);
		assertEquals("ARTIST", text(main, R.id.artist));
		assertEquals("First Song", text(main, R.id.song));
		ShadowNotification shown = shadowOf(notification());
		assertEquals("Artist - First Song", shown.getContentTitle());
		assertEquals(MpaMain.class.getName(), shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue((notification().flags & Notification.FLAG_ONGOING_EVENT) != 0);

		// The song is changed on the server, then the looper clock moves by the update delay so
		// the next metadata poll sees it.
		new URL(Mpa.getStreamUrl() + "admin.cgi?mode=updinfo&song=Other+Band+-+Next+Song").openStream().close();
		ShadowLooper.idleMainLooper(Mpa.UPDATE_DELAY, TimeUnit.MILLISECONDS);
		waitFor(() -> text(main, R.id.artist).equals("OTHER BAND"));
		assertEquals("Next Song", text(main, R.id.song));
		waitFor(() -> "Other Band - Next Song".equals(shadowOf(notification()).getContentTitle()));
	}

	@Test
	public void anAacStationPlaysThroughAacPlayerAndTheCountersAdvance() throws Exception {
		startStation("audio/aacp");
		MpaMultiPlayer player = play();
		assertNotNull(player.aacplayer);
		// "00:00:02" is reached after two one-second ticks.
		waitFor(() -> text(main, R.id.time).equals("00:00:02"));
		assertEquals("128kbps | AAC+", text(main, R.id.info));
		// 128 kbps for the one second before the last tick
		assertEquals("0.02MB", text(main, R.id.data));
	}

	@Test
	public void playAgainStopsTheServiceAndResetsTheScreen() throws Exception {
		startStation("audio/aacp");
		play();
		waitFor(() -> text(main, R.id.artist).length() > 0);
		playBox().performClick();
		assertTrue(playBox().isChecked());
		// Pressing Play again checks the box and records a stop of the service. The test destroys
		// the service itself so that its onDestroy runs.
		assertEquals(MpaService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		// The field is cleared so the base class does not destroy the service a second time.
		service = null;
		assertNull(notification());
		assertFalse(MpaService.isStartedPlay);
		waitFor(() -> text(main, R.id.artist).isEmpty());

		// stopMain finishes the main activity.
		MpaService.stopMain();
		assertTrue(main.isFinishing());
	}

	@Test
	public void aStationThatIsDownGivesTheExceptionAlertAndResetsPlay() throws Exception {
		// No station is started, so the connection to the station's port is refused.
		main = launch();
		playBox().performClick();
		assertFalse(playBox().isChecked());
		service = Robolectric.buildService(MpaService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.text_exception), shadowOf(alert).getTitle().toString());
		assertTrue(shadowOf(alert).getMessage().toString().contains("Connection refused"));
		// After the failure the box is checked again, the not-playing state.
		waitFor(() -> playBox().isChecked());
		assertFalse(MpaService.isStartedPlay);
	}

	@Test
	public void aServiceDestroyedWhileItsPlayerIsBuiltLeavesNoPlayerPlaying() throws Exception {
		// A bare server socket on the station's port accepts the status page request but never
		// answers, so the service is still building its player when it is destroyed. Closing the
		// socket afterwards lets that build end.
		try (ServerSocket slowStation = new ServerSocket(8000)) {
			service = Robolectric.buildService(MpaService.class).create().startCommand(0, 1);
			Socket statusPage = slowStation.accept();
			service.destroy();
			statusPage.close();
		}
		// The sleep lets the background build finish before the test checks that no player is kept
		// and the play flag stays false.
		Thread.sleep(1000);
		assertNull(ReflectionHelpers.getField(service.get(), "player"));
		assertFalse(MpaService.isStartedPlay);
		service = null;
	}
}
