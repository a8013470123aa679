// Stand-in for LibVLC's Media (the native video player): a media item named by its URI.
package org.videolan.libvlc;

public class Media {
	final String uri;

	public Media(LibVLC libvlc, String uri) {
		this.uri = uri;
	}
}
