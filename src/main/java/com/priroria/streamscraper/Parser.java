package com.priroria.streamscraper;

import java.net.URI;
import java.util.List;

/**
 * Turns bytes fetched from a URI into Stream entries, or throws ParseException.
 */
public interface Parser {
	public List<Stream> parse(URI uri, byte[] data) throws ParseException;
}
