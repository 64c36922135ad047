/*
 * Checks MessageLayout's parsing, wrapping, measuring and drawing by drawing into DrawingCase's
 * bitmap and reading the pixels back. The helpers drawMessages, drawTable and drawButtons fix most
 * of the long argument lists, so each test varies only the selection, scroll state, direction or
 * height. Scroll positions live in one-element int arrays that the draw calls update in place.
 * Their boolean result is true while the position has not yet reached its target after a step, so
 * tests chain calls on one array to follow the steps. The Paint is not anti-aliased, so exact
 * counts hold, such as 144 pixels for one 12 by 12 frame.
 */
package com.quamelio.android.layout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import com.quamelio.android.util.Icon;

import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;

import org.junit.Test;

/** One test for each job of ../shared/jobs.md, then the rules that the jobs rest on. */
public class MessageLayoutTest extends DrawingCase
{
    @Test
    public void colourShadesAndMaths() {
        // parseArgbParts takes hex digits without a leading mark and gives four shades, darkest
        // first, ending with the colour itself.
        assertArrayEquals(new int[] { 0xAD0000, 0xC50000, 0xE00000, 0xFF0000 }, MessageLayout.parseArgbParts("ff0000"));
        // Raising 0x80 (128) by 25 percent gives 160, which is 0xA0, in every channel.
        assertEquals(0xA0A0A0, MessageLayout.adjustBrightness(0x808080, 25));
        // The mean of each channel rounds down: (255 + 0) / 2 = 127, which is 0x7F.
        assertEquals(0x7F0000, MessageLayout.averageColor(0xFF0000, 0x000000));
    }

    @Test
    public void textMetricsAndColumnWidth() {
        final Paint.FontMetrics metrics = paint.getFontMetrics();
        // The line height is descent minus the negative ascent, plus 4 px, truncated to an int.
        assertEquals((int)(metrics.descent - metrics.ascent + 4.0f), MessageLayout.getTextLineHeight(paint));
        final int narrow = (int)paint.measureText("ab");
        final int wide = MessageLayout.measureTextWidth(paint, "abcdef");
        assertEquals((int)paint.measureText("abcdef"), wide);
        // With 0 the width comes from "ab" plus 10; with 2 it is twice the width of "abcdef" plus
        // 16.
        assertEquals(narrow + 10, MessageLayout.measureColumnWidth(paint, 0, "ab", "abcdef"));
        assertEquals(wide * 2 + 16, MessageLayout.measureColumnWidth(paint, 2, "ab", "abcdef"));
    }

    @Test
    public void markupBecomesWordsSeparatorsIconsAndBreaks() {
        // '\r' becomes the Integer 1 token, each space becomes its own " " token, and the comma
        // stays attached to its word.
        final Object[] tokens = MessageLayout.tokenizeMarkup("Hi, $" + ICON_FILE + "$ you\rnext");
        assertEquals(7, tokens.length);
        assertEquals(Arrays.asList("Hi,", " "), Arrays.asList(tokens).subList(0, 2));
        // The name between '$' marks loads the 24 by 12 strip, so the token is an Icon one 12 px
        // frame wide.
        assertEquals(12, ((Icon)tokens[2]).getWidth());
        assertEquals(Arrays.asList(" ", "you", 1, "next"), Arrays.asList(tokens).subList(3, 7));
    }

    @Test
    public void tokensWrapIntoLinesWithBounds() {
        // The limit fits "aaa bbb " exactly, so the trailing space stays on line one and "ccc"
        // moves down.
        final int maxWidth = MessageLayout.measureTextWidth(paint, "aaa bbb ");
        final Object[][] lines = MessageLayout.wrapLines(MessageLayout.tokenizeMarkup("aaa bbb ccc"), 0, maxWidth, paint, false);
        assertEquals(2, lines.length);
        assertArrayEquals(new Object[] { "aaa", " ", "bbb", " " }, lines[0]);
        assertArrayEquals(new Object[] { "ccc" }, lines[1]);
        // computeTextBounds gives width then height. A line of text alone takes the height passed
        // in, 15.
        assertArrayEquals(new int[] { MessageLayout.measureTextWidth(paint, "ccc"), 15 }, MessageLayout.computeTextBounds(lines[1], paint, 15));
        // With an icon the height becomes the icon's 12 instead of 5, and the width is 14 more
        // than the text alone, 2 more than the 12 px frame.
        assertArrayEquals(new int[] { MessageLayout.measureTextWidth(paint, "ab") + 14, 12 }, MessageLayout.computeTextBounds(new Object[] { "ab", icon }, paint, 5));
    }

