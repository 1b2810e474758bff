package com.priroria.scraper;

import com.priroria.streamscraper.Fetcher;
import com.priroria.streamscraper.HttpFetcher;
import com.priroria.streamscraper.Parser;
import com.priroria.streamscraper.ScrapeException;
import com.priroria.streamscraper.Scraper;
import com.priroria.streamscraper.Stream;

import java.net.URI;
import java.util.List;

/**
 * Reads the streams of a SHOUTcast v1 server from its status page. A page that can't be read
 * (FetchException) or is no status page (ParseException) reaches the caller as a ScrapeException.
 */
public class ShoutCastScraper implements Scraper {
	private Fetcher fetcher = new HttpFetcher();
	private Parser parser = new ShoutCastParser();

	public List<Stream> scrape(URI uri) throws ScrapeException {
		return parser.parse(uri, fetcher.fetch(uri));
	}
}
