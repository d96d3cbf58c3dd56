/*
 * Small stand-in replacement for the SimpleSideDrawer library (com.navdrawer), which no package
 * registry serves. It holds only what SlidingMenu calls: a right-side menu shown over the
 * activity, opened and closed on demand.
 */
package com.navdrawer;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SimpleSideDrawer {

    private final Activity mActivity;
    // Dimmed layer over the whole window; the menu stands at its right edge.
    private final FrameLayout mOverlay;

    public SimpleSideDrawer(Activity activity) {
        mActivity = activity;
        mOverlay = new FrameLayout(activity);
        mOverlay.setBackgroundColor(Color.argb(128, 0, 0, 0));
        mOverlay.setVisibility(View.GONE);
        // A tap beside the menu closes it.
        mOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeRightSide();
            }
        });
        // The decor view, not the content view, so a later setContentView keeps the menu.
        ((ViewGroup) activity.getWindow().getDecorView()).addView(mOverlay,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Inflates the menu into the window, so activity.findViewById finds its views. */
    public View setRightBehindContentView(int layoutId) {
        mOverlay.removeAllViews();
        View menu = LayoutInflater.from(mActivity).inflate(layoutId, mOverlay, false);
        int width = menu.getLayoutParams() != null ? menu.getLayoutParams().width : ViewGroup.LayoutParams.WRAP_CONTENT;
        mOverlay.addView(menu, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        // Taps on the menu itself stay in the menu.
        menu.setClickable(true);
        return menu;
    }

    public boolean isClosed() {
        return mOverlay.getVisibility() != View.VISIBLE;
    }

    public void openRightSide() {
        mOverlay.setVisibility(View.VISIBLE);
        mOverlay.bringToFront();
    }

    public void closeRightSide() {
        mOverlay.setVisibility(View.GONE);
    }
}