    @Test
    public void chatLinesBecomeRowsWithSelectionOnFirstRow() {
        final Vector rows = new Vector();
        // '~' is the escape character here, so "An~n" unescapes to "Ann". Ann's text wraps at 100
        // px, Bob's line names the icon and an author colour, and Cy's line has an author colour
        // with no flag.
        final String[] lines = { "header", "1|102030||An~n|one two three four five six seven eight", "2|102030|" + ICON_FILE + "|Bob|Hi|A03030|0", "3|102030||Cy|Yo|C03030" };
        // The call returns 0, the first row, where Ann's message starts.
        final int selected = MessageLayout.parseMessages(lines, rows, 1, 100, '|', '~', paint, 16, false);
        assertEquals(0, selected);
        final Object[] first = (Object[])rows.elementAt(0);
        // Element 4 holds the author only on a message's first row; element 5 holds the author
        // icon, null when the icon field is empty.
        assertEquals("Ann", first[4]);
        assertNull(first[5]);
        // Continuation rows of a wrapped message carry no author.
        assertNull(((Object[])rows.elementAt(1))[4]);
        final int spanned = MessageLayout.countSpannedRows(rows, 0);
        assertTrue(spanned >= 2);
        // Bob and Cy add one row each after the rows of Ann's message.
        assertEquals(spanned + 2, rows.size());
        final Object[] bob = (Object[])rows.elementAt(spanned);
        assertEquals("Bob", bob[4]);
        assertEquals(12, ((Icon)bob[5]).getWidth());
        // Element 6 holds the author colour's shades, as parseArgbParts gives them.
        assertArrayEquals(MessageLayout.parseArgbParts("A03030"), (int[])bob[6]);
        // An author colour with no right-to-left flag still shows the message.
        final Object[] last = (Object[])rows.lastElement();
        assertEquals("Cy", last[4]);
        assertArrayEquals(MessageLayout.parseArgbParts("C03030"), (int[])last[6]);
    }

    /** Parses messages by Ann with an icon, Bob, and Cy over several rows, and draws them 200 wide. */
    boolean drawMessages(final int selected, final int[] scroll, final int scrollSpeed, final int direction, final int height) {
        final Vector rows = new Vector();
        // The empty first line is the header. Cy's alphabet wraps over several rows at 100 px,
        // which pushes the selected message below a short view.
        final String[] lines = { "", "1|000000|" + ICON_FILE + "|Ann|Hi", "2|000000||Bob|Yo", "3|000000||Cy|a b c d e f g h i j k l m n o p q r s t u v w x y z" };
        MessageLayout.parseMessages(lines, rows, 0, 100, '|', '~', paint, 16, true);
        int totalHeight = 0;
        for (int i = 0; i < rows.size(); ++i) {
            totalHeight += ((int[])((Object[])rows.elementAt(i))[3])[1];
        }
        // The list is 200 wide at (0, 0) with 16 px rows. direction 1 mirrors the layout, as the
        // icon position checks below show.
        return MessageLayout.drawVerticalScrollRows(canvas, 0, 0, 200, height, null, 0, MessageLayout.countSpannedRows(rows, selected), scroll, scrollSpeed, new int[1], paint, 16, 0, rows.size(), selected, totalHeight, rows, BLUE, 0x80C080, 0, direction);
    }

    @Test
    public void messageListDrawsAuthorIconHighlightAndRightToLeft() {
        assertFalse(drawMessages(0, new int[1], 2, 0, 100));
        // The whole 12 by 12 red frame lands in a 12 px wide box at x 1, so the icon sits 1 px in
        // from the left.
        assertEquals(144, count(RED, 1, 0, 12, 40));
        // 16 * 2 / 3 = 10 lies inside the first 16 px row, which is selected, and x 150 lies right
        // of its text, where 0x80C080 shows.
        assertEquals(0x80C080, pixel(150, 16 * 2 / 3));
        assertTrue(ink(14, 0, 40, 30) > 0);
        newCanvas();
        drawMessages(0, new int[1], 2, 1, 100);
        assertEquals(0, count(RED, 1, 0, 12, 40));
        // Mirrored, the frame starts at 200 - 1 - 12 = 187.
        assertEquals(144, count(RED, 187, 0, 12, 40));
    }

