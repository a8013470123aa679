/*
 * Shows a short text warning in a toast-type window that it adds directly to the WindowManager,
 * then removes it after a delay. makeText creates a fresh instance and stores it in the shared
 * static helper. Before that it removes whatever the previous instance showed, so only the newest
 * warning stays on screen. Setters configure the instance; show adds the view and posts
 * timerRunnable, which calls removeView when the duration runs out.
 */
package com.branoren.k1.pop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.branoren.k0.R;

public class ToastHelperWarning {

	     /**
	      * Durations in milliseconds, passed to postDelayed; an instance uses LENGTH_LONG until
	      * setDuration changes it.
	      */
	     public static final int LENGTH_SHORT = 1500;
	     public static final int LENGTH_LONG = 2500;

	     private Context mContext;

	     private Handler mHandler;

	     private WindowManager.LayoutParams mWindowParams;

	     private WindowManager mWindowManager;

	     private String mToastContent = "";

	     private int duration = LENGTH_LONG;

	     private View toastView;

	     /**
	      * Holds the latest instance built by makeText, so the next makeText call can take that
	      * one's warning off screen first.
	      */
	     static ToastHelperWarning helper;

	     private int animStyleId = R.style.HoverDialogAnim;

	     /**
	      * Posted by show and cancelled by removeView, so the warning disappears after duration ms
	      * unless it is removed sooner.
	      */
	     private final Runnable timerRunnable = new Runnable() {
	         @Override
	         public void run() {
	             removeView();
	         }
	     };

	     public ToastHelperWarning(Context context) {
	         // Uses the application context when one is returned, so the instance kept in the
	         // static helper holds no Activity, and falls back to the given context otherwise.
	         Context appContext = context.getApplicationContext();
	         mContext = appContext != null ? appContext : context;
	         mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
	         init();
	     }

	     private void init() {
	         mWindowParams = new WindowManager.LayoutParams();
	         
	         //窗口不处理主点击事件
	         mWindowParams.flags = LayoutParams.FLAG_KEEP_SCREEN_ON //保持屏幕常亮
	 							| LayoutParams.FLAG_NOT_FOCUSABLE //不接受 按键事件，把事件交给背后的窗口处理。   
	 							| LayoutParams.FLAG_NOT_TOUCHABLE; //不接受 touch 事件，把事件交给背后的窗口处理。
	         
	         mWindowParams.alpha = 1.0f;
	         mWindowParams.width = LayoutParams.WRAP_CONTENT;
	         // Height is fixed by a dimension resource while the width wraps the text.
	         mWindowParams.height =(int)mContext.getResources().getDimension( R.dimen.y24);
	         mWindowParams.format = PixelFormat.TRANSLUCENT;
	         mWindowParams.type = LayoutParams.TYPE_TOAST;
	         mWindowParams.packageName = mContext.getPackageName();
	         mWindowParams.windowAnimations = animStyleId;
	     }

	     @SuppressLint("NewApi")
	     private View getDefaultToastView() {
		     View view = LayoutInflater.from(mContext ).inflate( R.layout.toast_warning, null );
	         TextView textview = (TextView) view.findViewById(R.id.toast_text);
	         textview.setText(mToastContent);
					View root = view;
					root.setFocusable(false);
					root.setClickable(false);
					root.setFocusableInTouchMode(false);

					textview.setTextColor(Color.BLACK);

	         return view;
	     }

	     public void show() {

	         // The view is built once per instance and then reused, so later setContent calls
	         // don't change text already inflated; setView has to come before this to replace it.
	         if (toastView == null) {
	             toastView = getDefaultToastView();
	         }

	         mWindowParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
	         // Top offset is 13% of the screen height plus half the y15 dimension; on a 1920-pixel
	         // screen with y15 at 30 px that is 249 + 15 = 264 px.
	         int y = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.13);
	         mWindowParams.y = y+((int)mContext.getResources().getDimension( R.dimen.y15))/2;

	         mWindowManager.addView(toastView, mWindowParams);

	         // Created on first show for the calling thread, which therefore needs a Looper.
	         if (mHandler == null) {
	             mHandler = new Handler();
	         }
	         mHandler.postDelayed(timerRunnable, duration);
	     }

	     public void removeView() {
	         // The getParent check makes calls when nothing is shown, or repeated calls, do
	         // nothing; only a view still held by the window manager is removed.
	         if (toastView != null && toastView.getParent() != null) {
	             mWindowManager.removeView(toastView);
	             mHandler.removeCallbacks(timerRunnable); // cancel the pending timer
	         }
	     }

	     /**
	      * The old warning is removed at once and a new instance built; nothing appears until the
	      * caller invokes show.
	      */
	     public static ToastHelperWarning makeText(Context context, String content, int duration) {
	         if (helper != null) {
	             helper.removeView();
	             helper = null;
	         }
	         helper = new ToastHelperWarning(context);

	         helper.setDuration(duration);
	         helper.setContent(content);
	         return helper;
	     }

	     /**
	      * Same as the String form, but the text comes from a string resource id.
	      */
	     public static ToastHelperWarning makeText(Context context, int strId, int duration) {
	         if (helper != null) {
	             helper.removeView();
	             helper = null;
	         }
	         helper = new ToastHelperWarning(context);

	         helper.setDuration(duration);

	         helper.setContent(context.getString(strId));
	         return helper;
	     }

	     public ToastHelperWarning setContent(String content) {
	         mToastContent = content;
	         return this;
	     }

	     public ToastHelperWarning setDuration(int duration) {
	         this.duration = duration;
	         return this;
	     }

	     /**
	      * Writes straight into the window params, so it applies from the next show.
	      */
	     public ToastHelperWarning setAnimation(int animStyleId) {
	         this.animStyleId = animStyleId;
	         mWindowParams.windowAnimations = this.animStyleId;
	         return this;
	     }

	     public ToastHelperWarning setView(View view) {
	         toastView = view;
	         return this;
	     }

	 }
