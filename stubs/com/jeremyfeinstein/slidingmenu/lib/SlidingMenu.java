// Stand-in for the SlidingMenu library's SlidingMenu (com.jeremyfeinstein.slidingmenu.lib).
// Not the library: a FrameLayout holding the behind (menu) view and the above (content) view. Showing
// the menu makes the behind view visible and moves the content aside, leaving the behind offset of it
// on screen; a tap on that strip shows the content again. No drag gestures.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Showing and hiding the menu takes effect at once with no sliding animation, unlike the
 * SlidingMenu library, which scrolls the content aside smoothly.
 */
public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    public interface OnOpenListener {
        void onOpen();
    }

    private final FrameLayout behind;
    private final FrameLayout above;
    private boolean menuShowing;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadowDrawable;
    private float fadeDegree;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private OnOpenListener onOpenListener;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
        apply();
    }

    /** The behind (menu) view. */
    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view, matchParent(view));
    }

    /** The above (content) view. */
    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view, matchParent(view));
    }

    private static ViewGroup.LayoutParams matchParent(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        return p != null ? p : new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void showMenu() {
        if (menuShowing) {
            return;
        }
        menuShowing = true;
        if (onOpenListener != null) {
            onOpenListener.onOpen();
        }
        apply();
    }

    public void showContent() {
        if (!menuShowing) {
            return;
        }
        menuShowing = false;
        apply();
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        apply();
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = getResources().getDrawable(resId);
        invalidate();
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
        apply();
    }

    public void setTouchModeAbove(int mode) {
        // The mode is only stored and never read, unlike the library, where it chooses whether a
        // swipe from the margin or anywhere on the content opens the menu.
        touchModeAbove = mode;
    }

    private void apply() {
        LayoutParams p = (LayoutParams) behind.getLayoutParams();
        if (p.rightMargin != behindOffset) {
            p.rightMargin = behindOffset;
            behind.setLayoutParams(p);
        }
        behind.setVisibility(menuShowing ? VISIBLE : GONE);
        // The content keeps the behind offset on screen, faded by the fade degree.
        above.setTranslationX(menuShowing ? Math.max(0, getWidth() - behindOffset) : 0);
        // The fade degree dims the content view's alpha here, unlike the library, where it fades
        // the behind (menu) view in and out as it is revealed.
        above.setAlpha(menuShowing ? 1f - fadeDegree / 2 : 1f);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        apply();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While the menu shows, a tap on the visible strip of content brings the content back.
        return menuShowing && event.getX() >= above.getTranslationX();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (menuShowing && event.getAction() == MotionEvent.ACTION_UP && event.getX() >= above.getTranslationX()) {
            showContent();
            return true;
        }
        return menuShowing || super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (menuShowing && shadowDrawable != null && shadowWidth > 0) {
            int left = (int) above.getTranslationX();
            shadowDrawable.setBounds(left - shadowWidth, 0, left, getHeight());
            shadowDrawable.draw(canvas);
        }
    }
}
