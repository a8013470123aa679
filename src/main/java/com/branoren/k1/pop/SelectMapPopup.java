/*
 * Shows the map_popwindow layout in a focusable, transparent popup pinned to the right edge of the
 * parent's window. Its offsets depend on whether the device counts as a tablet. That check
 * combines the physical screen diagonal, worked out from display metrics, with the configuration's
 * screen-size class. showPopupWindow works as a toggle: a call while the popup is visible closes
 * it.
 */
package com.branoren.k1.pop;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.branoren.k0.R;

public class SelectMapPopup extends PopupWindow {
	 
    private View conentView;
    private Context context;
    
 
    public SelectMapPopup(final Activity context) {
        this.context = context;
        // 获取自定义布局文件的视图
        LayoutInflater inflater = (LayoutInflater)context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the WRAP_CONTENT size set below decides the popup's size.
        conentView = inflater.inflate(R.layout.map_popwindow, null);
        // 测量屏幕的宽高
        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
 
        // 设置弹出窗体的View
        this.setContentView(conentView);
        // 设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
 
        // 设置弹出窗体可点击
        this.setFocusable(true); 
        this.setOutsideTouchable(true);
 
        // 刷新状态
        this.update();
 
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
        this.setBackgroundDrawable(dw);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.PopAnimationFade);
    }
    
    /**
     * Offsets are dimension resources converted to pixels; tablets get a vertically centred popup
     * shifted up by yp, phones get only the horizontal inset x.
     */
    public void showPopupWindow(View parent) { 
    	Resources resource = getContentView().getResources();
		int x = (int) (resource.getDimension(R.dimen.x50));
		
		int xp = (int) (resource.getDimension(R.dimen.x65));
		int yp = (int) (resource.getDimension(R.dimen.y30));

		
		// A call while the popup is showing dismisses it instead of showing it again.
		if (!this.isShowing()) {
			
			if(isPad()){
				this.showAtLocation(parent, Gravity.RIGHT | Gravity.CENTER_VERTICAL, xp, -yp);
			}
			else{
				this.showAtLocation(parent, Gravity.RIGHT, x,  0);
			}
		} else {
			this.dismiss(); // 关闭
		}
	}
    private boolean isPad(){
		//适配不同尺寸屏幕
        //判断程序是在手机上执行还是在平板电脑上执行
        boolean flag = false;
        //获取窗口对象
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        //获取屏幕对象
        Display display = wm.getDefaultDisplay();
        //获取分辨率
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        //获取屏幕的物理尺寸
         double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
         double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
         double screenInches = Math.sqrt(x + y);
         
         // Only a diagonal of at least 7 inches together with a large or larger layout returns
         // true; every other case, including under 7 inches with a large layout, leaves flag
         // false.
         if(screenInches >= 7.0 && isTablet(context)){
        	 flag = true;
         }
         else if(screenInches >= 7.0 && !isTablet(context)){  //显示为手机，但尺寸为平板
        	 flag = false;
         }
         else if(screenInches < 7.0 && !isTablet(context)){  //手机
        	 flag = false;
         }
         
      return flag;
	}
    
    /**
     * Masks out the screen-size bucket and compares it with LARGE, so large and xlarge layouts
     * count as tablets.
     */
    public static boolean isTablet(Context context) { 
    	  return (context.getResources().getConfiguration().screenLayout 
    	          & Configuration.SCREENLAYOUT_SIZE_MASK) 
    	    >= Configuration.SCREENLAYOUT_SIZE_LARGE; 
    	}
 
}
