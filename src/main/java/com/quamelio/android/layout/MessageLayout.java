/*
 * Turns chat message lines into wrapped, measured rows and paints them onto a PaintCanvas,
 * together with table grids, buttons, bevelled frames and gradient bars. Message text goes through
 * tokenizeMarkup into words, separators, inline icons and break markers. wrapLines then fits those
 * tokens to a width, and parseMessages stores each wrapped line as a seven-slot row in a
 * caller-owned Vector that drawVerticalScrollRows reads back. The scrolling draw methods keep
 * their offset in a one-element int array owned by the caller, move it one step per call and
 * return whether the target is still ahead. All methods are static and have no fields, so state
 * lives only in the Vectors and arrays the caller passes in.
 */
package com.quamelio.android.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.quamelio.android.chat.LiveChat;
import com.quamelio.android.util.Icon;
import com.quamelio.android.util.StringUtils;

import java.util.Vector;

public class MessageLayout
{
    /**
     * Parses s as a base-16 int into index 3, then fills indexes 2, 1 and 0, each 12% darker than
     * the next, through adjustBrightness, which keeps only the low 24 bits. For "FF8000" index 3
     * is 0xFF8000 and index 2 is 0xE07000 (255*88/100=224, 128*88/100=112). Index 0 is the
     * darkest. Text that is not hex, or that exceeds the int range, throws NumberFormatException,
     * which parseMessages catches so it can skip the line.
     */
    public static int[] parseArgbParts(final String s) {
        final int[] array = new int[4];
        array[3] = Integer.parseInt(s, 16);
        array[2] = adjustBrightness(array[3], -12);
        array[1] = adjustBrightness(array[2], -12);
        array[0] = adjustBrightness(array[1], -12);
        return array;
    }
    
    /**
     * Adds the magnitude of ascent (negative in Android font metrics) to descent, adds 4 pixels of
     * spacing and truncates. An ascent of -12.5 and a descent of 3.2 give 19.7, so the result is
     * 19.
     */
    public static int getTextLineHeight(final Paint paint) {
        return (int)(-paint.getFontMetrics().ascent + paint.getFontMetrics().descent + 4.0f);
    }
    
    /**
     * Measures the whole string and truncates the float width toward zero; s must not be null.
     */
    public static int measureTextWidth(final Paint paint, final String s) {
        return (int)paint.measureText(s, 0, s.length());
    }
    
    /**
     * With columns non-zero the result is twice the wider of the two texts plus 16, so widths 30
     * and 40 give 40+40+16=96. With columns zero only text counts, the result is its width plus
     * 10, and secondText is never measured.
     */
    public static int measureColumnWidth(final Paint paint, final int columns, final String text, final String secondText) {
        final int width = measureTextWidth(paint, text);
        int result;
        if (columns != 0) {
            int secondWidth = measureTextWidth(paint, secondText);
            if (secondWidth <= width) {
                secondWidth = width;
            }
            result = secondWidth + (secondWidth + 16);
        }
        else {
            result = width + 10;
        }
        return result;
    }
    
    /**
     * Counts the row at index plus each following row whose slot 4 is null. Slot 4 holds the
     * author, which parseMessages sets only on a message's first line, so from a first line this
     * gives the number of rows one wrapped message takes. The do-while makes the answer at least
     * 1, even at the end of the vector. Slot 4 values A, null, null, B starting at index 0 give 3.
     */
    public static int countSpannedRows(final Vector rows, int index) {
        int count = 0;
        final int size = rows.size();
        do {
            ++count;
        } while (++index < size && ((Object[])rows.elementAt(index))[4] == null);
        return count;
    }
    
    /**
     * Parses lines[1..] into display rows, appends them to rows (cleared first when reset) and
     * returns the adjusted selected index. Each row is an Object[7]: slot 0 is the first field, 1
     * the four text shades, 2 the wrapped tokens of one line and 3 its {width, height}. Only on a
     * message's first line are slot 4 the author, 5 its icon and 6 the author shades. The result
     * is -1 whenever rows ends up empty, because selected is clamped to 0 and then set to size -
     * 1.
     */
    public static int parseMessages(final String[] lines, final Vector rows, int selected, final int width, final char fieldSeparator, final char escapeChar, final Paint paint, final int lineHeight, final boolean reset) {
        final int count = lines.length;
        if (reset) {
            rows.removeAllElements();
        }
        // These remember the previous accepted message of this call only. A line that repeats both
        // the author and the text of the message just before it is dropped, and repeats across
        // separate calls are not detected.
        String lastText = "";
        String lastAuthor = "";
        // Starting at 1 means lines[0] never becomes a row.
        for (int i = 1; i < count; ++i) {
            // The catch below turns any exception on a line, for example bad hex or a non-numeric
            // field 6, into skipping that line and going on with the next.
            try {
                final String[] fields = StringUtils.split(lines[i], fieldSeparator);
                // Lines with fewer than five fields are skipped silently. Fields 1 to 4 are read
                // as text color, icon, author and text, and fields 5 and 6 are optional.
                if (fields.length >= 5) {
                    final int[] colors = parseArgbParts(fields[1]);
                    fields[3] = StringUtils.unescape(fields[3], escapeChar);
                    fields[4] = StringUtils.unescape(fields[4], escapeChar);
                    // Both fields are compared after unescaping, so an escaped and a plain
                    // spelling of the same text count as equal.
                    if (fields[3].compareTo(lastAuthor) == 0 && fields[4].compareTo(lastText) == 0) {
                        continue;
                    }
                    lastAuthor = fields[3];
                    lastText = fields[4];
                    final Icon icon = Icon.fromString(fields[2]);
                    final int[] authorColors;
                    final boolean reversed;
                    if (fields.length >= 6) {
                        authorColors = parseArgbParts(fields[5]);
                        // Lines are reversed only when field 6 is given and is 1 and the app is
                        // in right-to-left mode.
                        reversed = fields.length >= 7 && Integer.parseInt(fields[6]) == 1 && LiveChat.isRightToLeft();
                    }
                    else {
                        // Without field 5 the author shades come from 0, so all four are black.
                        authorColors = parseArgbParts("0");
                        reversed = false;
                    }
                    final Object[] tokens = tokenizeMarkup(fields[4]);
                    int iconWidth = 0;
                    if (icon != null) {
                        iconWidth = icon.getWidth();
                    }
                    // The first wrapped line starts with the icon and author widths already used,
                    // so it has less room than later lines; 4 pixels of width are held back.
                    final Object[][] wrapped = wrapLines(tokens, iconWidth + measureTextWidth(paint, fields[3]), width - 4, paint, reversed);
                    for (int j = 0; j < wrapped.length; ++j) {
                        final Object[] row = new Object[7];
                        row[0] = fields[0];
                        row[1] = colors;
                        row[2] = wrapped[j];
                        // computeTextBounds returns a new array for each row, so the first-line
                        // adjustment below changes only this row's bounds.
                        row[3] = computeTextBounds(row[2], paint, lineHeight);
                        if (j == 0) {
                            // the first line of a message also carries the author, icon and author colors
                            final int[] bounds = (int[])row[3];
                            // The first line is at least as tall as the icon, then grows by two
                            // thirds of lineHeight for the header strip the author is drawn in; a
                            // lineHeight of 18 adds 12.
                            if (icon != null && icon.getHeight() > bounds[1]) {
                                bounds[1] = icon.getHeight();
                            }
                            bounds[1] = bounds[1] + lineHeight * 2 / 3;
                            row[4] = fields[3];
                            row[5] = icon;
                            row[6] = authorColors;
                        }
                        rows.addElement(row);
                    }
                }
            }
            catch (Exception ex) {}
        }
        // Only the newest 50 rows are kept. The oldest are removed from the front, and selected
        // moves back by the same count so it still points at the same row: with 58 rows, 8 are
        // removed and selected 40 becomes 32. Trimming counts rows, not messages, so the first
        // kept row may be a continuation line with no author.
        final int size = rows.size();
        if (size > 50) {
            final int excess = size - 50;
            for (int j = 0; j < excess; ++j) {
                rows.removeElementAt(0);
            }
            selected -= excess;
        }
        if (selected < 0) {
            selected = 0;
        }
        // A reset always selects the last row, and so does a selection past the end.
        if (selected >= rows.size() || reset) {
            selected = rows.size() - 1;
        }
        if (rows.size() > 0) {
            // move back to the first line of the selected message
            ++selected;
            // With rows 5, 6 and 7 forming one message that starts at 5 and selected at 7, the
            // pre-increment makes the loop visit 7, 6 and 5 and stop at 5, whose slot 4 is set.
            // Reaching index 0 returns 0 without checking that row.
            do {
                if (--selected <= 0) {
                    return 0;
                }
            } while (((Object[])rows.elementAt(selected))[4] == null);
        }
        return selected;
    }
    
