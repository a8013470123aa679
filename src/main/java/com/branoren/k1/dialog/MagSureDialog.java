/*
 * Shows a layout in a dialog sized to a fixed share of the display, with the hover animation, no
 * dim and a vertical offset given by the caller. showDialog applies these settings before show and
 * returns the inflated view.
 */
package com.branoren.k1.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.branoren.k0.R;

public class MagSureDialog extends Dialog{
	private Window window=null;//声明窗口对象
	public MagSureDialog(Context context) {
		super(context);
	}
    public MagSureDialog(Context context,int theme){
    	super(context,theme);
    }
    public View showDialog(int layoutResID,int x,int y){
    	View view=this.getLayoutInflater().inflate(layoutResID, null);
    	this.setContentView(view);
    	windowDeploy(x, y);
    	this.show();
    	return view;
    }
    public void windowDeploy(int x,int y){
    	window=getWindow();
    	window.setWindowAnimations(R.style.HoverDialogAnim);
    	WindowManager.LayoutParams wl=window.getAttributes();
    	// Width is 40% and height 27% of the default display; for example, 1280x800 gives 512x216
    	// after the int casts truncate.
    	wl.width=(int) (window.getWindowManager().getDefaultDisplay().getWidth()*0.4);
    	wl.height=(int) (window.getWindowManager().getDefaultDisplay().getHeight()*0.27);
    	wl.dimAmount=0f;
    	// y is an offset from the position chosen by the window's gravity, not an absolute screen
    	// coordinate.
    	wl.y=y;
    	window.setAttributes(wl);
    }
}
