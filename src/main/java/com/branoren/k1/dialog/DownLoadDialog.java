/*
 * Wraps Dialog in one call that inflates a layout, sets it as content, applies the hover animation
 * with no background dim, shows the dialog and returns the inflated view. The caller can then look
 * up child views on that view.
 */
package com.branoren.k1.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.branoren.k0.R;

public class DownLoadDialog extends Dialog{
	private Context context;//声明一个context变量
	private Window window=null;//声明窗口对象
	public DownLoadDialog(Context context) {
		super(context);
	}
    public DownLoadDialog(Context context,int theme){
    	super(context,theme);
    	this.context=context;;
    }
    public View showDialog(int layoutResID,int x,int y){
    	// Inflating with a null parent drops the root's layout_ attributes, so the window decides
    	// the size.
    	View view=this.getLayoutInflater().inflate(layoutResID, null);
    	this.setContentView(view);
    	// windowDeploy runs after setContentView and before show, so the animation and dim are in
    	// place for the first display.
    	windowDeploy(x, y);
    	this.show();
    	return view;
    }
    public void windowDeploy(int x,int y){
    	window=getWindow();
    	window.setWindowAnimations(R.style.HoverDialogAnim);
    	WindowManager.LayoutParams wl=window.getAttributes();
    	wl.dimAmount=0f;
    	window.setAttributes(wl);
    }
}
