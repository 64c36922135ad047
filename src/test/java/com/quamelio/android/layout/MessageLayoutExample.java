/*
 * Builds one sample screen through the whole drawing path: a placeholder icon file, a background
 * fill, a card header, a message list parsed from delimited chat lines, a score table and a button
 * bar. All of them draw into the same bitmap in that order, so later parts paint over earlier
 * ones. The row heights from parsing are summed into the list's total height, and the index that
 * parsing returns picks the selected message. Nothing is asserted; only the row count and the
 * selection are printed.
 */
package com.quamelio.android.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.quamelio.android.util.Icon;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Does an app's part: draws one chat card into a 240 by 320 bitmap, as a view's onDraw would,
 * and writes it to target/example.png. Run it with: mvn -q test -Dtest=MessageLayoutExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageLayoutExample
{
    @Test
    public void drawChatCard() throws Exception {
        // The file must exist before the chat lines and the table load the icon by this path.
        writeDiscStrip("target/disc.png");
        final Bitmap bitmap = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        // Anti-aliased here, unlike DrawingCase, because no pixel of this image is compared.
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(12.0f);
        final PaintCanvas canvas = new PaintCanvas(new Canvas(bitmap), paint);
        // One text row's height, reused below to size the header, the list rows and the table
        // rows.
        final int fontHeight = MessageLayout.getTextLineHeight(paint);
        canvas.setColor(0xF4F0E8);
        canvas.fillRect(0, 0, 240, 320);
        // One-element state array handed to the header and later to the button bar.
        final int[] states = { 0 };
        MessageLayout.drawCardHeader(null, canvas, 0, 0, 240, 320, paint, fontHeight, fontHeight + 2, "Lobby chat", 0xFFFFFF, 0x3060A0, 0x204070, 0xC0D0F0, 0x102040, 0, 0x000000, 0xFFFFFF, 0xD0D0D0, 0x606060, true, states, true, true, 0x808080, 0, 20, 0, false, "L", "R");

        // The first line is skipped as a header, as in the tests. Fields are id, colour, author
        // icon path, author and text, then an optional author colour and right-to-left flag.
        // Message 3 repeats message 2's author and text, so parsing drops it, just as the tests
        // expect for a repeat.
        final String[] lines = {
            "header",
            "1|303030|target/disc.png|Ann:|Hello $target/disc.png$ everyone!|A03030|0",
            "2|303030||Bob:|Hi Ann, this message is long enough that it has to wrap onto a second row.",
            "3|303030||Bob:|Hi Ann, this message is long enough that it has to wrap onto a second row.",
            "4|303030|target/disc.png|Ann:|See you at the table below.|A03030|0",
        };
        final Vector rows = new Vector();
        // The returned index is the row where the selected message starts after lines are dropped
        // and long text is wrapped.
        final int selected = MessageLayout.parseMessages(lines, rows, 0, 220, '|', '\\', paint, fontHeight, true);
        int totalHeight = 0;
        for (int i = 0; i < rows.size(); ++i) {
            // Element 3 of each row is an int array whose second value is that row's height in
            // pixels.
            totalHeight += ((int[])((Object[])rows.elementAt(i))[3])[1];
        }
        // The list sits just below the header at y fontHeight + 8 and is 224 by 170.
        // countSpannedRows supplies how many rows the selected message covers.
        MessageLayout.drawVerticalScrollRows(canvas, 6, fontHeight + 8, 224, 170, null, 0, MessageLayout.countSpannedRows(rows, selected), new int[1], 2, new int[1], paint, fontHeight, 0, rows.size(), selected, totalHeight, rows, 0x3060A0, 0xFFF0B0, 0, 0);

        final Icon disc = Icon.fromString("target/disc.png");
        final String[][] cells = { { "", "Ann", "12", "won" }, { "", "Bob", "9", "lost" }, { "", "Cy", "7", "lost" } };
        final int rowHeight = fontHeight + 4;
        MessageLayout.drawGridTable(cells, new Icon[] { disc, null, null }, new boolean[] { false, true, true }, 3, 1, new int[] { rowHeight, rowHeight, rowHeight }, paint, fontHeight, canvas, 6, 200, 226, rowHeight * 3 + 2, 0, 100, 60, 60, 0x000000, 0xFFFFFF, 0xFFFFFF, 0x3060A0, 0x000000, 0xE8E8F8, 0xFFFFFF, 0x3060A0, 0x000000, 0xF8E8E8, 0xFFFFFF, 0x3060A0, 0xA0A0A0, 0, 20, new int[1], 2, 0, null, 0, false);

        // Restores the full-screen clip before the button bar, replacing any clip left by the
        // calls above.
        canvas.setClip(0, 0, 240, 320);
        // The bar sits at y 312 near the bottom and uses the same states array as the header.
        MessageLayout.drawButtonBar(1, 1, 0, states, "Send", "Close", paint, fontHeight, canvas, 4, 312, 228, 0x40A040, 0x206020, 0xFFFFFF, 0xFFFF80, 0, 0, -1, 0, 0, 0, 0, false, false);

        try (OutputStream out = new FileOutputStream("target/example.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("rows: " + rows.size() + ", selected row: " + selected);
    }

    /** A placeholder icon: a strip of two 12 px frames, a red disc and a blue disc. */
    private static void writeDiscStrip(final String path) throws Exception {
        // 24 by 12, so Icon splits it into two 12 px frames.
        final Bitmap strip = Bitmap.createBitmap(24, 12, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(strip);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        // A radius of 5 about each frame's centre leaves a transparent margin around each disc.
        canvas.drawCircle(6, 6, 5, paint);
        paint.setColor(Color.BLUE);
        canvas.drawCircle(18, 6, 5, paint);
        try (OutputStream out = new FileOutputStream(path)) {
            strip.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