    /**
     * Returns a mutable ARGB_8888 copy whose per-pixel alpha is multiplied by alpha/255 through
     * DST_IN, which keeps the copy's colors and scales them by the source alpha. Only the low 8
     * bits of alpha count, so 128 roughly halves the opacity and 255 leaves the copy unchanged.
     * The input bitmap itself is not drawn on.
     */
    public static Bitmap applyAlpha(final Bitmap bitmap, final int alpha) {
        final Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(copy).drawColor((alpha & 0xFF) << 24, PorterDuff.Mode.DST_IN);
        return copy;
    }
    
    /**
     * Returns {width, height}. Height starts at lineHeight and only grows for taller icons, and
     * each icon adds its width + 2. Null gives {0, lineHeight}.
     */
    public static int[] computeTextBounds(final Object tokens, final Paint paint, final int lineHeight) {
        final int[] array = { 0, lineHeight };
        if (tokens != null) {
            final Object[] items = (Object[])tokens;
            for (int i = 0; i < items.length; ++i) {
                final Object o = items[i];
                // Integer break markers and null tokens match neither branch and add nothing to
                // either bound.
                if (o instanceof String) {
                    array[0] += measureTextWidth(paint, (String)o);
                    if (array[1] < lineHeight) {
                        array[1] = lineHeight;
                    }
                }
                else if (o instanceof Icon) {
                    final Icon icon = (Icon)o;
                    array[0] += icon.getWidth() + 2;
                    if (array[1] < icon.getHeight()) {
                        array[1] = icon.getHeight();
                    }
                }
            }
        }
        return array;
    }
    
    /**
     * Splits tokens into lines no wider than maxWidth and returns one Object[] per line. The first
     * line counts startWidth as already used, and later lines start at 0. The loop works in two
     * phases: while newLine is set it stores the current line and opens a new one, otherwise it
     * tries to place tokens[index]. The tokens array is changed in place when a long word is
     * split. An empty tokens array gives an empty result, so parseMessages adds no rows for that
     * message.
     */
    public static Object[][] wrapLines(final Object[] tokens, final int startWidth, final int maxWidth, final Paint paint, final boolean reversed) {
        final Vector lines = new Vector(8, 4);
        Vector line = null;
        int index = 0;
        boolean newLine = true;
        int lineWidth = startWidth;
        while (index < tokens.length) {
            // On the first pass line is still null, so a line is only opened and nothing empty is
            // stored before the first token.
            if (newLine) {
                if (line != null) {
                    final int size = line.size();
                    final Object[] copy = new Object[size];
                    // In reversed mode each line's tokens are stored back to front while the order
                    // of the lines stays the same, so a line A, B, C becomes C, B, A.
                    if (reversed) {
                        for (int j = 1; j <= size; ++j) {
                            copy[size - j] = line.elementAt(j - 1);
                        }
                    }
                    else {
                        line.copyInto(copy);
                    }
                    lines.addElement(copy);
                    lineWidth = 0;
                }
                line = new Vector(6, 7);
                newLine = false;
            }
            else {
                final Object o = tokens[index];
                if (o instanceof String) {
                    final int width = measureTextWidth(paint, (String)o);
                    // A word that does not fit is split when it is wider than two thirds of
                    // maxWidth. Otherwise it moves whole to the next line, and index stays put so
                    // it is tried again there. With maxWidth 300, a 250-pixel word is split and a
                    // 150-pixel word is moved.
                    if (lineWidth + width > maxWidth) {
                        if (width > maxWidth * 2 / 3) {
                            // a long word is split at the line end, the rest stays for the next line
                            final String s = (String)o;
                            String part = "";
                            for (int k = 0; k < s.length(); ++k) {
                                part += s.charAt(k);
                                // part grows one character at a time until it overflows the room
                                // left. Everything before that character goes on this line, and
                                // the rest, from that character on, replaces the token so the next
                                // line picks it up.
                                if (measureTextWidth(paint, part) > maxWidth - lineWidth) {
                                    line.addElement(part.substring(0, part.length() - 1));
                                    tokens[index] = s.substring(part.length() - 1);
                                    break;
                                }
                            }
                            newLine = true;
                        }
                        else {
                            newLine = true;
                        }
                    }
                    else {
                        line.addElement(o);
                        lineWidth += width;
                        ++index;
                    }
                }
                else if (o instanceof Icon) {
                    // An icon needs its width plus 1 to fit, but once placed it takes its width
                    // plus 2, the same width computeTextBounds and drawInlineRow give it.
                    final int width = ((Icon)o).getWidth() + 1;
                    if (lineWidth + width > maxWidth) {
                        newLine = true;
                    }
                    else {
                        line.addElement(o);
                        lineWidth += width + 1;
                        ++index;
                    }
                }
                else if (o instanceof Integer) {
                    newLine = true;
                    ++index;
                }
                else {
                    ++index;
                }
            }
        }
        // A trailing break marker adds no empty line, because the loop ends before newLine is
        // acted on; two break markers in a row do store an empty line between them.
        if (line != null) {
            final int size = line.size();
            final Object[] copy = new Object[size];
            if (reversed) {
                for (int l = 1; l <= size; ++l) {
                    copy[size - l] = line.elementAt(l - 1);
                }
            }
            else {
                line.copyInto(copy);
            }
            lines.addElement(copy);
        }
        final Object[][] result = new Object[lines.size()][];
        lines.copyInto(result);
        return result;
    }
    
    /**
     * Draws one wrapped line left to right from x. The icon is drawn first when direction is below
     * 1, then each String and Icon token, then the icon again at the end when direction is above
     * 0. So a non-null icon is drawn exactly once. Text and icons are centered vertically in
     * height. backColors is read only when fillBackground is true, which lets the callers here
     * pass null with false. Null tokens draw nothing.
     */
    public static void drawInlineRow(final Icon icon, final Object[] tokens, final int[] colors, final int[] backColors, final int colorIndex, final boolean fillBackground, final Paint paint, final int fontHeight, final PaintCanvas canvas, int x, final int y, final int height, final int rowIndex, final int tick, final int direction) {
        if (tokens != null) {
            if (icon != null && direction < 1) {
                final int iconWidth = icon.getWidth() + 1;
                if (fillBackground) {
                    canvas.setColor(backColors[colorIndex]);
                    canvas.fillRect(x, y, iconWidth, height);
                }
                Icon.draw(icon, true, tick + rowIndex, canvas, x, y + (height - icon.getHeight() >> 1), 20);
                x += iconWidth;
            }
            canvas.setColor(colors[colorIndex]);
            for (int i = 0; i < tokens.length; ++i) {
                final Object o = tokens[i];
                if (o instanceof String) {
                    final String s = (String)o;
                    final int width = measureTextWidth(paint, s);
                    if (fillBackground) {
                        canvas.setColor(backColors[colorIndex]);
                        canvas.fillRect(x, y, width, height);
                        canvas.setColor(colors[colorIndex]);
                    }
                    canvas.drawString(s, x, (height - fontHeight >> 1) + y, 20);
                    x += width;
                }
                else if (o instanceof Icon) {
                    // Each inline icon gets the frame value tick + rowIndex + i, so icons on
                    // different rows or at different positions receive different frame values.
                    final int frame = tick + rowIndex + i;
                    final Icon token = (Icon)o;
                    final int width = token.getWidth() + 2;
                    if (fillBackground) {
                        canvas.setColor(backColors[colorIndex]);
                        canvas.fillRect(x, y, width, height);
                    }
                    Icon.draw(token, true, frame, canvas, x + 1, y + (height - token.getHeight() >> 1), 20);
                    x += width;
                }
            }
            if (icon != null && direction > 0) {
                final int iconWidth = icon.getWidth() + 1;
                if (fillBackground) {
                    canvas.setColor(backColors[colorIndex]);
                    canvas.fillRect(x, y, iconWidth, height);
                }
                Icon.draw(icon, true, tick + rowIndex, canvas, x, y + (height - icon.getHeight() >> 1), 20);
            }
        }
    }
    
    private static boolean addIfNotEmpty(final Vector vector, final String s) {
        if (s != null && s.length() > 0) {
            vector.addElement(s);
            return true;
        }
        return false;
    }
    
