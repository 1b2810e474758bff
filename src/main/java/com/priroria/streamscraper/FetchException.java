package com.priroria.streamscraper;

/**
 * The page could not be read from the server.
 */
public class FetchException extends ScrapeException {
	private static final long serialVersionUID = 1L;

	public FetchException(String message, Throwable cause) {
		super(message, cause);
	}
}
