package com.priroria.plparser;

import java.util.List;

/**
 * Contract for a playlist reader that returns its stream URLs as a list.
 */
public interface PlaylistParser {
	public List<String> getUrls();
}
