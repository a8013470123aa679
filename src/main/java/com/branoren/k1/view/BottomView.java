/*
 * Draws a fixed-size dial: a rounded white border, a filled rounded band along the bottom, four
 * short ticks at the middle of each edge, a centred circle and the labels 0, 90, 180 and 270. Each
 * constructor calls initPaint, which builds the geometry once from scaledDensity on a 140 by 100
 * unit grid and sets up every paint. onDraw then only replays these shapes, so the drawing does
 * not follow the view's actual size.
 */
package com.branoren.k1.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.branoren.k0.R;

public class BottomView extends View {
	
	//倒圆角需要的半径
	private float radious = 10f;
	
	/**
	 * The outer border in pixels; at scaledDensity 2 it spans 280 by 200.
	 */
	private RectF mRect;
	/**
	 * Covers units 58 to 100 vertically; the left edge is a raw 2 pixels, not scaled, so at
	 * density 2 it is (2, 116, 276, 200).
	 */
	private RectF mInnerRect;
	
	private float strokeWidth = 2f;
	private float innerPaddingLeft = 2f;
	private float innerPaddingRight = 2f;
	private float innerPaddingBottom = 2f;
	
	/**
	 * The unit-to-pixel multiplier; scaledDensity also includes the user's font-size setting.
	 */
	private float dWidth;
	
	Paint p_cyc_rect = new Paint();
	Paint p_inner_rect = new Paint();
	Paint p_line1 = new Paint();
	Paint p_line2 = new Paint();
	Paint p_line3 = new Paint();
	Paint p_line4 = new Paint();
	Paint p_text1 = new Paint();
	Paint p_text2 = new Paint();
	Paint p_text3 = new Paint();
	Paint p_text4 = new Paint();
	Paint p_cycle = new Paint();
	
	public BottomView(Context context) {
		super(context);
		initPaint();
    }
	
	public BottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	public BottomView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}
	
	/**
	 * Only delegates, so mRect and mInnerRect are never rebuilt for the new size.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	private void initPaint() {
		dWidth = getResources().getDisplayMetrics().scaledDensity;
		
		//圆角边框区域
		mRect = new RectF(0, 0, 140*dWidth, 100*dWidth);
		//底部圆角矩形区域
		mInnerRect =  new RectF(2f, 58*dWidth, 138*dWidth, 100*dWidth);
		
		//圆角边框样式
		p_cyc_rect.setAntiAlias(true);//抗锯齿
		p_cyc_rect.setColor(getResources().getColor(R.color.white));//颜色
		p_cyc_rect.setStrokeWidth(strokeWidth);//粗细
		p_cyc_rect.setStyle(Paint.Style.STROKE);//空心
		
		//底部圆角矩形样式
		p_inner_rect.setAntiAlias(true);//抗锯齿
		// No color is set here, so the band uses Paint's default color, black.
		p_inner_rect.setStyle(Paint.Style.FILL);//实心
		
		//对应的上下左右四条线
		p_line1.setAntiAlias(true);
		p_line1.setColor(getResources().getColor(R.color.white));
		p_line1.setStyle(Paint.Style.FILL);
		p_line1.setStrokeWidth(strokeWidth);
		
		p_line2.setAntiAlias(true);
		p_line2.setColor(getResources().getColor(R.color.white));
		p_line2.setStyle(Paint.Style.FILL);
		p_line2.setStrokeWidth(strokeWidth);
		
		p_line3.setAntiAlias(true);
		p_line3.setColor(getResources().getColor(R.color.white));
		p_line3.setStyle(Paint.Style.FILL);
		p_line3.setStrokeWidth(strokeWidth);
		
		p_line4.setAntiAlias(true);
		p_line4.setColor(getResources().getColor(R.color.white));
		p_line4.setStyle(Paint.Style.FILL);
		p_line4.setStrokeWidth(strokeWidth);
	
		p_cycle.setAntiAlias(true);
		p_cycle.setColor(getResources().getColor(R.color.white));
		p_cycle.setStyle(Paint.Style.STROKE);
		p_cycle.setStrokeWidth(strokeWidth);
		
		p_text1.setAntiAlias(true);
		p_text1.setColor(getResources().getColor(R.color.white));
		p_text1.setStyle(Paint.Style.STROKE);
		// The text size is raw pixels, not multiplied by dWidth like the geometry.
		p_text1.setTextSize(10f);
		
		p_text2.setAntiAlias(true);
		p_text2.setColor(getResources().getColor(R.color.white));
		p_text2.setStyle(Paint.Style.STROKE);
		p_text2.setTextSize(10f);
		
		p_text3.setAntiAlias(true);
		p_text3.setColor(getResources().getColor(R.color.white));
		p_text3.setStyle(Paint.Style.STROKE);
		p_text3.setTextSize(10f);
		
		p_text4.setAntiAlias(true);
		p_text4.setColor(getResources().getColor(R.color.white));
		p_text4.setStyle(Paint.Style.STROKE);
		p_text4.setTextSize(10f);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Drawing order sets the layering: the band goes over the border, and the ticks, circle
		// and labels go on top.
		canvas.drawRoundRect(mRect, radious, radious, p_cyc_rect); //画圆角外边框
		canvas.drawRoundRect(mInnerRect, radious, radious, p_inner_rect); //画底部圆角矩形
		
		//四条小边
		canvas.drawLine(dWidth*70, 0, dWidth*70, dWidth*4, p_line1); //上
		// Each tick is 4 units long and sits at the midpoint of its edge, e.g. the bottom tick
		// runs from y 96 to 100 at x 70.
		canvas.drawLine(dWidth*70, dWidth*96, dWidth*70, dWidth*100, p_line2);//下
		canvas.drawLine(0, dWidth*50, dWidth*4, dWidth*50, p_line3);//左
		canvas.drawLine(dWidth*136, dWidth*50, dWidth*140, dWidth*50, p_line4);//右
		
		//内圆形
		canvas.drawCircle(dWidth*70, dWidth*50, dWidth*49, p_cycle);
		
		/*
		 * 数字
		 */
		canvas.drawText("0", dWidth*70, dWidth*6, p_text1);
		// drawText takes the left edge and baseline, so "90" starts 6 units from the right edge
		// with its baseline at mid-height.
		canvas.drawText("90", dWidth*134, dWidth*50, p_text2);
		canvas.drawText("180", dWidth*70, dWidth*94, p_text3);
		// Uses p_text1, the same paint as "0", and starts at the view's left edge.
		canvas.drawText("270", 0, dWidth*50, p_text1);
	}
}
