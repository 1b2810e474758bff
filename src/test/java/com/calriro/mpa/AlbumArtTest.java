/*
 * Tests album art with a local HTTP server that answers the search and serves the image. A
 * connection factory sends HttpRequest's requests to that server. A title broadcast must lead to a
 * search, a HEAD check and a download of the larger artwork, which is shown and saved. A repeat of
 * the same title must make no request. Also checks how each try builds its query and how the
 * artwork URL is taken from the answer.
 */
package com.calriro.mpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.github.kevinsawicki.http.HttpRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import it.mediastreaming.utils.ParsingUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AlbumArtTest extends MpaTestCase {
	private static final String SEARCH = "https://itunes.apple.com/search?term=%s&media=music&limit=1";
	/**
	 * Requests are recorded on the server's threads while the test reads them, so a copy-on-write
	 * list is used.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private HttpServer server;

	@After
	public void stopServer() {
		// Only a test that started the server replaced the connection factory, so only then is the
		// factory reset.
		if (server != null) {
			server.stop(0);
			HttpRequest.setConnectionFactory(null);
		}
	}

	@Test
	public void theArtworkOfANewSongIsSearchedCheckedShownAndSavedOnce() throws Exception {
		// Port 0 lets the system pick a free port, which getAddress reads back.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		final String art = "http://localhost:" + server.getAddress().getPort() + "/art/";
		server.createContext("/", (HttpExchange exchange) -> {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			// /search gets a one-result answer whose 100x100 artwork URL points back at this
			// server; any other path gets the logo's bytes.
			byte[] body = exchange.getRequestURI().getPath().equals("/search")
					? ("{\"resultCount\":1,\"results\":[{\"artworkUrl100\":\"" + art + "100x100bb.png\"}]}").getBytes()
					: Files.readAllBytes(Paths.get("src/main/res/drawable/logo.png"));
			// A HEAD answer has no body, so its length is given as -1.
			exchange.sendResponseHeaders(200, exchange.getRequestMethod().equals("HEAD") ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// the host's part: the search goes to the server on this machine
		HttpRequest.setConnectionFactory(new HttpRequest.ConnectionFactory() {
			public HttpURLConnection create(URL url) throws IOException {
				// getFile keeps only the path and query of the asked URL and puts them on this
				// server, so the search arrives here as /search with its query.
				return (HttpURLConnection) new URL(art.replace("/art/", url.getFile())).openConnection();
			}

			public HttpURLConnection create(URL url, Proxy proxy) throws IOException {
				return create(url);
			}
		});
		Mpa.ITUNE_COVER_ENABLE = true;
		MpaMain main = launch();
		Intent song = new Intent(Mpa.INTENT_UPDATE_METADATA).putExtra(Mpa.KEY_TITLE, "The Band - Big Song");
		main.sendBroadcast(song);
		waitFor(() -> ParsingUtils.hasShowImageArt(main));
		// The 600x600 URL shows that the app rewrote the answer's 100x100bb name.
		assertEquals(art + "600x600bb.png", ParsingUtils.getSavedAlbumArt(main));
		// The dash in the title is dropped and the spaces become "+".
		assertEquals("GET /search?term=The+Band+Big+Song&media=music&limit=1", requests.get(0));
		assertEquals("HEAD /art/600x600bb.png", requests.get(1));
		assertTrue(requests.contains("GET /art/600x600bb.png"));
		assertTrue(((ImageView) main.findViewById(R.id.imgAlbumArt)).getDrawable() instanceof BitmapDrawable);

		int asked = requests.size();
		main.sendBroadcast(song);
		waitFor(() -> true);
		// The sleep gives any request from the repeated title time to arrive before the counts are
		// compared.
		Thread.sleep(300);
		assertEquals(asked, requests.size());
	}

	@Test
	public void eachTryBuildsItsQuery() {
		assertEquals(String.format(SEARCH, "The+Band+Big+Song"), ParsingUtils.buildAlbumArtQuery("The Band|Big Song", 1));
		assertEquals(String.format(SEARCH, "The+Band+Big+Song"), ParsingUtils.buildAlbumArtQuery("The Band|Big Song", 2));
		assertEquals(String.format(SEARCH, "The+Band+Best+Of"), ParsingUtils.buildAlbumArtQuery("The Band| |Best Of", 2));
		assertEquals(String.format(SEARCH, "The+Band"), ParsingUtils.buildAlbumArtQuery("The Band|Big Song", 3));
	}

	@Test
	public void theArtworkUrlIsTakenFromTheAnswer() {
		// artworkUrl600 is used when present. Otherwise a 100x100bb artworkUrl100 becomes
		// 600x600bb, and one without that size gives "". An empty result list or text that is not
		// JSON gives null.
		assertEquals("http://a/600.jpg", ParsingUtils.parseToGetAlbumArt("{\"results\":[{\"artworkUrl600\":\"http://a/600.jpg\",\"artworkUrl100\":\"x\"}]}"));
		assertEquals("http://a/600x600bb.jpg", ParsingUtils.parseToGetAlbumArt("{\"results\":[{\"artworkUrl100\":\"http://a/100x100bb.jpg\"}]}"));
		assertEquals("", ParsingUtils.parseToGetAlbumArt("{\"results\":[{\"artworkUrl100\":\"http://a/small.jpg\"}]}"));
		assertNull(ParsingUtils.parseToGetAlbumArt("{\"resultCount\":0,\"results\":[]}"));
		assertNull(ParsingUtils.parseToGetAlbumArt("no json"));
	}
}
