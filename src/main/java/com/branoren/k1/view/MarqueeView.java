/*
 * One Runnable posted to the view's own queue drives the scroll. It starts when the view is
 * attached, posts itself again every 30 ms, and is removed on detach, so it stops with the view.
 */
package com.branoren.k1.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Scrolls its content from right to left in a loop, two pixels a frame, while it is shown.
 */
public class MarqueeView extends HorizontalScrollView {
	private static final long FRAME_MS = 30;
	private final Runnable scroll = new Runnable() {
		@Override
		public void run() {
			int range = getChildCount() == 0 ? 0 : getChildAt(0).getWidth() - getWidth();
			// range is how far the child reaches past the view. Once the scroll reaches it, or at
			// once when the child is narrower than the view, the position jumps back to 0.
			scrollTo(getScrollX() >= range ? 0 : getScrollX() + 2, 0);
			postDelayed(this, FRAME_MS);
		}
	};

	public MarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		postDelayed(scroll, FRAME_MS);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(scroll);
		super.onDetachedFromWindow();
	}
}
