/*
 * Builds a themed dialog around a caller's view and can fix its window size.
 */
package com.galtazo.flashlight.noussecurityview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * A dialog in the given theme showing the given view; 0 for width or height keeps the window's
 * default.
 */
public class OptionDialog extends Dialog {

    public OptionDialog(Context context, int width, int height, View view, int theme) {
        super(context, theme);
        setContentView(view);
        // The changed attributes are written back with setAttributes so the size takes effect;
        // MATCH_PARENT is nonzero, so it is applied.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (width != 0) {
            params.width = width;
        }
        if (height != 0) {
            params.height = height;
        }
        getWindow().setAttributes(params);
    }
}
