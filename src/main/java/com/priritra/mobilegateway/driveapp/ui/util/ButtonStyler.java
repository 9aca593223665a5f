package com.priritra.mobilegateway.driveapp.ui.util;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

/**
 * Shared helpers for the screens: the pressed highlight of buttons and the screen size used to
 * pick the compact layouts.
 */
public final class ButtonStyler {

    private ButtonStyler() {
    }

    /**
     * Tints the view while it is pressed and puts restColor back when the finger lifts. The
     * view's own click handling still runs.
     */
    public static void applyStyle(View view, int restColor, Context context) {
        view.setOnTouchListener(new PressHighlightListener(view, context, restColor));
    }

    /**
     * Size of the default display in pixels.
     */
    public static Point getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }
}
