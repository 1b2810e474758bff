/*
 * Stand-in for a SHOUTcast radio server, for runs and tests on this machine. A browser (a User-Agent
 * with "Mozilla") asking for / gets the v1 status page; any other client asking for / or /; gets the
 * audio stream: the bytes of a file, looped at the bitrate, after its content type and icy headers.
 * GET /stats?sid=1 answers the v2 statistics (XML), and a source sets the current song with
 * GET /admin.cgi?mode=updinfo&song=<text>.
 *
 * Run: java stubs/ShoutcastServer.java <port> <content type> <bitrate kbps> <genre> <first song> <file>
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ShoutcastServer {
	private static final String NAME = "Mpa station stand-in";
	/**
	 * The listener limit is only reported; a real SHOUTcast server turns listeners away once it is
	 * full, but this stub never refuses one.
	 */
	private static final int MAX_LISTENERS = 32;

	private final ServerSocket server;
	private final Thread acceptor = new Thread(this::accept, "shoutcast-accept");
	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
	private final Set<Socket> listeners = ConcurrentHashMap.newKeySet();
	private final String contentType;
	private final int bitRate;
	private final String genre;
	private final byte[] audio;
	private volatile String song;

	public ShoutcastServer(int port, String contentType, int bitRate, String genre, String song, byte[] audio) throws IOException {
		this.contentType = contentType;
		this.bitRate = bitRate;
		this.genre = genre;
		this.song = song;
		this.audio = audio;
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(port));
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 6) {
			System.err.println("usage: java stubs/ShoutcastServer.java <port> <content type> <bitrate kbps> <genre> <first song> <file>");
			System.exit(2);
		}
		new ShoutcastServer(Integer.parseInt(args[0]), args[1], Integer.parseInt(args[2]), args[3], args[4], Files.readAllBytes(Paths.get(args[5])));
		System.out.println("SHOUTcast stand-in on port " + args[0]);
		Thread.currentThread().join();
	}

	/** Stops listening, drops every connection, and returns once the port is free. */
	public void close() throws IOException, InterruptedException {
		server.close();
		for (Socket client : clients) {
			client.close();
		}
		acceptor.join();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket client = server.accept();
				clients.add(client);
				Thread thread = new Thread(() -> serve(client), "shoutcast-client");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket client) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
			String[] request = String.valueOf(in.readLine()).split(" ");
			String agent = "";
			for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
				if (line.toLowerCase().startsWith("user-agent:")) {
					agent = line.substring(11).trim();
				}
			}
			String target = request.length > 1 ? request[1] : "";
			String path = target.split("\\?")[0];
			String query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : "";
			OutputStream out = client.getOutputStream();
			// No password is checked here, unlike SHOUTcast, whose updinfo call requires the admin
			// password in pass=; any request with mode=updinfo and a song parameter changes the
			// title.
			if (path.equals("/admin.cgi") && "updinfo".equals(parameter(query, "mode")) && parameter(query, "song") != null) {
				song = parameter(query, "song");
				answer(out, "200 OK", "text/html", "<html><body>Updated</body></html>");
			} else if (path.equals("/stats")) {
				answer(out, "200 OK", "text/xml", statistics());
			} else if ((path.equals("/") || path.equals("/;")) && !agent.contains("Mozilla")) {
				stream(client, out);
			} else if (path.equals("/")) {
				answer(out, "200 OK", "text/html", statusPage());
			} else {
				answer(out, "404 Not Found", "text/html", "<html><body>Not found</body></html>");
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			clients.remove(client);
			try {
				client.close();
			} catch (IOException e) {
			}
		}
	}

	private String statusPage() {
		return "<html><head><title>SHOUTcast Administrator</title></head><body><table>"
				+ row("Server Status:", "Server is currently up and public.")
				+ row("Stream Status:", "Stream is up at " + bitRate + " kbps with " + listeners.size() + " of " + MAX_LISTENERS + " listeners")
				+ row("Stream Title:", NAME)
				+ row("Content Type:", contentType)
				+ row("Stream Genre:", genre)
				+ row("Current Song:", song)
				+ "</table></body></html>";
	}

	private static String row(String label, String value) {
		return "<tr><td width=100 nowrap><font class=default>" + label + " </font></td><td><font class=default><b>" + escape(value) + "</b></td></tr>\n";
	}

	private String statistics() {
		// The sid parameter is ignored, and this XML carries fewer elements than the statistics
		// that SHOUTcast itself returns.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?><SHOUTCASTSERVER>"
				+ "<CURRENTLISTENERS>" + listeners.size() + "</CURRENTLISTENERS><MAXLISTENERS>" + MAX_LISTENERS + "</MAXLISTENERS>"
				+ "<SERVERGENRE>" + escape(genre) + "</SERVERGENRE><SERVERTITLE>" + NAME + "</SERVERTITLE>"
				+ "<SONGTITLE>" + escape(song) + "</SONGTITLE><STREAMSTATUS>1</STREAMSTATUS>"
				+ "<BITRATE>" + bitRate + "</BITRATE><CONTENT>" + contentType + "</CONTENT></SHOUTCASTSERVER>";
	}

	/** Sends the file again and again at the bitrate, a tenth of a second at a time. */
	private void stream(Socket client, OutputStream out) throws IOException {
		// Unlike SHOUTcast, this stub ignores a client's Icy-MetaData: 1 request header, sends no
		// icy-metaint, and never interleaves song titles into the audio bytes.
		out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + contentType + "\r\nicy-br: " + bitRate + "\r\nicy-genre: " + genre
				+ "\r\nicy-name: " + NAME + "\r\nicy-pub: 1\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		listeners.add(client);
		try {
			int chunk = Math.max(1, bitRate * 1000 / 8 / 10);
			for (int offset = 0; audio.length > 0; ) {
				for (int left = chunk; left > 0; ) {
					int n = Math.min(left, audio.length - offset);
					out.write(audio, offset, n);
					offset = (offset + n) % audio.length;
					left -= n;
				}
				out.flush();
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			listeners.remove(client);
		}
	}

	private static void answer(OutputStream out, String status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(type.equals("text/xml") ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
		out.write(("HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + bytes.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(bytes);
		out.flush();
	}

	private static String parameter(String query, String name) {
		for (String pair : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