    @Test
    public void textLinesScrollToSelectedLineAndAlign() {
        final Vector lines = new Vector();
        lines.addElement(new Object[] { "abc" });
        lines.addElement(new Object[] { "def" });
        lines.addElement(new Object[] { "ghi" });
        final int width = MessageLayout.measureTextWidth(paint, "ghi");
        final int[] scroll = new int[1];
        canvas.setColor(0x000000);
        assertFalse(MessageLayout.drawHorizontalScrollRows(lines, new int[] { width, width, width }, new int[] { 20, 20, 20 }, paint, 16, canvas, 0, 0, 100, 40, 0x000000, BLUE, 0, 2, 3, 0, scroll, 100, 1));
        // The target is 60 - 40 = 40, which puts the last line's bottom at the box's bottom, and
        // it is reached in this one call.
        assertEquals(40, scroll[0]);
        // The text is drawn against the right edge: there is ink in the right-most width pixels
        // and none to their left.
        assertTrue(ink(100 - width, 0, width, 20) > 0);
        assertEquals(0, ink(0, 0, 100 - width, 40));
    }

    /** Draws a three-row table 200 wide with row 2 selected, Ann's row with the icon. */
    boolean drawTable(final int direction, final int[] scroll, final int height) {
        final String[][] cells = { { "", "Ann", "12", "won" }, { "", "Bob", "9", "lost" }, { "", "Cy", "7", "lost" } };
        return MessageLayout.drawGridTable(cells, new Icon[] { icon, null, null }, new boolean[3], 3, 2, new int[] { 20, 20, 20 }, paint, 16, canvas, 0, 0, 200, height, 0, 80, 60, 60, 0x000000, 0xFFFFFF, 0xFFFFFF, 0x2040C0, 0x000000, 0, 0xFFFFFF, 0x2040C0, 0x000000, 0, 0xFFFFFF, 0x2040C0, 0x000000, 0, 20, scroll, 1, direction, null, 0, true);
    }

    @Test
    public void tableDrawsSelectedRowAndMirrors() {
        // 62 px fits three 20 px rows plus 2, so no scroll step is needed and the call returns
        // false.
        assertFalse(drawTable(0, new int[1], 62));
        // (70, 50) falls in the selected third row, which is filled 0x2040C0.
        assertEquals(0x2040C0, pixel(70, 50));
        // Ann's icon sits 1 px in from the left and 1 px down from the top.
        assertEquals(144, count(RED, 1, 1, 12, 20));
        newCanvas();
        drawTable(1, new int[1], 62);
        // Mirrored, the same point moves across the 200 px width from x 70 to x 130.
        assertEquals(0x2040C0, pixel(130, 50));
        // The mirrored icon starts at 200 - 1 - 12 = 187.
        assertEquals(144, count(RED, 187, 1, 12, 20));
    }

    @Test
    public void wideCellTextScrollsAndLabelBoxReturnsBounds() {
        final String text = "a label far too wide for its cell";
        final int[] before = new int[48 * 20];
        final int[] after = new int[48 * 20];
        // The two calls differ only in the 10 passed instead of 0, and the strip right of the icon
        // must change between them.
        MessageLayout.drawSingleLineCell(icon, text, paint, 16, canvas, 0, 0, 60, 20, 0x000000, 0, 0, 0, 0, 0, false, false, false, true);
        assertEquals(144, count(RED, 0, 0, 12, 20));
        // Copies the 48 by 20 strip right of the 12 px icon, x 12 to 59.
        bitmap.getPixels(before, 0, 48, 12, 0, 48, 20);
        newCanvas();
        MessageLayout.drawSingleLineCell(icon, text, paint, 16, canvas, 0, 0, 60, 20, 0x000000, 0, 10, 0, 0, 0, false, false, false, true);
        bitmap.getPixels(after, 0, 48, 12, 0, 48, 20);
        assertFalse(Arrays.equals(before, after));
        newCanvas();
        // drawLabelBox returns the box it was given as x, y, width, height, and fills it with
        // 0x2040C0.
        assertArrayEquals(new int[] { 5, 30, 60, 20 }, MessageLayout.drawLabelBox(canvas, 5, 30, 60, 20, 0x2040C0, 0xFFFFFF, "Hi", paint, 16, 0, 0, 0, 20, 0, false, true));
        assertEquals(0x2040C0, pixel(8, 40));
    }

    int[][] drawButtons(final int visible, final int secondButton) {
        // The bar is 200 wide at y 100. The state array holds 2, which is what makes the second
        // button draw in 0x206020 below.
        return MessageLayout.drawButtonBar(visible, secondButton, 0, new int[] { 2 }, "OK", "Cancel", paint, 16, canvas, 0, 100, 200, 0x40A040, 0x206020, 0xFFFFFF, 0xFFFF80, 0, 0, -1, 0, 0, 0, 0, false, true);
    }

