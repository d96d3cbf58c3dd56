package sedi.android.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A line of text drawn in the middle of the drawable's bounds, e.g. a placeholder while an image
 * loads. The text is 1/sizeDivider of the bounds' height tall, smaller if it would not fit the width.
 */
public class TextDrawable extends Drawable {

    private final String mText;
    private final float mSizeDivider;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextDrawable(String text, int color, float sizeDivider) {
        mText = text;
        mSizeDivider = sizeDivider;
        mPaint.setColor(color);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        mPaint.setTextSize(bounds.height() / mSizeDivider);
        float width = mPaint.measureText(mText);
        if (width > bounds.width() && width > 0)
            mPaint.setTextSize(mPaint.getTextSize() * bounds.width() / width);
        float baseline = bounds.exactCenterY() - (mPaint.descent() + mPaint.ascent()) / 2;
        canvas.drawText(mText, bounds.exactCenterX(), baseline, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
