/*
 * A custom progress ring. Each setter stores its value and requests a redraw. Each draw computes
 * the oval inside the view, strokes the full rim, sweeps the bar from the top in proportion to
 * value over maxValue, and centres the whole-number value with its unit if that is shown.
 */
package com.branoren.k1.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring: the rim, a bar over it for the share of the maximum reached, and the value in the middle.
 */
public class CircleProgressView extends View {
	private int maxValue = 100;
	private float value = 0;
	private String unit = "";
	private boolean showUnit = false;
	private int rimWidth = 10;
	private int barWidth = 10;

	private Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setColor(Color.GRAY);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setColor(Color.GREEN);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		invalidate();
	}

	public void setUnit(String unit) {
		this.unit = unit;
		invalidate();
	}

	public void setShowUnit(boolean showUnit) {
		this.showUnit = showUnit;
		invalidate();
	}

	public void setRimWidth(int rimWidth) {
		this.rimWidth = rimWidth;
		invalidate();
	}

	public void setBarWidth(int barWidth) {
		this.barWidth = barWidth;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Strokes are centred on the path, so an inset of half the wider stroke keeps both the rim
		// and the bar inside the view: widths 10 and 20 give an inset of 10 px.
		float inset = Math.max(rimWidth, barWidth) / 2f;
		RectF oval = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
		rimPaint.setStrokeWidth(rimWidth);
		canvas.drawOval(oval, rimPaint);
		barPaint.setStrokeWidth(barWidth);
		// The arc starts at -90, twelve o'clock, and sweeps value's share of 360 degrees
		// clockwise, so 25 of 100 draws 90 degrees.
		canvas.drawArc(oval, -90, 360 * value / maxValue, false, barPaint);
		textPaint.setTextSize(getHeight() / 5f);
		// The int cast truncates, so 42.9 is shown as 42.
		String text = (int) value + (showUnit ? unit : "");
		// The baseline sits half a text size below the centre, which places the digits roughly in
		// the vertical middle.
		canvas.drawText(text, getWidth() / 2f, (getHeight() + textPaint.getTextSize()) / 2f, textPaint);
	}
}
