/*
 * Builds a popup from the dialog_flypoint layout, sized to its content, with a transparent
 * background and a fade animation. It takes focus and closes on touches outside it. It has no
 * showing logic of its own, so callers place it with PopupWindow's show methods.
 */
package com.branoren.k1.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.branoren.k0.R;

public class PonitFlyPopup extends PopupWindow {
	 
    private View conentView;
    private Context context;
 
    public PonitFlyPopup(final Activity context) {
        this.context = context;
        // 获取自定义布局文件的视图
        LayoutInflater inflater = (LayoutInflater)context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout root's own size params are dropped and the
        // WRAP_CONTENT size set below applies.
        conentView = inflater.inflate(R.layout.dialog_flypoint, null);
        // 测量屏幕的宽高
        @SuppressWarnings("deprecation")
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
        @SuppressWarnings("deprecation")
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
 
        // 设置弹出窗体的View
        this.setContentView(conentView);
        // 设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
 
        // 设置弹出窗体可点击
        this.setFocusable(true); 
        // Outside touches only close the popup once a background drawable is set, which happens
        // further down.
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
}
