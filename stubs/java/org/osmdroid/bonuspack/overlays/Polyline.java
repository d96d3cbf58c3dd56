/*
 * Small stand-in replacement for osmbonuspack's Polyline overlay (org.osmdroid.bonuspack), which no
 * package registry serves. It is osmdroid's own PathOverlay, drawn by osmdroid 4.3's MapView, with
 * the line width setter the app calls.
 */
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.graphics.Color;

import org.osmdroid.views.overlay.PathOverlay;

public class Polyline extends PathOverlay {

    public Polyline(Context context) {
        super(Color.BLACK, context);
    }

    public void setWidth(float width) {
        mPaint.setStrokeWidth(width);
    }
}