    @Test
    public void buttonBarDrawsPressedSecondButtonAndReturnsBounds() {
        final int[][] bounds = drawButtons(1, 1);
        final int[] first = bounds[0];
        final int[] second = bounds[1];
        // The buttons do not overlap and have the same width.
        assertTrue(first[0] + first[2] <= second[0]);
        assertEquals(first[2], second[2]);
        assertTrue(count(0x40A040, first[0], first[1], first[2], first[3]) > 0);
        // Each button shows only one of the two fills: 0x40A040 on the first and 0x206020 on the
        // second.
        assertEquals(0, count(0x206020, first[0], first[1], first[2], first[3]));
        assertTrue(count(0x206020, second[0], second[1], second[2], second[3]) > 0);
        assertEquals(0, count(0x40A040, second[0], second[1], second[2], second[3]));
    }

    @Test
    public void cardHeaderDrawsTitleAndButtons() {
        final int fontHeight = MessageLayout.getTextLineHeight(paint);
        // Returns three boxes; index 0 lies right of index 2, which lies right of index 1.
        final int[][] buttons = MessageLayout.drawCardHeader(null, canvas, 0, 0, 200, 150, paint, fontHeight, fontHeight + 2, "Title", 0xFFFFFF, 0x3060A0, 0x204070, 0xC0D0F0, 0x102040, 0, 0x000000, 0xFFFFFF, 0xD0D0D0, 0x606060, true, new int[] { 0 }, true, false, 0x808080, 0, 20, 0, true, "L", "R");
        final int[] close = buttons[0];
        assertTrue(close[0] > buttons[2][0] && buttons[2][0] > buttons[1][0]);
        // The centre of the close box, found with (size - 1) / 2, is black.
        assertEquals(0x000000, pixel(close[0] + (close[2] - 1) / 2, close[1] + (close[3] - 1) / 2));
        assertTrue(count(0x000000, buttons[1][0], buttons[1][1], buttons[1][2], buttons[1][3]) > 0);
        assertTrue(count(0x000000, buttons[2][0], buttons[2][1], buttons[2][2], buttons[2][3]) > 0);
        // The band 3 px in from the top-left corner holds both 0x3060A0 and white.
        assertTrue(count(0x3060A0, 3, 3, 60, fontHeight - 2) > 0);
        assertTrue(count(0xFFFFFF, 3, 3, 60, fontHeight - 2) > 0);
    }

    @Test
    public void boxesPanelsBarsAndThumb() {
        final int light = 0xC0C0FF;
        final int dark = 0x000040;
        // The light colour runs along the top and left edges and the dark along the bottom and
        // right, with the fill inside. Corner (0, 0) stays white, and (1, 8) takes the average of
        // light and dark.
        MessageLayout.drawBevelBox(canvas, 0, 0, 20, 10, light, dark, 0x00FF00);
        assertEquals(light, pixel(5, 0));
        assertEquals(light, pixel(0, 5));
        assertEquals(dark, pixel(5, 9));
        assertEquals(dark, pixel(19, 5));
        assertEquals(0x00FF00, pixel(5, 5));
        assertEquals(0xFFFFFF, pixel(0, 0));
        assertEquals(MessageLayout.averageColor(light, dark), pixel(1, 8));
        // The 0x808080 shadow lies on the right edge at x 49, and the dark edge lies two pixels
        // in, at x 47.
        MessageLayout.drawShadowedBox(canvas, 30, 0, 20, 10, 0x00FF00, light, dark, true, 0x808080);
        assertEquals(0x808080, pixel(49, 5));
        assertEquals(dark, pixel(47, 5));
        // The top row is brightened to 0xA0A0A0, and the bottom row's blue channel falls below
        // 0x80.
        MessageLayout.drawStripedBar(canvas, 110, 0, 20, 20, 0x808080, 50, false, false, false, false, false);
        assertEquals(0xA0A0A0, pixel(115, 0));
        assertTrue((pixel(115, 19) & 0xFF) < 0x80);
        // All 100 pixels of the 10 by 10 box at (88, 28) are red, so the icon frame lies near the
        // panel's lower right.
        MessageLayout.drawPanel(canvas, 60, 0, 40, 40, dark, light, true, 0x00FF00, icon, 9, 0);
        assertEquals(100, count(RED, 88, 28, 10, 10));
        // With these values one mark at x 141 covers y 40 to 59, 20 px, with white at 39 and at
        // 60.
        MessageLayout.drawTickMarks(canvas, 140, 0, 4, 100, 20, 5, 2, BLUE);
        assertEquals(0xFFFFFF, pixel(141, 39));
        assertEquals(BLUE, pixel(141, 40));
        assertEquals(BLUE, pixel(141, 59));
        assertEquals(0xFFFFFF, pixel(141, 60));
    }

