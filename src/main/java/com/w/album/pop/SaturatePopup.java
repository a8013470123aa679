/*
 * Wraps one editor bar layout in a full-width popup; subclasses pass their own layout, and
 * showPopupWindow toggles it open or shut.
 */
package com.w.album.pop;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.branoren.k0.R;

/**
 * Popup holding the saturation bar of the photo editor; touching outside or back closes it.
 */
public class SaturatePopup extends PopupWindow {

    public SaturatePopup(final Activity context) {
        this(context, R.layout.pop_saturation);
    }

    /** The same popup holding another layout's bar. */
    protected SaturatePopup(final Activity context, int layout) {
        // Passing focusable true lets the popup take key events, so the back key reaches it and
        // closes it.
        super(context.getLayoutInflater().inflate(layout, null),
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        this.setOutsideTouchable(true);
        // A transparent background lets touches outside the popup dismiss it without drawing a
        // frame.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setAnimationStyle(R.style.PopAnimationFade);
    }

    /**
     * Shows the popup above the bottom edge, over the button bar; a second call closes it.
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            // The offset is measured up from the bottom, so using the parent's own height puts the
            // popup just above a parent that sits at the bottom.
            this.showAtLocation(parent, Gravity.BOTTOM, 0, parent.getHeight());
        } else {
            this.dismiss();
        }
    }
}
