/*
 * Builds the shared SaturatePopup around the contrast layout, so it shows and closes the same way.
 */
package com.w.album.pop;

import android.app.Activity;

import com.branoren.k0.R;

/**
 * Popup holding the contrast bar of the photo editor; touching outside or back closes it.
 */
public class ConstractPopup extends SaturatePopup {

    public ConstractPopup(final Activity context) {
        super(context, R.layout.pop_constract);
    }
}