    /**
     * Draws one line of text clipped to the cell, with an optional icon, and a gradient bar behind
     * it when gradientColor is positive. A direction of 1 or more, or -2 or less, lays the cell
     * out right to left: the icon goes at the right edge and the text ends at width - 1. An align
     * below 0 centers text that fits. The clip is narrowed with clipRect, which is why
     * drawGridTable sets the clip again before each further cell.
     */
    public static void drawSingleLineCell(final Icon icon, final String text, final Paint paint, final int fontHeight, final PaintCanvas canvas, int x, final int y, int width, final int height, final int textColor, final int gradientColor, final int tick, final int scrollStart, final int align, final int direction, final boolean rounded, final boolean inset, final boolean reversed, final boolean flat) {
        if (gradientColor > 0) {
            drawStripedBar(canvas, x, y + 1, width, height, gradientColor, -1, rounded, inset, reversed, false, flat);
        }
        // a direction of 0 or -1 lays the cell out left to right
        if (icon != null) {
            final int iconWidth = icon.getWidth();
            final int iconHeight = icon.getHeight();
            if (direction < 1 && direction > -2) {
                Icon.draw(icon, true, tick, canvas, x, y + (height - iconHeight >> 1), 20);
                x += iconWidth;
            }
            else {
                Icon.draw(icon, true, tick, canvas, x + width - iconWidth - 1, y + (height - iconHeight >> 1), 20);
            }
            // The icon's width comes out of the text area in both layouts, so clipWidth and
            // centering use only the room that is left.
            width -= iconWidth;
        }
        // scrolled stays zero or negative until tick passes scrollStart, so callers that pass a
        // tick of 0 keep a label still.
        final int scrolled = tick - scrollStart;
        canvas.setColor(textColor);
        final int textY = y + (height - fontHeight >> 1);
        final int clipWidth = width - 2;
        if (direction < 1 && direction > -2) {
            canvas.clipRect(x, textY, clipWidth + 1, height - 1);
        }
        else {
            canvas.clipRect(x + 1, textY, clipWidth + 1, height - 2);
        }
        final int textWidth = measureTextWidth(paint, text);
        int textX = x + 1;
        if (direction > 0 || direction < -1) {
            textX = x + width - 1 - textWidth;
        }
        // A clipWidth of 100 and text 60 wide shift the text 20 pixels inward: rightward in
        // left-to-right cells and leftward in right-to-left ones.
        if (align < 0 && textWidth < clipWidth) {
            if (direction < 1 && direction > -2) {
                textX += (clipWidth - textWidth) / 2;
            }
            else {
                textX -= (clipWidth - textWidth) / 2;
            }
        }
        // text wider than the cell scrolls in a loop, with a second copy following the first
        if (scrolled > 0 && textWidth > clipWidth) {
            // The period is the text width plus half the cell, and the offset wraps each period. A
            // clipWidth of 100 and text 150 wide give a period of 200, so scrolled 230 shifts the
            // text by 30 and the second copy sits 200 pixels behind it.
            final int period = clipWidth / 2 + textWidth;
            final int cycles = scrolled / period;
            if (direction < 1 && direction > -2) {
                textX -= scrolled - cycles * period;
                canvas.drawString(text, textX + period, textY - 1, 20);
            }
            else {
                textX += scrolled - cycles * period;
                canvas.drawString(text, textX - period, textY - 1, 20);
            }
        }
        canvas.drawString(text, textX, textY - 1, 20);
    }
    
    /**
     * Draws a one-pixel bevelled frame with clipped corners: dark bottom and right edges, light
     * top and left edges, and the two remaining corner pixels in the average of both colors. The
     * interior is filled only when fillColor is not negative, so -1 skips it.
     */
    public static void drawBevelBox(final PaintCanvas canvas, final int x, final int y, final int width, final int height, final int lightColor, final int darkColor, final int fillColor) {
        if (fillColor >= 0) {
            canvas.setColor(fillColor);
            canvas.fillRect(x + 1, y + 1, width - 2, height - 2);
        }
        canvas.setColor(darkColor);
        canvas.drawRect(x + 2, y + height - 1, width - 5, 0);
        canvas.drawRect(x + width - 1, y + 2, 0, height - 5);
        canvas.drawRect(x + width - 2, y + height - 2, 0, 0);
        canvas.setColor(lightColor);
        canvas.drawRect(x + 2, y, width - 5, 0);
        canvas.drawRect(x, y + 2, 0, height - 5);
        canvas.drawRect(x + 1, y + 1, 0, 0);
        canvas.setColor(averageColor(lightColor, darkColor));
        canvas.drawRect(x + 1, y + height - 2, 0, 0);
        canvas.drawRect(x + width - 2, y + 1, 0, 0);
    }
    
    /**
     * Draws a single thumb of thumbHeight inside a bar, placed by position among count steps. A
     * height of 100, thumb 10, count 11 and position 5 give a top of y + 90*5/10 = y + 45. With
     * count 1 or less nothing is drawn, which also keeps count - 1 from being zero. The clip is
     * left set to the bar.
     */
    public static void drawTickMarks(final PaintCanvas canvas, final int x, final int y, final int width, final int height, final int thumbHeight, final int count, final int position, final int color) {
        if (count > 1) {
            canvas.setClip(x, y, width, height);
            canvas.setColor(color);
            canvas.fillRect(x, (height - thumbHeight) * position / (count - 1) + y, width, thumbHeight);
        }
    }
    
    /**
     * With shadow, lines near the bottom and right edges and a small block near that corner are
     * drawn in shadowColor, then the box is drawn 2 pixels narrower and shorter so the shadow
     * shows past its lower right.
     */
    public static void drawShadowedBox(final PaintCanvas canvas, final int x, final int y, final int width, final int height, final int fillColor, final int lightColor, final int darkColor, final boolean shadow, final int shadowColor) {
        int inset = 0;
        if (shadow) {
            canvas.setColor(shadowColor);
            canvas.drawRect(x + 2, y + height - 2, width - 4, 0);
            canvas.drawRect(x + width - 2, y + 2, 0, height - 4);
            canvas.drawRect(x + 3, y + height - 1, width - 6, 0);
            canvas.drawRect(x + width - 1, y + 3, 0, height - 6);
            canvas.drawRect(x + width - 4, y + height - 4, 1, 1);
            inset = 2;
        }
        drawBevelBox(canvas, x, y, width - inset, height - inset, lightColor, darkColor, fillColor);
    }
    
    /**
     * Draws the same frame as drawBevelBox, but the background icon is painted after the fill and
     * before the edges so the frame stays on top. Filling is decided by the flag, so any fillColor
     * is allowed.
     */
    public static void drawPanel(final PaintCanvas canvas, final int x, final int y, final int width, final int height, final int darkColor, final int lightColor, final boolean fill, final int fillColor, final Icon background, final int backgroundMode, final int tick) {
        if (fill) {
            canvas.setColor(fillColor);
            canvas.fillRect(x + 1, y + 1, width - 2, height - 2);
        }
        drawBackgroundIcon(canvas, x, y, width, height, background, backgroundMode, tick);
        canvas.setColor(darkColor);
        canvas.drawRect(x + width - 1, y + 2, 0, height - 5);
        canvas.drawRect(x + 2, y + height - 1, width - 5, 0);
        canvas.drawRect(x + width - 2, y + height - 2, 0, 0);
        canvas.setColor(lightColor);
        canvas.drawRect(x + 2, y, width - 5, 0);
        canvas.drawRect(x, y + 2, 0, height - 5);
        canvas.drawRect(x + 1, y + 1, 0, 0);
        canvas.setColor(averageColor(darkColor, lightColor));
        canvas.drawRect(x + 1, y + height - 2, 0, 0);
        canvas.drawRect(x + width - 2, y + 1, 0, 0);
    }
    
    /**
     * Unless flat, draws a gradient as one-pixel lines, each a brightness step of color. level
     * starts at half of total and drops by total/width per line, and level >> 4 is the percent
     * passed to adjustBrightness. With range -1 (total 800) and width 40, step is 20, so the first
     * line is 25% brighter and the last, at level -380, is 24% darker. width after any swap must
     * be non-zero because it divides total. Flat fills the interior and outlines it 20% darker.
     */
    public static void drawStripedBar(final PaintCanvas canvas, int x, final int y, int width, int height, final int color, final int range, final boolean rounded, final boolean inset, final boolean reversed, final boolean horizontal, final boolean flat) {
        if (!flat) {
            // the lines run across the gradient; without horizontal the axes are swapped
            int lineStart;
            if (horizontal) {
                lineStart = y;
            }
            else {
                lineStart = x;
                x = y;
                final int swap = width;
                width = height;
                height = swap;
            }
            final int total = (range <= 0 ? 50 : range) << 4;
            final int step = total / width;
            int level = total / 2;
            int endLength = height - 1;
            int nearLength;
            int endStart;
            int nearStart;
            if (rounded) {
                nearLength = endLength - 1;
                endLength -= 2;
                endStart = lineStart + 2;
                nearStart = lineStart + 1;
            }
            else {
                nearLength = endLength;
                endStart = lineStart;
                nearStart = lineStart;
            }
            if (inset) {
                nearLength--;
                endLength -= 2;
            }
            // reversed runs the gradient from the far end, so the brightest line lands at the
            // right or bottom.
            for (int i = 0; i < width; ++i) {
                int position;
                if (reversed) {
                    position = x + width - i - 1;
                }
                else {
                    position = x + i;
                }
                canvas.setColor(adjustBrightness(color, level >> 4));
                if (horizontal) {
                    // The two end positions are checked first and take the end lengths, and the
                    // positions next to them take the near lengths.
                    if (position != x && position != x + width - 1) {
                        if (position != x + 1 && position != x + width - 2) {
                            canvas.drawRect(position, lineStart, 0, height - 1);
                        }
                        else {
                            canvas.drawRect(position, nearStart, 0, nearLength);
                        }
                    }
                    else {
                        canvas.drawRect(position, endStart, 0, endLength);
                    }
                }
                else if (position != x && position != x + width - 1) {
                    if (position != x + 1 && position != x + width - 2) {
                        canvas.drawRect(lineStart, position, height - 1, 0);
                    }
                    else {
                        canvas.drawRect(nearStart, position, nearLength, 0);
                    }
                }
                else {
                    canvas.drawRect(endStart, position, endLength, 0);
                }
                level -= step;
            }
            return;
        }
        canvas.setColor(color);
        canvas.fillRect(x + 1, y + 1, width - 2, height - 2);
        canvas.setColor(adjustBrightness(color, -20));
        canvas.drawRect(x, y, width - 1, height - 1);
    }
    
