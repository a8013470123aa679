/*
 * Records whether a touch is currently held on an ImageButton. dispatchTouchEvent sets a flag
 * before normal dispatch, and checkPress lets other code poll that flag.
 */
package com.w.album.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class DefImageButton extends ImageButton {
    private boolean _pressed = false;

    public DefImageButton(Context context ) {
        super(context);
    }

    public  DefImageButton(Context context, AttributeSet attrs ) {
        super(context,attrs);
    }

    public  DefImageButton(Context context, AttributeSet attrs, int defStyle ) {
        super(context,attrs,defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
   	 // Only ACTION_DOWN sets the flag and only ACTION_UP clears it. Moves and every other action
   	 // leave it unchanged, and the event is always passed on to the superclass afterwards.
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
