package min3d.core;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Stand-in for the min3d 3D engine's RendererActivity. It builds the scene once (initScene) and
 * then, while resumed, calls updateScene once a frame (about 30 a second). It has no GL
 * renderer: _glSurfaceView is a plain view the subclass may place, and the scene is not drawn.
 */
public class RendererActivity extends FragmentActivity {
	private static final long FRAME_MS = 33;

	protected Scene scene;
	protected View _glSurfaceView;
	private final Handler _frameHandler = new Handler();
	private final Runnable _frame = new Runnable() {
		@Override
		public void run() {
			// Runs updateScene on the main thread through a Handler, about every 33 ms, even
			// though nothing is drawn; min3d calls it from its GL rendering thread once per drawn
			// frame.
			updateScene();
			_frameHandler.postDelayed(this, FRAME_MS);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_glSurfaceView = new View(this);
		scene = new Scene();
		initScene();
	}

	@Override
	protected void onResume() {
		super.onResume();
		_frameHandler.postDelayed(_frame, FRAME_MS);
	}

	@Override
	protected void onPause() {
		super.onPause();
		_frameHandler.removeCallbacks(_frame);
	}

	public void initScene() {
	}

	public void updateScene() {
	}
}