    /**
     * Draws a table of up to three text columns from cells[row][1..3], with icons in the first
     * column, scrolls toward the selected row by speed*5 pixels per call, and returns true while
     * scroll[0] has not reached its target. A rowCount below 1 draws nothing and returns false.
     * Directions -1 and 0 put column 1 at the left, and other values mirror the columns to the
     * right. rowHeights must hold an entry for selected.
     */
    public static boolean drawGridTable(final String[][] cells, final Icon[] icons, final boolean[] separators, int rowCount, final int selected, final int[] rowHeights, final Paint paint, final int fontHeight, final PaintCanvas canvas, final int x, final int y, final int width, final int height, final int spare, final int col1Width, final int col2Width, final int col3Width, final int textColor, final int backgroundColor, final int selectedTextColor, final int selectedGradient, final int col2TextColor, final int col2Background, final int selectedCol2TextColor, final int selectedCol2Gradient, final int col3TextColor, final int col3Background, final int selectedCol3TextColor, final int selectedCol3Gradient, final int separatorColor, final int tick, final int scrollStart, final int[] scroll, final int speed, final int direction, final Icon background, final int backgroundMode, final boolean flat) {
        if (rowCount >= 1) {
            int offset = scroll[0];
            int selectedTop = 0;
            int row;
            for (row = 0; row < selected; ++row) {
                selectedTop += rowHeights[row];
            }
            int total = selectedTop;
            for (; row < rowHeights.length; ++row) {
                total += rowHeights[row];
            }
            // A view scrolled past the end of the content is pulled back so the last row sits at
            // the bottom, leaving 2 pixels for the border.
            if (offset > 0 && total < height + offset - 2) {
                offset = Math.max(0, total - height + 2);
            }
            final int selectedBottom = rowHeights[selected] + selectedTop;
            if (selectedTop >= offset) {
                selectedTop = offset;
            }
            // Take 20-pixel rows, height 100 and speed 2. Selecting row 6 from scroll 0 gives a
            // bottom of 140 and a target of 140 - 98 = 42, and scroll[0] moves 10 per call until
            // it is within 9, then snaps. Selecting row 1 from 42 targets that row's top, 20. A
            // row already in view keeps the current offset as its target, so nothing moves.
            int target;
            if (selectedBottom > height + selectedTop - 2) {
                target = selectedBottom - height + 2;
            }
            else {
                target = 0;
            }
            if (scroll[0] >= target) {
                target = selectedTop;
            }
            final int distance = scroll[0] - target;
            final int step = speed * 5;
            boolean scrolling;
            if (distance != 0) {
                // Within step - 1 of the target the offset snaps to it exactly, so it never
                // overshoots.
                if (distance <= step - 1 && distance >= -step + 1) {
                    scroll[0] = target;
                    scrolling = false;
                }
                else {
                    if (distance > 0) {
                        scroll[0] -= step;
                    }
                    else {
                        scroll[0] += step;
                    }
                    scrolling = true;
                }
            }
            else {
                scrolling = false;
            }
            final int col3X = x + col1Width + col2Width;
            final int innerX = x + 1;
            final int innerWidth = width - 1;
            final int col1Inner = col1Width - 2;
            final int col2Inner = col2Width - 2;
            final int col2X = innerX + col1Width;
            final int col3Inner = col3Width - 2;
            int last = 0;
            int firstTop = 0;
            int first = 0;
            int bottom = 0;
            // first becomes the last row whose bottom is above scroll[0], or 0, so drawing starts
            // one row early, and last stops at the row that reaches the bottom edge. With 20-pixel
            // rows, height 100 and scroll 30, rows 0 to 6 are drawn and the clip hides row 0.
            for (int i = 0; i < rowCount; ++i) {
                bottom += rowHeights[i];
                if (scroll[0] > bottom) {
                    firstTop = bottom - rowHeights[i];
                    first = i;
                }
                if (height - 1 + scroll[0] <= bottom) {
                    break;
                }
                last = i + 2;
            }
            if (last <= rowCount) {
                rowCount = last;
            }
            canvas.setColor(backgroundColor);
            canvas.fillRect(x, y, width, height);
            // Both column backgrounds are drawn only for positive colors, and column 3's
            // background only when column 2's is drawn too.
            if (col2Background > 0) {
                canvas.setClip(x, y, width, height);
                canvas.setColor(col2Background);
                if (direction < 1 && direction > -2) {
                    canvas.fillRect(x + col1Width, y, col2Width, height);
                }
                else {
                    canvas.fillRect(x + width + 1 - col1Width - col2Width, y, col2Width, height);
                }
                if (col3Background > 0) {
                    canvas.setColor(col3Background);
                    if (direction < 1 && direction > -2) {
                        canvas.fillRect(col3X, y, col3Width, height);
                    }
                    else {
                        canvas.fillRect(x, y, col3Width, height);
                    }
                }
            }
            drawBackgroundIcon(canvas, x, y, width, height, background, backgroundMode, tick);
            final int innerY = y + 1;
            int rowY = firstTop + innerY;
            for (; first < rowCount; ++first) {
                final int top = rowY - scroll[0];
                final int rowHeight = rowHeights[first];
                rowY += rowHeight;
                // textY centers the font in the row, 2 pixels higher.
                final int textY = top + (rowHeight - fontHeight - 2 >> 1);
                // The clip is reset for each row because drawSingleLineCell and clipRect narrow
                // it.
                canvas.setClip(innerX, innerY, innerWidth, height - 2);
                if (direction < 1 && direction > -2) {
                    if (selected == first) {
                        drawSingleLineCell(icons[first], cells[first][1], paint, fontHeight, canvas, innerX, top, col1Width - 1, rowHeight, selectedTextColor, selectedGradient, tick, scrollStart, direction, direction, true, col2Width <= 0, false, flat);
                        if (col2Width > 0) {
                            canvas.setClip(innerX, innerY, innerWidth, height - 2);
                            drawSingleLineCell(null, cells[first][2], paint, fontHeight, canvas, x + col1Width, top, col2Width, rowHeight, selectedCol2TextColor, selectedCol2Gradient, tick, scrollStart, -1, direction, false, col3Width <= 0, false, flat);
                            if (col3Width > 0) {
                                canvas.setClip(innerX, innerY, innerWidth, height - 2);
                                drawSingleLineCell(null, cells[first][3], paint, fontHeight, canvas, col3X, top, col3Width, rowHeight, selectedCol3TextColor, selectedCol3Gradient, tick, scrollStart, -1, direction, false, true, false, flat);
                            }
                        }
                    }
                    else {
                        int iconWidth;
                        if (icons[first] != null) {
                            Icon.draw(icons[first], false, tick + first, canvas, innerX, top + (rowHeight - icons[first].getHeight() >> 1), 20);
                            iconWidth = icons[first].getWidth();
                        }
                        else {
                            iconWidth = 0;
                        }
                        // Direction -1 centers column 1's text in the space beside the icon, and
                        // iconWidth doubles as the text's left offset. col1Inner 100, an icon of
                        // 16 and text of 40 give 16 + (100-1-40-16)/2 = 37.
                        if (direction < 0) {
                            final int textWidth = measureTextWidth(paint, cells[first][1]);
                            if (textWidth < col1Inner - iconWidth) {
                                iconWidth += (col1Inner - 1 - textWidth - iconWidth) / 2;
                            }
                        }
                        canvas.setColor(textColor);
                        canvas.clipRect(innerX, textY, col1Width - 2, rowHeight + 2);
                        canvas.drawString(cells[first][1], iconWidth + innerX + 1, textY, 20);
                        if (col2Width > 0) {
                            final int textWidth2 = measureTextWidth(paint, cells[first][2]);
                            // Columns 2 and 3 are centered whenever their text fits, whatever the
                            // direction.
                            final int padding2 = (textWidth2 < col2Inner) ? ((col2Inner - textWidth2) / 2) : 0;
                            canvas.setColor(col2TextColor);
                            canvas.setClip(innerX, innerY, innerWidth - col3Width - 1, height);
                            canvas.drawString(cells[first][2], padding2 + col2X, textY, 20);
                            if (col3Width > 0) {
                                final int textWidth3 = measureTextWidth(paint, cells[first][3]);
                                final int padding3 = (textWidth3 < col3Inner) ? ((col3Inner - textWidth3) / 2) : 0;
                                canvas.setColor(col3TextColor);
                                canvas.setClip(innerX, innerY, innerWidth - 1, height);
                                canvas.drawString(cells[first][3], padding3 + (col2X + col2Width), textY, 20);
                            }
                        }
                    }
                }
                else if (selected == first) {
                    // In the mirrored layout column 1 starts at the right edge, column 2 sits just
                    // left of it and column 3 starts at x + 1.
                    final int cellX = x + width + 1 - col1Width;
                    drawSingleLineCell(icons[first], cells[first][1], paint, fontHeight, canvas, cellX, top, col1Width - 1, rowHeight, selectedTextColor, selectedGradient, tick, scrollStart, direction, direction, col2Width <= 0, true, false, flat);
                    if (col2Width > 0) {
                        canvas.setClip(innerX, innerY, innerWidth, height);
                        drawSingleLineCell(null, cells[first][2], paint, fontHeight, canvas, cellX - col2Width, top, col2Width, rowHeight, selectedCol2TextColor, selectedCol2Gradient, tick, scrollStart, -1, direction, col3Width <= 0, false, false, flat);
                        if (col3Width > 0) {
                            canvas.setClip(innerX, innerY, innerWidth, height);
                            drawSingleLineCell(null, cells[first][3], paint, fontHeight, canvas, x + 1, top, col3Width, rowHeight, selectedCol3TextColor, selectedCol3Gradient, tick, scrollStart, -1, direction, true, false, false, flat);
                        }
                    }
                }
                else {
                    int iconWidth;
                    if (icons[first] != null) {
                        iconWidth = icons[first].getWidth();
                        Icon.draw(icons[first], false, tick + first, canvas, x + width - iconWidth - 1, top + (rowHeight - icons[first].getHeight() >> 1), 20);
                    }
                    else {
                        iconWidth = 0;
                    }
                    // Here textWidth also takes in the centering padding, because the text's x is
                    // found from the right edge minus textWidth.
                    int textWidth = measureTextWidth(paint, cells[first][1]);
                    if (direction < 0 && textWidth < col1Inner - iconWidth) {
                        textWidth += (col1Inner - iconWidth - 1 - textWidth) / 2;
                    }
                    final int col1X = x + width - col1Width;
                    canvas.setColor(textColor);
                    canvas.clipRect(col1X + 2 - iconWidth, textY, col1Width, rowHeight);
                    canvas.drawString(cells[first][1], x + width - iconWidth - textWidth - 1, textY, 20);
                    if (col2Width > 0) {
                        int textWidth2 = measureTextWidth(paint, cells[first][2]);
                        if (textWidth2 < col2Inner) {
                            textWidth2 += (col2Inner - textWidth2) / 2;
                        }
                        final int col2Left = col1X - col2Width;
                        canvas.setColor(col2TextColor);
                        canvas.setClip(col2Left + 2, innerY, col2Width, height);
                        canvas.drawString(cells[first][2], col1X - textWidth2, textY, 20);
                        if (col3Width > 0) {
                            int textWidth3 = measureTextWidth(paint, cells[first][3]);
                            if (textWidth3 < col3Inner) {
                                textWidth3 += (col3Inner - textWidth3) / 2;
                            }
                            final int col3Left = x + 2;
                            canvas.setColor(col3TextColor);
                            canvas.setClip(col3Left, innerY, col3Width, height);
                            canvas.drawString(cells[first][3], col2Left - textWidth3, textY, 20);
                        }
                    }
                }
                // The separator is drawn along the top of the row, at top - 1, for each row
                // flagged in separators.
                if (separators[first]) {
                    canvas.setColor(separatorColor);
                    canvas.setClip(innerX, innerY, innerWidth, height);
                    canvas.drawRect(innerX, top - 1, width - 1, 0);
                }
            }
            return scrolling;
        }
        return false;
    }
    
