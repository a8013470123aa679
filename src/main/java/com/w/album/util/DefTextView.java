/*
 * Records whether a touch is currently held on a TextView. dispatchTouchEvent sets a flag before
 * normal dispatch, and checkPress reads it back.
 */
package com.w.album.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class DefTextView extends TextView{

	private boolean _pressed = false;

	public DefTextView(Context context) {
		super(context);
	}

	public  DefTextView(Context context, AttributeSet attrs ) {
		super(context,attrs);
	}

	public  DefTextView(Context context, AttributeSet attrs, int defStyle ) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// DOWN sets the flag and UP clears it. Any other action keeps the last value, and the
		// event is still dispatched normally.
		switch (ev.getAction()) {
		case  MotionEvent.ACTION_DOWN :
			_pressed=true;break;
		case  MotionEvent.ACTION_UP :
			_pressed=false;break;
		default: break;
		}	   	 
		return super.dispatchTouchEvent(ev);
	}

	public boolean checkPress(){
		return _pressed;

	}
}
