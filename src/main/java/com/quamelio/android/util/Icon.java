/*
 * Loads a bitmap from a file path and, when the image's shape marks it as a horizontal strip,
 * treats it as square frames as wide as the image is high, so draw can cut one frame out by index.
 * The frame layout is fixed at construction. A failed decode leaves a null bitmap, which makes an
 * empty icon that reports 0 by 0 and draws nothing.
 */
package com.quamelio.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.quamelio.android.layout.PaintCanvas;

/**
 * An image read from a file. An image whose width is a whole multiple, 2 or more, of its height
 * is a strip of square animation frames.
 */
public class Icon
{
    /**
     * Null when the file could not be decoded.
     */
    private final Bitmap bitmap;
    private final int frameWidth;
    private final int frameCount;

    private Icon(final Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap == null) {
            frameWidth = 0;
            frameCount = 1;
        }
        else if (bitmap.getHeight() > 0 && bitmap.getWidth() % bitmap.getHeight() == 0 && bitmap.getWidth() / bitmap.getHeight() >= 2) {
            // A 24 by 12 image gives 24 % 12 = 0 and 24 / 12 = 2, so it becomes two frames 12
            // wide. A 30 by 12 or a 12 by 12 image stays one frame. The height is checked first so
            // the division never sees zero.
            frameWidth = bitmap.getHeight();
            frameCount = bitmap.getWidth() / bitmap.getHeight();
        }
        else {
            frameWidth = bitmap.getWidth();
            frameCount = 1;
        }
    }

    /**
     * The name is an image file's path, bare or between two '$' marks. An empty name gives null,
     * and a file that can't be read gives an empty icon.
     */
    public static Icon fromString(String name) {
        // Both marks must be present and the name must be at least two characters long, so "$"
        // alone or "$a" stays as it is. "$$" strips to empty and gives null.
        if (name.length() >= 2 && name.charAt(0) == '$' && name.charAt(name.length() - 1) == '$') {
            name = name.substring(1, name.length() - 1);
        }
        if (name.length() == 0) {
            return null;
        }
        return new Icon(BitmapFactory.decodeFile(name));
    }

    public int getWidth() {
        return frameWidth;
    }

    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    public boolean isEmpty() {
        return bitmap == null;
    }

    /**
     * Draws frame % count, or the first frame without animate, with its top-left corner at
     * (x, y). An empty icon draws nothing.
     */
    public static void draw(final Icon icon, final boolean animate, final int frame, final PaintCanvas canvas, final int x, final int y, final int anchor) {
        if (icon != null && !icon.isEmpty()) {
            // floorMod keeps any frame number in range: frame 3 of 2 picks frame 1 at left 12, and
            // frame -1 also picks frame 1.
            final int left = animate ? Math.floorMod(frame, icon.frameCount) * icon.frameWidth : 0;
            canvas.drawBitmap(icon.bitmap, new Rect(left, 0, left + icon.frameWidth, icon.getHeight()), x, y);
        }
    }
}
