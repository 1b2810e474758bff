package com.priroria.streamscraper;

/**
 * A scrape that failed: the station could not be read (FetchException) or what it answered is
 * not a status page (ParseException).
 */
public class ScrapeException extends Exception {
	private static final long serialVersionUID = 1L;

	public ScrapeException(String message, Throwable cause) {
		super(message, cause);
	}
}
