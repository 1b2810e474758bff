package com.priroria.streamscraper;

import java.net.URI;

/**
 * Downloads the raw bytes at a URI, reporting failures as FetchException.
 */
public interface Fetcher {
	public byte[] fetch(URI uri) throws FetchException;
}