    @Test
    public void alphaIsScaledOnACopy() {
        final Bitmap source = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        // The copy gets alpha 128, within 1 for rounding, while the source keeps 255.
        final Bitmap copy = MessageLayout.applyAlpha(source, 128);
        assertEquals(128, Color.alpha(copy.getPixel(1, 1)), 1);
        assertEquals(255, Color.alpha(source.getPixel(1, 1)));
    }

    // The rules that the jobs rest on.

    @Test
    public void parseMessagesDropsBadRepeatedAndEmptyLines() {
        final Vector rows = new Vector();
        final String[] lines = { "", "1|zz||A|bad", "2|000000||A|kept", "3|000000||A|kept", "4|000000||B|" };
        assertEquals(0, MessageLayout.parseMessages(lines, rows, 0, 200, '|', '~', paint, 16, true));
        assertEquals(1, rows.size());
        assertEquals("2", ((Object[])rows.elementAt(0))[0]);
        // A lone header line gives -1.
        assertEquals(-1, MessageLayout.parseMessages(new String[] { "" }, rows, 0, 200, '|', '~', paint, 16, true));
    }

    @Test
    public void parseMessagesKeepsFiftyRowsAndMovesSelection() {
        final String[] lines = new String[58];
        lines[0] = "";
        for (int i = 1; i < lines.length; ++i) {
            // Every message has its own text, so none is dropped as a repeat.
            lines[i] = i + "|000000||A|m" + i;
        }
        final Vector rows = new Vector();
        // 57 messages leave the last 50 rows, ids 8 to 57. Selection 40 comes back as 33, seven
        // lower, matching the seven rows dropped.
        assertEquals(33, MessageLayout.parseMessages(lines, rows, 40, 200, '|', '~', paint, 16, false));
        assertEquals(50, rows.size());
        assertEquals("8", ((Object[])rows.elementAt(0))[0]);
    }

