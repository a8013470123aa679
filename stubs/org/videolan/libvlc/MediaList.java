// Stand-in for LibVLC's MediaList (the native video player): the items the player plays by index.
package org.videolan.libvlc;

import java.util.ArrayList;
import java.util.List;

public class MediaList {
	final List<Media> items = new ArrayList<Media>();
	int networkCache;

	public void clear() {
		items.clear();
	}

	/**
	 * noVideo is ignored here, so every item is added the same way; LibVLC adds such media with
	 * video output turned off.
	 */
	public void add(Media media, boolean noVideo) {
		items.add(media);
	}

	public void setNetwork_cache(int ms) {
		networkCache = ms;
	}
}
