package com.priroria.streamscraper;

/**
 * One stream of a station as its status page reports it; the bitrate is in kbps, as text.
 */
public class Stream {
	private String contentType;
	private String bitRate;
	private String genre;
	private String currentSong;

	public Stream(String contentType, String bitRate, String genre, String currentSong) {
		this.contentType = contentType;
		this.bitRate = bitRate;
		this.genre = genre;
		this.currentSong = currentSong;
	}

	public String getContentType() {
		return contentType;
	}

	public String getBitRate() {
		return bitRate;
	}

	public String getGenre() {
		return genre;
	}

	public String getCurrentSong() {
		return currentSong;
	}
}
