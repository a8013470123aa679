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

/**
 * Toast-like overlay added straight through WindowManager, so it can stay for any duration in ms.
 * The factories keep one instance in helper and remove the previous view before replacing it.
 */
public class ToastHelperPromt {

	     /**
	      * 短时间显示.
	      */
	     public static final int LENGTH_SHORT = 2500;
	     /**
	      * 长时间显示toast .
	      */
	     public static final int LENGTH_LONG = 4000;

	     /** The m context. */
	     private Context mContext;

	     /** The m handler. */
	     private Handler mHandler;

	     /** The m window params. */
	     private WindowManager.LayoutParams mWindowParams;

	     /** The m window manager. */
	     private WindowManager mWindowManager;

	     /** The m toast content. */
	     private String mToastContent = "";

	     /** The duration. */
	     private int duration = LENGTH_SHORT;

	     /** The toast view. */
	     private View toastView;

	     /**
	      * Holds the latest instance built by makeText. Each makeText call drops and replaces it.
	      */
	     public static ToastHelperPromt helper;

	     /** The anim style id. */
	     private int animStyleId = R.style.HoverDialogAnim;

	     /** The timer runnable. */
	     private final Runnable timerRunnable = new Runnable() {
	         @Override
	         public void run() {
	             removeView();
	         }
	     };

	     /**
	      * Instantiates a new toast helper.
	      */
	     public ToastHelperPromt(Context context) {
	         // The application context keeps the overlay from holding an Activity. If none is
	         // returned, the given context is used.
	         Context appContext = context.getApplicationContext();
	         mContext = appContext != null ? appContext : context;
	         mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
	         init();
	     }

	     /**
	      * Initializes the window layout params.
	      */
	     private void init() {
	         mWindowParams = new WindowManager.LayoutParams();
	         mWindowParams.flags = LayoutParams.FLAG_KEEP_SCREEN_ON //保持屏幕常亮
						| LayoutParams.FLAG_NOT_FOCUSABLE //不接受 按键事件，把事件交给背后的窗口处理。   
						| LayoutParams.FLAG_NOT_TOUCHABLE; //不接受 touch 事件，把事件交给背后的窗口处理。
	         mWindowParams.alpha = 1.0f;
	         mWindowParams.width = LayoutParams.WRAP_CONTENT;
	         // The height is fixed to the y24 dimension, so longer text must fit within it.
	         mWindowParams.height =(int)mContext.getResources().getDimension( R.dimen.y24);
	         mWindowParams.format = PixelFormat.TRANSLUCENT;
	         mWindowParams.type = LayoutParams.TYPE_TOAST;
	         mWindowParams.packageName = mContext.getPackageName();
	         // Read once here; setAnimation also updates the params, so later shows use the new
	         // style.
	         mWindowParams.windowAnimations = animStyleId;
	     }

	     /**
	      * Gets the default toast view.
	      *
	      * @return the default toast view
	      */
	     @SuppressLint("NewApi")
	     private View getDefaultToastView() {
		     View view = LayoutInflater.from(mContext ).inflate( R.layout.toast_prompt, null );
	         TextView textview = (TextView) view.findViewById(R.id.toast_text_promt);
	         textview.setText(mToastContent);
					View root = view;
					root.setFocusable(false);
					root.setClickable(false);
					root.setFocusableInTouchMode(false);

					textview.setTextColor(Color.WHITE);

	         return view;
	     }

	     /**
	      * Show.
	      */
	     public void show() {

	         // A view from setView is used as it is. Otherwise the default view is built once with
	         // the current content, so setContent after the first show changes nothing.
	         if (toastView == null) {
	             toastView = getDefaultToastView();
	         }

	         mWindowParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
	         // Offset 13% of the screen height from the top. For example, 1080 px high gives y =
	         // 140.
	         mWindowParams.y = (int)(mContext.getResources().getDisplayMetrics().heightPixels * 0.13);

	         // The view must not already be attached, or addView fails; removeView has to run
	         // before showing it again.
	         mWindowManager.addView(toastView, mWindowParams);

	         // Created lazily on the calling thread, so show must be called from a thread with a
	         // Looper.
	         if (mHandler == null) {
	             mHandler = new Handler();
	         }
	         // Auto-hides after duration ms.
	         mHandler.postDelayed(timerRunnable, duration);
	     }

	     /**
	      * Removes the view.
	      */
	     public void removeView() {
	         // Does nothing when the view was never shown or is already gone, so the timer and
	         // makeText can both call it safely.
	         if (toastView != null && toastView.getParent() != null) {
	             mWindowManager.removeView(toastView);
	             mHandler.removeCallbacks(timerRunnable); // cancel the pending timer
	         }
	     }

	     /**
	      * Clears any toast on screen before replacing the shared instance, so these factories
	      * leave at most one visible.
	      */
	     public static ToastHelperPromt makeText(Context context, String content, int duration) {
	         if (helper != null) {
	             helper.removeView();
	             helper = null;
	         }
	         helper = new ToastHelperPromt(context);

	         helper.setDuration(duration);
	         helper.setContent(content);
	         return helper;
	     }

	     public static ToastHelperPromt makeText(Context context, int strId, int duration) {
	         if (helper != null) {
	             helper.removeView();
	             helper = null;
	         }
	         helper = new ToastHelperPromt(context);

	         helper.setDuration(duration);

	         helper.setContent(context.getString(strId));
	         return helper;
	     }

	     /**
	      * Sets the content.
	      *
	      * @param content the content
	      * @return this helper
	      */
	     public ToastHelperPromt setContent(String content) {
	         mToastContent = content;
	         return this;
	     }

	     /**
	      * Sets the duration.
	      *
	      * @param duration the duration
	      * @return this helper
	      */
	     public ToastHelperPromt setDuration(int duration) {
	         this.duration = duration;
	         return this;
	     }

	     /**
	      * Sets the animation.
	      *
	      * @param animStyleId the anim style id
	      * @return this helper
	      */
	     public ToastHelperPromt setAnimation(int animStyleId) {
	         this.animStyleId = animStyleId;
	         mWindowParams.windowAnimations = this.animStyleId;
	         return this;
	     }

	     /**
	      * Sets the view.
	      *
	      * @param view the view
	      * @return this helper
	      */
	     public ToastHelperPromt setView(View view) {
	         toastView = view;
	         return this;
	     }

	 }
