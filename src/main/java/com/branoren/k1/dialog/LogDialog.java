/*
 * Shows a layout in a dialog with the hover animation and no background dim. The window is shifted
 * horizontally by the x55 dimension resource. showDialog inflates, configures and shows in that
 * order, then returns the inflated view for the caller to wire up.
 */
package com.branoren.k1.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.branoren.k0.R;

public class LogDialog extends Dialog{
	private Context context;//声明一个context变量
	private Window window=null;//声明窗口对象
	public LogDialog(Context context) {
		super(context);
		// Both constructors keep the context because windowDeploy reads a dimension resource
		// through it.
		this.context=context;
	}
    public LogDialog(Context context,int theme){
    	super(context,theme);
    	this.context=context;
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
    	wl.dimAmount=0f;
    	// getDimension returns pixels for the current density as a float; the cast truncates the
    	// fraction. The x offset counts from the position set by the window's gravity.
    	wl.x=(int)context.getResources().getDimension(R.dimen.x55);
    	window.setAttributes(wl);
    }
}
