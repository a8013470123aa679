/*
 * Declares the single callback through which a video size is passed to the display.
 */
package org.videolan.libvlc;

/**
 * Implemented by the activity that shows the video: VlcEngine gives it the fitted display size.
 */
public interface VideoInterface {
	void setSize(int width, int height);
}
