package com.priroria.streamscraper;

import java.net.URI;
import java.util.List;

/**
 * Returns the stream entries found at a URI; MpaMultiPlayer and MpaService read them.
 */
public interface Scraper {
	public List<Stream> scrape(URI uri) throws ScrapeException;
}
