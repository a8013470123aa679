/*
 * Draws itself entirely in onDraw from max, progress and animating. Every setter invalidates the
 * view, so the next frame shows the new state.
 */
package com.w.album.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress view: a down arrow until startAnimating, then a ring filled to progress/max with
 * the percentage in the middle.
 */
public class ArrowDownloadButton extends View {
	private int max = 100;
	private int progress;
	private boolean animating;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public ArrowDownloadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(6);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(28);
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void startAnimating() {
		animating = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// The radius stays 4 px inside the smaller half-size, so the 6 px stroke is not cut off at
		// the edge.
		float r = Math.min(cx, cy) - 4;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.LTGRAY);
		canvas.drawOval(oval, paint);
		paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
		if (!animating) {
			canvas.drawLine(cx, cy - r / 2, cx, cy + r / 2, paint);
			canvas.drawLine(cx - r / 3, cy + r / 6, cx, cy + r / 2, paint);
			canvas.drawLine(cx + r / 3, cy + r / 6, cx, cy + r / 2, paint);
			return;
		}
		// The sweep starts at the top and runs clockwise; for example, progress 30 of max 200
		// gives 54 degrees.
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
		paint.setStyle(Paint.Style.FILL);
		// Integer maths multiplies first and then truncates, so 30 of 200 gives "15%" and 1 of 3
		// gives "33%". The 10 px drop roughly centres the 28 px text.
		canvas.drawText(progress * 100 / max + "%", cx, cy + 10, paint);
	}
}
