/*
 * Picks either the MP3 or the AAC player for one stream URL, deciding once in the constructor from
 * the stream's content type. Version 1 probes the stream with a scraper, and other versions use
 * Utils.getMetaData. Because of that probe, MpaService builds this object on its own thread. Only
 * one of mp3player and aacplayer is created, and stop and playAsync forward to it using the same
 * type test.
 */
package com.calriro.mpa;

import android.util.Log;

import com.priroria.scraper.ShoutCastScraper;
import com.priroria.streamscraper.ScrapeException;
import com.priroria.streamscraper.Scraper;
import com.priroria.streamscraper.Stream;
import com.spoledge.aacdecoder.AACPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

import it.mediastreaming.utils.Utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public class MpaMultiPlayer {

	private static final String TAG = "MpaMultiPlayer";

	/**
	 * Starts as MP3, so on the version-2 path an unknown or missing content type still selects the
	 * MP3 player.
	 */
	private int type = Mpa.KEY_URL_FORMAT_MP3;
	private String url;
	PlayerCallback callback;
	MpaMP3Player mp3player;
	AACPlayer aacplayer;

	public MpaMultiPlayer(String url, int version, PlayerCallback callback) {
		this.url = url;
		// Matching uses substrings of the content type. For example, "audio/mpeg" gives MP3 and
		// "audio/aacp" gives AAC; anything else leaves type at its default, MP3.
		if (version == 1) {
			//GET STREAM TYPE
			type = getStreamType(url);
		} else {
			MpaMetaData meta = Utils.getMetaData(url);
			String contentType = meta != null ? meta.getType() : null;
			if (contentType != null && contentType.contains("audio")) {
				if (contentType.contains("/mp")) {
					type = Mpa.KEY_URL_FORMAT_MP3;
				} else if (contentType.contains("/aa")) {
					type = Mpa.KEY_URL_FORMAT_AAC;
				}
			}
		}
		// On the version-1 path, getStreamType returns -1 when nothing matched or the scrape
		// failed. Since -1 is not MP3, that case builds the AAC player, while the version-2 path
		// keeps MP3.
		if (type == Mpa.KEY_URL_FORMAT_MP3) {
			mp3player = new MpaMP3Player(callback);
		} else {
			aacplayer = new AACPlayer(callback, 1500, 700);
		}
	}
	
	public int getStreamType(String url) {
		// -1 means no match. Each stream overwrites the result, so the last matching stream wins:
		// an MP3 stream followed by an AAC one returns AAC.
		int type = -1;
		Scraper scraper = new ShoutCastScraper();
		try {
			List<Stream> streams = scraper.scrape(new URI(url));
			for (Stream stream : streams) {
				String contentType = stream.getContentType();
				if (contentType != null) {
					// Lower-casing lets "Audio/MPEG" match the same way as "audio/mpeg".
					contentType = contentType.toLowerCase().trim();
					if (contentType.contains("audio")) {
						if (contentType.contains("/mp")) {
							type = Mpa.KEY_URL_FORMAT_MP3;
						} else if (contentType.contains("/aa")) {
							type = Mpa.KEY_URL_FORMAT_AAC;
						}
					}
				}
				Log.i(TAG, "Stream Type: " + contentType);
			}
		} catch (ScrapeException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return type;
	}

	/**
	 * Only the player matching type exists; the other field stays null.
	 */
	public void stop() {
		if (type == Mpa.KEY_URL_FORMAT_MP3) {
			mp3player.stop();
		} else {
			aacplayer.stop();
		}
	}

	public void playAsync() {
		if (type == Mpa.KEY_URL_FORMAT_MP3) {
			mp3player.playAsync(url);
		} else {
			aacplayer.playAsync(url);
		}
	}
}