    @Test
    public void rightToLeftFlagReversesOnlyUnderRightToLeftLocale() {
        final Locale locale = Locale.getDefault();
        // The last two fields are the colour 000000 and the right-to-left flag 1.
        final String[] lines = { "", "1|000000||A|one two|000000|1" };
        final Vector rows = new Vector();
        try {
            Locale.setDefault(new Locale("ar"));
            MessageLayout.parseMessages(lines, rows, 0, 200, '|', '~', paint, 16, true);
            // Under Arabic the flag reverses the token order stored in element 2.
            assertArrayEquals(new Object[] { "two", " ", "one" }, (Object[])((Object[])rows.elementAt(0))[2]);
            Locale.setDefault(Locale.ENGLISH);
            // A second parse into the same vector leaves the unreversed tokens at row 0.
            MessageLayout.parseMessages(lines, rows, 0, 200, '|', '~', paint, 16, true);
            assertArrayEquals(new Object[] { "one", " ", "two" }, (Object[])((Object[])rows.elementAt(0))[2]);
        }
        finally {
            // Restores the JVM default so later tests do not run under another locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void tokenizeMarkupNeedsThreeCharacterIconNamesAndKeepsPunctuation() {
        // Text between '$' marks that is shorter than three characters is not an icon; it stays as
        // text, split at the second '$'.
        assertArrayEquals(new Object[] { "$ab", "$", " ", "x" }, MessageLayout.tokenizeMarkup("$ab$ x"));
        // A word ends after ',', '.' or ';', the mark stays on the left word, and no space token
        // is added.
        assertArrayEquals(new Object[] { "a,", "b.", "c;", "d" }, MessageLayout.tokenizeMarkup("a,b.c;d"));
    }

    @Test
    public void wrapLinesCutsLongWordsAndBreaksAtMarker() {
        final String word = "abcdefghijklmnop";
        final int maxWidth = MessageLayout.measureTextWidth(paint, "abcdefgh");
        // A single word wider than the limit is cut where one more character would overflow, and
        // the rest goes onto the next line.
        final Object[][] lines = MessageLayout.wrapLines(new Object[] { word }, 0, maxWidth, paint, false);
        final String head = (String)lines[0][0];
        assertEquals(word, head + lines[1][0]);
        assertTrue(MessageLayout.measureTextWidth(paint, head) <= maxWidth);
        assertTrue(MessageLayout.measureTextWidth(paint, word.substring(0, head.length() + 1)) > maxWidth);
        // The Integer 1 token forces a break even though both words fit in 200 px.
        assertEquals(2, MessageLayout.wrapLines(new Object[] { "a", 1, "b" }, 0, 200, paint, false).length);
    }

    @Test
    public void iconStripDrawsChosenFrameAndUnreadableFileIsEmpty() {
        // With animate, frame 3 of 2 is frame 1, blue; without it, frame 0, red.
        Icon.draw(icon, true, 3, canvas, 0, 0, 20);
        Icon.draw(icon, false, 3, canvas, 20, 0, 20);
        assertEquals(144, count(BLUE, 0, 0, 12, 12));
        assertEquals(144, count(RED, 20, 0, 12, 12));
        final Icon missing = Icon.fromString("$target/missing.png$");
        assertTrue(missing.isEmpty());
        // An unreadable file gives an empty icon, not null; only an empty name gives null.
        assertEquals(0, missing.getWidth() + missing.getHeight());
        assertNull(Icon.fromString(""));
    }

    @Test
    public void buttonBarHiddenOrWithOneButton() {
        final int[][] hidden = drawButtons(0, 1);
        // When hidden, both boxes are zero-sized at the bar's x and y, and nothing is drawn
        // anywhere.
        assertArrayEquals(new int[] { 0, 100, 0, 0 }, hidden[0]);
        assertArrayEquals(new int[] { 0, 100, 0, 0 }, hidden[1]);
        assertEquals(0, ink(0, 0, 240, 320));
        // Passing 0 as the second-button argument gives no box for it.
        assertNull(drawButtons(1, 0)[1]);
    }

    @Test
    public void tickMarksNeedTwoPositionsAndFlatBarIsOneFill() {
        // A count of 1 gives no marks at all.
        MessageLayout.drawTickMarks(canvas, 0, 0, 4, 100, 20, 1, 0, BLUE);
        assertEquals(0, ink(0, 0, 4, 100));
        // The last flag true gives a flat bar: the inner 18 by 18 in the plain colour, and the
        // corner pixels darkened by 20.
        MessageLayout.drawStripedBar(canvas, 10, 0, 20, 20, 0x808080, 50, false, false, false, false, true);
        assertEquals(18 * 18, count(0x808080, 11, 1, 18, 18));
        assertEquals(MessageLayout.adjustBrightness(0x808080, -20), pixel(10, 0));
        assertEquals(MessageLayout.adjustBrightness(0x808080, -20), pixel(29, 19));
    }

    @Test
    public void tableAndMessageListStepTowardSelection() {
        final int[] scroll = new int[1];
        // Height 22 shows only part of a row. Selected row 2 ends at y 60, so the target is 40,
        // and the first step from 0 only reaches 5.
        assertTrue(drawTable(0, scroll, 22));
        assertEquals(5, scroll[0]);
        // Scrolled past the end, the table steps back to the end, or to the top when all rows fit.
        scroll[0] = 47;
        // From 47, past the end at 40, one call still moves and the next settles at 40.
        assertTrue(drawTable(0, scroll, 22));
        assertFalse(drawTable(0, scroll, 22));
        assertEquals(40, scroll[0]);
        scroll[0] = 3;
        // With 100 px all rows fit, so from 3 the position reaches the top at 0 in one call.
        assertFalse(drawTable(0, scroll, 100));
        assertEquals(0, scroll[0]);
        scroll[0] = 36;
        // From 36 the 4 px left to 40 are covered in one step.
        assertFalse(drawTable(0, scroll, 22));
        assertEquals(40, scroll[0]);
        // In the list, message 2 with speed 1 moves from 40 only to 46, and speed 2 then settles
        // at 52.
        assertTrue(drawMessages(2, scroll, 1, 0, 40));
        assertEquals(46, scroll[0]);
        assertFalse(drawMessages(2, scroll, 2, 0, 40));
        assertEquals(52, scroll[0]);
        // Halving still moves the last pixel.
        scroll[0] = 51;
        // From 51 the last 1 px gap still closes, reaching 52.
        assertFalse(drawMessages(2, scroll, 1, 0, 40));
        assertEquals(52, scroll[0]);
    }
}
