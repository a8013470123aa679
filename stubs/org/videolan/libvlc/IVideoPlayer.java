// Stand-in for LibVLC's IVideoPlayer (the native video player): only the callback VlcEngine implements.
package org.videolan.libvlc;

import android.view.Surface;

public interface IVideoPlayer {
	int configureSurface(Surface surface, int width, int height, int hal);
}