    /**
     * Draws text in a rounded, inset gradient box, centered when it fits, and returns the box as
     * {x, y, width, height}.
     */
    public static int[] drawLabelBox(final PaintCanvas canvas, final int x, final int y, final int width, final int height, final int gradientColor, final int textColor, final String text, final Paint paint, final int fontHeight, final int reserved, final int reserved2, final int tick, final int scrollStart, final int direction, final boolean reversed, final boolean flat) {
        drawSingleLineCell(null, text, paint, fontHeight, canvas, x, y, width, height, textColor, gradientColor, tick, scrollStart, -1, direction, true, true, reversed, flat);
        return new int[] { x, y, width, height };
    }
    
    /**
     * Draws a rounded gradient box with a 2-pixel-wide cross running between points 3 pixels in
     * from its corners, and returns its bounds.
     */
    public static int[] drawCrossedBox(final PaintCanvas canvas, final int x, final int y, final int width, final int height, final int color, final int lineColor, final boolean reversed, final boolean flat) {
        drawStripedBar(canvas, x, y, width, height, color, -1, true, true, reversed, false, flat);
        canvas.setColor(lineColor);
        canvas.setStrokeWidth(2.0f);
        canvas.drawLine(x + 3, y + 3, x + width - 4, y + height - 4);
        canvas.drawLine(x + 3, y + height - 4, x + width - 4, y + 3);
        return new int[] { x, y, width, height };
    }
    
    /**
     * Draws a rounded gradient box with the text drawn at x + width/2 and y, and returns its
     * bounds.
     */
    public static int[] drawCenteredTextBox(final PaintCanvas canvas, final int x, final int y, final int width, final int height, final int color, final int textColor, final boolean reversed, final String text, final boolean flat) {
        drawStripedBar(canvas, x, y, width, height, color, -1, true, true, reversed, false, flat);
        canvas.setColor(textColor);
        canvas.drawString(text, width / 2 + x, y, 17);
        return new int[] { x, y, width, height };
    }
    
    /**
     * Draws one or two equal-width buttons above bottom and returns {first bounds, second bounds},
     * with the second null when secondButton is 0. The width is the wider label plus 4, capped at
     * the full width for one button or at half of width - 2 for two. A states[index] of 1 or 2
     * marks the first or second button as pressed, and it takes the pressed colors only while
     * pressTime is below 5. When visible is 0 nothing is drawn and both bounds hold only x and
     * bottom, with zero size.
     */
    public static int[][] drawButtonBar(final int visible, final int secondButton, final int index, final int[] states, final String firstLabel, final String secondLabel, final Paint paint, final int fontHeight, final PaintCanvas canvas, final int x, final int bottom, final int width, final int buttonColor, int pressedButtonColor, final int textColor, int pressedTextColor, final int reserved, final int reserved2, final int backgroundColor, final int pressTime, final int tick, final int spare, final int direction, final boolean focused, final boolean flat) {
        boolean secondReversed = false;
        final int firstWidth = measureTextWidth(paint, firstLabel) + 4;
        int buttonWidth = measureTextWidth(paint, secondLabel) + 4;
        if (buttonWidth <= firstWidth) {
            buttonWidth = firstWidth;
        }
        final int buttonHeight = fontHeight + 3;
        final int buttonY = bottom - buttonHeight - 2;
        int[] secondBounds;
        int[] firstBounds;
        if (visible != 0) {
            if (backgroundColor >= 0) {
                canvas.setColor(backgroundColor);
                canvas.fillRect(x, buttonY - 1, width, buttonHeight + 2);
            }
            int firstX;
            if (secondButton == 0) {
                if (buttonWidth > width) {
                    buttonWidth = width;
                }
                // With two buttons and a width of 200, half is 99, so 60-pixel buttons start at x
                // + 19 and x + 120.
                firstX = (width - buttonWidth) / 2 + x;
                secondBounds = null;
            }
            else {
                final int half = (width - 2) / 2;
                if (buttonWidth > half) {
                    buttonWidth = half;
                }
                firstX = x + (half - buttonWidth) / 2;
                final int secondX = half + ((half - buttonWidth) / 2 + x + 2);
                int secondTextColor;
                int secondColor;
                if (states[index] == 2 && pressTime < 5) {
                    secondReversed = focused;
                    secondTextColor = pressedTextColor;
                    secondColor = pressedButtonColor;
                }
                else {
                    secondTextColor = textColor;
                    secondColor = buttonColor;
                }
                // Only the pressed button gets the real tick and the others get 0. With
                // scrollStart 20 a pressed label scrolls only after tick passes 20, and an idle
                // one never scrolls.
                secondBounds = drawLabelBox(canvas, secondX, buttonY, buttonWidth, buttonHeight, secondColor, secondTextColor, secondLabel, paint, fontHeight, reserved, reserved2, states[index] == 2 ? tick : 0, 20, direction, secondReversed, flat);
            }
            // The second button has already been drawn before this clip is set.
            canvas.setClip(x, buttonY, width, buttonHeight);
            boolean firstReversed = false;
            if (states[index] == 1 && pressTime < 5) {
                firstReversed = focused;
            }
            else {
                // The pressed-color parameters are overwritten here, after the second button has
                // been drawn, so the second button still got the caller's values; moving this
                // earlier would change it.
                pressedTextColor = textColor;
                pressedButtonColor = buttonColor;
            }
            firstBounds = drawLabelBox(canvas, firstX, buttonY, buttonWidth, buttonHeight, pressedButtonColor, pressedTextColor, firstLabel, paint, fontHeight, reserved, reserved2, states[index] == 1 ? tick : 0, 20, direction, firstReversed, flat);
        }
        else {
            firstBounds = new int[4];
            firstBounds[0] = x;
            firstBounds[1] = bottom;
            secondBounds = new int[4];
            secondBounds[0] = x;
            secondBounds[1] = bottom;
        }
        return new int[][] { firstBounds, secondBounds };
    }
    
