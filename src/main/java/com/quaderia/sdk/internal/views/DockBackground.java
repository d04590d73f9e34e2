/*
 * Draws a drawable made of a solid bar filling its bounds, with an optional gradient strip above
 * the bar. When shadowVisible is set, draw splits the bounds into the strip and the bar; otherwise
 * the bar takes the whole height. Alpha applies to both paints, while the colour filter reaches
 * only the bar.
 */
package com.quaderia.sdk.internal.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Background of the promotion dock: a solid bar, with a soft shadow along its upper edge when
 * shadowVisible is set (bottom docks, whose shadow falls on the content above them).
 */
public final class DockBackground extends Drawable {

    /** Draw the shadow strip; call invalidateSelf() after changing it. */
    public boolean shadowVisible;

    /**
     * The fill paint keeps its colour from the constructor; the shadow paint gets a fresh gradient
     * shader on every draw.
     */
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadow = new Paint();
    private final int shadowHeight;

    /**
     * @param color
     *            colour of the bar
     * @param shadowHeight
     *            height of the shadow strip in pixels
     */
    public DockBackground(int color, int shadowHeight) {
        this.shadowHeight = shadowHeight;
        fill.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int barTop = bounds.top;
        if (shadowVisible) {
            // Example: bounds top 0 and bottom 100 with shadowHeight 8 give a strip from 0 to 8
            // and a bar from 8 to 100.
            barTop = bounds.top + shadowHeight;
            // The gradient is rebuilt from the current bounds each time, so it follows size
            // changes without extra bookkeeping.
            shadow.setShader(new LinearGradient(0, bounds.top, 0, barTop, Color.TRANSPARENT, 0x55000000, Shader.TileMode.CLAMP));
            canvas.drawRect(bounds.left, bounds.top, bounds.right, barTop, shadow);
        }
        canvas.drawRect(bounds.left, barTop, bounds.right, bounds.bottom, fill);
    }

    @Override
    public void setAlpha(int alpha) {
        fill.setAlpha(alpha);
        shadow.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the bar is filtered; the shadow strip keeps its own colours.
        fill.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported translucent because the strip fades to transparent and alpha can make the bar
        // see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
