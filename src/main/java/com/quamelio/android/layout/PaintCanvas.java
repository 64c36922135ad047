/*
 * Wraps one Canvas and one Paint that the caller also holds, so colour, stroke width and fill
 * style set here change that Paint for every later draw and measure. The constructor saves the
 * canvas state once. setClip goes back to that save before it clips again, so it can widen the
 * clip. clipRect only narrows the current clip, and the narrowing lasts until the next setClip.
 */
package com.quamelio.android.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The drawing surface MessageLayout draws through, in the manner of J2ME's Graphics: colors are
 * 0xRRGGBB, boxes take a width and height, and text is placed by its top and an anchor. It draws
 * onto an app's Canvas with the Paint that MessageLayout measures text with.
 */
public class PaintCanvas
{
    /** Anchor bit: x is the horizontal centre of the text. */
    private static final int HCENTER = 1;
    /** Anchor bit: x is the right edge of the text. */
    private static final int RIGHT = 8;

    private final Canvas canvas;
    private final Paint paint;
    /**
     * The save level that setClip restores to; after each restore it takes a fresh save, so clips
     * set through setClip never stack.
     */
    private int saveCount;

    public PaintCanvas(final Canvas canvas, final Paint paint) {
        this.canvas = canvas;
        this.paint = paint;
        saveCount = canvas.save();
    }

    public void setColor(final int color) {
        // Forces the alpha byte to 0xFF, so any alpha bits in the argument are overwritten:
        // 0x3060A0 becomes the opaque 0xFF3060A0.
        paint.setColor(0xFF000000 | color);
    }

    public void setStrokeWidth(final float width) {
        paint.setStrokeWidth(width);
    }

    public void fillRect(final int x, final int y, final int width, final int height) {
        // The shared Paint may be left in another style by other code, so fill is set before every
        // box.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, y, x + width, y + height, paint);
    }

    /**
     * The outline covers width + 1 by height + 1 pixels, so a width or height of 0 draws a line
     * and both 0 draw one pixel.
     */
    public void drawRect(final int x, final int y, final int width, final int height) {
        // Four one-pixel filled strips (top, bottom, left, right) stand in for a stroked
        // rectangle, so the outline does not depend on the stroke width. With x 0 and width 19,
        // the right strip sits at x 19.
        fillRect(x, y, width + 1, 1);
        fillRect(x, y + height, width + 1, 1);
        fillRect(x, y, 1, height + 1);
        fillRect(x + width, y, 1, height + 1);
    }

    public void drawLine(final int x1, final int y1, final int x2, final int y2) {
        // Uses the Paint's current stroke width and whichever style was set last.
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    /**
     * y is the top of the text. The anchor's HCENTER and RIGHT bits move x to the centre or the
     * right edge of the text; otherwise x is its left edge.
     */
    public void drawString(final String s, int x, final int y, final int anchor) {
        if ((anchor & HCENTER) != 0) {
            // The width is cast before halving, so a 25.6 px wide string moves x left by 25 / 2 =
            // 12.
            x -= (int)paint.measureText(s) / 2;
        }
        else if ((anchor & RIGHT) != 0) {
            x -= (int)paint.measureText(s);
        }
        paint.setStyle(Paint.Style.FILL);
        // Canvas.drawText places text by its baseline. The ascent is negative, so subtracting it
        // moves from the top down to the baseline: a top of 10 with ascent -11.1 draws at 21.1.
        canvas.drawText(s, x, y - paint.getFontMetrics().ascent, paint);
    }

    /** Draws the source part of bitmap with its top-left corner at (x, y). */
    public void drawBitmap(final Bitmap bitmap, final Rect source, final int x, final int y) {
        // The destination is the same size as the source, so the bitmap is never scaled. A null
        // Paint draws with default settings.
        canvas.drawBitmap(bitmap, source, new Rect(x, y, x + source.width(), y + source.height()), null);
    }

    /** Replaces the clip with the box. */
    public void setClip(final int x, final int y, final int width, final int height) {
        // Restoring first drops every earlier clip, so the new box can be larger than the old one,
        // which clipRect alone cannot achieve.
        canvas.restoreToCount(saveCount);
        saveCount = canvas.save();
        canvas.clipRect(x, y, x + width, y + height);
    }

    /** Narrows the clip to its intersection with the box. */
    public void clipRect(final int x, final int y, final int width, final int height) {
        // No restore follows, so this narrowing stays until the next setClip.
        canvas.clipRect(x, y, x + width, y + height);
    }
}
