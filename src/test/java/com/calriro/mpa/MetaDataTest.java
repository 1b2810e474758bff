/*
 * Runs against the local SHOUTcast server of the base class. The player picks MP3 or AAC from the
 * content type for protocol versions 1 and 2. A song set through admin.cgi comes back through both
 * the scraper and Utils.getMetaData. With no server, and with a page that is no status page, each
 * caller's failure result is checked.
 */
package com.calriro.mpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.priroria.scraper.ShoutCastScraper;
import com.priroria.streamscraper.FetchException;
import com.priroria.streamscraper.ParseException;
import com.priroria.streamscraper.Stream;

import it.mediastreaming.utils.Utils;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.junit.Test;

public class MetaDataTest extends MpaTestCase {

	@Test
	public void multiPlayerPicksMp3OrAacByTheStationsContentTypeOnBothVersions() throws Exception {
		for (String type : new String[] { "audio/mpeg", "audio/aacp" }) {
			startStation(type);
			for (int version = 1; version <= 2; version++) {
				MpaMultiPlayer player = new MpaMultiPlayer(Mpa.getStreamUrl(), version, null);
				// For each type exactly one player is built: mp3player for audio/mpeg, aacplayer
				// for audio/aacp.
				assertEquals(type + " v" + version, type.equals("audio/mpeg"), player.mp3player != null);
				assertEquals(type + " v" + version, type.equals("audio/aacp"), player.aacplayer != null);
			}
			// Each type needs its own server on the same port, so the previous one is closed
			// first.
			station.close();
		}
	}

	@Test
	public void aSongSetThroughAdminComesBackFromTheScraperAndTheStatistics() throws Exception {
		startStation("audio/mpeg");
		// In the query %26 is "&" and "+" a space, so the song must come back as "The Band - New &
		// Loud".
		URL admin = new URL(Mpa.getStreamUrl() + "admin.cgi?mode=updinfo&song=The+Band+-+New+%26+Loud");
		assertEquals(200, ((HttpURLConnection) admin.openConnection()).getResponseCode());

		Stream stream = new ShoutCastScraper().scrape(new URI(Mpa.getStreamUrl())).get(0);
		assertEquals("The Band - New & Loud", stream.getCurrentSong());
		assertEquals("audio/mpeg", stream.getContentType());
		// 128 and "Pop" are the values startStation gives the server.
		assertEquals("128", stream.getBitRate());
		assertEquals("Pop", stream.getGenre());

		MpaMetaData meta = Utils.getMetaData(Mpa.getStreamUrl());
		assertEquals("The Band - New & Loud", meta.getSong());
		assertEquals("audio/mpeg", meta.getType());
		assertEquals("128", meta.getBitRate());
		assertEquals("Pop", meta.getGenre());
	}

	@Test
	public void aStationThatIsDownOrAPageThatIsNoStatusPageGivesWhatTheCallersHandle() throws Exception {
		String url = Mpa.getStreamUrl();
		// Nothing listens on the port yet, so the fetch fails, getStreamType gives -1 and
		// getMetaData gives null.
		assertThrows(FetchException.class, () -> new ShoutCastScraper().scrape(new URI(url)));
		assertEquals(-1, new MpaMultiPlayer(url, 1, null).getStreamType(url));
		assertNull(Utils.getMetaData(url));

		startStation("audio/mpeg");
		String statistics = url + "stats?sid=1";
		// The statistics page is answered but has no "Stream Status:" row, so the scraper throws
		// ParseException.
		assertThrows(ParseException.class, () -> new ShoutCastScraper().scrape(new URI(statistics)));
		assertEquals(-1, new MpaMultiPlayer(url, 1, null).getStreamType(statistics));
		// Against the station's own URL, getMetaData now answers.
		assertNotNull(Utils.getMetaData(url));
	}
}
