/*
 * Sets up each drawing test. Before each test it writes the icon strip to a file, loads it back
 * through Icon, and puts a PaintCanvas over a blank bitmap. Subclasses draw through canvas and
 * then read the result back with pixel, count and ink, which compare only the RGB bits.
 */
package com.quamelio.android.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.quamelio.android.util.Icon;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * What the tests share: a white 240 by 320 bitmap drawn into through a PaintCanvas, as an app's
 * view joins them, a Paint without anti-aliasing so that drawn colours stay exact, and an icon
 * file that is a strip of two 12 px frames, red and then blue.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class DrawingCase
{
    /**
     * Written fresh before every test, since FileOutputStream overwrites it. Icon.fromString reads
     * it back from this path.
     */
    static final String ICON_FILE = "target/testdisc.png";
    /**
     * Colours in PaintCanvas form, without alpha, to compare with what pixel returns.
     */
    static final int RED = 0xFF0000;
    static final int BLUE = 0x0000FF;

    Bitmap bitmap;
    Paint paint;
    PaintCanvas canvas;
    Icon icon;

    @Before
    public void setUp() throws Exception {
        final Bitmap strip = Bitmap.createBitmap(24, 12, Bitmap.Config.ARGB_8888);
        strip.eraseColor(Color.RED);
        final Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // Repaints the right half blue and leaves the left 12 by 12 red, so frame 0 is red and
        // frame 1 is blue.
        new Canvas(strip).drawRect(12, 0, 24, 12, blue);
        try (OutputStream out = new FileOutputStream(ICON_FILE)) {
            // PNG is lossless, so the decoded frames keep exactly the drawn colours.
            strip.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        icon = Icon.fromString(ICON_FILE);
        paint = new Paint();
        paint.setTextSize(12.0f);
        bitmap = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        newCanvas();
    }

    /** Clears the bitmap to white and starts a new frame with no clip. */
    void newCanvas() {
        bitmap.eraseColor(Color.WHITE);
        // A new PaintCanvas saves this fresh Canvas, so no clip from an earlier draw carries over.
        canvas = new PaintCanvas(new Canvas(bitmap), paint);
    }

    int pixel(final int x, final int y) {
        // Drops the alpha byte so opaque pixels compare equal to 0xRRGGBB constants.
        return bitmap.getPixel(x, y) & 0xFFFFFF;
    }

    /** The number of pixels of one colour in the box. */
    int count(final int color, final int x, final int y, final int width, final int height) {
        int count = 0;
        // The box must lie inside the 240 by 320 bitmap, because getPixel throws for coordinates
        // outside it.
        for (int i = x; i < x + width; ++i) {
            for (int j = y; j < y + height; ++j) {
                if (pixel(i, j) == color) {
                    ++count;
                }
            }
        }
        return count;
    }

    /** The number of pixels in the box that are not white. */
    int ink(final int x, final int y, final int width, final int height) {
        // Area minus white pixels, so any other colour, including anti-aliased grey, counts as
        // ink: a 10 by 10 box with 3 non-white pixels gives 3.
        return width * height - count(0xFFFFFF, x, y, width, height);
    }
}