    /**
     * Draws the message rows built by parseMessages, reading slots 1 to 6 of each, eases scroll[0]
     * toward target[0] so the selection is in view, and returns true while the two still differ.
     * target lives in the caller's array and carries over between calls. Rows are drawn only up to
     * index rowLimit.
     */
    public static boolean drawVerticalScrollRows(final PaintCanvas canvas, final int x, final int y, final int width, final int height, final Icon background, final int backgroundMode, final int visibleRows, final int[] scroll, final int scrollSpeed, final int[] target, final Paint paint, final int fontHeight, final int colorIndex, final int rowLimit, final int selected, final int totalHeight, final Vector rows, final int scrollBarColor, final int highlightColor, final int tick, final int direction) {
        final int headerHeight = fontHeight * 2 / 3;
        canvas.setClip(x, y, width, height);
        drawBackgroundIcon(canvas, x, y, width, height, background, backgroundMode, tick);
        int selectedTop = 0;
        // selectedTop is the content y of the selected row, and selectedHeight is the total height
        // of visibleRows rows from it, stopping at the end of rows.
        for (int i = 0; i < selected; ++i) {
            selectedTop += ((int[])((Object[])rows.elementAt(i))[3])[1];
        }
        int selectedHeight = 0;
        for (int i = selected; i < selected + visibleRows; ++i) {
            if (i < rows.size()) {
                selectedHeight += ((int[])((Object[])rows.elementAt(i))[3])[1];
            }
        }
        // target changes only when the selection is above or below the view, and a selection
        // taller than the view is aligned to its top. target is then clamped to 0 and, for content
        // taller than the view, to totalHeight - height. A 250-pixel selection at 320, in 500
        // pixels of content with height 200, first gets target 320 and then 300.
        if (selectedTop < scroll[0]) {
            target[0] = selectedTop;
        }
        else if (selectedTop + selectedHeight > scroll[0] + height) {
            target[0] = selectedTop + selectedHeight - height;
        }
        if (height <= selectedHeight) {
            target[0] = selectedTop;
        }
        if (target[0] < 0) {
            target[0] = 0;
        }
        if (totalHeight - target[0] < height && totalHeight > height) {
            target[0] = totalHeight - height;
        }
        final int distance = scroll[0] - target[0];
        // A scrollSpeed of 1 moves half the remaining distance per call, rounded away from zero,
        // for example 40 then 20 then 10, and 1 then 0. Any other value jumps at once.
        final int step = scrollSpeed == 1 ? (distance + distance % 2) / 2 : distance;
        scroll[0] -= step;
        final boolean scrolling = scroll[0] != target[0];
        int first = 0;
        int last = 0;
        int bottom = 0;
        int firstTop = 0;
        // Uses the same visible-range search as drawGridTable, with row heights read from slot 3.
        for (int i = 0; i < rows.size(); ++i) {
            final int rowHeight = ((int[])((Object[])rows.elementAt(i))[3])[1];
            bottom += rowHeight;
            if (scroll[0] > bottom) {
                firstTop = bottom - rowHeight;
                first = i;
            }
            if (scroll[0] + height <= bottom) {
                break;
            }
            last = i + 2;
        }
        // end is capped by rowLimit rather than by rows.size(). An index past the vector throws
        // inside the try below, and that row is skipped.
        final int end = last > rowLimit ? rowLimit : last;
        // Adding 0x101010 raises each channel of the highlight by 16, and subtracting
        // lowers it. A channel pushed past 0xFF or below 0 carries into its neighbour.
        drawBevelBox(canvas, x, y + selectedTop - scroll[0] + headerHeight - 5, width - 2, selectedHeight - headerHeight + 14, highlightColor + 0x101010, highlightColor - 0x101010, highlightColor);
        // Rows are drawn after the highlight box so their text sits over it, and rowY tracks each
        // row's content y starting from firstTop.
        int rowY = firstTop + y;
        for (; first < end; ++first) {
            try {
                final int top = rowY - scroll[0];
                final Object[] row = (Object[])rows.elementAt(first);
                final int rowHeight = ((int[])row[3])[1];
                rowY += rowHeight;
                // Directions -1 and 0 draw from x + 1 toward the right, and -1 also centers each
                // row by its full width, author and icon included.
                if (direction < 1 && direction > -2) {
                    int textX = x + 1;
                    if (direction < 0) {
                        int contentWidth = ((int[])row[3])[0];
                        if (row[4] != null) {
                            contentWidth += measureTextWidth(paint, (String)row[4]) + 1;
                            final Icon icon = (Icon)row[5];
                            if (icon != null) {
                                contentWidth += icon.getWidth() + 1;
                            }
                        }
                        textX += (width - contentWidth) / 2;
                    }
                    if (row[4] != null) {
                        final Icon icon = (Icon)row[5];
                        if (icon != null) {
                            Icon.draw(icon, true, tick + first, canvas, textX, (rowHeight - headerHeight - icon.getHeight() >> 1) + top + headerHeight, 20);
                            textX += icon.getWidth() + 1;
                        }
                        final String author = (String)row[4];
                        // A colorIndex of 0 picks the darkest author shade and any other value the
                        // second darkest, while the message text indexes its shades with
                        // colorIndex directly.
                        canvas.setColor(((int[])row[6])[colorIndex == 0 ? 0 : 1]);
                        canvas.drawString(author, textX, (rowHeight - headerHeight - fontHeight >> 1) + top + headerHeight, 20);
                        // On first lines the tokens follow the author one pixel on and shift down
                        // by headerHeight, sharing the lower part of the row with the author;
                        // continuation lines use the whole row.
                        final int lineX = textX + (measureTextWidth(paint, author) + 1);
                        drawInlineRow(null, (Object[])row[2], (int[])row[1], null, colorIndex, false, paint, fontHeight, canvas, lineX, top + headerHeight, rowHeight - headerHeight, first, tick, direction);
                    }
                    else {
                        drawInlineRow(null, (Object[])row[2], (int[])row[1], null, colorIndex, false, paint, fontHeight, canvas, textX, top, rowHeight, first, tick, direction);
                    }
                }
                else {
                    // Right-to-left rows are built leftward from x + width - 1: icon, then author,
                    // then the tokens placed so they end one pixel before the author and drawn
                    // rightward from there.
                    int textX = x + width - 1;
                    if (direction < 0) {
                        int contentWidth = ((int[])row[3])[0];
                        if (row[4] != null) {
                            contentWidth += measureTextWidth(paint, (String)row[4]) + 1;
                            final Icon icon = (Icon)row[5];
                            if (icon != null) {
                                contentWidth += icon.getWidth() + 1;
                            }
                        }
                        textX -= (width - contentWidth) / 2;
                    }
                    if (row[4] != null) {
                        final Icon icon = (Icon)row[5];
                        if (icon != null) {
                            final int iconX = textX - icon.getWidth();
                            Icon.draw(icon, true, tick + first, canvas, iconX, (rowHeight - headerHeight - icon.getHeight() >> 1) + top + headerHeight, 20);
                            textX = iconX - 1;
                        }
                        final String author = (String)row[4];
                        final int authorX = textX - measureTextWidth(paint, author);
                        canvas.setColor(((int[])row[6])[colorIndex == 0 ? 0 : 1]);
                        canvas.drawString(author, authorX, (rowHeight - headerHeight - fontHeight >> 1) + top + headerHeight, 20);
                        final int lineX = authorX - 1 - ((int[])row[3])[0];
                        drawInlineRow(null, (Object[])row[2], (int[])row[1], null, colorIndex, false, paint, fontHeight, canvas, lineX, top + headerHeight, rowHeight - headerHeight, first, tick, direction);
                    }
                    else {
                        final int lineX = textX - ((int[])row[3])[0];
                        drawInlineRow(null, (Object[])row[2], (int[])row[1], null, colorIndex, false, paint, fontHeight, canvas, lineX, top, rowHeight, first, tick, direction);
                    }
                }
            }
            catch (Exception ex) {}
        }
        if (totalHeight > height) {
            // The thumb is one pixel wide just right of the area and one font height tall, placed
            // by selected among rowLimit positions.
            drawTickMarks(canvas, x + width, y, 1, height, fontHeight, rowLimit, selected, scrollBarColor);
        }
        return scrolling;
    }
    
