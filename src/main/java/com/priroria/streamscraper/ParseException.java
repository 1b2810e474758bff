package com.priroria.streamscraper;

/**
 * The bytes read are not the page that the parser reads.
 */
public class ParseException extends ScrapeException {
	private static final long serialVersionUID = 1L;

	public ParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
