/*
 * Splits and unescapes delimited text by scanning indexes through the string. Fields are collected
 * in a Vector and unescaped text in a StringBuilder.
 */
package com.quamelio.android.util;

import java.util.Vector;

public class StringUtils
{
    /** Every field in order, empty ones kept: "a||b" gives three. */
    public static String[] split(final String s, final char separator) {
        final Vector fields = new Vector();
        int start = 0;
        int end;
        while ((end = s.indexOf(separator, start)) >= 0) {
            fields.addElement(s.substring(start, end));
            // A trailing separator leaves start equal to the length, so the final substring adds
            // an empty field: "a|" gives "a" and "".
            start = end + 1;
        }
        fields.addElement(s.substring(start));
        final String[] result = new String[fields.size()];
        fields.copyInto(result);
        return result;
    }

    /** An escape character followed by any character stands for that character. */
    public static String unescape(final String s, final char escapeChar) {
        final StringBuilder result = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); ++i) {
            char ch = s.charAt(i);
            // An escape character in the last position has nothing after it and is kept as it is,
            // so a string ending in one still ends in one.
            if (ch == escapeChar && i + 1 < s.length()) {
                ch = s.charAt(++i);
            }
            result.append(ch);
        }
        return result.toString();
    }
}
