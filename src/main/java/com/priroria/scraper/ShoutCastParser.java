/*
 * Turns the bytes of a SHOUTcast v1 status page into a single Stream. parse decodes the page,
 * strips the tags from each table cell, and pairs each cell that ends in a colon with the cell
 * after it in a map. The status row must be present. Its "N kbps" gives the bitrate, while the
 * content type, genre and current song rows are taken as they stand.
 */
package com.priroria.scraper;

import com.priroria.streamscraper.ParseException;
import com.priroria.streamscraper.Parser;
import com.priroria.streamscraper.Stream;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the status page of a SHOUTcast v1 server: table rows of a label ("Content Type:") and its
 * value. A page without the "Stream Status:" row is no status page.
 */
public class ShoutCastParser implements Parser {
	/**
	 * DOTALL lets a cell span lines, and the reluctant group ends each cell at its next closing
	 * tag.
	 */
	private static final Pattern CELL = Pattern.compile("<td[^>]*>(.*?)</td>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern TAG = Pattern.compile("<[^>]*>");
	private static final Pattern BITRATE = Pattern.compile("(\\d+) kbps");

	public List<Stream> parse(URI uri, byte[] data) throws ParseException {
		// ISO-8859-1 maps every byte to one char, so decoding cannot fail on any byte.
		String page = new String(data, Charset.forName("ISO-8859-1"));
		Map<String, String> rows = new HashMap<String, String>();
		Matcher cell = CELL.matcher(page);
		String label = null;
		while (cell.find()) {
			String text = unescape(TAG.matcher(cell.group(1)).replaceAll("").trim());
			// The cell after a label is its value whatever its text, so a value that ends in a
			// colon is not taken as a new label.
			if (label != null) {
				rows.put(label, text);
				label = null;
			} else if (text.endsWith(":")) {
				label = text;
			}
		}
		String status = rows.get("Stream Status:");
		if (status == null) {
			throw new ParseException("No SHOUTcast status page at " + uri, null);
		}
		// A status of "up at 128 kbps" gives "128"; a status with no "N kbps" gives a null
		// bitrate.
		Matcher bitRate = BITRATE.matcher(status);
		List<Stream> streams = new ArrayList<Stream>();
		streams.add(new Stream(rows.get("Content Type:"), bitRate.find() ? bitRate.group(1) : null,
				rows.get("Stream Genre:"), rows.get("Current Song:")));
		return streams;
	}

	private static String unescape(String text) {
		// &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
	}
}
