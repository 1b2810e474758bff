package com.calriro.mpa;

import org.junit.Test;

/**
 * The app's start: MpaMain launched by Robolectric from the manifest against the SHOUTcast
 * stand-in of stubs/ on this machine's port 8000; it presses Play and prints what the main screen
 * shows. Run: mvn -q test -Dtest=MpaStart
 */
public class MpaStart extends MpaTestCase {

	@Test
	public void start() throws Exception {
		startStation("audio/mpeg");
		play();
		waitFor(() -> text(main, R.id.artist).length() > 0 && text(main, R.id.time).equals("00:00:03"));
		System.out.println("\n== Mpa main screen after Play ==\nArtist: " + text(main, R.id.artist) + "\nSong:   " + text(main, R.id.song)
				+ "\nInfo:   " + text(main, R.id.info) + "\nTime:   " + text(main, R.id.time) + "\nData:   " + text(main, R.id.data)
				+ "\nVolume: " + text(main, R.id.volume_text) + "\nPlay:   " + (playBox().isChecked() ? "stopped" : "playing") + "\n");
	}
}