    /**
     * Draws pre-wrapped lines, each an Object[] of String and Icon tokens with its width in
     * lineWidths and its height in lineHeights. It scrolls vertically so the selected line comes
     * to the top, and returns true while scroll[0] has not reached it. An align below 0 centers
     * each line, above 0 right-aligns it, and 0 starts it at x + 1.
     */
    public static boolean drawHorizontalScrollRows(final Vector lines, final int[] lineWidths, final int[] lineHeights, final Paint paint, final int fontHeight, final PaintCanvas canvas, final int x, final int y, final int width, final int height, final int textColor, final int scrollBarColor, final int tick, final int selected, final int lineCount, final int totalHeight, final int[] scroll, final int speed, final int align) {
        canvas.setClip(x, y, width, height);
        int target = 0;
        for (int i = 0; i < selected; ++i) {
            target += lineHeights[i];
        }
        final int distance = scroll[0] - target;
        // The step is speed*3 near the target and fontHeight*speed when more than a font height
        // away, and within step - 1 the offset snaps. With fontHeight 16 and speed 1, a distance
        // of 50 goes to 34, 18 and 2, then snaps.
        int step = speed * 3;
        if (distance > fontHeight || distance < -fontHeight) {
            step = fontHeight * speed;
        }
        boolean scrolling;
        if (distance != 0) {
            if (distance <= step - 1 && distance >= -step + 1) {
                scroll[0] = target;
                scrolling = false;
            }
            else {
                if (distance > 0) {
                    scroll[0] -= step;
                }
                else {
                    scroll[0] += step;
                }
                scrolling = true;
            }
        }
        else {
            scrolling = false;
        }
        int first = 0;
        int last = 0;
        int bottom = 0;
        int firstTop = 0;
        // The range search is bounded by lineHeights.length, and end is then capped by
        // lines.size().
        for (int i = 0; i < lineHeights.length; ++i) {
            bottom += lineHeights[i];
            if (scroll[0] > bottom) {
                firstTop = bottom - lineHeights[i];
                first = i;
            }
            if (scroll[0] + height <= bottom) {
                break;
            }
            last = i + 2;
        }
        final int end = last > lines.size() ? lines.size() : last;
        canvas.setColor(textColor);
        int lineY = firstTop + y;
        for (; first < end; ++first) {
            final int top = lineY - scroll[0];
            final int lineHeight = lineHeights[first];
            lineY += lineHeight;
            final Object[] tokens = (Object[])lines.elementAt(first);
            int tokenX = x + 1;
            if (align < 0) {
                tokenX += (width - lineWidths[first]) / 2;
            }
            else if (align > 0) {
                tokenX += width - lineWidths[first];
            }
            // Icons take one pixel before and one after, their width plus 2 in all, matching
            // computeTextBounds.
            for (int j = 0; j < tokens.length; ++j) {
                final Object o = tokens[j];
                if (o instanceof String) {
                    final String s = (String)o;
                    canvas.drawString(s, tokenX, (lineHeight - fontHeight >> 1) + top, 20);
                    tokenX += measureTextWidth(paint, s);
                }
                else if (o instanceof Icon) {
                    final Icon icon = (Icon)o;
                    final int iconX = tokenX + 1;
                    Icon.draw(icon, true, tick + first + j, canvas, iconX, top + (lineHeight - icon.getHeight() >> 1), 20);
                    tokenX = iconX + (icon.getWidth() + 1);
                }
            }
        }
        if (totalHeight > height) {
            drawTickMarks(canvas, x + width, y, 1, height, fontHeight, lineCount, selected, scrollBarColor);
        }
        return scrolling;
    }
    
    /**
     * Paints icon over the area by mode: 0 draws nothing, 1 tiles the area, 2 tiles down the left
     * edge and 3 along the top. Modes 5 to 12 place one copy at top-left, top-center, top-right,
     * right-middle, bottom-right, bottom-center, bottom-left and left-middle in that order. Any
     * other value, 4 included, centers it. A null or empty icon draws nothing, and the clip is
     * left set to the area.
     */
    private static void drawBackgroundIcon(final PaintCanvas canvas, int x, int y, final int width, final int height, final Icon icon, final int mode, final int tick) {
        if (icon != null && !icon.isEmpty()) {
            final int iconWidth = icon.getWidth();
            final int iconHeight = icon.getHeight();
            canvas.setClip(x, y, width, height);
            tiling: switch (mode) {
                case 0: {
                    break;
                }
                case 1: {
                    // tile the whole area
                    final int bottom = height + y;
                    final int right = width + x;
                    int tileX = x;
                    while (y < bottom) {
                        while (tileX < right) {
                            // An exception while tiling ends all of the tiling through the labeled
                            // break, not just the current row.
                            try {
                                Icon.draw(icon, true, tick, canvas, tileX, y, 20);
                                tileX += iconWidth;
                            }
                            catch (Exception ex) {
                                break tiling;
                            }
                        }
                        y += iconHeight;
                        tileX = x;
                    }
                    break;
                }
                case 2: {
                    final int bottom = height + y;
                    for (; y < bottom; y += iconHeight) {
                        Icon.draw(icon, true, tick, canvas, x, y, 20);
                    }
                    break;
                }
                case 3: {
                    final int right = width + x;
                    for (; x < right; x += iconWidth) {
                        Icon.draw(icon, true, tick, canvas, x, y, 20);
                    }
                    break;
                }
                case 5: {
                    Icon.draw(icon, true, tick, canvas, x, y, 20);
                    break;
                }
                case 6: {
                    Icon.draw(icon, true, tick, canvas, x + (width - iconWidth >> 1), y, 20);
                    break;
                }
                case 7: {
                    Icon.draw(icon, true, tick, canvas, x + width - iconWidth, y, 20);
                    break;
                }
                case 8: {
                    Icon.draw(icon, true, tick, canvas, x + width - iconWidth, y + (height - iconHeight >> 1), 20);
                    break;
                }
                case 9: {
                    Icon.draw(icon, true, tick, canvas, x + width - iconWidth, y + height - iconHeight, 20);
                    break;
                }
                case 10: {
                    Icon.draw(icon, true, tick, canvas, x + (width - iconWidth >> 1), y + height - iconHeight, 20);
                    break;
                }
                case 11: {
                    Icon.draw(icon, true, tick, canvas, x, y + height - iconHeight, 20);
                    break;
                }
                case 12: {
                    Icon.draw(icon, true, tick, canvas, x, y + (height - iconHeight >> 1), 20);
                    break;
                }
                default: {
                    Icon.draw(icon, true, tick, canvas, x + (width - iconWidth >> 1), y + (height - iconHeight >> 1), 20);
                    break;
                }
            }
        }
    }
    
    /**
     * Averages each of the three color channels separately, rounding down, so no carry spills
     * between channels, and drops the top byte. 0xFF0000 and 0x0000FF give 0x7F007F.
     */
    public static int averageColor(final int color, final int color2) {
        return (color & 0xFF0000) + (color2 & 0xFF0000) >> 1 & 0xFF0000 | (color & 0xFF00) + (color2 & 0xFF00) >> 1 & 0xFF00 | (color & 0xFF) + (color2 & 0xFF) >> 1;
    }

