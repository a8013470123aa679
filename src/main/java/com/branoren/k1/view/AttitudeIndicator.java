/*
 * A custom view drawn from three angles that setAttitude stores together before it requests a
 * redraw. Each draw paints a sky disc, covers the part of the disc below a rotated and shifted
 * horizon with ground, then draws the heading line from the centre.
 */
package com.branoren.k1.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round attitude indicator: the horizon tilts with roll and moves with pitch (degrees), and the
 * heading mark is turned by yaw (degrees).
 */
public class AttitudeIndicator extends View {
	private float roll, pitch, yaw;
	private final Paint sky = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint ground = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mark = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AttitudeIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		sky.setColor(Color.rgb(30, 136, 229));
		ground.setColor(Color.rgb(141, 110, 99));
		mark.setColor(Color.WHITE);
		mark.setStrokeWidth(4);
	}

	public void setAttitude(float roll, float pitch, float yaw) {
		this.roll = roll;
		this.pitch = pitch;
		this.yaw = yaw;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float r = Math.min(cx, cy);
		canvas.drawCircle(cx, cy, r, sky);
		canvas.save();
		// Rotating by -roll turns the horizon against the bank. The save and restore pair keeps
		// this rotation and the clip away from the heading mark.
		canvas.rotate(-roll, cx, cy);
		// Pitch moves the horizon by its share of 90 degrees times the radius: with r = 100, a
		// pitch of 45 puts the horizon 50 px below the centre, and -90 lifts it to the top.
		float horizon = cy + pitch / 90f * r;
		canvas.clipRect(cx - r, horizon, cx + r, cy + r);
		canvas.drawCircle(cx, cy, r, ground);
		canvas.restore();
		canvas.save();
		// Positive yaw turns the line clockwise from straight up.
		canvas.rotate(yaw, cx, cy);
		canvas.drawLine(cx, cy, cx, cy - r, mark);
		canvas.restore();
	}
}
