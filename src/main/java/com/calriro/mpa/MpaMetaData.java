package com.calriro.mpa;

/**
 * What a SHOUTcast v2 server reports of its stream (Utils.getMetaData): the bitrate is set with
 * setRate and read with getBitRate.
 */
public class MpaMetaData {
	private String song;
	private String rate;
	private String genre;
	private String type;

	public String getSong() {
		return song;
	}

	public void setSong(String song) {
		this.song = song;
	}

	public String getBitRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
