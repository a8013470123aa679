/*
 * Builds the shared SaturatePopup around the brightness layout, so it shows and closes the same
 * way.
 */
package com.w.album.pop;

import android.app.Activity;

import com.branoren.k0.R;

/**
 * Popup holding the brightness bar of the photo editor; touching outside or back closes it.
 */
public class NightnessPopup extends SaturatePopup {

    public NightnessPopup(final Activity context) {
        super(context, R.layout.pop_nightness);
    }
}
