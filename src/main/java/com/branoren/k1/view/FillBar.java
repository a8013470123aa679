/*
 * setup, setValue, setMaxMin and setShowMinMax each store state and request a redraw, and onDraw
 * maps each value to an x position across the width. Turn showing on and call setMaxMin first:
 * setValue widens the captured range only while showing is on, and the marks are drawn from
 * whatever maxValue and minValue hold.
 */
package com.branoren.k1.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar filled to its value within the range given to setup. While min/max is shown it
 * keeps the lowest and highest values set since setMaxMin and marks them.
 */
public class FillBar extends View {
	private int rangeMax = 100, rangeMin = 0;
	private int value;
	private int maxValue, minValue;
	private boolean showMinMax = false;

	private Paint fillPaint = new Paint();
	private Paint markPaint = new Paint();

	public FillBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		fillPaint.setColor(Color.GREEN);
		markPaint.setColor(Color.RED);
		markPaint.setStrokeWidth(3);
	}

	public void setup(int max, int min) {
		rangeMax = max;
		rangeMin = min;
		invalidate();
	}

	public void setValue(int value) {
		this.value = value;
		if (showMinMax) {
			maxValue = Math.max(maxValue, value);
			minValue = Math.min(minValue, value);
		}
		invalidate();
	}

	/** Starts a new capture from the current value. */
	public void setMaxMin() {
		maxValue = value;
		minValue = value;
		invalidate();
	}

	public void setShowMinMax(boolean showMinMax) {
		this.showMinMax = showMinMax;
		invalidate();
	}

	public int getMaxValue() {
		return maxValue;
	}

	public int getMinValue() {
		return minValue;
	}

	private float x(int v) {
		// Maps rangeMin..rangeMax linearly onto 0..width: with a range of 0..200 on a 400 px bar,
		// a value of 50 lands at 100 px. Values outside the range map outside the view.
		return getWidth() * (v - rangeMin) / (float) (rangeMax - rangeMin);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Math.max keeps a value below rangeMin from giving a negative right edge; a value above
		// rangeMax draws past the view's width.
		canvas.drawRect(0, 0, Math.max(0, x(value)), getHeight(), fillPaint);
		if (showMinMax) {
			canvas.drawLine(x(minValue), 0, x(minValue), getHeight(), markPaint);
			canvas.drawLine(x(maxValue), 0, x(maxValue), getHeight(), markPaint);
		}
	}
}
