/*
 * Stand-in for com.spoledge.aacdecoder's AACPlayer (the AAC decoder library, which no registry
 * serves). It reads the stream on its own thread and reports to the callback as the player does,
 * but decodes nothing: there is no audio device here.
 */
package com.spoledge.aacdecoder;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class AACPlayer {
	private final PlayerCallback callback;
	private final int audioBufferCapacityMs;
	private volatile boolean stopped;
	private volatile InputStream input;

	public AACPlayer(PlayerCallback callback, int audioBufferCapacityMs, int decodeBufferCapacityMs) {
		this.callback = callback;
		this.audioBufferCapacityMs = audioBufferCapacityMs;
	}

	public void playAsync(final String url) {
		stopped = false;
		new Thread(new Runnable() {
			public void run() {
				play(url);
			}
		}).start();
	}

	public void stop() {
		stopped = true;
		InputStream in = input;
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	private void play(String url) {
		try {
			URLConnection connection = new URL(url).openConnection();
			InputStream in = connection.getInputStream();
			input = in;
			long kbps = 0;
			for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
				String key = header.getKey();
				if (key != null && key.toLowerCase().startsWith("icy-")) {
					String value = header.getValue().get(0);
					if (key.equalsIgnoreCase("icy-br")) {
						kbps = Long.parseLong(value.trim());
					}
					callback.playerMetadata(key, value);
				}
			}
			byte[] buffer = new byte[4096];
			long bytes = 0;
			int n;
			while (!stopped && (n = in.read(buffer)) != -1) {
				if (bytes == 0) {
					callback.playerStarted();
				}
				bytes += n;
				long bufferedMs = kbps > 0 ? bytes * 8 / kbps : 0;
				// The buffer level is estimated from the bytes read and icy-br, not measured from
				// decoded PCM as in the library, and playerAudioTrackCreated is never called.
				callback.playerPCMFeedBuffer(true, (int) Math.min(bufferedMs, audioBufferCapacityMs), audioBufferCapacityMs);
			}
			in.close();
		} catch (IOException e) {
			if (!stopped) {
				callback.playerException(e);
				return;
			}
		}
		// perf is always 0 here.
		callback.playerStopped(0);
	}
}
