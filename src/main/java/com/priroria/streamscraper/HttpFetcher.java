package com.priroria.streamscraper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;

/**
 * Reads a page with HTTP GET as a browser does: a SHOUTcast server answers a browser with its
 * status page and any other client with the audio stream.
 */
public class HttpFetcher implements Fetcher {
	private static final String USER_AGENT = "Mozilla/5.0 (Linux; U; Android 2.0; en-us)";
	private static final int TIMEOUT = 10000;

	public byte[] fetch(URI uri) throws FetchException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) uri.toURL().openConnection();
			connection.setRequestProperty("User-Agent", USER_AGENT);
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new FetchException("HTTP " + code + " from " + uri, null);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new FetchException("Cannot read " + uri, e);
		} catch (IllegalArgumentException e) {
			throw new FetchException("Cannot read " + uri, e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