    /**
     * Draws a card made of a striped title bar, a shadowed bevel frame, an inner border with
     * corner dots, optional close, L and R buttons, and the title. Returns the bounds {close,
     * left, right}, each null when that button is not drawn. A states[index] of -1, 10 or 11 gives
     * the close, left or right button the pressed colors, and it is drawn reversed only when
     * pressed is also true. Direction 0 lines the buttons up from the right edge, other values
     * from the left. offset collects their space so the title shrinks to fit.
     */
    public static int[][] drawCardHeader(
            final Icon titleIcon,
            final PaintCanvas canvas,
            final int x,
            final int y,
            final int width,
            final int height,
            final Paint paint,
            final int fontHeight,
            final int titleHeight,
            final String title,
            final int titleTextColor,
            final int titleColor,
            final int borderColor,
            final int lightColor,
            final int darkColor,
            final int index,
            final int buttonTextColor,
            final int pressedButtonTextColor,
            final int buttonColor,
            final int pressedButtonColor,
            final boolean closeButton,
            final int[] states,
            final boolean pressed,
            final boolean shadow,
            final int shadowColor,
            final int tick,
            final int scrollStart,
            final int direction,
            final boolean flat,
            final String leftLabel,
            final String rightLabel) {
        final int[][] buttons = new int[3][];
        // A shadow takes 2 pixels on the right, so the title bar and the right-side buttons are
        // pulled in by that much.
        final int shadowWidth = shadow ? 2 : 0;
        final int headerHeight = titleHeight + 1;
        drawStripedBar(canvas, x + 1, y + 1, width - 2 - shadowWidth, headerHeight, titleColor, -1, false, false, false, false, flat);
        drawShadowedBox(canvas, x, y, width, height, -1, lightColor, darkColor, shadow, shadowColor);
        canvas.setColor(borderColor);
        canvas.drawRect(x + 1, y + headerHeight + 1, width - 5, height - headerHeight - 6);
        canvas.drawRect(x + 2, y + headerHeight + 2, 1, 1);
        canvas.drawRect(x + width - 6, y + headerHeight + 2, 1, 1);
        // The lower corner dots sit fontHeight + 10 above the card's bottom edge.
        canvas.drawRect(x + 2, y + height - fontHeight - 10, 1, 1);
        canvas.drawRect(x + width - 6, y + height - fontHeight - 10, 1, 1);
        int offset = 0;
        if (closeButton) {
            offset = fontHeight + 1;
            // The close box is fontHeight + 1 pixels square, at the top right for direction 0 and
            // the top left otherwise.
            buttons[0] = drawCrossedBox(canvas, direction == 0 ? x + width - fontHeight - 2 - shadowWidth : x + 1, y + 1, offset, offset, (states[index] == -1) ? pressedButtonColor : buttonColor, (states[index] == -1) ? pressedButtonTextColor : buttonTextColor, states[index] == -1 && pressed, flat);
        }
        if (direction == 0) {
            if (rightLabel != null) {
                // Only the null test of the labels is used; the boxes always show the letters R
                // and L.
                buttons[2] = drawCenteredTextBox(canvas, x + width - fontHeight - 3 - shadowWidth - offset, y + 1, fontHeight + 1, fontHeight + 1, (states[index] == 11) ? pressedButtonColor : buttonColor, (states[index] == 11) ? pressedButtonTextColor : buttonTextColor, states[index] == 11 && pressed, "R", flat);
                offset += fontHeight + 2;
            }
            if (leftLabel != null) {
                buttons[1] = drawCenteredTextBox(canvas, x + width - fontHeight - 3 - shadowWidth - offset, y + 1, fontHeight + 1, fontHeight + 1, (states[index] == 10) ? pressedButtonColor : buttonColor, (states[index] == 10) ? pressedButtonTextColor : buttonTextColor, states[index] == 10 && pressed, "L", flat);
                offset += fontHeight + 1;
            }
        }
        else {
            if (leftLabel != null) {
                buttons[1] = drawCenteredTextBox(canvas, x + offset + 2, y + 1, fontHeight + 1, fontHeight + 1, (states[index] == 10) ? pressedButtonColor : buttonColor, (states[index] == 10) ? pressedButtonTextColor : buttonTextColor, states[index] == 10 && pressed, "L", flat);
                offset += fontHeight + 2;
            }
            if (rightLabel != null) {
                buttons[2] = drawCenteredTextBox(canvas, x + offset + 2, y + 1, fontHeight + 1, fontHeight + 1, (states[index] == 11) ? pressedButtonColor : buttonColor, (states[index] == 11) ? pressedButtonTextColor : buttonTextColor, states[index] == 11 && pressed, "R", flat);
                offset += fontHeight + 1;
            }
        }
        // The title cell gets gradient -1, so no bar is drawn over the title strip, and direction
        // serves as both its align and its direction.
        drawSingleLineCell(titleIcon, title, paint, fontHeight, canvas, direction == 0 ? x + 1 : x + offset + shadowWidth, y + 1, width - 3 - shadowWidth - offset, headerHeight, titleTextColor, -1, tick, scrollStart, direction, direction, false, false, false, flat);
        // The clip is set back to the whole card before returning.
        canvas.setClip(x, y, width, height);
        return buttons;
    }

    /**
     * Scales each channel by (100 + percent)/100 with integer division, clamps it to 0..255 and
     * drops the top byte. 0x804020 with 25 gives 160, 80 and 40, which is 0xA05028. A percent of
     * -100 or less gives black, and -12 keeps 88% of each channel.
     */
    public static int adjustBrightness(final int color, final int percent) {
        int red = ((color & 0xFF0000) >> 16) * (percent + 100) / 100;
        if (red > 255) {
            red = 255;
        }
        if (red < 0) {
            red = 0;
        }
        int green = ((color & 0xFF00) >> 8) * (percent + 100) / 100;
        if (green > 255) {
            green = 255;
        }
        if (green < 0) {
            green = 0;
        }
        int blue = (color & 0xFF) * (percent + 100) / 100;
        if (blue > 255) {
            blue = 255;
        }
        if (blue < 0) {
            blue = 0;
        }
        return red << 16 | green << 8 | blue;
    }

    /**
     * Splits text into tokens for wrapLines. Runs of ordinary characters become Strings, and each
     * listed separator becomes its own one-character String. ',', '.' and ';' stay on the end of
     * the word before them. '\r' becomes Integer 1, a line break, and $name$ becomes whatever
     * Icon.fromString returns. "Hi, you $ab1$!" gives "Hi,", " ", "you", " ", the icon, "!". Empty
     * pieces are never added.
     */
    public static Object[] tokenizeMarkup(final String s) {
        final Vector tokens = new Vector(8, 15);
        final int length = s.length();
        int start = 0;
        // set while reading an icon name that starts with '$'
        boolean inIcon = false;
        for (int i = 0; i < length; ++i) {
            final char ch = s.charAt(i);
            if (inIcon) {
                if ((ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || ch == '.' || ch == '/' || ch == '\\' || ch == '_') {
                    continue;
                }
                // The closing '$' makes an icon only when at least three name characters sit
                // between the two: "$ab$" has i - start = 3 and is not one, while "$abc$" is. A
                // closing '$' that fails falls through to the switch, flushes "$ab" as text and
                // starts a new name.
                if (ch == '$' && i - start > 3) {
                    tokens.addElement(Icon.fromString(s.substring(start, i + 1)));
                    start = i + 1;
                    inIcon = false;
                    continue;
                }
                // Any other character ends the name without a closing '$' and is then handled by
                // the switch below, so "$ab c" yields "$ab", " " and "c".
                inIcon = false;
            }
            switch (ch) {
                case '\r': {
                    addIfNotEmpty(tokens, s.substring(start, i));
                    start = i + 1;
                    tokens.addElement(Integer.valueOf(1));
                    inIcon = false;
                    break;
                }
                case ' ':
                case '"':
                case '\'':
                case '(':
                case ')':
                case '+':
                case '-':
                case '/':
                case ':':
                case '=':
                case '[':
                case '\\':
                case ']':
                case '\u2000':
                case '\u2001':
                case '\u2002':
                case '\u2003':
                case '\u2004':
                case '\u2005':
                case '\u2006':
                case '\u2008':
                case '\u2009':
                case '\u200a':
                case '\u200b':
                case '\u202d':
                case '\u3000': {
                    addIfNotEmpty(tokens, s.substring(start, i));
                    // The separator itself is kept as a one-character token, so spaces stay in the
                    // wrapped lines and are measured like words.
                    addIfNotEmpty(tokens, s.substring(i, i + 1));
                    start = i + 1;
                    inIcon = false;
                    break;
                }
                case '$': {
                    if (start < i) {
                        addIfNotEmpty(tokens, s.substring(start, i));
                    }
                    start = i;
                    inIcon = true;
                    break;
                }
                case ',':
                case '.':
                case ';': {
                    // These marks close the current token with themselves included, so "Hi," wraps
                    // as one word; after a separator they stand alone.
                    addIfNotEmpty(tokens, s.substring(start, i + 1));
                    start = i + 1;
                    inIcon = false;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        // Whatever follows the last separator becomes the final token.
        if (start < length) {
            addIfNotEmpty(tokens, s.substring(start));
        }
        final Object[] array = new Object[tokens.size()];
        tokens.copyInto(array);
        return array;
    }
}
