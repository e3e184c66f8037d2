/*
 * Stand-in for Android-SpinKit's ThreeBounce style (served by no registry): a drawable showing
 * three dots in a row, in the colour set on it.
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws three still circles spaced across its bounds, with no bounce animation, unlike SpinKit's
 * ThreeBounce, whose three dots grow and shrink in turn.
 */
public class ThreeBounce extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ThreeBounce() {
        paint.setColor(0xFFFFFFFF);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float radius = Math.min(b.width() / 6f, b.height() / 2f);
        for (int i = 0; i < 3; i++)
            canvas.drawCircle(b.left + b.width() * (2 * i + 1) / 6f, b.exactCenterY(), radius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return 120;
    }

    @Override
    public int getIntrinsicHeight() {
        return 40;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
