/*
 * Stand-in for com.spoledge.aacdecoder's IcyURLStreamHandler (the AAC decoder library, which no
 * registry serves): an icy: URL is opened as the HTTP URL that it names.
 */
package com.spoledge.aacdecoder;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class IcyURLStreamHandler extends URLStreamHandler {
	@Override
	protected URLConnection openConnection(URL url) throws IOException {
		return new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection();
	}
}
